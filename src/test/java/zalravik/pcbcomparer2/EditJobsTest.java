/*
 * Drives the main page's edit actions against small projects and checks the SQLite tables and the
 * two zoom viewers. Each helper runs its query or insert on the JavaFX thread through Harness.fx.
 * comp and pad insert rows and return the new id. saved reads the settings file from disk, and
 * drawn lists the pad nodes a viewer holds. All tests share one static page and the static db and
 * others state. So every test except resetCursors first opens its own project, and tests that
 * change the cursor scale leave values that the settings file keeps.
 */
package zalravik.pcbcomparer2;

import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import javafx.scene.control.ButtonBase;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EditJobsTest {
	/**
	 * Built once by Harness.start and shared by every test here, so an open project, a selection
	 * or a cursor scale left by one test is still there for the next.
	 */
	static b4xmainpage page;

	@BeforeAll
	static void start() throws Exception {
		page = Harness.start();
	}

	static int count(String sql) throws Exception {
		// Returns the integer result of the given count query; the query itself decides what is
		// counted.
		return Harness.fx(() -> dbutils._countrows(db.sqlDatabase, "pads", sql));
	}

	static String text(String sql) throws Exception {
		return Harness.fx(() -> dbutils._querystring(db.sqlDatabase, sql));
	}

	static double num(String sql) throws Exception {
		return Double.parseDouble(text(sql));
	}

	static int comp(String designator) throws Exception {
		// The insert and the max(id) read run in one FX task, so the id returned is the row just
		// added as long as ids grow with each insert.
		return Harness.fx(() -> {
			db.sqlDatabase.ExecNonQuery2("INSERT INTO comps (designator) VALUES (?)", Common.ArrayToList(new Object[] {designator}));
			return Integer.parseInt(db.sqlDatabase.ExecQuerySingleResult("SELECT max(id) FROM comps"));
		});
	}

	static int pad(String designator, int compId, String net, double x1, double y1, double x2, double y2) throws Exception {
		return Harness.fx(() -> {
			// Both sides start visible; x1, y1 and x2, y2 are fractions of the top and bottom
			// pictures, as the crop expectations (0.25..0.75 of 400x300 giving 200x150) show.
			db.sqlDatabase.ExecNonQuery2("INSERT INTO pads (designator, comp_id, net, x1, y1, x2, y2, visible1, visible2) VALUES (?, ?, ?, ?, ?, ?, ?, 1, 1)",
					Common.ArrayToList(new Object[] {designator, compId, net, x1, y1, x2, y2}));
			return Integer.parseInt(db.sqlDatabase.ExecQuerySingleResult("SELECT max(id) FROM pads"));
		});
	}

	static String saved(String key) throws Exception {
		Properties p = new Properties();
		// Reads the file the app wrote, not the in-memory fields, so a passing check proves the
		// value was saved; a missing key gives null.
		try (Reader r = new FileReader(new java.io.File(File.DirData(main.appName), "settings.properties"))) {
			p.load(r);
		}
		return p.getProperty(key);
	}

	static int[] size(B4XViewWrapper.B4XBitmapWrapper b) {
		return new int[] {(int) b.getWidth(), (int) b.getHeight()};
	}

	static int[] layer(int id) throws Exception {
		// Decodes the picture stored in layers.img for the given layer id and returns its width
		// and height.
		return Harness.fx(() -> size(db._getimage(db.sqlDatabase, "layers", "img", id)));
	}

	static int[] shown(zoomimageview v) throws Exception {
		// Size of the bitmap the viewer currently shows, which may differ from the stored layer if
		// drawing lags.
		return Harness.fx(() -> size(v._imageview.GetBitmap()));
	}

	/** The ids of the pads the viewer draws (only the selected ones if asked). */
	static String drawn(zoomimageview v, boolean selected) throws Exception {
		return Harness.fx(() -> {
			java.util.List<Integer> l = new java.util.ArrayList<>();
			for (Object o : v._pads.getObject()) {
				// Each pad node carries its _positiontype as JavaFX user data, and the ids are
				// kept in node order; List.toString gives strings like "[3, 5]", which tests build
				// the same way.
				zoomimageview._positiontype t = (zoomimageview._positiontype) ((javafx.scene.Node) o).getUserData();
				if (t.isSelected || !selected)
					l.add(t.id);
			}
			return l.toString();
		});
	}

	static void untilRows(String sql, int n) throws Exception {
		Harness.until(() -> {
			try {
				// The polled lambda cannot throw a checked exception, so a query failure is
				// rethrown unchecked.
				return dbutils._countrows(db.sqlDatabase, "pads", sql) == n;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void loadPictures() throws Exception {
		// The second argument is the balance answer; with "5" pictures keep their full size and
		// the scale factor becomes 5.
		Harness.open(Harness.project("pictures.pcc2", 300, 200, 300, 200), "5");
		// Harness.chosen queues the files the chooser will return, one per use, so a file still
		// queued afterwards shows no chooser was opened.
		Harness.chosen.add(Harness.picture("top.png", 320, 240));
		Harness.run(() -> page._loadpicture1_action());
		// The load finishes later, so the test waits for the new width before checking sizes.
		Harness.until(() -> page._ziv1._imageview.GetBitmap().getWidth() == 320);
		assertArrayEquals(new int[] {320, 240}, shown(page._ziv1));
		assertArrayEquals(new int[] {320, 240}, layer(1));
		// trial: the balance is asked again and the picture shrunk
		Harness.balance = "0";
		// With balance "0" an 800x600 picture is shrunk: width lands in 400..459, and height keeps
		// the 4:3 ratio, e.g. width 420 gives 315, within 1.
		Harness.chosen.add(Harness.picture("bottom.png", 800, 600));
		Harness.run(() -> page._loadpicture2_action());
		Harness.until(() -> page._ziv2._imageview.GetBitmap().getWidth() >= 400);
		int[] s = layer(2);
		assertTrue(s[0] >= 400 && s[0] < 460, "width " + s[0]);
		assertEquals(Math.round(s[0] * 0.75), s[1], 1);
		assertArrayEquals(s, shown(page._ziv2));
		// A zero balance leaves the scale factor at 0.
		assertEquals(0f, main._scalefactor);
		Harness.run(() -> page._close_project_action());
		Harness.chosen.add(Harness.picture("none.png", 100, 100));
		// With no project open the action neither takes the queued file nor puts a bitmap in the
		// top viewer.
		Harness.run(() -> page._loadpicture1_action());
		assertEquals(1, Harness.chosen.size(), "no chooser without a project");
		assertFalse(Harness.fx(() -> page._ziv1._imageview.GetBitmap().IsInitialized()));
		// Empties the queue so the unused picture cannot be returned to a later test's chooser.
		Harness.chosen.clear();
	}

	@Test
	void removeAllNets() throws Exception {
		Harness.open(Harness.project("nets.pcc2", 300, 200, 300, 200), "5");
		pad("1", 0, "GND", 0.1, 0.1, 0.1, 0.1);
		pad("2", 0, "VCC", 0.2, 0.2, 0.2, 0.2);
		Harness.run(() -> page._removeallnets_action());
		assertTrue(Harness.alert().contains("Delete all the nets?"));
		// Cancel must leave both nets in place.
		Harness.answer("Cancel");
		assertEquals(2, count("SELECT count(*) FROM pads WHERE net <> ''"));
		Harness.run(() -> page._removeallnets_action());
		Harness.answer("DELETE");
		untilRows("SELECT count(*) FROM pads WHERE net <> ''", 0);
		// DELETE blanks every net but keeps both pad rows, so nets are cleared, not pads removed.
		assertEquals(2, count("SELECT count(*) FROM pads"));
	}

	@Test
	void syncCursors() throws Exception {
		Harness.open(Harness.project("sync.pcc2", 400, 300, 400, 300), "5");
		// Non-1 values prove that opening the sync page resets the scale to 1.0.
		others._x_per = 2;
		others._y_per = 3;
		Harness.run(() -> page._synccursors_action());
		layers_sync sync = page.layersSync;
		assertTrue(Harness.fx(() -> b4xpages._getform(sync).stage.isShowing()));
		assertEquals("Cursors position synchronization:", Harness.fx(() -> b4xpages._getform(sync).getTitle()));
		assertEquals("Set corresponding top cursor 1 and bottom cursor 2", Harness.fx(() -> ((javafx.scene.control.Labeled) sync._lblsync.getObject()).getText()));
		assertEquals(1.0, others._x_per);
		assertEquals(1.0, others._y_per);
		zoomimageview._positiontype[] pos = Harness.fx(() -> {
			page._ziv1._movecursor(100, 80);
			page._ziv2._movecursor(150, 60);
			return new zoomimageview._positiontype[] {page._ziv1._readposition(), page._ziv2._readposition()};
		});
		// Different positions are needed, or the expected scale would be 1 and prove nothing.
		assertNotEquals(pos[0].CurX, pos[1].CurX);
		Harness.click((ButtonBase) sync._butnext.getObject());
		// Expected scale is (bottom - top) / top + 1, so CurX 100 on top and 150 below give 50 /
		// 100 + 1 = 1.5.
		assertEquals((pos[1].CurX - pos[0].CurX) / pos[0].CurX + 1, others._x_per, 1e-9);
		assertEquals((pos[1].CurY - pos[0].CurY) / pos[0].CurY + 1, others._y_per, 1e-9);
		assertEquals(others._x_per, Double.parseDouble(saved("X_Per")), 1e-9);
		assertEquals(others._y_per, Double.parseDouble(saved("Y_Per")), 1e-9);
		// Next stores both scales in settings and hides the sync form.
		assertFalse(Harness.fx(() -> b4xpages._getform(sync).stage.isShowing()));
		// Puts the scale back to 1 so later tests start from it.
		Harness.run(() -> page._resetcursors_action());
	}

	@Test
	void syncScaleRules() throws Exception {
		Harness.open(Harness.project("sync0.pcc2", 400, 300, 400, 300), "5");
		others._x_per = 2;
		// Saves 2 first, so reading "1" afterwards proves that Next wrote a fresh value.
		Harness.run(() -> others._save_general_settings());
		Harness.run(() -> page._synccursors_action());
		// top cursor at CurX 0: no division, the scale is 1
		Harness.run(() -> {
			page._ziv1._movecursor(0, 50);
			page._ziv2._movecursor(120, 90);
		});
		// Fetched once and reused, so the second click goes to the same button after Save.
		ButtonBase next = Harness.fx(() -> (ButtonBase) page.layersSync._butnext.getObject());
		Harness.click(next);
		assertEquals(1.0, others._x_per);
		assertEquals(1.0, others._y_per);
		assertEquals("1", saved("X_Per"));
		// after Save the button is inert until the page shows again
		Harness.run(() -> {
			page._ziv1._movecursor(100, 50);
			page._ziv2._movecursor(200, 90);
		});
		Harness.click(next);
		assertEquals(1.0, others._x_per);
		assertEquals(1.0, others._y_per);
	}

	@Test
	void resetCursors() throws Exception {
		// No project is opened here; the reset works on the static scale alone and saves it.
		others._x_per = 1.5;
		others._y_per = 0.8;
		Harness.run(() -> page._resetcursors_action());
		assertEquals(1.0, others._x_per);
		assertEquals(1.0, others._y_per);
		assertEquals("1", saved("X_Per"));
		assertEquals("1", saved("Y_Per"));
	}

	@Test
	void deleteSelected() throws Exception {
		Harness.open(Harness.project("delete.pcc2", 300, 200, 300, 200), "5");
		// Three pads on three components; a and b share net N1 and are deleted, c must survive.
		int a = pad("1", comp("R1"), "N1", 0.1, 0.1, 0.1, 0.1);
		int b = pad("1", comp("R2"), "N1", 0.2, 0.2, 0.2, 0.2);
		int c = pad("1", comp("R3"), "N2", 0.3, 0.3, 0.3, 0.3);
		Harness.run(() -> {
			page._loadproject();
			List l = new List();
			l.Initialize();
			l.Add(a);
			l.Add(b);
			// The selection is a B4X List of pad ids set directly on the page.
			page.selectedPads = l;
			page._deleteselected_action();
		});
		// The prompt starts with the number of selected pads.
		assertTrue(Harness.alert().contains("2: delete all selected ?"));
		Harness.answer("DELETE");
		untilRows("SELECT count(*) FROM pads", 1);
		assertEquals(String.valueOf(c), text("SELECT group_concat(id) FROM pads"));
		// Components R1 and R2 go away with their only pads, leaving R3.
		assertEquals("R3", text("SELECT group_concat(designator) FROM comps"));
		// After deletion the selection is emptied and the viewer redrawn with pad c alone.
		assertEquals(0, Harness.fx(() -> page.selectedPads.getSize()));
		assertEquals("[" + c + "]", drawn(page._ziv1, false));
		Harness.run(() -> {
			page.selectedPads.Clear();
			page._deleteselected_action();
		});
		// An empty selection gives no prompt and deletes nothing.
		assertNull(Harness.alert());
		assertEquals(1, count("SELECT count(*) FROM pads"));
	}

	@Test
	void cropOutSelection() throws Exception {
		// Top picture 400x300 and bottom 600x500, so each side is cropped by its own size.
		Harness.open(Harness.project("crop.pcc2", 400, 300, 600, 500), "5");
		int u1 = comp("U1");
		int centre = pad("1", u1, "N", 0.5, 0.5, 0.5, 0.5);
		int other = pad("2", u1, "N", 0.3, 0.4, 0.6, 0.7);
		// The U2 pad lies outside the crop rectangle and must be removed with its component.
		pad("1", comp("U2"), "N", 0.1, 0.1, 0.1, 0.1);
		// pads picked with no rectangle: nothing to crop to
		Harness.run(() -> {
			page._loadproject();
			page.selectedPads.Add(centre);
			page._cropoutselection_action();
		});
		assertNull(Harness.alert());
		Harness.run(() -> {
			page._loadproject();
			page.selectionRect.x = 0.25;
			page.selectionRect.y = 0.25;
			page.selectionRect.w = 0.5;
			page.selectionRect.h = 0.5;
			// Fills the page selection with the pads inside the rectangle, as padsInRegion checks.
			others._getpadsinregion(page.selectionRect);
			page._cropoutselection_action();
		});
		assertTrue(Harness.alert().contains("Crop the board out ?"));
		Harness.answer("CROP");
		untilRows("SELECT count(*) FROM pads", 2);
		// A rectangle from 0.25 to 0.75 on each axis keeps half of each side: 400x300 becomes
		// 200x150 and 600x500 becomes 300x250.
		assertArrayEquals(new int[] {200, 150}, shown(page._ziv1));
		assertArrayEquals(new int[] {300, 250}, shown(page._ziv2));
		assertArrayEquals(new int[] {200, 150}, layer(1));
		assertArrayEquals(new int[] {300, 250}, layer(2));
		assertEquals(2, count("SELECT count(*) FROM pads"));
		assertEquals("U1", text("SELECT group_concat(designator) FROM comps"));
		// Kept coordinates are remapped as (old - 0.25) / 0.5, so 0.3 gives 0.1, 0.4 gives 0.3,
		// 0.6 gives 0.7, 0.7 gives 0.9, and 0.5 stays 0.5.
		double[][] expect = {{centre, 0.5, 0.5, 0.5, 0.5}, {other, 0.1, 0.3, 0.7, 0.9}};
		String[] cols = {"x1", "y1", "x2", "y2"};
		for (double[] e : expect)
			for (int i = 0; i < 4; i++)
				assertEquals(e[i + 1], num("SELECT " + cols[i] + " FROM pads WHERE id = " + (int) e[0]), 1e-4, cols[i] + " of pad " + (int) e[0]);
		assertEquals("[" + centre + ", " + other + "]", drawn(page._ziv2, false));
	}

	@Test
	void padsPage() throws Exception {
		Harness.open(Harness.project("padpage.pcc2", 300, 200, 300, 200), "5");
		pad_page pp = page.padPage;
		Harness.run(() -> page._pads_action());
		assertTrue(Harness.fx(() -> b4xpages._getform(pp).stage.isShowing()));
		// Handles to the pad page's three popup menus, read on the FX thread.
		aspopupmenu[] menus = Harness.fx(() -> new aspopupmenu[] {pp.netsMenu, pp.compsMenu, pp.padsMenu});
		Harness.run(() -> {
			// Each menu is given an item and opened, so the next pads action can be seen closing
			// them.
			for (aspopupmenu m : menus) {
				m._initialize(pp.ba, pp.pageView, pp, "Test");
				m._addmenuitem("item", "");
				m._openmenu(pp.pageView, 100);
			}
		});
		// Showing the pad page again closes every open menu but keeps the page shown.
		Harness.run(() -> page._pads_action());
		for (aspopupmenu m : menus)
			assertFalse(Harness.fx(m::_getisopen));
		assertTrue(Harness.fx(() -> b4xpages._getform(pp).stage.isShowing()));
		Harness.run(() -> {
			// After returning to the board and closing the project, the pads action no longer
			// shows the page.
			pp.returnToBoard();
			page._close_project_action();
			page._pads_action();
		});
		assertFalse(Harness.fx(() -> b4xpages._getform(pp).stage.isShowing()));
	}

	@Test
	void padsInRegion() throws Exception {
		Harness.open(Harness.project("region.pcc2", 300, 200, 300, 200), "5");
		// Region below runs 0.25..0.75 on both axes: the pad at 0.25, 0.25 is kept while pads at x
		// 0.75 or y 0.75 are left out, so the far edges do not count.
		int corner = pad("1", 0, "", 0.25, 0.25, 0.25, 0.25);
		int inside = pad("2", 0, "", 0.5, 0.5, 0.5, 0.5);
		pad("3", 0, "", 0.75, 0.5, 0.5, 0.5);
		pad("4", 0, "", 0.5, 0.75, 0.5, 0.5);
		pad("5", 0, "", 0.1, 0.5, 0.5, 0.5);
		// only the top side's coordinates count
		int bottomOut = pad("6", 0, "", 0.4, 0.4, 0.9, 0.9);
		String ids = Harness.fx(() -> {
			page._loadproject();
			zoomimageview._positiontype r = new zoomimageview._positiontype();
			r.Initialize();
			r.x = 0.25;
			r.y = 0.25;
			r.w = 0.5;
			r.h = 0.5;
			return others._getpadsinregion(r).getObject().toString();
		});
		String expect = java.util.List.of(corner, inside, bottomOut).toString();
		assertEquals(expect, ids);
		// The found pads also become the page selection and are marked selected in the bottom
		// viewer.
		assertEquals(expect, Harness.fx(() -> page.selectedPads.getObject().toString()));
		assertEquals(expect, drawn(page._ziv2, true));
	}
}
