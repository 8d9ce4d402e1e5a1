/*
 * Covers start-up state and file-level jobs: opening a project from a path or the chooser, new,
 * save-as and close. It also covers paid and trial balances, the demo how-to dialog, settings and
 * log files, the database schema, and exit in a child JVM. project() builds fixture files under
 * tfile with pads at fixed positions, then closes the database so tests open the file through the
 * app. Chooser answers and the balance come from Harness. After each test the queue is emptied and
 * the balance reset to "0", so an open without an explicit answer is a trial one.
 */
package zalravik.pcbcomparer2;

import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FileJobsTest {
	static b4xmainpage page;
	/**
	 * Holds every fixture, log and copy these tests write.
	 */
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		page = Harness.start();
		dir = new File(Harness.dir, "tfile");
		dir.mkdirs();
	}

	@AfterEach
	void clean() {
		Harness.chosen.clear();
		// Resetting to "0" keeps one test's balance answer from reaching the next.
		Harness.balance = "0";
	}

	static int count(String sql) throws Exception {
		// Takes the table from the query text alone; the table argument is left empty.
		return Harness.fx(() -> dbutils._countrows(db.sqlDatabase, "", sql));
	}

	static Image image(zoomimageview z) throws Exception {
		return Harness.fx(() -> ((ImageView) z._imageview.getObject()).getImage());
	}

	static Node pad(zoomimageview z, int id) throws Exception {
		// Finds the viewer node whose user data has the given pad id; null when none matches.
		return Harness.fx(() -> {
			for (Object o : z._pads.getObject())
				if (((zoomimageview._positiontype) ((Node) o).getUserData()).id == id)
					return (Node) o;
			return null;
		});
	}

	static double width(Node n) throws Exception {
		// Wraps the JavaFX node as a B4XView to read its width.
		return Harness.fx(() -> AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), n).getWidth());
	}

	static String title() throws Exception {
		return Harness.fx(() -> main.mainForm.getTitle());
	}

	/** A 1000x800 / 900x700 project with pads: id 1 pad top only, 2 via top only, 3 via both sides, then plain pads. */
	static File project(String name, int pads) throws Exception {
		File f = Harness.project("tfile/" + name, 1000, 800, 900, 700);
		Harness.run(() -> {
			db._opendatabase(f.getPath());
			for (int i = 1; i <= pads; i++)
				db.sqlDatabase.ExecNonQuery2("INSERT INTO pads (designator, net, x1, y1, visible1, x2, y2, visible2) VALUES (?, '', ?, ?, ?, ?, ?, ?)",
						Common.ArrayToList(new Object[] {i == 2 || i == 3 ? "" : "P" + i, 0.5, 0.5, 1, 0.4, 0.4, i < 3 ? 0 : 1}));
			// Closed here so the test opens the file through the app's own path.
			db._closedatabase();
		});
		return f;
	}

	static boolean toastShows(String text) {
		// Toasts are Labels placed directly on the main root pane, so only its direct children are
		// searched.
		for (Node n : ((Pane) main.mainForm.getRootPane().getObject()).getChildren())
			if (n instanceof Label && text.equals(((Label) n).getText()))
				return true;
		return false;
	}

	static String waitAlert() throws Exception {
		// Polls for up to 750 × 20 ms = 15 s before failing.
		for (int i = 0; i < 750 && Harness.alert() == null; i++)
			Thread.sleep(20);
		assertNotNull(Harness.alert(), "no message box");
		return Harness.alert();
	}

	@Test
	void startMenusViewersDeviceSettingsLog() throws Exception {
		java.util.List<String> menus = Harness.fx(() -> {
			java.util.List<String> l = new java.util.ArrayList<>();
			for (Menu m : ((javafx.scene.control.MenuBar) page._menubar1.getObject()).getMenus())
				l.add(m.getText());
			return l;
		});
		assertEquals(java.util.List.of("File", "Edit", "Help"), menus);
		for (zoomimageview z : new zoomimageview[] {page._ziv1, page._ziv2})
			assertSame(main.mainForm.stage.getScene(), Harness.fx(() -> ((Node) z._panel.getObject()).getScene()));
		String id = others._device_id;
		// The device id must be non-empty, at most 32 characters and lowercase; a fresh one also
		// starts with the app name and an underscore.
		assertFalse(id.isEmpty());
		assertTrue(id.length() <= 32, id);
		assertEquals(id.toLowerCase(), id);
		String fresh = others._get_deviceid();
		assertTrue(fresh.startsWith(main.appName + "_") && fresh.length() <= 32 && fresh.equals(fresh.toLowerCase()), fresh);
		assertEquals(0, others._countrunningprocesses(main.appName + "."));

		// The originals are restored in finally and saved again, so the settings file does not
		// keep test values.
		double x = others._x_per, y = others._y_per;
		String folder = others._defaultfolder;
		try {
			others._x_per = 1.25;
			others._y_per = 0.8;
			others._defaultfolder = dir.getPath();
			others._save_general_settings();
			String file = Files.readString(new File(dataDir(), "settings.properties").toPath());
			assertTrue(file.contains("X_Per=1.25") && file.contains("Y_Per=0.8"), file);
			// Changed in memory so loading must bring back 1.25, 0.8 and the folder from the file.
			others._x_per = others._y_per = 3;
			others._defaultfolder = "";
			others._load_general_settings();
			assertEquals(1.25, others._x_per);
			assertEquals(0.8, others._y_per);
			assertEquals(dir.getPath(), others._defaultfolder);
		} finally {
			others._x_per = x;
			others._y_per = y;
			others._defaultfolder = folder;
			others._save_general_settings();
		}

		// The redirect replaces System.out and System.err; they are put back so later output does
		// not go to logs.txt.
		PrintStream out = System.out, err = System.err;
		try {
			others._redirectoutputtofile(dir.getPath(), "logs.txt");
			Common.LogImpl("", "tfile log line", 0);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertTrue(Files.readString(new File(dir, "logs.txt").toPath()).contains("tfile log line"));
	}

	static String dataDir() {
		return anywheresoftware.b4a.objects.streams.File.DirData(main.appName);
	}

	@Test
	void projectGivenAtStartIsOpened() throws Exception {
		File f = project("arg.pcc2", 3);
		Harness.run(() -> page._close_project_action());
		// Loading by path sets the database path, the title, both pictures and the pads.
		Harness.run(() -> page._setprojectpathandload(f.getPath()));
		assertEquals(f.getPath(), db._db_file_path);
		assertTrue(title().endsWith(": arg.pcc2"), title());
		assertNotNull(image(page._ziv1));
		assertNotNull(image(page._ziv2));
		assertEquals(3, Harness.fx(() -> page._ziv1._pads.getSize()));
		// Once a project is loaded the viewer panel takes mouse input again, unlike after closing.
		assertFalse(((Node) page._ziv1._panel.getObject()).isMouseTransparent());
	}

	@Test
	void wrongProjectPathIsReported() throws Exception {
		String msg = "Wrong path is in argument to open: /nowhere/x.pcc2";
		Harness.run(() -> others._showlogmessage(msg));
		Harness.until(() -> toastShows(msg));
		// Over 80 extra characters make the toast show a fixed hint pointing to the log instead of
		// the message.
		Harness.run(() -> others._showlogmessage(msg + "/" + "x".repeat(80)));
		Harness.until(() -> toastShows("Смотрите полный текст сообщения в логе"));
		File bad = new File(dir, "missing/none.pcc2");
		// The folder does not exist: an error box appears, no database opens and no file is
		// created.
		Harness.run(() -> page._setprojectpathandload(bad.getPath()));
		assertTrue(waitAlert().contains("Opening project file error"), Harness.alert());
		Harness.answer("OK");
		assertFalse(db.sqlDatabase.IsInitialized());
		assertFalse(bad.exists());
		page.ba.setLastException(null);
		Harness.run(() -> page._close_project_action());
	}

	@Test
	void newProject() throws Exception {
		File f = new File(dir, "new.pcc2");
		// Three chooser answers are used in order: the project file, then the top and bottom
		// pictures.
		Harness.chosen.add(f);
		Harness.chosen.add(Harness.picture("tfile/n1.png", 300, 200));
		Harness.chosen.add(Harness.picture("tfile/n2.png", 250, 180));
		Harness.run(() -> page._new_project_action());
		assertTrue(f.exists());
		assertEquals(f.getPath(), db._db_file_path);
		assertEquals(2, count("SELECT count(*) FROM layers WHERE id IN (1, 2) AND length(img) > 0"));
		int[] sizes = Harness.fx(() -> {
			B4XViewWrapper.B4XBitmapWrapper a = db._getimage(db.sqlDatabase, "layers", "img", 1), b = db._getimage(db.sqlDatabase, "layers", "img", 2);
			return new int[] {(int) a.getWidth(), (int) a.getHeight(), (int) b.getWidth(), (int) b.getHeight()};
		});
		assertArrayEquals(new int[] {300, 200, 250, 180}, sizes);
		assertEquals(300, image(page._ziv1).getWidth());
		assertEquals(180, image(page._ziv2).getHeight());
		assertTrue(title().endsWith(": new.pcc2"), title());

		File g = new File(dir, "new2.pcc2");
		Harness.chosen.add(g);
		// Only the project file is queued this time, so no pictures are stored and both viewers
		// stay empty.
		Harness.run(() -> page._new_project_action());
		assertTrue(g.exists());
		assertEquals(g.getPath(), db._db_file_path);
		assertTrue(db.sqlDatabase.IsInitialized());
		assertEquals(0, count("SELECT count(*) FROM layers"));
		assertNull(image(page._ziv1));
		assertNull(image(page._ziv2));
		// the bottom picture alone is stored as layer 2
		Harness.chosen.add(Harness.picture("tfile/n3.png", 160, 120));
		Harness.run(() -> page._loadpicture2_action());
		Harness.until(() -> page._ziv2._imageview.GetBitmap().IsInitialized());
		assertEquals(1, count("SELECT count(*) FROM layers WHERE id = 2"));
	}

	@Test
	void openPaidLoadsAllPadsAndVias() throws Exception {
		File f = project("open.pcc2", 60);
		Harness.open(f, "5");
		// Balance "5" gives a scale factor of 5 and full-size pictures.
		assertEquals(5f, main._scalefactor);
		assertEquals(1000, image(page._ziv1).getWidth());
		assertEquals(700, image(page._ziv2).getHeight());
		assertEquals(60, Harness.fx(() -> page._ziv1._pads.getSize()));
		assertEquals(60, Harness.fx(() -> page._ziv2._pads.getSize()));
		Node pad1 = pad(page._ziv1, 1), pad2 = pad(page._ziv2, 1);
		assertFalse(((zoomimageview._positiontype) pad1.getUserData()).isVia);
		assertTrue(pad1.isVisible());
		// Pad 1 has visible2 = 0, so its bottom node is hidden.
		assertFalse(pad2.isVisible());
		Node via1 = pad(page._ziv1, 2), via2 = pad(page._ziv2, 2);
		assertTrue(((zoomimageview._positiontype) via1.getUserData()).isVia);
		assertTrue(via1.isVisible());
		assertFalse(via2.isVisible());
		assertTrue(width(via1) < width(pad1), "a via shown on side 1 only is drawn small there");
		Node both1 = pad(page._ziv1, 3), both2 = pad(page._ziv2, 3);
		assertTrue(both1.isVisible() && both2.isVisible());
		assertEquals(width(pad1), width(both1));
		assertEquals(width(pad1), width(both2));
		// The project's folder becomes the default folder.
		assertEquals(f.getParent(), others._defaultfolder);
	}

	@Test
	void trialOpenShrinksPicturesAndLimitsPads() throws Exception {
		File f = project("trial.pcc2", 60);
		Harness.open(f, "0");
		int n = Harness.fx(() -> page._ziv1._pads.getSize());
		// In trial mode only 39 to 48 of the 60 pads are drawn, and the pictures are shrunk so the
		// longer side is 400 to 470.
		assertTrue(n >= 39 && n <= 48, "pads " + n);
		for (Image i : new Image[] {image(page._ziv1), image(page._ziv2)}) {
			assertTrue(Math.max(i.getWidth(), i.getHeight()) >= 400 && i.getWidth() <= 470 && i.getHeight() <= 470,
					i.getWidth() + "x" + i.getHeight());
		}
		// The database still holds all 60 pads; only the display is limited.
		assertEquals(60, count("SELECT count(*) FROM pads"));
	}

	@Test
	void demoProjectShowsHowToOnce() throws Exception {
		File d = new File(dir, "demo");
		d.mkdirs();
		File f = project("demo/demo_project.pcc2", 3);
		// The flag is restored and saved in finally, so the demo dialog state does not leak.
		boolean shown = others._exampleshown;
		try {
			others._exampleshown = false;
			Harness.open(f, "5");
			Harness.until(() -> page.dialog._getvisible());
			assertEquals("How to use the app:", page.dialog._title);
			// The how-to message includes the device id.
			assertTrue(Harness.alert().contains(others._device_id), Harness.alert());
			Harness.answer("OK");
			Harness.run(() -> page.dialog._close(B4XViewWrapper.XUI.DialogResponse_Positive));
			assertTrue(others._exampleshown);
			Harness.open(f, "5");
			// Gives a late dialog time to appear before checking that none did.
			Thread.sleep(300);
			assertFalse(Harness.fx(() -> page.dialog._getvisible()));
			assertNull(Harness.alert());
		} finally {
			others._exampleshown = shown;
			others._save_general_settings();
		}
	}

	@Test
	void balanceErrorWarnsAndNonNumericCountsAsTrial() throws Exception {
		File f = project("conn.pcc2", 60);
		String port = System.getProperty("http.proxyPort");
		int dead;
		// Binding port 0 picks a free port, which is closed again at once; the test expects the
		// balance request to fail to connect through it.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		try {
			System.setProperty("http.proxyPort", String.valueOf(dead));
			Harness.chosen.add(f);
			Harness.run(() -> page._open_project_action());
			assertTrue(waitAlert().contains("Seems, something wrong with the connection: error:"), Harness.alert());
			Harness.answer("OK");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		Harness.until(() -> db._db_file_path.equals(f.getPath()));
		// After the connection error the scale factor is negative and at most 48 pads are drawn.
		assertTrue(main._scalefactor < 0);
		assertTrue(Harness.fx(() -> page._ziv1._pads.getSize()) <= 48);

		Harness.open(f, "abc");
		// A non-numeric answer gives a scale factor of -4 with no message box, so it counts as
		// trial.
		assertEquals(-4f, main._scalefactor);
		assertNull(Harness.alert());
		int n = Harness.fx(() -> page._ziv1._pads.getSize());
		assertTrue(n <= 48, "pads " + n);
	}

	@Test
	void saveAsCopiesAndReloads() throws Exception {
		File f = project("orig.pcc2", 5);
		Harness.open(f, "5");
		File copy = new File(dir, "copy.pcc2");
		Harness.chosen.add(copy);
		// Save-as returns true, switches to the copy and reloads it, and leaves the original file
		// in place.
		assertTrue(Harness.fx(() -> page._saveas_project_action()));
		assertTrue(copy.exists() && f.exists());
		assertEquals(copy.getPath(), db._db_file_path);
		assertTrue(title().endsWith(": copy.pcc2"), title());
		assertEquals(5, count("SELECT count(*) FROM pads"));
		assertEquals(1, count("SELECT count(*) FROM layers WHERE id = 2"));
		assertEquals(5, Harness.fx(() -> page._ziv1._pads.getSize()));
		assertNotNull(image(page._ziv1));

		// With no file queued the chooser is cancelled: false is returned and the current path is
		// unchanged.
		assertFalse(Harness.fx(() -> page._saveas_project_action()));
		assertEquals(copy.getPath(), db._db_file_path);
	}

	@Test
	void closeProject() throws Exception {
		File f = project("close.pcc2", 4);
		Harness.open(f, "5");
		Harness.run(() -> page._close_project_action());
		assertFalse(db.sqlDatabase.IsInitialized());
		assertEquals("", db._db_file_path);
		assertFalse(title().contains("close.pcc2"), title());
		for (zoomimageview z : new zoomimageview[] {page._ziv1, page._ziv2}) {
			assertNull(image(z));
			assertEquals(0, Harness.fx(() -> z._pads.getSize()));
			// After closing, each viewer is empty and its panel ignores the mouse.
			assertTrue(((Node) z._panel.getObject()).isMouseTransparent());
		}
	}

	@Test
	void exitAndCloseWindowInChildJvm() throws Exception {
		File home = Files.createTempDirectory("tfilehome").toFile();
		// FileJobsExitMain exits with 3 only after 20 s, so 0 means the app ended the process
		// itself.
		assertEquals(0, child(home, "close"));
		// Settings follow the child's user.home under .local/share/<appName>, so the 1.75 set
		// before closing must have been saved.
		File settings = new File(home, ".local/share/" + main.appName + "/settings.properties");
		assertTrue(Files.readString(settings.toPath()).contains("X_Per=1.75"));
		File home2 = Files.createTempDirectory("tfilehome").toFile();
		assertEquals(0, child(home2, "exit"));
	}

	static int child(File home, String mode) throws Exception {
		// Same java binary and class path as the tests; user.home points at a fresh temporary
		// folder so the child cannot touch the real settings.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "zalravik.pcbcomparer2.FileJobsExitMain", mode);
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(home, "out.txt"));
		Process p = pb.start();
		// The child gets 90 s to end before the test fails.
		assertTrue(p.waitFor(90, TimeUnit.SECONDS), "child did not end");
		return p.exitValue();
	}

	@Test
	void dbSchemaVersionAndImages() throws Exception {
		File f = new File(dir, "schema.pcc2");
		Harness.run(() -> {
			// A new file is created at schema version 1 with the listed columns in this order.
			assertTrue(db._opendatabase(f.getPath()));
			assertEquals(1, dbutils._getdbversion(db.sqlDatabase));
			assertEquals("[id, designator, comp_id, net, x1, y1, visible1, x2, y2, visible2, export]", columns("pads"));
			assertEquals("[id, designator, comment, lib, shape]", columns("comps"));
			assertEquals("[id, name]", columns("lib"));
			assertEquals("[id, name, img]", columns("layers"));
			db._closedatabase();
		});
		File old = new File(dir, "old.pcc2");
		File png = Harness.picture("tfile/img.png", 120, 90);
		Harness.run(() -> {
			anywheresoftware.b4j.objects.SQL s = new anywheresoftware.b4j.objects.SQL();
			// Builds an old-style file whose pads table has only four columns.
			s.InitializeSQLite("", old.getPath(), true);
			s.ExecNonQuery("CREATE TABLE pads (id INTEGER PRIMARY KEY, designator TEXT, x1 REAL, y1 REAL)");
			s.ExecNonQuery("INSERT INTO pads (designator, x1, y1) VALUES ('R1-1', 0.1, 0.2)");
			s.Close();
			db._opendatabase(old.getPath());
			// Opening adds the missing columns, keeps the existing row and reports version 1.
			assertTrue(columns("pads").contains("export") && columns("pads").contains("visible2"), columns("pads"));
			assertEquals("R1-1", dbutils._querystring(db.sqlDatabase, "SELECT designator FROM pads"));
			assertEquals(1, dbutils._getdbversion(db.sqlDatabase));
			assertTrue(db._saveimage(Harness.image(png), db.sqlDatabase, "layers", "img", 1));
			B4XViewWrapper.B4XBitmapWrapper b = db._getimage(db.sqlDatabase, "layers", "img", 1);
			assertEquals(120, b.getWidth());
			assertEquals(90, b.getHeight());
			// An id with no stored image gives an uninitialized bitmap rather than an error.
			assertFalse(db._getimage(db.sqlDatabase, "layers", "img", 7).IsInitialized());
			db._closedatabase();
		});
		// An empty path fails to open.
		assertFalse(db._opendatabase(""));
	}

	static String columns(String table) throws Exception {
		List l = dbutils._executelist(db.sqlDatabase, "SELECT name FROM pragma_table_info('" + table + "')", null, 0);
		return l.getObject().toString();
	}
}
