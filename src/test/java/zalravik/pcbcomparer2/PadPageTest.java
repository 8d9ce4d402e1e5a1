/*
 * Drives the pad page the way a user does and checks what it stores, going through the shared
 * Harness. Each test builds a new project file with its own pad and component rows, then opens it
 * through the main page with a paid balance of "10". It then shows the pad page for one pad id,
 * changes its fields, boxes, combos and menus on the JavaFX thread, and answers its message boxes.
 * Results are read back with SQL and from the pad panels of both viewers. The page and pad page
 * are started once and shared, so the after-each step must leave no dialog, page or held key
 * behind.
 */
package zalravik.pcbcomparer2;

import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4a.objects.B4XViewWrapper;
import java.io.File;
import java.util.function.Consumer;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.robot.Robot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PadPageTest {
	/**
	 * Main page from Harness.start, shared by every test of the class.
	 */
	static b4xmainpage page;
	/**
	 * The main page's pad page, the page under test.
	 */
	static pad_page pp;

	@BeforeAll
	static void start() throws Exception {
		page = Harness.start();
		pp = page.padPage;
	}

	/**
	 * Runs after every test, even a failed one, so a test stopped while Shift or Ctrl is held or a
	 * page is open does not leave that state for the next test.
	 */
	@AfterEach
	void closePages() throws Exception {
		Harness.robot(r -> {
			r.keyRelease(KeyCode.SHIFT);
			r.keyRelease(KeyCode.CONTROL);
		});
		Harness.run(() -> {
			// The pad page's dialog is closed only once its view exists, that is after the pad
			// page has been shown at least once.
			if (pp.pageView.IsInitialized())
				pp.dialog._close(B4XViewWrapper.XUI.DialogResponse_Cancel);
			pp.returnToBoard();
			if (showing(page.layersSync))
				page.layersSync._b4xpage_closerequest();
		});
	}

	/**
	 * Any file of the same name is removed first, so the project holds only the two 400 by 300
	 * pictures and these statements. Statements run on the closed project before Harness.open, so
	 * the page loads the rows as any opened file.
	 */
	private static void load(String name, String... sql) throws Exception {
		new File(Harness.dir, "padpage-" + name).delete();
		File f = Harness.project("padpage-" + name, 400, 300, 400, 300);
		Harness.run(() -> {
			db._opendatabase(f.getPath());
			for (String s : sql)
				db.sqlDatabase.ExecNonQuery(s);
			db._closedatabase();
		});
		Harness.open(f, "10");
	}

	/**
	 * Builds one pad row, with the same place on both layers and both layers visible. The id is
	 * not given, so pads get 1, 2, 3 in insert order; the tests rely on this in show(1) and in
	 * their SQL. A null net becomes SQL NULL and any other net is quoted, so pad("A3", null, 0,
	 * 0.3, 0.3) gives "('A3', NULL, 0, 0.3, 0.3, 0.3, 0.3, 'true', 'true')". A comp of 0 is the
	 * value a pad holds with no component, as the save tests read back.
	 */
	private static String pad(String name, String net, int comp, double x, double y) {
		return "INSERT INTO pads (designator, net, comp_id, x1, y1, x2, y2, visible1, visible2) VALUES ('" + name + "', "
				+ (net == null ? "NULL" : "'" + net + "'") + ", " + comp + ", " + x + ", " + y + ", " + x + ", " + y + ", 'true', 'true')";
	}

	/**
	 * Builds one component row with an explicit id, which pad rows point to through comp_id.
	 */
	private static String comp(int id, String name, String comment, String lib) {
		return "INSERT INTO comps (id, designator, comment, lib, shape) VALUES (" + id + ", '" + name + "', '" + comment + "', '" + lib + "', '')";
	}

	/**
	 * Sets the pad id before the page is shown; the tests then read the fields the page fills for
	 * that pad.
	 */
	private static void show(int id) throws Exception {
		Harness.run(() -> {
			pp.currentPadId = id;
			b4xpages._showpage("PadPage");
		});
	}

	/**
	 * Returns the first column of the first row as text, read on the JavaFX thread like every
	 * other use of the database here.
	 */
	private static String q(String sql) throws Exception {
		return Harness.fx(() -> db.sqlDatabase.ExecQuerySingleResult(sql));
	}

	/**
	 * Checks IsInitialized first, so a page never shown reads as not showing instead of reaching a
	 * stage that is not there.
	 */
	private static boolean showing(Object p) {
		return b4xpages._getform(p).IsInitialized() && b4xpages._getform(p).stage.isShowing();
	}

	private static String title() throws Exception {
		return Harness.fx(() -> b4xpages._getform(pp).getTitle());
	}

	private static void set(b4xfloattextfield f, String text) throws Exception {
		Harness.run(() -> f._settext(text));
	}

	private static String text(b4xfloattextfield f) throws Exception {
		return Harness.fx(f::_gettext);
	}

	/**
	 * Pad page buttons are JavaFX Buttons under their wrappers, so firing them acts like a press.
	 */
	private static void click(B4XViewWrapper b) throws Exception {
		Harness.click((Button) b.getObject());
	}

	/**
	 * Sets the box on the JavaFX thread; the tests read the database right after with no wait, so
	 * the page's change handler must write at once.
	 */
	private static void check(B4XViewWrapper c, boolean on) throws Exception {
		Harness.run(() -> ((CheckBox) c.getObject()).setSelected(on));
	}

	@SuppressWarnings("unchecked")
	private static void choose(Object combo, String value) throws Exception {
		Harness.run(() -> ((ComboBox<Object>) combo).getSelectionModel().select(value));
	}

	/**
	 * The root's last child is the node added most recently; the page's menus and input dialog are
	 * searched there.
	 */
	private static Node top() {
		Pane root = (Pane) pp.pageView.getObject();
		return root.getChildren().get(root.getChildren().size() - 1);
	}

	private static void menu(B4XViewWrapper button, String item) throws Exception {
		click(button);
		item(item);
	}

	/**
	 * Finds the label with this text in the open menu and sends it a primary click. The event
	 * carries no Shift or Ctrl flags, so the Shift and Ctrl cases of the nets test depend on the
	 * key state the page keeps from real key presses.
	 */
	private static void item(String item) throws Exception {
		Harness.run(() -> {
			for (Node n : top().lookupAll(".label"))
				if (item.equals(((Label) n).getText())) {
					Event.fireEvent(n, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false,
							false, true, false, false, true, false, false, null));
					return;
				}
			throw new AssertionError("no menu item " + item);
		});
	}

	/**
	 * Waits for the page's input dialog, types into its first text field and closes it as OK
	 * would.
	 */
	private static void input(String text) throws Exception {
		Harness.until(() -> pp.dialog._getvisible());
		Harness.run(() -> {
			((TextField) top().lookup(".text-field")).setText(text);
			pp.dialog._close(B4XViewWrapper.XUI.DialogResponse_Positive);
		});
	}

	/**
	 * Reads the box's "header|content" text before pressing, since pressing closes the box;
	 * callers check the question they were asked.
	 */
	private static String answer(String button) throws Exception {
		Harness.until(() -> javafx.stage.Window.getWindows().stream().anyMatch(w -> w.isShowing()
				&& w.getScene().getRoot() instanceof javafx.scene.control.DialogPane));
		String a = Harness.alert();
		Harness.answer(button);
		return a;
	}

	/** Opens the button's menu with a real click, which takes the focus from the text fields (they keep
	 * Ctrl and Shift to themselves), then presses keys into the page's window as a user does (a button
	 * clicked with Ctrl or Shift held does not fire). */
	private static void clickThenKeys(B4XViewWrapper button, Consumer<Robot> keys) throws Exception {
		// The page's window takes the focus first, so the robot's click and keys reach this
		// window. Keys pressed here stay down until the test or closePages releases them.
		Harness.run(b4xpages._getform(pp).stage::requestFocus);
		Harness.robot(r -> {
			r.mouseMove(((Node) button.getObject()).localToScreen(10, 10));
			r.mouseClick(MouseButton.PRIMARY);
			keys.accept(r);
		});
	}

	/**
	 * Finds the viewer's panel for this pad by the id in its user data, fails if two panels share
	 * it, and returns null when there is none, which the delete test checks.
	 */
	private static Node panel(zoomimageview z, int id) {
		Node found = null;
		for (Object o : z._pads.getObject())
			if (((zoomimageview._positiontype) ((Node) o).getUserData()).id == id) {
				assertNull(found, "two panels of pad " + id);
				found = (Node) o;
			}
		return found;
	}

	/** Whether the viewer's canvas holds any drawn net line. */
	private static boolean linesShown(zoomimageview z) {
		// A transparent fill makes undrawn pixels read 0; with the default white fill every pixel
		// would be non-zero.
		SnapshotParameters transparent = new SnapshotParameters();
		transparent.setFill(Color.TRANSPARENT);
		for (Node n : ((Pane) z._overlay.getObject()).getChildren())
			if (n instanceof Canvas) {
				WritableImage img = n.snapshot(transparent, null);
				for (int x = 0; x < img.getWidth(); x++)
					for (int y = 0; y < img.getHeight(); y++)
						if (img.getPixelReader().getArgb(x, y) != 0)
							return true;
			}
		return false;
	}

	/**
	 * Fails with a NullPointerException when the viewer has no panel for this id.
	 */
	private static zoomimageview._positiontype tag(zoomimageview z, int id) {
		return (zoomimageview._positiontype) panel(z, id).getUserData();
	}

	/**
	 * Lists the ids highlighted in viewer 1 in panel order, such as "1,2,3". It also asserts that
	 * each pad's highlight is the same in viewer 2, so every call checks both viewers.
	 */
	private static String highlighted() throws Exception {
		return Harness.fx(() -> {
			StringBuilder sb = new StringBuilder();
			for (Object o : page._ziv1._pads.getObject()) {
				zoomimageview._positiontype t = (zoomimageview._positiontype) ((Node) o).getUserData();
				assertEquals(t.isSelected, tag(page._ziv2, t.id).isSelected);
				if (t.isSelected)
					sb.append(sb.length() > 0 ? "," : "").append(t.id);
			}
			return sb.toString();
		});
	}

	/**
	 * The selection list as printed, in its own order, such as "[2, 3, 1]"; the nets test compares
	 * that order.
	 */
	private static String selected() throws Exception {
		return Harness.fx(() -> page.selectedPads.getObject().toString());
	}

	@Test
	void saveStoresNameNetComponentCommentAndLib() throws Exception {
		// An empty name, empty net and no component make the pad count as a via; the test expects
		// that to change after the save.
		load("save.pcc2", pad("", "", 0, 0.1, 0.1));
		show(1);
		assertTrue(Harness.fx(() -> tag(page._ziv1, 1).isVia));
		set(pp._txtpadname, " r1 ");
		set(pp._txtnet, " gnd");
		set(pp._txtcomp, "u1");
		set(pp._txtcomment, "10k");
		choose(pp._cbolib.getObject(), "CAP");
		// The Save button shows only while there are changes, and it hides once the save is done,
		// which is what the test waits for.
		assertTrue(Harness.fx(() -> pp._butsave.getVisible()));
		click(pp._butsave);
		Harness.until(() -> !pp._butsave.getVisible());
		// Saved values are trimmed and upper-cased: " r1 " gives "R1" and " gnd" gives "GND"; the
		// same holds for "u1" and "10k" on the component.
		assertEquals("R1|GND", q("SELECT designator || '|' || net FROM pads WHERE id = 1"));
		assertEquals("U1|10K|CAP", q("SELECT designator || '|' || comment || '|' || lib FROM comps WHERE id = (SELECT comp_id FROM pads WHERE id = 1)"));
		assertFalse(Harness.fx(() -> tag(page._ziv1, 1).isVia || tag(page._ziv2, 1).isVia));
		assertEquals("R1", text(pp._txtpadname));
	}

	@Test
	void saveRulesNonUniqueNameNetQuestionAndComponents() throws Exception {
		// Components C1 (id 1) and C2 (id 2); pads 1 to 3 share net N1, with pads 1 and 2 on C1
		// and pad 3 on C2. Pad 4 has no net and no component, and pad 5 is N1 without a component.
		load("rules.pcc2", comp(1, "C1", "X", ""), comp(2, "C2", "Y", ""), pad("A1", "N1", 1, 0.1, 0.1), pad("A2", "N1", 1, 0.2, 0.2),
				pad("A3", "N1", 2, 0.3, 0.3), pad("A4", "", 0, 0.4, 0.4), pad("A5", "N1", 0, 0.5, 0.5));
		show(4);
		set(pp._txtpadname, "a1");
		click(pp._butsave);
		// Renaming pad 4 to "a1" clashes with pad 1's A1; Cancel leaves pad 4 as A4.
		assertTrue(answer("Cancel").contains("Non-unique pad name 'A1': what next?"));
		assertEquals("A4", q("SELECT designator FROM pads WHERE id = 4"));
		click(pp._butsave);
		answer("Add");
		Harness.until(() -> !pp._butsave.getVisible());
		// Add lets two pads share A1.
		assertEquals("2", q("SELECT count(*) FROM pads WHERE designator = 'A1'"));
		set(pp._txtpadname, "A5");
		click(pp._butsave);
		answer("Replace");
		Harness.until(() -> !showing(pp));
		// After Replace only pad 4 is named A5, and the page closes.
		assertEquals("4|A5", q("SELECT group_concat(id) || '|' || group_concat(designator) FROM pads WHERE designator = 'A5'"));

		show(1);
		set(pp._txtnet, "n2");
		click(pp._butsave);
		assertTrue(answer("One").contains("Rename this one pad or whole net ?"));
		Harness.until(() -> !pp._butsave.getVisible());
		// "One" renames only pad 1, so pads 2 and 3 keep N1.
		assertEquals("N2,N1,N1", q("SELECT group_concat(net) FROM pads WHERE id IN (1, 2, 3)"));
		show(2);
		set(pp._txtnet, "n3");
		click(pp._butsave);
		answer("Whole net");
		Harness.until(() -> !showing(pp));
		// "Whole net" renames every pad still on N1, pads 2 and 3, and closes the page.
		assertEquals("N2,N3,N3", q("SELECT group_concat(net) FROM pads WHERE id IN (1, 2, 3)"));

		// pad 3 leaves C2, its only pad, for the existing C1
		show(3);
		set(pp._txtcomp, "c1");
		click(pp._butsave);
		Harness.until(() -> !pp._butsave.getVisible());
		assertEquals("1", q("SELECT comp_id FROM pads WHERE id = 3"));
		assertEquals("C1", q("SELECT group_concat(designator) FROM comps"));
		set(pp._txtcomp, "");
		click(pp._butsave);
		Harness.until(() -> !pp._butsave.getVisible());
		// An empty component name saves comp_id 0; C1 stays since pads 1 and 2 still use it.
		assertEquals("0", q("SELECT comp_id FROM pads WHERE id = 3"));
		assertEquals("1", q("SELECT count(*) FROM comps"));
		// "RES" (index 1 of the lib list) is a lib like the others
		set(pp._txtcomp, "R9");
		choose(pp._cbolib.getObject(), "RES");
		click(pp._butsave);
		Harness.until(() -> !pp._butsave.getVisible());
		assertEquals("RES", q("SELECT lib FROM comps WHERE designator = 'R9'"));
	}

	@Test
	void deletePadRemovesItsComponentWithItsLastPad() throws Exception {
		// U1 (id 1) has pads 1 and 2, and U2 (id 2) has only pad 3.
		load("delete.pcc2", comp(1, "U1", "", ""), comp(2, "U2", "", ""), pad("A1", "", 1, 0.1, 0.1), pad("A2", "", 1, 0.2, 0.2),
				pad("B1", "", 2, 0.3, 0.3));
		// a click on the pad opens its page and draws its net
		Harness.run(() -> Event.fireEvent(panel(page._ziv1, 1), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, false, false, false, true, false, false, null)));
		// The event above is a plain click with no button held, sent straight to pad 1's panel in
		// viewer 1.
		Harness.until(() -> showing(pp) && pp.currentPadId == 1 && linesShown(page._ziv1));
		click(pp._butdeletepad);
		assertTrue(answer("Cancel").contains("Delete pad?"));
		assertEquals("3", q("SELECT count(*) FROM pads"));
		click(pp._butdeletepad);
		answer("DELETE");
		Harness.until(() -> !showing(pp));
		assertEquals("2,3", q("SELECT group_concat(id) FROM pads"));
		// Deleting pad 1 removes its panel from both viewers and clears the drawn net lines. U1
		// keeps pad 2, so both components stay.
		assertTrue(Harness.fx(() -> panel(page._ziv1, 1) == null && panel(page._ziv2, 1) == null && !linesShown(page._ziv1)));
		assertEquals("1,2", q("SELECT group_concat(id) FROM comps"));
		show(3);
		click(pp._butdeletepad);
		answer("DELETE");
		Harness.until(() -> !showing(pp));
		assertEquals("2", q("SELECT group_concat(id) FROM pads"));
		// Pad 3 was U2's last pad, so U2 goes with it.
		assertEquals("1", q("SELECT group_concat(id) FROM comps"));
	}

	@Test
	void visibilityBoxesKeepOneCheckedAndExportBoxWrites() throws Exception {
		load("visible.pcc2", pad("A1", "", 0, 0.1, 0.1));
		show(1);
		check(pp._chkvisible1, false);
		assertEquals("false|true", q("SELECT visible1 || '|' || visible2 FROM pads WHERE id = 1"));
		assertFalse(Harness.fx(() -> panel(page._ziv1, 1).isVisible()));
		check(pp._chkvisible2, false);
		// Unchecking layer 2 while layer 1 is already off is refused: the box stays checked, the
		// panel visible and the row "true", so at least one layer stays visible.
		assertTrue(Harness.fx(() -> pp._chkvisible2.getChecked() && panel(page._ziv2, 1).isVisible()));
		assertEquals("true", q("SELECT visible2 FROM pads WHERE id = 1"));
		check(pp._chkvisible1, true);
		check(pp._chkvisible2, false);
		assertEquals("true|false", q("SELECT visible1 || '|' || visible2 FROM pads WHERE id = 1"));
		// With layer 1 back on, layer 2 can be turned off.
		assertTrue(Harness.fx(() -> panel(page._ziv1, 1).isVisible() && !panel(page._ziv2, 1).isVisible()));
		check(pp._chkexport, true);
		assertEquals("true", q("SELECT export FROM pads WHERE id = 1"));
		check(pp._chkexport, false);
		assertEquals("false", q("SELECT export FROM pads WHERE id = 1"));
	}

	@Test
	void netsMenuSelectsByColumnsRowsOrAddedAndRenames() throws Exception {
		// N1 pads 1, 2, 3 sit at x 0.5, 0.1, 0.3 and y 0.1, 0.5, 0.3; pads 4 and 5 are on N2.
		load("nets.pcc2", pad("A1", "N1", 0, 0.5, 0.1), pad("A2", "N1", 0, 0.1, 0.5), pad("A3", "N1", 0, 0.3, 0.3),
				pad("A4", "N2", 0, 0.7, 0.7), pad("A5", "N2", 0, 0.8, 0.8));
		show(4);
		menu(pp._butnets, "Select net");
		assertEquals("[4, 5]", selected());
		show(1);
		clickThenKeys(pp._butnets, r -> r.keyPress(KeyCode.SHIFT));
		Harness.until(() -> pp._key_shift_pressed && pp.netsMenu._getisopen());
		item("Select net");
		// With Shift, pad 1's net is added and listed by x: pad 2 (0.1), pad 3 (0.3), pad 1 (0.5).
		// N2's pads 4 and 5 stay highlighted from before.
		assertEquals("[2, 3, 1]", selected());
		assertEquals("1,2,3,4,5", highlighted());
		Harness.robot(r -> r.keyRelease(KeyCode.SHIFT));
		clickThenKeys(pp._butnets, r -> r.keyPress(KeyCode.CONTROL));
		Harness.until(() -> !pp._key_shift_pressed && pp._key_ctrl_pressed && pp.netsMenu._getisopen());
		item("Select net");
		// With Ctrl, the selection is replaced and listed by y: pad 1 (0.1), pad 3 (0.3), pad 2
		// (0.5). Only N1's pads stay highlighted.
		assertEquals("[1, 3, 2]", selected());
		assertEquals("1,2,3", highlighted());
		assertTrue(title().contains("'N1' connected = 3"));
		Harness.robot(r -> r.keyRelease(KeyCode.CONTROL));
		Harness.until(() -> !pp._key_ctrl_pressed);
		menu(pp._butnets, "Rename net");
		input(" n9 ");
		Harness.until(() -> !showing(pp));
		// " n9 " is trimmed and upper-cased, and it renames all three N1 pads; N2 is untouched.
		assertEquals("N9,N9,N9,N2,N2", q("SELECT group_concat(net) FROM pads"));
	}

	@Test
	void componentsMenuSelectsAndRenames() throws Exception {
		// U1 and U2 share comment X, and U3 has Z. U1 owns pads 1 to 3 on nets N1, N2 and none; U2
		// owns pads 4 and 5 on N1 and none; U3 owns pads 6 and 7 on N2 and N3.
		load("comps.pcc2", comp(1, "U1", "X", ""), comp(2, "U2", "X", ""), comp(3, "U3", "Z", ""), pad("A1", "N1", 1, 0.1, 0.1),
				pad("A2", "N2", 1, 0.2, 0.2), pad("A3", "", 1, 0.3, 0.3), pad("B1", "N1", 2, 0.4, 0.4), pad("B2", "", 2, 0.5, 0.5),
				pad("C1", "N2", 3, 0.6, 0.6), pad("C2", "N3", 3, 0.7, 0.7));
		show(1);
		menu(pp._butcomps, "Select comment");
		// Pad 1's component comment X selects the pads of U1 and U2.
		assertEquals("[1, 2, 3, 4, 5]", selected());
		assertEquals("1,2,3,4,5", highlighted());
		assertTrue(title().contains("selected = 5"));
		menu(pp._butcomps, "Select unconnected pads");
		// Only U1's pad with an empty net, pad 3, is unconnected.
		assertEquals("[3]", selected());
		assertEquals("3", highlighted());
		assertTrue(title().contains("U1 unconnected = 1"));
		menu(pp._butcomps, "Select component nets");
		// U1's nets N1 and N2 bring in pads 1, 2, 4 and 6.
		assertEquals("1,2,4,6", highlighted());
		assertTrue(title().contains("selected = 4"));
		menu(pp._butcomps, "Rename comment");
		input("y");
		Harness.until(() -> !showing(pp));
		// Renaming the comment changes every component that had X, giving "Y".
		assertEquals("Y,Y,Z", q("SELECT group_concat(comment) FROM comps"));
		show(1);
		menu(pp._butcomps, "Rename");
		input("u7");
		Harness.until(() -> !showing(pp));
		// Renaming the component changes only pad 1's U1.
		assertEquals("U7,U2,U3", q("SELECT group_concat(designator) FROM comps"));
	}

	@Test
	void padsMenuSelectsUnnamedAndUnconnected() throws Exception {
		// An empty net (pad 2) and a NULL net (pad 3) both count as unconnected, as the later
		// assert shows.
		load("padsmenu.pcc2", pad("", "N1", 0, 0.1, 0.1), pad("A2", "", 0, 0.2, 0.2), pad("A3", null, 0, 0.3, 0.3),
				pad("A4", "N1", 0, 0.4, 0.4));
		show(4);
		menu(pp._butpad, "Select unnamed");
		assertEquals("[1]", selected());
		assertEquals("1", highlighted());
		assertTrue(title().contains("unnamed = 1"));
		menu(pp._butpad, "Select unconnected");
		assertEquals("[2, 3]", selected());
		assertEquals("2,3", highlighted());
		assertTrue(title().contains("unconnected = 2"));
	}

	@Test
	void combosLoadPadAndFillComponentLibAndComment() throws Exception {
		// U2's lib is empty, which is expected to select index 0 of the lib combo.
		load("combos.pcc2", comp(1, "U1", "C1X", "COM05"), comp(2, "U2", "47", ""), pad("A1", "", 1, 0.1, 0.1),
				pad("A2", "", 2, 0.2, 0.2));
		show(1);
		choose(pp._cbopad.getObject(), "A2");
		// Choosing a name in the pad combo moves the page to that pad; the fields, selection and
		// title that follow all belong to pad 2.
		assertEquals(2, pp.currentPadId);
		assertEquals("A2|U2|47", text(pp._txtpadname) + "|" + text(pp._txtcomp) + "|" + text(pp._txtcomment));
		assertEquals(0, (int) Harness.fx(pp._cbolib::getSelectedIndex));
		assertEquals("[2]", selected());
		assertEquals("2", highlighted());
		assertTrue(title().startsWith("Pad: #2;"));
		choose(pp._cbocomp.getObject(), "U1");
		// Choosing a component fills its comment and its lib from the stored row.
		assertEquals("U1|C1X", text(pp._txtcomp) + "|" + text(pp._txtcomment));
		assertEquals("COM05", Harness.fx(pp._cbolib::getValue));
	}

	@Test
	void movePadStoresTheCursorsPlaces() throws Exception {
		load("move.pcc2", pad("A1", "", 0, 0.1, 0.1), pad("A2", "", 0, 0.2, 0.2));
		show(1);
		// Move pad hides the pad page and opens the sync page for pad 1.
		click(pp._butmovepad);
		layers_sync sync = page.layersSync;
		assertEquals(1, sync._padid);
		assertEquals("Move pad: #1", Harness.fx(() -> b4xpages._getform(sync).getTitle()));
		assertTrue(Harness.fx(() -> showing(sync) && !showing(pp)));
		Harness.run(() -> {
			// Cursors go to fractions of each viewer's content: (0.5, 0.25) in viewer 1 and (0.75,
			// 0.5) in viewer 2.
			page._ziv1._movecursor(page._ziv1._contentpane.getWidth() * 0.5, page._ziv1._contentpane.getHeight() * 0.25);
			page._ziv2._movecursor(page._ziv2._contentpane.getWidth() * 0.75, page._ziv2._contentpane.getHeight() * 0.5);
		});
		click(sync._butnext);
		// Next stores those fractions as the pad's places on each layer and closes the sync page.
		assertEquals("0.5|0.25|0.75|0.5", q("SELECT x1 || '|' || y1 || '|' || x2 || '|' || y2 FROM pads WHERE id = 1"));
		assertFalse(Harness.fx(() -> showing(sync)));
		assertEquals(0.5, Harness.fx(() -> tag(page._ziv1, 1).CurX), 1e-9);
		assertEquals(0.5, Harness.fx(() -> tag(page._ziv2, 1).CurY), 1e-9);
	}
}
