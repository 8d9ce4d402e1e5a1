/*
 * Checks the main page's own jobs through the shared Harness. These cover the help and register
 * dialogs, and zoom, pan and cursor moves in both viewers with the second one following the first.
 * They also cover the viewer's right-click menu, Shift-drag selection, clicks on pads, key
 * tracking across windows, the stored window position and the colour generator. Most tests open a
 * fresh project with rows of their own. Shared state changed by a test is put back in a finally
 * block so later tests see the usual values: the cursor scale others._x_per and _y_per, the proxy
 * port, the window position and open pages.
 */
package zalravik.pcbcomparer2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zalravik.pcbcomparer2.Harness.fx;
import static zalravik.pcbcomparer2.Harness.robot;
import static zalravik.pcbcomparer2.Harness.run;
import static zalravik.pcbcomparer2.Harness.until;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ViewerJobsTest {
	static b4xmainpage page;
	/**
	 * The three dialog results, each passed to dialog._close to act as a different button.
	 */
	static final int POS = B4XViewWrapper.XUI.DialogResponse_Positive, NEG = B4XViewWrapper.XUI.DialogResponse_Negative,
			CANCEL = B4XViewWrapper.XUI.DialogResponse_Cancel;

	@BeforeAll
	static void start() throws Exception {
		page = Harness.start();
	}

	@Test
	void howToShowsTextPutsDeviceIdOnClipboardAndAnswersEachButton() throws Exception {
		// The same flow runs once for each result, to check that any way of closing hides the
		// dialog.
		for (int r : new int[] {POS, NEG, CANCEL}) {
			// The clipboard is cleared each round, so the later check proves the id was put there
			// again.
			run(() -> Clipboard.getSystemClipboard().clear());
			run(page::_help_action);
			until(() -> page.dialog._getvisible());
			assertEquals("Computer ID", fx(ViewerJobsTest::alertTitle));
			assertTrue(Harness.alert().endsWith("\"" + others._device_id + "\" is placed to clipboard, use for support"));
			Harness.answer("OK");
			assertEquals("How to use the app:", page.dialog._title);
			assertTrue(page.longTextTemplate._text.startsWith("0. The Internet-connection is required"));
			assertTrue(page.longTextTemplate._text.contains("9. Select pads by the SHIFT + mouse"));
			assertEquals(java.util.List.of("OK", "Telegram", "Email"), fx(ViewerJobsTest::buttons));
			assertEquals(others._device_id, fx(() -> Clipboard.getSystemClipboard().getString()));
			run(() -> page.dialog._close(r));
			assertFalse(fx(page.dialog::_getvisible));
		}
	}

	@Test
	void registerShowsBalanceOrConnectionIssue() throws Exception {
		float scale = main._scalefactor;
		// The local balance server answers "0", which the text should show as the account balance.
		Harness.balance = "0";
		run(page::_register_action);
		until(() -> page.dialog._getvisible());
		assertEquals("How to support the developer and use the app fully functional:", page.dialog._title);
		assertTrue(page.longTextTemplate._text.contains("3. Current account balance of this computer " + others._device_id + ": 0 \u20bd."));
		assertEquals(java.util.List.of("Payment", "Telegram", "Cancel"), fx(ViewerJobsTest::buttons));
		run(() -> page.dialog._close(POS));
		String port = System.getProperty("http.proxyPort");
		// The socket is bound and then closed by try-with-resources, so its port has nothing
		// listening; requests through that proxy fail and the page should report a connection
		// issue.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		try {
			run(page::_register_action);
			until(() -> page.dialog._getvisible());
		} finally {
			// The proxy port goes back to the Harness server, and the scale factor read at the
			// start is put back too, even if waiting fails.
			System.setProperty("http.proxyPort", port);
			main._scalefactor = scale;
		}
		assertTrue(page.longTextTemplate._text.contains(others._device_id + ": An issue with Internet-connection (or server): error:"));
		run(() -> page.dialog._close(NEG));
		assertFalse(fx(page.dialog::_getvisible));
	}

	@Test
	void wheelZoomsDragPansClickMovesCursorAndOtherViewerFollows() throws Exception {
		open("view.pcc2");
		zoomimageview z1 = page._ziv1, z2 = page._ziv2;
		// The second viewer's cursor follows the first scaled by these factors: a click at (0.5,
		// 0.4) should put it at (0.625, 0.32).
		others._x_per = 1.25;
		others._y_per = 0.8;
		try {
			double w0 = fx(z1._zoompane::getWidth);
			// A fresh position makes the wait below see w2 only after it is written again
			// following the zoom.
			run(() -> page.lastTopPosition = new zoomimageview._positiontype());
			run(() -> Event.fireEvent(touchPane(z1), scroll(z1, 200, 100, 40)));
			// One wheel step of 40 widens the zoom pane by 10 percent.
			assertEquals(w0 * 1.1, fx(z1._zoompane::getWidth), 0.5);
			until(() -> page.lastTopPosition.w2 > w0 + 1 && z2._zoompane.getWidth() == z1._zoompane.getWidth());
			double l0 = fx(z1._zoompane::getLeft), t0 = fx(z1._zoompane::getTop);
			mouse(z1, new double[] {100, 100}, MouseButton.PRIMARY, MouseEvent.MOUSE_PRESSED);
			mouse(z1, new double[] {150, 130}, MouseButton.PRIMARY, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED);
			// A pointer move of 50 by 30 moves the pane 60 by 36, that is 1.2 times the pointer.
			assertEquals(l0 + 60, fx(z1._zoompane::getLeft), 1);
			assertEquals(t0 + 36, fx(z1._zoompane::getTop), 1);
			click(z1, 0.5, 0.4);
			assertEquals(0.5, fx(z1::_readposition).CurX, 1e-3);
			assertEquals(0.4, fx(z1::_readposition).CurY, 1e-3);
			until(() -> near(z2, 0.625, 0.32));
			int colour = fx(z1._cursorpanel::getColor);
			// The cursor panel's colour is expected to change on its own after a while; the test
			// waits for a change from the value read.
			until(() -> z1._cursorpanel.getColor() != colour);
			run(page::_synccursors_action);
			until(() -> page.layersSync._rootpanel.getVisible());
			others._x_per = 1.25;
			click(z1, 0.2, 0.7);
			Thread.sleep(300);
			assertEquals(0.2, fx(z1::_readposition).CurX, 1e-3);
			// While the sync page is open the second cursor does not follow: after the new click
			// it is still at (0.625, 0.32).
			assertTrue(fx(() -> near(z2, 0.625, 0.32)));
		} finally {
			// Closing the sync page and resetting both factors to 1 keeps the other tests' cursors
			// unscaled.
			run(() -> page.layersSync._b4xpage_closerequest());
			others._x_per = others._y_per = 1;
		}
		assertFalse(fx(page.layersSync._rootpanel::getVisible));
	}

	@Test
	void zoomOutStopsAtFitAndPanKeepsPanelCentreCovered() throws Exception {
		open("limits.pcc2");
		zoomimageview z = page._ziv1;
		double w = fx(z._panel::getWidth), h = fx(z._panel::getHeight);
		// Scrolling out at the fit size changes nothing: width stays the panel's and left stays 0.
		run(() -> Event.fireEvent(touchPane(z), scroll(z, 200, 100, -40)));
		assertEquals(w, fx(z._zoompane::getWidth), 0.01);
		assertEquals(0, fx(z._zoompane::getLeft), 0.01);
		mouse(z, new double[] {10, 10}, MouseButton.PRIMARY, MouseEvent.MOUSE_PRESSED);
		mouse(z, new double[] {3000, 3000}, MouseButton.PRIMARY, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED);
		// A drag far down and right stops with the pane's top-left corner at the panel's centre.
		assertEquals(w / 2, fx(z._zoompane::getLeft), 0.01);
		assertEquals(h / 2, fx(z._zoompane::getTop), 0.01);
		mouse(z, new double[] {700, 250}, MouseButton.PRIMARY, MouseEvent.MOUSE_PRESSED);
		mouse(z, new double[] {-3000, -3000}, MouseButton.PRIMARY, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED);
		// A drag far up and left stops with the pane at fit size with its bottom-right corner at
		// the centre, so the centre stays covered.
		assertEquals(-w / 2, fx(z._zoompane::getLeft), 0.01);
		assertEquals(-h / 2, fx(z._zoompane::getTop), 0.01);
	}

	@Test
	void rightClickMenuAddsPadAtBothCursorsSelectsAllAndUnselectsAll() throws Exception {
		open("menu.pcc2", "INSERT INTO comps (id, designator) VALUES (1, 'R1'), (2, 'C1')",
				"INSERT INTO pads (id, designator, comp_id, net, x1, y1, x2, y2, visible1, visible2) VALUES "
						+ "(11, 'R1-1', 1, 'A', .1, .1, .1, .1, 'true', 'true'), (12, '', 0, 'A', .2, .1, .2, .1, 'true', 'true'), "
						+ "(13, 'C1-1', 2, 'B', .3, .1, .3, .1, 'true', 'true'), (14, '', 0, 'B', .4, .1, .4, .1, 'true', 'true'), "
						+ "(15, 'C1-2', 2, '', .5, .1, .5, .1, 'true', 'true'), (16, 'R1-2', 1, 'B', .6, .1, .6, .1, 'true', 'true')");
		others._x_per = 1.25;
		others._y_per = 0.8;
		try {
			click(page._ziv1, 0.4, 0.5);
			// With the factors 1.25 and 0.8, a click at (0.4, 0.5) in viewer 1 puts viewer 2's
			// cursor at (0.5, 0.4).
			until(() -> near(page._ziv2, 0.5, 0.4));
		} finally {
			others._x_per = others._y_per = 1;
		}
		zoomimageview._positiontype c1 = fx(page._ziv1::_readposition), c2 = fx(page._ziv2::_readposition);
		menu("Add pad");
		assertFalse(fx(page.padsContextMenu::_getisopen));
		// The added pad is taken to be the row with the highest id.
		int id = Integer.parseInt(fx(() -> db.sqlDatabase.ExecQuerySingleResult("SELECT max(id) FROM pads")));
		double[] row = fx(() -> {
			String[] v = db.sqlDatabase.ExecQuerySingleResult("SELECT x1 || ';' || y1 || ';' || x2 || ';' || y2 FROM pads WHERE id = " + id).split(";");
			return new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3])};
		});
		assertEquals(c1.CurX, row[0], 1e-6);
		assertEquals(c1.CurY, row[1], 1e-6);
		assertEquals(c2.CurX, row[2], 1e-6);
		assertEquals(c2.CurY, row[3], 1e-6);
		assertTrue(fx(() -> pad(page._ziv1, id) != null && pad(page._ziv2, id) != null));
		menu("Select all");
		// Pad 15, the one stored with an empty net, is not in the set, and neither is the added
		// pad. The count of 5 shows the list holds no duplicates, which the set would hide.
		assertEquals(Set.of(11, 12, 13, 14, 16), ids(page.selectedPads));
		assertEquals(5, page.selectedPads.getSize());
		assertTrue(fx(() -> selected(page._ziv1, 11) && selected(page._ziv2, 14) && !selected(page._ziv1, 15)));
		menu("Unselect all");
		assertEquals(0, page.selectedPads.getSize());
		assertFalse(fx(() -> selected(page._ziv1, 11) || selected(page._ziv2, 14)));
	}

	@Test
	void shiftDragSelectsPadsInsideRectangle() throws Exception {
		// Pad 21 at 0.2 and pad 22 at (0.3, 0.35) lie inside the rectangle from 0.1 to 0.5. Pad 23
		// at 0.8 and pad 24 at 0.05 lie outside it.
		open("rect.pcc2", "INSERT INTO pads (id, designator, net, x1, y1, x2, y2, visible1, visible2) VALUES "
				+ "(21, 'P1', '', .2, .2, .2, .2, 'true', 'true'), (22, 'P2', '', .3, .35, .3, .35, 'true', 'true'), "
				+ "(23, 'P3', '', .8, .8, .8, .8, 'true', 'true'), (24, 'P4', '', .05, .05, .05, .05, 'true', 'true')");
		zoomimageview z = page._ziv1;
		pointAt(z, 0.1, 0.1);
		// a plain click first: the Shift press that follows it starts the rectangle there
		robot(r -> r.mouseClick(MouseButton.PRIMARY));
		try {
			robot(r -> r.keyPress(KeyCode.SHIFT));
			robot(r -> r.mousePress(MouseButton.PRIMARY));
			// The pointer moves in steps from 0.2 to 0.5 with the button down, so the rectangle
			// grows through drag events.
			for (int i = 1; i <= 4; i++)
				pointAt(z, 0.1 + i * 0.1, 0.1 + i * 0.1);
			robot(r -> r.mouseRelease(MouseButton.PRIMARY));
		} finally {
			robot(r -> r.keyRelease(KeyCode.SHIFT));
		}
		until(() -> !main._key_shift_pressed && page.selectedPads.getSize() > 0);
		assertTrue(fx(z._selectionrect::getVisible));
		assertEquals(Set.of(21, 22), ids(page.selectedPads));
		// The rectangle is kept as fractions of the image: from 0.1, with 0.4 of width and height.
		assertEquals(0.1, page.selectionRect.x, 0.01);
		assertEquals(0.4, page.selectionRect.w, 0.01);
		assertEquals(0.4, page.selectionRect.h, 0.01);
		assertTrue(fx(() -> selected(z, 21) && selected(z, 22) && !selected(z, 23) && !selected(z, 24)));
		// Only the viewer that was dragged in highlights the pads.
		assertFalse(fx(() -> selected(page._ziv2, 21) || selected(page._ziv2, 22)));
	}

	@Test
	void clickOnPadOpensPadPageWithItsNetSelected() throws Exception {
		open("padclick.pcc2", "INSERT INTO pads (id, designator, net, x1, y1, x2, y2, visible1, visible2) VALUES "
				+ "(31, 'R1-1', 'N1', .3, .3, .3, .3, 'true', 'true'), (32, '', 'N1', .6, .6, .6, .6, 'true', 'true'), "
				+ "(33, 'R2-1', 'N2', .7, .2, .7, .2, 'true', 'true')");
		try {
			run(() -> Event.fireEvent(pad(page._ziv1, 33), mouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, MouseButton.SECONDARY)));
			// A right click on pad 33 must not open its page; the short sleep gives a wrong open
			// time to happen before the check.
			Thread.sleep(150);
			assertNotEquals(33, page.padPage.currentPadId);
			run(() -> Event.fireEvent(pad(page._ziv1, 31), mouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, MouseButton.PRIMARY)));
			until(() -> page.padPage.currentPadId == 31 && b4xpages._getform(page.padPage).stage.isShowing());
			// A left click on pad 31 opens its page and selects its net N1, pads 31 and 32.
			until(() -> page.selectedPads.getSize() == 2);
			assertEquals(Set.of(31, 32), ids(page.selectedPads));
			assertTrue(fx(() -> selected(page._ziv1, 31) && selected(page._ziv1, 32) && !selected(page._ziv1, 33)));
		} finally {
			run(() -> page.padPage._b4xpage_closerequest());
		}
	}

	@Test
	void escClosesMenuAndDialogAndCtrlShiftAreFollowedInBothWindows() throws Exception {
		open("keys.pcc2");
		run(() -> page._ziv1_rightclick(page._ziv1._readposition()));
		run(page::_help_action);
		Harness.answer("OK");
		// The context menu and the help dialog are both open here, and a single Escape must close
		// both.
		assertTrue(fx(() -> page.padsContextMenu._getisopen() && page.dialog._getvisible()));
		pointAt(page._ziv1, 0.5, 0.5);
		robot(r -> r.keyType(KeyCode.ESCAPE));
		until(() -> !page.padsContextMenu._getisopen() && !page.dialog._getvisible());
		robot(r -> {
			r.keyPress(KeyCode.CONTROL);
			r.keyPress(KeyCode.SHIFT);
		});
		// Ctrl and Shift pressed in the main window are expected in the key fields of both the
		// main page and the pad page.
		until(() -> main._key_ctrl_pressed && main._key_shift_pressed && page.padPage._key_ctrl_pressed && page.padPage._key_shift_pressed);
		robot(r -> r.keyRelease(KeyCode.CONTROL));
		until(() -> !main._key_ctrl_pressed && !page.padPage._key_ctrl_pressed);
		assertTrue(main._key_shift_pressed && page.padPage._key_shift_pressed);
		robot(r -> r.keyRelease(KeyCode.SHIFT));
		until(() -> !main._key_shift_pressed && !page.padPage._key_shift_pressed);
		try {
			run(page::_pads_action);
			until(() -> b4xpages._getform(page.padPage).stage.isFocused());
			// the Pads button takes the focus from the text fields, which keep Ctrl to themselves
			Point2D pads = fx(() -> ((Node) page.padPage._butpad.getObject()).localToScreen(10, 10));
			robot(r -> {
				r.mouseMove(pads);
				r.mouseClick(MouseButton.PRIMARY);
			});
			until(() -> page.padPage.padsMenu._getisopen());
			// Ctrl pressed while the pad page's window has the focus must also reach main's key
			// field.
			robot(r -> r.keyPress(KeyCode.CONTROL));
			until(() -> main._key_ctrl_pressed);
			robot(r -> r.keyRelease(KeyCode.CONTROL));
			until(() -> !main._key_ctrl_pressed);
		} finally {
			robot(r -> {
				r.keyRelease(KeyCode.CONTROL);
				r.keyRelease(KeyCode.SHIFT);
			});
			run(() -> page.padPage._b4xpage_closerequest());
		}
	}

	@Test
	void windowPositionStoredOnBackgroundAndRestored() throws Exception {
		// The stage's place at the start is restored and stored again in the finally block.
		Stage st = main.mainForm.stage;
		double x = fx(st::getX), y = fx(st::getY);
		try {
			run(() -> {
				st.setX(120);
				st.setY(80);
				page._b4xpage_background();
				st.setX(300);
				st.setY(200);
			});
			// A new store on the same file reads back what _b4xpage_background wrote, under the
			// key "MainPage".
			keyvaluestore disk = new keyvaluestore();
			disk._initialize(main.ba, File.DirData(main.appName), "pages.txt");
			b4xmainpage._pageposition stored = (b4xmainpage._pageposition) disk._get("MainPage");
			assertEquals(120, stored.Left);
			assertEquals(80, stored.Top);
			run(() -> page._restorewindowposition(page));
			// The stage was moved to (300, 200) after the store, so reaching (120, 80) shows the
			// stored place was applied.
			until(() -> st.getX() == 120 && st.getY() == 80);
			run(() -> {
				st.setX(90000);
				st.setY(70000);
				page._b4xpage_background();
				st.setX(300);
				st.setY(200);
				page._restorewindowposition(page);
			});
			// A stored place far off every screen is restored as (0, 0).
			until(() -> st.getX() == 0 && st.getY() == 0);
		} finally {
			run(() -> {
				st.setX(x);
				st.setY(y);
				page._b4xpage_background();
			});
		}
	}

	@Test
	void distinctColoursDifferInLuminance() throws Exception {
		List c = fx(() -> others._generatedistinctcolors(5));
		assertEquals(5, c.getSize());
		for (int i = 0; i < 5; i++)
			for (int j = i + 1; j < 5; j++)
				assertTrue(Math.abs(lum((int) c.Get(i)) - lum((int) c.Get(j))) > 150 / 5.0);
	}

	/**
	 * Luminance of an RGB int with the common 0.299, 0.587, 0.114 weights; white gives 255 and
	 * black gives 0.
	 */
	private static double lum(int c) {
		return 0.299 * (c >> 16 & 255) + 0.587 * (c >> 8 & 255) + 0.114 * (c & 255);
	}

	/**
	 * The project is opened with a balance of "5", and the statements run on the open database. It
	 * is reloaded only when there are statements, so the viewers show the new rows.
	 */
	private static void open(String name, String... sql) throws Exception {
		Harness.open(Harness.project(name, 400, 300, 400, 300), "5");
		run(() -> {
			for (String s : sql)
				db.sqlDatabase.ExecNonQuery(s);
			if (sql.length > 0)
				page._loadproject();
		});
	}

	private static Node touchPane(zoomimageview z) {
		return (Node) z._touchpane.getObject();
	}

	/**
	 * Turns image fractions into touch pane coordinates by adding the zoom and content pane
	 * offsets to the fraction of the content size. For example, with offsets 0 and 10 and a width
	 * of 380, a fraction of 0.5 gives x = 200.
	 */
	private static double[] at(zoomimageview z, double fx, double fy) throws Exception {
		return fx(() -> new double[] {z._zoompane.getLeft() + z._contentpane.getLeft() + fx * z._contentpane.getWidth(),
				z._zoompane.getTop() + z._contentpane.getTop() + fy * z._contentpane.getHeight()});
	}

	/**
	 * Wraps the checked exception of _readposition, since callers use this inside BooleanSupplier
	 * lambdas.
	 */
	private static boolean near(zoomimageview z, double x, double y) {
		try {
			zoomimageview._positiontype p = z._readposition();
			return Math.abs(p.CurX - x) < 1e-3 && Math.abs(p.CurY - y) < 1e-3;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void click(zoomimageview z, double fx, double fy) throws Exception {
		mouse(z, at(z, fx, fy), MouseButton.PRIMARY, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
	}

	@SafeVarargs
	private static void mouse(zoomimageview z, double[] p, MouseButton b, EventType<MouseEvent>... types) throws Exception {
		run(() -> {
			// The local point is turned into scene coordinates once, and every event of the call
			// uses it.
			Point2D s = touchPane(z).localToScene(p[0], p[1]);
			for (EventType<MouseEvent> t : types)
				Event.fireEvent(touchPane(z), mouseEvent(t, s.getX(), s.getY(), t == MouseEvent.MOUSE_MOVED ? MouseButton.NONE : b));
		});
	}

	private static MouseEvent mouseEvent(EventType<MouseEvent> t, double x, double y, MouseButton b) {
		// A button counts as held only on press and drag; release and click events carry no held
		// button.
		boolean down = t == MouseEvent.MOUSE_PRESSED || t == MouseEvent.MOUSE_DRAGGED;
		return new MouseEvent(t, x, y, x, y, b, 1, false, false, false, false, down && b == MouseButton.PRIMARY, false,
				down && b == MouseButton.SECONDARY, false, false, false, null);
	}

	private static ScrollEvent scroll(zoomimageview z, double x, double y, double dy) {
		Point2D s = touchPane(z).localToScene(x, y);
		// The wheel amount goes in as both the step and the total; the tests show a positive 40
		// zooms in and a negative one zooms out.
		return new ScrollEvent(ScrollEvent.SCROLL, s.getX(), s.getY(), s.getX(), s.getY(), false, false, false, false, false, false, 0, dy, 0, dy,
				ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null);
	}

	/** Puts the pointer over this place of the viewer, in the main window, which gets the focus. */
	private static void pointAt(zoomimageview z, double fx, double fy) throws Exception {
		double[] p = at(z, fx, fy);
		// The main window takes the focus first, so the robot's following clicks and keys go to
		// it.
		run(main.mainForm.stage::requestFocus);
		robot(r -> r.mouseMove(touchPane(z).localToScreen(p[0], p[1])));
	}

	/**
	 * Returns null when the viewer has no panel with this id.
	 */
	private static Node pad(zoomimageview z, int id) {
		for (int i = 0; i < z._pads.getSize(); i++) {
			B4XViewWrapper v = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), z._pads.Get(i));
			if (((zoomimageview._positiontype) v.getTag()).id == id)
				return (Node) v.getObject();
		}
		return null;
	}

	private static boolean selected(zoomimageview z, int id) {
		return ((zoomimageview._positiontype) pad(z, id).getUserData()).isSelected;
	}

	private static Set<Integer> ids(List l) throws Exception {
		return fx(() -> {
			Set<Integer> s = new TreeSet<>();
			for (int i = 0; i < l.getSize(); i++)
				s.add((int) Double.parseDouble(String.valueOf(l.Get(i))));
			return s;
		});
	}

	private static void menu(String item) throws Exception {
		// Opens the context menu at the first viewer's current cursor, as a right click there
		// does.
		run(() -> page._ziv1_rightclick(page._ziv1._readposition()));
		assertTrue(fx(page.padsContextMenu::_getisopen));
		run(() -> {
			// The first label under the main root with this exact text gets the click; a label
			// elsewhere with the same text would be taken first.
			for (Node n : ((Parent) page.rootView.getObject()).lookupAll(".label"))
				if (n instanceof Label && item.equals(((Label) n).getText())) {
					Event.fireEvent(n, mouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, MouseButton.PRIMARY));
					return;
				}
			throw new AssertionError("no menu item " + item);
		});
	}

	/**
	 * Texts of all Buttons under the main root in scene order, which the dialog tests compare with
	 * the dialog's button list.
	 */
	private static java.util.List<String> buttons() {
		java.util.List<String> texts = new ArrayList<>();
		for (Node n : ((Parent) page.rootView.getObject()).lookupAll(".button"))
			if (n instanceof Button)
				texts.add(((Button) n).getText());
		return texts;
	}

	/**
	 * Title of the first showing message box window, or null when none shows.
	 */
	private static String alertTitle() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
				return ((Stage) w).getTitle();
		return null;
	}
}
