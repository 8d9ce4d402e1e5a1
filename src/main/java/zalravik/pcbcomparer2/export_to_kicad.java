/*
 * Builds schematic text in the kicad_sch S-expression form from the comps and pads tables of the
 * shared SQL database and returns it as one string. _process_globals must run first, because it
 * creates the buffer and both maps and sets the spacing constants. exportKicad then writes, in
 * order, the header, one library symbol per distinct lib, one placed symbol per component, and net
 * labels. The library pass records pin offsets in symbolPinMap and the instance pass records
 * anchors in pinPositions; buildLabels reads both, so it has to run last. Every make* helper
 * returns one fragment indented by one tab per level, and coordinates go through roundToGrid.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.SQL;

import b4j.example.cssutils;
import b4j.example.dateutils;

public class export_to_kicad {
    public static export_to_kicad mostCurrent = new export_to_kicad();
    public static BA ba;
    public static Common common;
    public static JFX fxHelper;
    public static B4XViewWrapper.XUI xuiHelper;
    /**
     * Shared output buffer. writeHeader and writeSymbolInstance append to it directly and return
     * "", while the other builders return strings that exportKicad appends.
     */
    public static StringBuilderWrapper output;
    /**
     * Set to 10.16 by _process_globals. It is used as the pin length, as the left offset of the
     * body rectangle, and as the per-pin drop of net labels in buildLabels.
     */
    public static double pinLength;
    /**
     * Set to 5.08. It is the vertical pitch between library pins and also sets the rectangle
     * margins.
     */
    public static double symbolStep;
    /**
     * Multiplier applied to a pad's x1 value, and rowSpacing to its y1 value, when placing a
     * component anchor or collecting pad positions.
     */
    public static int colSpacing;
    public static int rowSpacing;
    public static String libPrefix;
    public static String libSeparator;
    public static String defaultSuffix;
    /**
     * Sheet UUID set by writeHeader and reused in every instances path, so the header must be
     * written before any symbol instance.
     */
    public static String _uuid_sch;
    // component anchor positions, keyed by designator
    public static Map pinPositions;
    // pin offsets of each library symbol, keyed by lib
    public static Map symbolPinMap;
    public static cssutils cssHelper;
    public static dateutils dateHelper;
    public static main _main;
    public static export_to_altium _export_to_altium;
    public static others otherUtils;
    public static db database;
    public static dbutils dbHelper;
    public static statemanager stateManager;
    public static b4xpages pagesHelper;
    public static b4xcollections collectionsHelper;
    public static httputils2service httpHelper;
    public static xuiviewsutils viewsHelper;

    static {
        // Creates the runtime object for this module and loads its subs. The SHELL and CREATE
        // events are raised only when that object's class name ends in ShellBA.
        ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.export_to_kicad", (BA.SubDelegator) null);
        ba.loadHtSubs(export_to_kicad.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2((Object) null, true, "SHELL", false, new Object[0]);
            ba.raiseEvent2((Object) null, true, "CREATE", true, "zalravik.pcbcomparer2.export_to_kicad", ba);
        }
        // Resets every field to a null or zero default. The working values are assigned later by
        // _process_globals.
        common = null;
        fxHelper = null;
        xuiHelper = null;
        output = null;
        pinLength = 0.0d;
        symbolStep = 0.0d;
        colSpacing = 0;
        rowSpacing = 0;
        libPrefix = "";
        libSeparator = "";
        defaultSuffix = "";
        _uuid_sch = "";
        pinPositions = null;
        symbolPinMap = null;
        cssHelper = null;
        dateHelper = null;
        _main = null;
        _export_to_altium = null;
        otherUtils = null;
        database = null;
        dbHelper = null;
        stateManager = null;
        pagesHelper = null;
        collectionsHelper = null;
        httpHelper = null;
        viewsHelper = null;
    }

    public static Class<?> getObject() {
        return export_to_kicad.class;
    }

    /**
     * Appends the opening of the root list straight to output and returns "". A fresh UUID is
     * stored in _uuid_sch here, before any symbol instance reads it.
     */
    public static String writeHeader() throws Exception {
        output.Append("(kicad_sch").Append(others.getLineSeparator());
        output.Append("\t(version 20231120").Append(")").Append(others.getLineSeparator());
        output.Append("\t(generator ").Append("\"eeschema\"").Append(")").Append(others.getLineSeparator());
        output.Append("\t(generator_version ").Append("\"8.0\"").Append(")").Append(others.getLineSeparator());
        _uuid_sch = others.generateUuid();
        output.Append("\t(uuid ").Append("\"" + _uuid_sch + "\"").Append(")").Append(others.getLineSeparator());
        output.Append("\t(paper ").Append("").Append(")").Append(others.getLineSeparator());
        return "";
    }

    public static String buildLabels() throws Exception {
        // When no pad has a non-empty net, no labels are written at all. Under SQL rules a NULL
        // net also fails the <> '' test.
        if (dbutils._countrows(db.sqlDatabase, "pads", "SELECT count(*) FROM pads WHERE net <> ''") == 0) {
            return "";
        }
        StringBuilderWrapper labels = new StringBuilderWrapper();
        labels.Initialize();
        new SQL.ResultSetWrapper();
        SQL.ResultSetWrapper comps = db.sqlDatabase.ExecQuery("SELECT designator, id FROM comps ORDER BY id ASC");
        int compCount = 0;
        while (comps.NextRow()) {
            compCount++;
            int compId = comps.GetInt("id");
            String designator = comps.GetString("designator");
            if (designator != null && !designator.equals("")) {
                // Pads are sorted by designator, the same order writeSymbolBody uses, so the n-th
                // pad here matches key n in that lib's pin map.
                String padQuery = "SELECT DISTINCT id, designator, net FROM pads WHERE comp_id = '" + BA.NumberToString(compId) + "' ORDER BY designator ASC";
                new SQL.ResultSetWrapper();
                SQL.ResultSetWrapper pads = db.sqlDatabase.ExecQuery(padQuery);
                dbutils._countrows(db.sqlDatabase, "pads", "SELECT count(*) FROM pads WHERE comp_id = '" + BA.NumberToString(compId) + "'");
                // Counts up from 1 for the first pad, matching the keys 1, 2, 3 that
                // writeSymbolBody puts into the pin map.
                int pinIndex = 0;
                while (pads.NextRow()) {
                    pinIndex++;
                    pads.GetString("designator");
                    String net = pads.GetString("net");
                    String lib = dbutils._querystring(db.sqlDatabase, "SELECT lib FROM comps WHERE id = '" + BA.NumberToString(compId) + "' LIMIT 1");
                    // Looks the component up with spaces replaced by underscores, the same key
                    // writeSymbolInstance stored its anchor under.
                    zoomimageview._positiontype compPosition = (zoomimageview._positiontype) pinPositions.Get(designator.replace(" ", "_"));
                    new Map();
                    // symbolPinMap holds raw map objects, so the value is wrapped again before
                    // reading the offset stored under the boxed pinIndex.
                    zoomimageview._positiontype pinOffset = (zoomimageview._positiontype) AbsObjectWrapper.ConvertToWrapper(new Map(), symbolPinMap.Get(lib)).Get(pinIndex);
                    zoomimageview._positiontype labelPosition = new zoomimageview._positiontype();
                    labelPosition.Initialize();
                    labelPosition.x = compPosition.x + pinOffset.x;
                    // Each further pin is pulled down by one more pinLength. Example: anchor
                    // (10.16, 20.32), pin 2 offset (0, 10.16) gives x 10.16 and y 20.32 + 10.16 -
                    // 2 * 10.16 = 10.16, which already lies on the grid.
                    labelPosition.y = compPosition.y + pinOffset.y - pinLength * pinIndex;
                    labelPosition.x = roundToGrid(labelPosition.x);
                    labelPosition.y = roundToGrid(labelPosition.y);
                    // The position is computed for every pad, but a label is produced only when
                    // the pad's net is non-empty.
                    if (net != null && !net.equals("")) {
                        // Level 1 puts the label one tab deep, directly inside the root list.
                        labels.Append(makeLabel(1, labelPosition, net));
                    }
                }
                pads.Close();
            }
        }
        comps.Close();
        return labels.ToString();
    }

    /**
     * Only the list's size is read. An empty list gives the origin; otherwise the result is (-1.5
     * * pinLength, 0), which is (-15.24, 0) with the default constants.
     */
    public static zoomimageview._positiontype startPosition(List list) throws Exception {
        zoomimageview._positiontype position = new zoomimageview._positiontype();
        position.Initialize();
        if (list.getSize() == 0) {
            return position;
        }
        position.x = (-pinLength) * 1.5d;
        position.y = 0.0d;
        return position;
    }

    /**
     * The loop adds level tabs, so a level of zero or less adds none. x and y are formatted and
     * then snapped to the grid, the angle is only formatted, and the line ends with ")" and a line
     * separator. Example: x 1.3 becomes 1.3 / 0.254 = 5.12, which rounds to 5 and gives 1.27.
     */
    public static String atClause(int level, float x, float y, float angle) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        return (indent + "" + BA.NumberToString(roundToGrid(Double.parseDouble(formatMm(x)))) + " " + BA.NumberToString(roundToGrid(Double.parseDouble(formatMm(y)))) + " " + formatMm(angle) + ")") + others.getLineSeparator();
    }

    /**
     * Writes the placed symbol for one component id straight into output and records its anchor in
     * pinPositions. A component with an empty or null designator writes nothing and records
     * nothing.
     */
    public static String writeSymbolInstance(int compId) throws Exception {
        new SQL.ResultSetWrapper();
        SQL.ResultSetWrapper comps = db.sqlDatabase.ExecQuery("SELECT designator, comment, lib FROM comps WHERE id = '" + BA.NumberToString(compId) + "' ORDER BY id ASC");
        int level = 1;
        while (comps.NextRow()) {
            String designator = comps.GetString("designator");
            if (designator != null && !designator.equals("")) {
                designator = designator.replace(" ", "_").replace(" ", "_");
                String comment = comps.GetString("comment").replace(" ", "_");
                String lib = comps.GetString("lib").replace(" ", "_");
                String countQuery = "SELECT DISTINCT count(*) FROM pads WHERE comp_id = '" + BA.NumberToString(compId) + "' ORDER BY id ASC";
                String padQuery = "SELECT DISTINCT id, designator, net, x1, y1, x2, y2, visible1, visible2 FROM pads WHERE comp_id = '" + BA.NumberToString(compId) + "' ORDER BY designator ASC";
                String indent = "";
                for (int tab = 0; tab <= level + (-1); tab++) {
                    indent = indent + "\t";
                }
                StringBuilderWrapper symbol = new StringBuilderWrapper();
                symbol.Initialize();
                new SQL.ResultSetWrapper();
                SQL.ResultSetWrapper firstPad = db.sqlDatabase.ExecQuery(padQuery);
                zoomimageview._positiontype position = new zoomimageview._positiontype();
                position.Initialize();
                // The anchor comes from the first pad in designator order, scaled and snapped.
                // Example: x1 0.5 times 430 is 215, 215 / 0.254 rounds to 846, and the result is
                // 214.884. With no pads the anchor stays at the origin.
                if (firstPad.NextRow()) {
                    position.x = roundToGrid(Double.parseDouble(firstPad.GetString("x1")) * colSpacing);
                    position.y = roundToGrid(Double.parseDouble(firstPad.GetString("y1")) * rowSpacing);
                }
                firstPad.Close();
                // The anchor is stored under the underscored designator, which is the form
                // buildLabels looks up.
                pinPositions.Put(designator, position);
                symbol.Append(indent + "(symbol ").Append(others.getLineSeparator());
                // The lib_id is built from libPrefix, ":", libSeparator and lib, the same pattern
                // writeLibSymbol uses for the library symbol's name.
                symbol.Append(indent + "\t(lib_id ").Append("\"" + libPrefix + ":" + libSeparator + lib + "\"").Append(")").Append(others.getLineSeparator());
                symbol.Append(atClause(level + 1, (float) position.x, (float) position.y, 0.0f));
                symbol.Append(indent + "\t(unit 1)").Append(others.getLineSeparator());
                symbol.Append(indent + "\t(exclude_from_sim yes)").Append(others.getLineSeparator());
                symbol.Append(indent + "").Append(others.getLineSeparator());
                symbol.Append(indent + "\t(on_board yes)").Append(others.getLineSeparator());
                symbol.Append(indent + "").Append(others.getLineSeparator());
                symbol.Append(indent + "\t(uuid ").Append("\"" + others.generateUuid() + "\"").Append(")").Append(others.getLineSeparator());
                // The Reference text sits 2.54 above the anchor. Value, Footprint, Datasheet and
                // Description share the anchor, and the last three are hidden.
                symbol.Append(makeProperty(level + 1, "Reference", designator, false, (float) position.x, (float) (position.y - 2.54d), 0.0f));
                symbol.Append(makeProperty(level + 1, "Value", comment, false, (float) position.x, (float) position.y, 0.0f));
                symbol.Append(makeProperty(level + 1, "Footprint", lib, true, (float) position.x, (float) position.y, 0.0f));
                symbol.Append(makeProperty(level + 1, "Datasheet", "", true, (float) position.x, (float) position.y, 0.0f));
                symbol.Append(makeProperty(level + 1, "Description", "", true, (float) position.x, (float) position.y, 0.0f));
                new SQL.ResultSetWrapper();
                // The pad query runs a second time because the first cursor was used only for the
                // anchor. Each pad yields a pin entry named by its underscored designator, with
                // its own UUID.
                SQL.ResultSetWrapper pads = db.sqlDatabase.ExecQuery(padQuery);
                while (pads.NextRow()) {
                    String pinName = pads.GetString("designator").replace(" ", "_");
                    symbol.Append(indent + "\t(pin ").Append("\"" + pinName + "\"").Append(others.getLineSeparator());
                    symbol.Append(indent + "\t\t(uuid ").Append("\"" + others.generateUuid() + "\"").Append(")").Append(others.getLineSeparator());
                    symbol.Append(indent + "\t)").Append(others.getLineSeparator());
                }
                pads.Close();
                // The instances block links the reference to the sheet through _uuid_sch.
                symbol.Append(makeInstances(level + 1, designator));
                symbol.Append(indent + ")").Append(others.getLineSeparator());
                output.Append(symbol.ToString());
            }
        }
        comps.Close();
        return "";
    }

    /**
     * The size line is prefixed with the indent plus one tab, and makeSize adds one more, so it
     * lands at level + 2. A size of 1.27 is exactly 5 grid steps and passes through unchanged.
     */
    public static String makeEffects(int level, float size, boolean hide) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper effects = new StringBuilderWrapper();
        effects.Initialize();
        effects.Append(indent + "(effects").Append(others.getLineSeparator());
        effects.Append(indent + "\t(font").Append(others.getLineSeparator());
        effects.Append(indent + "\t" + makeSize(1, size, size));
        effects.Append(indent + "\t)").Append(others.getLineSeparator());
        // The hide line is emitted only for hidden fields. Visible fields simply omit it.
        if (hide) {
            effects.Append(indent + "\t(hide yes)").Append(others.getLineSeparator());
        }
        effects.Append(indent + ")").Append(others.getLineSeparator());
        return effects.ToString();
    }

    public static String makeFillBackground(int level) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper fill = new StringBuilderWrapper();
        fill.Initialize();
        fill.Append(indent + "(fill").Append(others.getLineSeparator());
        fill.Append(indent + "\t(type background)").Append(others.getLineSeparator());
        fill.Append(indent + ")").Append(others.getLineSeparator());
        return fill.ToString();
    }

    /**
     * Writes a project entry with an empty name whose path is "/" plus the sheet UUID, and under
     * it the given reference.
     */
    public static String makeInstances(int level, String reference) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper instances = new StringBuilderWrapper();
        instances.Initialize();
        instances.Append(indent + "(instances").Append(others.getLineSeparator());
        instances.Append(indent + "\t(project ").Append("\"\"").Append(others.getLineSeparator());
        instances.Append(indent + "\t\t(path ").Append("\"/" + _uuid_sch + "\"").Append(others.getLineSeparator());
        instances.Append(indent + "\t\t\t(reference ").Append("\"" + reference + "\"").Append(")").Append(others.getLineSeparator());
        instances.Append(indent + "").Append(others.getLineSeparator());
        instances.Append(indent + "\t\t)").Append(others.getLineSeparator());
        instances.Append(indent + "\t)").Append(others.getLineSeparator());
        instances.Append(indent + ")").Append(others.getLineSeparator());
        return instances.ToString();
    }

    /**
     * Emits one library symbol per distinct lib at level 2 inside lib_symbols. Because
     * writeSymbolBody fills symbolPinMap during this pass, it must complete before buildLabels.
     */
    public static String writeLibSymbols() throws Exception {
        StringBuilderWrapper libSymbols = new StringBuilderWrapper();
        libSymbols.Initialize();
        libSymbols.Append("\t(lib_symbols").Append(others.getLineSeparator());
        new SQL.ResultSetWrapper();
        SQL.ResultSetWrapper libs = db.sqlDatabase.ExecQuery("SELECT DISTINCT lib FROM comps");
        while (libs.NextRow()) {
            libSymbols.Append(writeLibSymbol(2, libs.GetString("lib")));
        }
        libSymbols.Append("\t)").Append(others.getLineSeparator());
        libs.Close();
        return libSymbols.ToString();
    }

    /**
     * Returns a symbol named like the lib_id used by writeSymbolInstance, with empty placeholder
     * properties at the origin and a body built by writeSymbolBody.
     */
    public static String writeLibSymbol(int level, String lib) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper libSymbol = new StringBuilderWrapper();
        libSymbol.Initialize();
        // Single quotes in the lib name are doubled so the name stays one SQL string literal. The
        // integer returned by dbutils._countrows is what gets passed to writeSymbolBody as the
        // component id whose pads become the pins.
        int compId = dbutils._countrows(db.sqlDatabase, "pads", "SELECT id FROM comps WHERE lib = '" + lib.replace("'", "''") + "'");
        libSymbol.Append(indent + "(symbol ").Append("\"" + libPrefix + ":" + libSeparator + lib + "\"").Append(others.getLineSeparator());
        libSymbol.Append(indent + "\t(exclude_from_sim yes)").Append(others.getLineSeparator());
        libSymbol.Append(indent + "").Append(others.getLineSeparator());
        libSymbol.Append(indent + "\t(on_board yes)").Append(others.getLineSeparator());
        libSymbol.Append(makeProperty(level + 1, "Reference", "", false, 0.0f, 0.0f, 0.0f));
        libSymbol.Append(makeProperty(level + 1, "Value", "", false, 0.0f, 0.0f, 0.0f));
        libSymbol.Append(makeProperty(level + 1, "Footprint", "", true, 0.0f, 0.0f, 0.0f));
        libSymbol.Append(makeProperty(level + 1, "Datasheet", "", true, 0.0f, 0.0f, 0.0f));
        libSymbol.Append(makeProperty(level + 1, "Description", "", true, 0.0f, 0.0f, 0.0f));
        libSymbol.Append(writeSymbolBody(level + 1, lib, compId));
        libSymbol.Append(indent + ")").Append(others.getLineSeparator());
        return libSymbol.ToString();
    }

    /**
     * Returns a net label at the given position with angle 0, a fields_autoplaced flag and a new
     * UUID.
     */
    public static String makeLabel(int level, zoomimageview._positiontype position, String net) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper label = new StringBuilderWrapper();
        label.Initialize();
        label.Append(indent + "(label ").Append("\"" + net + "\"").Append(others.getLineSeparator());
        label.Append(atClause(level + 1, (float) position.x, (float) position.y, 0.0f));
        label.Append(indent + "\t(fields_autoplaced yes)").Append(others.getLineSeparator());
        label.Append(indent + "\t(uuid ").Append("\"" + others.generateUuid() + "\"").Append(")").Append(others.getLineSeparator());
        label.Append(indent + ")").Append(others.getLineSeparator());
        return label.ToString();
    }

    /**
     * Returns a passive pin at angle 180 whose length is pinLength written without grid snapping,
     * followed by the name and number blocks one level deeper.
     */
    public static String makePin(int level, zoomimageview._positiontype position, String name, String number) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper pin = new StringBuilderWrapper();
        pin.Initialize();
        pin.Append(indent + "(pin passive line").Append(others.getLineSeparator());
        pin.Append(atClause(level + 1, (float) position.x, (float) position.y, 180.0f));
        pin.Append(indent + "\t(length " + BA.NumberToString(pinLength) + ")").Append(others.getLineSeparator());
        pin.Append(makePinName(level + 1, name));
        pin.Append(makePinNumber(level + 1, number));
        pin.Append(indent + ")").Append(others.getLineSeparator());
        return pin.ToString();
    }

    public static String makePinName(int level, String name) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper pinName = new StringBuilderWrapper();
        pinName.Initialize();
        pinName.Append(indent + "(name ").Append("\"" + name + "\"").Append(others.getLineSeparator());
        pinName.Append(makeEffects(level + 1, 1.27f, false));
        pinName.Append(indent + ")").Append(others.getLineSeparator());
        return pinName.ToString();
    }

    public static String makePinNumber(int level, String number) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper pinNumber = new StringBuilderWrapper();
        pinNumber.Initialize();
        pinNumber.Append(indent + "(number ").Append("\"" + number + "\"").Append(others.getLineSeparator());
        pinNumber.Append(makeEffects(level + 1, 1.27f, false));
        pinNumber.Append(indent + ")").Append(others.getLineSeparator());
        return pinNumber.ToString();
    }

    /**
     * Returns a property with its quoted key and value, its position, and a 1.27 font effect. The
     * effect is hidden when hide is true.
     */
    public static String makeProperty(int level, String key, String value, boolean hide, float x, float y, float angle) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper property = new StringBuilderWrapper();
        property.Initialize();
        property.Append(indent + "(property ").Append("\"" + key + "\"").Append(" \"" + value + "\"").Append(others.getLineSeparator());
        property.Append(atClause(level + 1, x, y, angle));
        property.Append(makeEffects(level + 1, 1.27f, hide));
        property.Append(indent + ")").Append(others.getLineSeparator());
        return property.ToString();
    }

    /**
     * Sizes the body from the start position and the pin count. Example: start (-15.24, 0), step
     * 5.08 and 3 pins give start (-17.78, -2.54) and end (-10.16, 17.78). That end spans pins
     * placed at y 5.08 through 15.24, and -10.16 equals -pinLength.
     */
    public static String makeRectangle(int level, zoomimageview._positiontype position, int pinCount) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper rectangle = new StringBuilderWrapper();
        rectangle.Initialize();
        rectangle.Append(indent + "(rectangle").Append(others.getLineSeparator());
        // makeXyPair adds its own single tab after this indent, so the start and end lines sit at
        // level + 1.
        rectangle.Append(indent + makeXyPair(1, "start", (float) roundToGrid(Double.parseDouble(formatMm((float) (position.x - (symbolStep / 2.0d))))), (float) roundToGrid(Double.parseDouble(formatMm((float) (position.y - (symbolStep / 2.0d)))))));
        rectangle.Append(indent + makeXyPair(1, "end", (float) roundToGrid(Double.parseDouble(formatMm((float) (position.x + symbolStep)))), (float) roundToGrid(Double.parseDouble(formatMm((float) (position.y + (symbolStep / 2.0d) + (pinCount * symbolStep)))))));
        rectangle.Append(makeStroke(level + 1));
        rectangle.Append(makeFillBackground(level + 1));
        rectangle.Append(indent + ")").Append(others.getLineSeparator());
        return rectangle.ToString();
    }

    /**
     * Width and height are formatted and snapped independently, then written on one line.
     */
    public static String makeSize(int level, float width, float height) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        return indent + "(size " + BA.NumberToString(roundToGrid(Double.parseDouble(formatMm(width)))) + " " + BA.NumberToString(roundToGrid(Double.parseDouble(formatMm(height)))) + ")" + others.getLineSeparator();
    }

    /**
     * Returns a fixed stroke block: width 0.0254, solid type and a constant color, regardless of
     * input.
     */
    public static String makeStroke(int level) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper stroke = new StringBuilderWrapper();
        stroke.Initialize();
        stroke.Append(indent + "(stroke").Append(others.getLineSeparator());
        stroke.Append(indent + "\t(width 0.0254)").Append(others.getLineSeparator());
        stroke.Append(indent + "\t(type solid)").Append(others.getLineSeparator());
        stroke.Append(indent + "\t(color 128 0 0 1)").Append(others.getLineSeparator());
        stroke.Append(indent + ")").Append(others.getLineSeparator());
        return stroke.ToString();
    }

    /**
     * Writes the body sub-symbol named from libSeparator, lib and defaultSuffix. Two passes are
     * made over the same pad query: the first counts pins and collects scaled pad positions for
     * the rectangle, and the second places the pins.
     */
    public static String writeSymbolBody(int level, String lib, int compId) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        StringBuilderWrapper body = new StringBuilderWrapper();
        body.Initialize();
        body.Append(indent + "(symbol ").Append("\"" + libSeparator + lib + defaultSuffix + "\"").Append(others.getLineSeparator());
        String padQuery = "SELECT DISTINCT id, designator, net, x1, y1, x2, y2, visible1, visible2 FROM pads WHERE comp_id = '" + BA.NumberToString(compId) + "' ORDER BY designator ASC";
        List list = new List();
        list.Initialize();
        new SQL.ResultSetWrapper();
        SQL.ResultSetWrapper pads = db.sqlDatabase.ExecQuery(padQuery);
        int pinCount = 0;
        while (pads.NextRow()) {
            pinCount++;
            zoomimageview._positiontype padPosition = new zoomimageview._positiontype();
            padPosition.Initialize();
            padPosition.x = roundToGrid(Double.parseDouble(pads.GetString("x1")) * colSpacing);
            padPosition.y = roundToGrid(Double.parseDouble(pads.GetString("y1")) * rowSpacing);
            list.Add(padPosition);
        }
        pads.Close();
        // startPosition reads only the list's size, so the collected pad positions do not change
        // the rectangle's coordinates.
        body.Append(makeRectangle(level + 1, startPosition(list), pinCount));
        Map map = new Map();
        map.Initialize();
        new SQL.ResultSetWrapper();
        SQL.ResultSetWrapper pinRows = db.sqlDatabase.ExecQuery(padQuery);
        int pinNumber = 0;
        while (pinRows.NextRow()) {
            pinNumber++;
            pinRows.GetString("designator");
            zoomimageview._positiontype pinPosition = new zoomimageview._positiontype();
            pinPosition.Initialize();
            pinPosition.x = 0.0d;
            // Pins stack downward from the body origin at x 0: pin 1 at y 5.08, pin 2 at 10.16,
            // pin 3 at 15.24. Each is named and numbered by its sequence, not by its pad
            // designator.
            pinPosition.y = roundToGrid(pinNumber * symbolStep);
            map.Put(pinNumber, pinPosition);
            body.Append(makePin(level + 1, pinPosition, BA.NumberToString(pinNumber), BA.NumberToString(pinNumber)));
        }
        pinRows.Close();
        // Offsets are stored under the raw lib name, the value buildLabels reads back from comps.
        // The DISTINCT query in writeLibSymbols keeps one entry per lib in each export.
        symbolPinMap.Put(lib, map.getObject());
        body.Append(indent + ")").Append(others.getLineSeparator());
        return body.ToString();
    }

    /**
     * Formats both coordinates, snaps them to the grid, and writes them after the given keyword
     * inside one parenthesised line.
     */
    public static String makeXyPair(int level, String name, float x, float y) throws Exception {
        String indent = "";
        for (int tab = 0; tab <= level + (-1); tab++) {
            indent = indent + "\t";
        }
        return indent + "(" + name + " " + BA.NumberToString(roundToGrid(Double.parseDouble(formatMm(x)))) + " " + BA.NumberToString(roundToGrid(Double.parseDouble(formatMm(y)))) + ")" + others.getLineSeparator();
    }

    /**
     * Uses at least 1 integer digit, at most 6 fraction digits and no grouping. This trims
     * float-to-double noise: 1.27f widens to 1.2699999809…, which formats as "1.27".
     */
    public static String formatMm(float value)
            throws Exception {
        return Common.NumberFormat2(value, 1, 6, 0, false);
    }

    /**
     * Sets the layout constants and creates the buffer and maps that every other method uses. It
     * must run before exportKicad.
     */
    public static String _process_globals() throws Exception {
        fxHelper = new JFX();
        xuiHelper = new B4XViewWrapper.XUI();
        output = new StringBuilderWrapper();
        pinLength = 10.16d;
        symbolStep = 5.08d;
        colSpacing = 430;
        rowSpacing = 280;
        // The library id prefix, separator and body suffix come from main.decodeString.
        libPrefix = main.decodeString(new byte[0], 198667);
        libSeparator = main.decodeString(new byte[0], 843133);
        defaultSuffix = main.decodeString(new byte[0], 112434);
        _uuid_sch = "";
        pinPositions = new Map();
        symbolPinMap = new Map();
        return "";
    }

    /**
     * Snaps to multiples of 0.254 by rounding value / 0.254 to a whole number. Formatting to 6
     * decimals and parsing back removes multiplication noise. Example: 10.0 gives 39.37, which
     * rounds to 39 and yields 9.906; -15.24 gives exactly -60 and stays -15.24.
     */
    public static double roundToGrid(double value) throws Exception {
        double grid = 0.2540d;
        return Double.parseDouble(Common.NumberFormat2(Common.Round(value / grid) * grid, 1, 6, 0, false));
    }

    public static String exportKicad() throws Exception {
        // Reinitializing the maps and the buffer means a repeated export starts empty instead of
        // reusing the previous run's anchors, offsets and text.
        pinPositions.Initialize();
        symbolPinMap.Initialize();
        output.Initialize();
        // writeHeader writes into output itself and returns "", so this Append adds nothing. It
        // has to run first so that _uuid_sch is set.
        output.Append(writeHeader());
        output.Append(writeLibSymbols());
        new SQL.ResultSetWrapper();
        SQL.ResultSetWrapper comps = db.sqlDatabase.ExecQuery("SELECT designator, id FROM comps ORDER BY id ASC");
        while (comps.NextRow()) {
            // writeSymbolInstance writes directly into output, after the lib_symbols block, and
            // fills pinPositions for buildLabels.
            writeSymbolInstance(comps.GetInt("id"));
        }
        comps.Close();
        // Labels come last because they need both the instance anchors and the library pin
        // offsets.
        output.Append(buildLabels());
        // Closes the root list opened by "(kicad_sch" in writeHeader.
        output.Append(")").Append(others.getLineSeparator());
        return output.ToString();
    }
}
