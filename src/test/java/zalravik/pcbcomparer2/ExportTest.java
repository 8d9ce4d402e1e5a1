/*
 * Checks File > Export to CAD for both the Altium SchDoc and the KiCad schematic writer. Each test
 * makes a new project, numbered by a counter so files do not collide, and inserts components and
 * pads straight into the database. export queues an output file for the chooser, opens the export
 * menu and fires a click on the label with the format's name. It then returns the written file
 * split on CRLF. Assertions match line prefixes, |NAME=value fields and the coordinates in KiCad
 * (at …) clauses.
 */
package zalravik.pcbcomparer2;

import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4a.keywords.Common;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExportTest {
	static b4xmainpage page;
	/**
	 * Counter behind the exp1.pcc2, exp2.pcc2, … names; it only grows within a run.
	 */
	static int n;

	@BeforeAll
	static void start() throws Exception {
		page = Harness.start();
	}

	private static void project() throws Exception {
		// Both pictures are 60x40 and the balance is "5", so the project opens in full mode.
		Harness.open(Harness.project("exp" + (++n) + ".pcc2", 60, 40, 60, 40), "5");
	}

	private static void comp(int id, String designator, String comment, String lib) throws Exception {
		// Ids are given explicitly so pads can name their component; shape is always empty here.
		Harness.run(() -> db.sqlDatabase.ExecNonQuery2("INSERT INTO comps (id, designator, comment, lib, shape) VALUES (?,?,?,?,'')",
				Common.ArrayToList(new Object[] {id, designator, comment, lib})));
	}

	// as the pad page stores a pad: ids and booleans as text
	private static void pad(int comp, String designator, String net, double x, double y, boolean top) throws Exception {
		// One x, y is used for both sides; visible1 follows top as "true" or "false", while
		// visible2 and export are always "true".
		Harness.run(() -> db.sqlDatabase.ExecNonQuery2(
				"INSERT INTO pads (designator, comp_id, net, x1, y1, x2, y2, visible1, visible2, export) VALUES (?,?,?,?,?,?,?,?,?,?)",
				Common.ArrayToList(new Object[] {designator, String.valueOf(comp), net, x, y, x, y, String.valueOf(top), "true", "true"})));
	}

	/**
	 * Depth-first search of the scene graph for the first Label with exactly this text; null if
	 * there is none.
	 */
	private static Label find(Node node, String text) {
		if (node instanceof Label && text.equals(((Label) node).getText()))
			return (Label) node;
		if (node instanceof Parent)
			for (Node c : ((Parent) node).getChildrenUnmodifiable()) {
				Label l = find(c, text);
				if (l != null)
					return l;
			}
		return null;
	}

	// File > Export to CAD, then a click on the menu item
	private static void click(String item) throws Exception {
		Harness.run(() -> page._export_action());
		assertTrue(Harness.fx(() -> page.exportMenu._getisopen()));
		// A primary-button MOUSE_CLICKED with click count 1 is fired on the label itself; the menu
		// must be closed afterwards.
		Harness.run(() -> find((Node) page.rootView.getObject(), item).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
				MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, true, null)));
		assertFalse(Harness.fx(() -> page.exportMenu._getisopen()));
	}

	private static List<String> export(String item, String name) throws Exception {
		File out = new File(Harness.dir, name);
		// Removes any earlier file so the exists check proves this export wrote it.
		out.delete();
		Harness.chosen.clear();
		Harness.chosen.add(out);
		try {
			click(item);
		} finally {
			// The queue is emptied even when the click fails, so the file cannot reach a later
			// chooser.
			Harness.chosen.clear();
		}
		assertTrue(out.exists());
		// The limit of -1 keeps trailing empty strings, so positions counted from the end include
		// them.
		return Arrays.asList(Files.readString(out.toPath()).split("\r\n", -1));
	}

	private static long count(List<String> lines, String prefix) {
		return lines.stream().filter(l -> l.startsWith(prefix)).count();
	}

	private static String field(String record, String name) {
		// Captures the text after the first |name= up to the next pipe; null when the field is
		// absent.
		Matcher m = Pattern.compile("\\|" + name + "=([^|]*)").matcher(record);
		return m.find() ? m.group(1) : null;
	}

	// the "x y angle" of the (at …) clauses that follow lines starting with this text
	private static List<String> at(List<String> lines, String after) {
		List<String> r = new ArrayList<>();
		for (int i = 1; i < lines.size(); i++)
			if (lines.get(i - 1).startsWith(after))
				r.add(lines.get(i).replaceAll("^\t*(\\(at )?(.*)\\)$", "$2"));
		return r;
	}

	@Test
	void altiumExportWritesSchDoc() throws Exception {
		project();
		comp(1, "R1", "10k", "R0805");
		pad(1, "1", "VCC", 0.25, 1.5, true);
		pad(1, "2", "GND", 0.3, 1.5, true);
		comp(2, "C1", "100n", "C0603");
		pad(2, "1", "VCC", 0.5, 1.0, true);
		pad(2, "2", "GND", 0.55, 1.0, true);
		List<String> s = export("Altium", "a.SchDoc");
		assertTrue(s.get(0).startsWith("|HEADER=Protel for Windows - Schematic Capture Ascii File Version 5.0|WEIGHT="));
		// Two components with two pads each give one RECORD=1 per component and four RECORD=2
		// pins.
		assertEquals(1, count(s, "|RECORD=1|LIBREFERENCE=R0805|"));
		assertEquals(1, count(s, "|RECORD=1|LIBREFERENCE=C0603|"));
		assertEquals(4, count(s, "|RECORD=2|"));
		assertEquals(2, s.stream().filter(l -> l.endsWith("|NAME=2|DESIGNATOR=2")).count());
		assertTrue(s.stream().anyMatch(l -> l.endsWith("|TEXT=R1|NAME=Designator|READONLYSTATE=1")));
		assertTrue(s.stream().anyMatch(l -> l.endsWith("|TEXT=100n|NAME=Comment")));
		// One RECORD=25 net label per pad, in the order the pads were inserted.
		assertEquals(List.of("VCC", "GND", "VCC", "GND"), s.stream().filter(l -> l.startsWith("|RECORD=25|")).map(l -> field(l, "TEXT")).toList());
		assertEquals("|HEADER=Icon storage", s.get(s.size() - 3));
	}

	@Test
	void kicadExportWritesKicadSch() throws Exception {
		project();
		comp(1, "R1", "10k", "R0805");
		pad(1, "1", "VCC", 0.1, 0.2, true);
		pad(1, "2", "GND", 0.1, 0.3, true);
		comp(2, "C1", "100n", "C0603");
		pad(2, "1", "VCC", 0.4, 0.2, true);
		pad(2, "2", "GND", 0.4, 0.3, true);
		List<String> s = export("KiCAD", "k.kicad_sch");
		assertEquals("(kicad_sch", s.get(0));
		assertEquals(1, count(s, "\t(lib_symbols"));
		assertEquals(2, count(s, "\t\t(symbol \""));
		// Two library symbols with two pins each.
		assertEquals(4, count(s, "\t\t\t\t(pin passive line"));
		// Lines that are exactly one tab plus "(symbol " are the two placed instances; library
		// symbols have two tabs.
		assertEquals(2, s.stream().filter("\t(symbol "::equals).count());
		assertEquals(1, count(s, "\t\t(property \"Reference\" \"R1\""));
		assertEquals(1, count(s, "\t\t(property \"Value\" \"100n\""));
		assertEquals(2, count(s, "\t\t(pin \"1\""));
		assertEquals(2, count(s, "\t\t(pin \"2\""));
		assertEquals(2, count(s, "\t(label \"VCC\""));
		assertEquals(2, count(s, "\t(label \"GND\""));
		List<String> uuids = s.stream().filter(l -> l.contains("(uuid ")).map(l -> l.replaceAll(".*\\(uuid \"(.*)\"\\)$", "$1")).toList();
		// Eleven uuids appear, and all must be distinct and in 8-4-4-4-12 lowercase hex form.
		assertEquals(11, uuids.size());
		assertEquals(11, uuids.stream().distinct().filter(u -> u.matches("[0-9a-f]{8}-([0-9a-f]{4}-){3}[0-9a-f]{12}")).count());
	}

	@Test
	void exportWithoutNetsCancelledOrWithoutProject() throws Exception {
		project();
		comp(1, "R1", "10k", "R0805");
		pad(1, "1", "", 0.25, 1.5, true);
		List<String> s = export("Altium", "nonet.SchDoc");
		// A pad with no net still exports, and a "No nets found for export" notice is shown.
		Harness.until(() -> find((Node) page.rootView.getObject(), "No nets found for export") != null);
		assertEquals(1, count(s, "|RECORD=2|"));
		assertEquals(0, count(s, "|RECORD=25|"));
		assertEquals(0, count(export("KiCAD", "nonet.kicad_sch"), "\t(label "));
		File out = new File(Harness.dir, "cancel.kicad_sch");
		Harness.chosen.clear();
		// With nothing queued the chooser is cancelled and no file is written.
		click("KiCAD");
		assertFalse(out.exists());
		Harness.run(() -> page._close_project_action());
		Harness.chosen.add(out);
		click("Altium");
		// Without a project the export does not take the queued file at all.
		assertEquals(1, Harness.chosen.size(), "no chooser without a project");
		Harness.chosen.clear();
		assertFalse(out.exists());
	}

	@Test
	void altiumRecordNumbering() throws Exception {
		project();
		// A component with an empty designator and no pads; only one RECORD=1 is expected in the
		// output.
		comp(1, "", "none", "X");
		// The space in "U 1" is written as U_1 in the Designator record.
		comp(2, "U 1", "op amp", "SO8");
		pad(2, "1", "IN", 0.25, 1.5, true);
		// Pad without a net and on the bottom side: it gets a pin but no net label.
		pad(2, "2", "", 0.5, 1.5, false);
		// comp_id 0 puts TP on no component; its net OUT still gets a label.
		pad(0, "TP", "OUT", 0.1, 1.0, true);
		List<String> s = export("Altium", "num.SchDoc");
		List<String> recs = s.stream().filter(l -> l.startsWith("|RECORD=")).toList();
		// The header's WEIGHT must equal the number of RECORD lines.
		assertEquals(String.valueOf(recs.size()), field(s.get(0), "WEIGHT"));
		// Maps a record type to its owner's type; each OWNERINDEX must equal the index of the
		// latest record of that owner type, and PinUniqueId parameters belong to the latest pin
		// (RECORD=2).
		Map<String, String> ownerType = Map.of("14", "1", "2", "1", "34", "1", "41", "1", "44", "1", "45", "44", "46", "45", "48", "45");
		Map<String, Integer> last = new HashMap<>();
		for (int i = 0; i < recs.size(); i++) {
			String r = recs.get(i), t = field(r, "RECORD"), o = field(r, "OWNERINDEX");
			if (o != null)
				assertEquals(last.get(r.contains("|NAME=PinUniqueId") ? "2" : ownerType.get(t)), Integer.valueOf(o), r);
			last.put(t, i);
		}
		assertEquals(1, count(recs, "|RECORD=1|"));
		assertEquals(28, recs.indexOf(recs.stream().filter(l -> l.startsWith("|RECORD=1|")).findFirst().get()));
		List<Integer> sheet = new ArrayList<>();
		for (int i = 1; i <= 30; i++)
			if (i != 27)
				sheet.add(i);
		// Apart from -1, INDEXINSHEET values run 1 to 30 in record order with 27 missing.
		assertEquals(sheet, recs.stream().map(l -> field(l, "INDEXINSHEET")).filter(v -> v != null && !v.equals("-1")).map(Integer::valueOf).toList());
		assertTrue(s.contains("|RECORD=34|OWNERINDEX=28|INDEXINSHEET=-1|OWNERPARTID=-1|LOCATION.X=500|LOCATION.Y=910|COLOR=8388608|FONTID=1|TEXT=U_1|NAME=Designator|READONLYSTATE=1"));
		assertEquals(List.of("500/890", "1000/290"), recs.stream().filter(l -> l.startsWith("|RECORD=2|")).map(l -> field(l, "LOCATION.X") + "/" + field(l, "LOCATION.Y")).toList());
		assertEquals(List.of("IN 460/890", "OUT 160/1090"), recs.stream().filter(l -> l.startsWith("|RECORD=25|"))
				.map(l -> field(l, "TEXT") + " " + field(l, "LOCATION.X") + "/" + field(l, "LOCATION.Y")).toList());
	}

	@Test
	void kicadPositionsOnGrid() throws Exception {
		// Values round to multiples of 0.254: 1.0 / 0.254 = 3.94 gives 4 × 0.254 = 1.016, 0.127 is
		// exactly half and goes up to 0.254, and -0.3 gives -1.18, which rounds to -0.254.
		assertEquals(1.016, export_to_kicad.roundToGrid(1.0));
		assertEquals(0.254, export_to_kicad.roundToGrid(0.127));
		assertEquals(-0.254, export_to_kicad.roundToGrid(-0.3));
		project();
		comp(1, "R1", "10k", "R0805");
		// Pad "2" is inserted before "1", so placement by first pad name is not the same as by
		// insertion order.
		pad(1, "2", "B", 0.5, 0.5, true);
		pad(1, "1", "A", 0.1, 0.2, true);
		comp(2, "C1", "100n", "C0603");
		pad(2, "1", "A", 0.4, 0.2, true);
		List<String> s = export("KiCAD", "grid.kicad_sch");
		// each symbol sits at its first pad by name (x1*430, y1*280), its labels 5.08 apart below it
		assertEquals(List.of("42.926 55.88 0", "171.958 55.88 0"), at(s, "\t\t(lib_id "));
		// R1's two labels sit 5.08 and 10.16 below 55.88, at 50.8 and 45.72.
		assertEquals(List.of("42.926 50.8 0", "42.926 45.72 0", "171.958 50.8 0"), at(s, "\t(label "));
		int checked = 0;
		for (String l : s) {
			// Matches lines holding only a coordinate pair, bare or in at/start/end with an
			// optional angle; each x and y must be a whole number of 0.254 steps within 1e-6.
			Matcher m = Pattern.compile("^\t+(?:\\((?:at|start|end) )?(-?[\\d.]+) (-?[\\d.]+)(?: -?[\\d.]+)?\\)$").matcher(l);
			if (m.find())
				for (int g = 1; g <= 2; g++, checked++) {
					double v = Double.parseDouble(m.group(g)) / 0.254;
					assertEquals(Math.round(v), v, 1e-6, l);
				}
		}
		// Ensures the pattern really matched many lines rather than passing on none.
		assertTrue(checked > 40);
	}

	@Test
	void kicadSpacedNullOrPadlessComponentsAndEmptyNets() throws Exception {
		project();
		comp(1, "R1", "10k", "R0805");
		pad(1, "1", "A", 0.1, 0.2, true);
		pad(1, "2", "B", 0.1, 0.3, true);
		// A pad with an empty net adds no label, so only A, B and B give the three labels.
		pad(1, "3", "", 0.1, 0.4, true);
		comp(3, "Q 1", "npn", "SOT23");
		pad(3, "1", "B", 0.6, 0.2, true);
		comp(4, null, "", "X");
		comp(5, "J1", "", "CONN");
		List<String> s = export("KiCAD", "spaced.kicad_sch");
		assertEquals(1, count(s, "\t\t(property \"Reference\" \"Q_1\""));
		assertEquals(1, count(s, "\t\t(property \"Reference\" \"J1\""));
		// Four components give three placed symbols, J1 among them even though it has no pads.
		assertEquals(3, count(s, "\t(symbol "));
		assertEquals(3, count(s, "\t(label "));
	}
}
