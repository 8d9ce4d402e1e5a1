package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4j.objects.FileChooserWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.ImageViewWrapper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Starts the program behind its month and balance checks and answers its dialogs. */
final class Harness {
	static b4xmainpage page;
	static File dir;
	/** What the balance server in the tests answers: "0" unpaid, a positive number paid. */
	static volatile String balance = "0";
	/** Files the choosers answer, in order; an empty queue cancels. */
	static final ArrayDeque<File> chosen = new ArrayDeque<>();

	private Harness() {
	}

	/** The main page as B4XPage_Created makes it before its month check, with the pages main adds. */
	static synchronized b4xmainpage start() throws Exception {
		if (page != null)
			return page;
		dir = Files.createTempDirectory("pcc").toFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = balance.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		FileChooserWrapper.answer = c -> chosen.poll();
		CompletableFuture<Void> started = new CompletableFuture<>();
		Platform.startup(() -> started.complete(null));
		started.get(30, TimeUnit.SECONDS);
		Platform.setImplicitExit(false);
		return fx(() -> {
			main.initializeProcessGlobals();
			others._load_general_settings();
			Form form = new Form();
			form.initWithStage(main.ba, new Stage(), 800, 600);
			main.mainForm = form;
			B4XViewWrapper root = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), form.getRootPane().getObject());
			main._toast._initialize(main.ba, root);
			b4xpagesmanager manager = new b4xpagesmanager();
			b4xpages._manager = manager;
			manager.mainForm = form;
			page = manager.mainPage = new b4xmainpage();
			page._initialize(main.ba);
			b4xpagesmanager.page p = new b4xpagesmanager.page("MainPage", page, form);
			p.created = p.showing = true;
			manager.pages.put("MainPage", p);
			form.Show();
			// case 0 of B4XPage_Created, the part before the month check
			page.rootView = root;
			root.LoadLayout("MainPage", page.ba);
			page.dialog._initialize(page.ba, root);
			page._updatetitle();
			page._createmenus();
			page.syncTimer.Initialize(page.ba, "timSync", 50L);
			page.syncPosition.Initialize();
			manager._addpage("SyncPage", page.layersSync);
			page.layersSync._initialize(main.ba);
			manager._addpage("PadPage", page.padPage);
			page.padPage._initialize(main.ba);
			main.registerKeyHandlers(form);
			return page;
		});
	}

	static <T> T fx(Callable<T> job) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(job.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		try {
			return f.get(30, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	interface Job {
		void run() throws Exception;
	}

	static void run(Job job) throws Exception {
		fx(() -> {
			job.run();
			return null;
		});
	}

	/** Waits (letting the JavaFX thread work) until the condition, read on that thread, holds. */
	static void until(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!fx(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The text of the message box that shows, or null. */
	static String alert() throws Exception {
		return fx(() -> {
			DialogPane pane = dialogPane();
			return pane == null ? null : pane.getHeaderText() + "|" + pane.getContentText();
		});
	}

	private static DialogPane dialogPane() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
				return (DialogPane) w.getScene().getRoot();
		return null;
	}

	/** Waits for a message box and presses its button with this text. */
	static void answer(String buttonText) throws Exception {
		until(() -> dialogPane() != null);
		run(() -> {
			DialogPane pane = dialogPane();
			for (javafx.scene.control.ButtonType t : pane.getButtonTypes()) {
				Button b = (Button) pane.lookupButton(t);
				if (b.getText().equals(buttonText)) {
					b.fire();
					return;
				}
			}
			throw new AssertionError("no button " + buttonText);
		});
	}

	/** A picture of this size filled with one colour, saved as PNG. */
	static File picture(String name, int w, int h) throws Exception {
		File f = new File(dir, name);
		fx(() -> {
			WritableImage img = new WritableImage(w, h);
			for (int x = 0; x < w; x++)
				for (int y = 0; y < h; y++)
					img.getPixelWriter().setColor(x, y, Color.rgb(x % 256, y % 256, 90));
			javax.imageio.ImageIO.write(javafx.embed.swing.SwingFXUtils.fromFXImage(img, null), "png", f);
			return null;
		});
		return f;
	}

	/** A project file made by the program's own database code, with both pictures stored. */
	static File project(String name, int w1, int h1, int w2, int h2) throws Exception {
		File f = new File(dir, name);
		File p1 = picture(name + "1.png", w1, h1), p2 = picture(name + "2.png", w2, h2);
		run(() -> {
			db._opendatabase(f.getPath());
			db._saveimage(image(p1), db.sqlDatabase, "layers", "img", 1);
			db._saveimage(image(p2), db.sqlDatabase, "layers", "img", 2);
			db._closedatabase();
		});
		return f;
	}

	static ImageViewWrapper.ImageWrapper image(File f) throws Exception {
		ImageViewWrapper.ImageWrapper i = new ImageViewWrapper.ImageWrapper();
		i.Initialize2(new java.io.FileInputStream(f));
		return i;
	}

	/** Opens the project as File > Open does, with the balance server answering this balance. */
	static void open(File project, String answerBalance) throws Exception {
		balance = answerBalance;
		chosen.add(project);
		run(() -> page._open_project_action());
		until(() -> db._db_file_path.equals(project.getPath()));
	}

	/** A user's input through the OS: keys go to the window that has the focus, as a user's do. */
	static void robot(java.util.function.Consumer<Robot> job) throws Exception {
		run(() -> job.accept(new Robot()));
	}

	/** Clicks a node as a user would (pressed, released, clicked). */
	static void click(ButtonBase b) throws Exception {
		run(b::fire);
	}
}
