/*
 * Generates a Protel-format schematic ASCII text from the comps and pads tables. _exportaltium
 * resets the shared output buffer and writes the fixed sheet header and field records. It then
 * calls _writecomponent once per comps row in id order, appends one net label per netted pad, and
 * closes with the icon header. Every writer appends to the static output builder and advances two
 * shared counters: recordIndex, whose final value replaces the %WEIGHT% placeholder, and
 * indexInSheet, which is stamped on component and label records. Pad coordinates are scaled by
 * colSpacing and rowSpacing and flipped by _flipy, so _process_globals must run before any export.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.SQL;

import b4j.example.cssutils;
import b4j.example.dateutils;

// Builds a Protel/Altium ASCII schematic from the components and pads stored in the database.
public class export_to_altium
{
	public static export_to_altium mostCurrent;
	public static BA ba;
	/**
	 * Module setup for the B4J runtime: creates this module's FxBA and registers its subs, and
	 * when running under a shell BA raises SHELL and CREATE with this module's name.
	 */
	static
	{
		mostCurrent = new export_to_altium();
		ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.export_to_altium", null);
		ba.loadHtSubs(export_to_altium.class);
		if (ba.getClass().getName().endsWith("ShellBA"))
		{
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "zalravik.pcbcomparer2.export_to_altium",
					ba);
		}
	}

	public static Common __c = null;
	public static JFX jfxHelper = null;
	public static B4XViewWrapper.XUI xuiHelper = null;
	/**
	 * Shared buffer that every writer appends to; _exportaltium re-initializes it and reads it
	 * back only once, at its end.
	 */
	public static StringBuilderWrapper output = null;
	/**
	 * Layout constants in sheet units, fixed in _process_globals: pin length, symbol step, scale
	 * factors for stored pad coordinates, and the vertical origin used by _flipy.
	 */
	public static int pinLength = 0;
	public static int symbolStep = 0;
	public static int colSpacing = 0;
	public static int rowSpacing = 0;
	public static int originY = 0;
	/**
	 * Sheet index for the next component or label record; each export sets it to 10, after the
	 * header's parameter records.
	 */
	public static int indexInSheet = 0;
	/**
	 * Running count of records emitted, including records written without a step of their own; the
	 * final value becomes the header WEIGHT.
	 */
	public static int recordIndex = 0;
	/**
	 * Counter value of the current component record; the rectangle, pins, designator, comment and
	 * model list of that component all name it as OWNERINDEX.
	 */
	public static int _ownerindex_comp = 0;
	/**
	 * Counter value of the pin most recently written by _makepin; its hidden PinUniqueId parameter
	 * names it as owner.
	 */
	public static int _ownerindex_pin = 0;
	/**
	 * Pad count of the component being written; it feeds ALLPINCOUNT and the height of the
	 * component's rectangle.
	 */
	public static int pinCount = 0;
	public static cssutils _cssutils = null;
	public static dateutils _dateutils = null;
	public static main _main = null;
	public static export_to_kicad _export_to_kicad = null;
	public static others _others = null;
	public static db _db = null;
	public static dbutils _dbutils = null;
	public static statemanager _statemanager = null;
	public static b4xpages _b4xpages = null;
	public static b4xcollections _b4xcollections = null;
	public static httputils2service _httputils2service = null;
	public static xuiviewsutils _xuiviewsutils = null;


	public static Class<?> getObject() {
		return export_to_altium.class;
	}

	/**
	 * Must run before _exportaltium, which relies on output existing and on the spacing constants
	 * set here; recordIndex and indexInSheet are reset again by each export.
	 */
	public static String  _process_globals() throws Exception{
jfxHelper = new JFX();
xuiHelper = new B4XViewWrapper.XUI();
output = new StringBuilderWrapper();
pinLength = (int) (40.0);
symbolStep = (int) (20.0);
colSpacing = (int) (2000.0);
rowSpacing = (int) (2000.0);
originY = (int) (500.0);
indexInSheet = (int) (0.0);
recordIndex = (int) (0.0);
_ownerindex_comp = (int) (0.0);
_ownerindex_pin = (int) (0.0);
pinCount = (int) (0.0);
return "";
}
/**
 * Runs the whole export and returns the file text; the step order matters because each writer
 * advances recordIndex, and the WEIGHT placeholder is filled only after the last record.
 */
public static String  _exportaltium() throws Exception{
SQL.ResultSetWrapper rsExport = null;
output.Initialize();
_writeheader();
// Both counters continue from 10 after the fixed header; the seventeen field records then take
// sheet indexes 10 to 26, which leaves both counters at 27.
indexInSheet = (int) (10.0);
recordIndex = (int) (10.0);
rsExport = _db.sqlDatabase.ExecQuery("SELECT designator, id FROM comps ORDER BY id ASC");
_writefieldrecords();
// Only the id of each comps row is used here; _writecomponent queries that row again by id.
while (rsExport.NextRow()) {
_writecomponent(rsExport.GetInt("id"));
 }
;
rsExport.Close();
// Net labels come after all components; the call returns an empty string when no pad has a net.
output.Append(_buildpinrecords());
_writeiconheader();
// Counts the icon storage block as one more record before the total is substituted.
recordIndex = recordIndex+1;
// the header's weight is the total number of records written
return output.ToString().replace("%WEIGHT%",BA.NumberToString(recordIndex));
}
/**
 * Writes the header line with the %WEIGHT% placeholder, the sheet settings record and the hidden
 * sheet parameters; none of these change the counters, which _exportaltium sets to 10 afterwards.
 */
public static String  _writeheader() throws Exception{
output.Append("|HEADER=Protel for Windows - Schematic Capture Ascii File Version 5.0|WEIGHT=%WEIGHT%|MINORVERSION=9").Append(_others.getLineSeparator());
output.Append("|RECORD=31|FONTIDCOUNT=1|SIZE1=10|FONTNAME1=Times New Roman|USEMBCS=T|ISBOC=T|HOTSPOTGRIDON=T|HOTSPOTGRIDSIZE=4|SHEETSTYLE=9|SYSTEMFONT=1|DOCUMENTBORDERSTYLE=1|BORDERON=T|TITLEBLOCKON=T|SHEETNUMBERSPACESIZE=12|AREACOLOR=16317695|SNAPGRIDON=T|SNAPGRIDSIZE=10|VISIBLEGRIDON=T|VISIBLEGRIDSIZE=10|CUSTOMX=1000|CUSTOMY=800|CUSTOMXZONES=4|CUSTOMYZONES=4|CUSTOMMARGINWIDTH=20|DISPLAY_UNIT=0|FILEVERSIONINFO=H4sIAAAAAAAEAJ3PwUrEMBAA0F/JD6QmaZpNDj2tsHhYEFHv03SqgTYJSaoulP12s4iHxYt6GYYZZubNYXVjrxHsqFpDBwMdlUMNQ6cMNdruOo5CmsFuR+dDesaUXfB9uz3gjJDxuyB4Yxq27cMSobjBza6cHk8Re7YdMWd4wf7OF0weZnK/zjN5ije34d2ThNnlEhJxntg6HTz6kgkkJD4UktcYQyo4Xvrl1WXy9nWxOZ8PF7salVIwcQqdHKkU3FZ7zUBpxZgahAR1bef/sO/XalyIhwUzmap2WefiptXbUjfUn6Lzf0Bro5lud4xq3XLKOVoKGlrKhBRguWCMiWu0/IEWTfs79OimiURwqbqmyX3gb6CfNrZkOhgCAAA=").Append(_others.getLineSeparator());
output.Append("|RECORD=41|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=Automatic SCH from PCBComparer2 (c)2025 Sample Author.|NAME=Organization").Append(_others.getLineSeparator());
output.Append("|RECORD=41|INDEXINSHEET=1|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|NAME=Address1").Append(_others.getLineSeparator());
output.Append("|RECORD=41|INDEXINSHEET=2|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|NAME=Address2").Append(_others.getLineSeparator());
output.Append("|RECORD=41|INDEXINSHEET=3|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|NAME=Address3").Append(_others.getLineSeparator());
output.Append("|RECORD=41|INDEXINSHEET=4|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|NAME=Address4").Append(_others.getLineSeparator());
output.Append("|RECORD=41|INDEXINSHEET=5|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|NAME=Title").Append(_others.getLineSeparator());
output.Append("|RECORD=41|INDEXINSHEET=6|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|NAME=DocumentNumber").Append(_others.getLineSeparator());
output.Append("|RECORD=41|INDEXINSHEET=7|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|NAME=Revision").Append(_others.getLineSeparator());
output.Append("|RECORD=41|INDEXINSHEET=8|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=1|NAME=SheetNumber").Append(_others.getLineSeparator());
output.Append("|RECORD=41|INDEXINSHEET=9|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=1|NAME=SheetTotal").Append(_others.getLineSeparator());
return "";
}
/**
 * Returns, rather than appends, one net label per pad row that has both a net and a non-empty
 * designator, in pad id order; the caller appends the result.
 */
public static String  _buildpinrecords() throws Exception{
SQL.ResultSetWrapper rsPads = null;
boolean hasVisible1 = false;
boolean hasVisible2 = false;
zoomimageview._positiontype minPos = null;
StringBuilderWrapper subOut = null;
String stmt = "";
stmt = ("SELECT count(*) FROM pads WHERE net <> ''");
// The early exit checks only the net column, so rows that have a net but no designator pass this
// check yet produce no label below.
if (_dbutils._countrows(_db.sqlDatabase,"pads",stmt)==0) { 
return "";
 };
subOut = new StringBuilderWrapper();
subOut.Initialize();
// One net label is made per pad row with a net, in id order. These labels are appended after all
// components.
rsPads = _db.sqlDatabase.ExecQuery(("SELECT net, x1, y1, x2, y2, visible1, visible2 FROM pads WHERE designator IS NOT null AND designator <> '' AND net <> '' ORDER BY id ASC"));
while (rsPads.NextRow()) {
hasVisible1 = BA.ObjectToBoolean(rsPads.GetString("visible1"));
hasVisible2 = BA.ObjectToBoolean(rsPads.GetString("visible2"));
minPos = new zoomimageview._positiontype();
minPos.Initialize();
// The position comes from side 1 when visible1 is set, otherwise from side 2; if neither is set,
// the position keeps the values set by Initialize. Example: x1 = 0.25 and y1 = 0.5 give x = 500
// and y = 200.
if (hasVisible1==Common.True) { 
minPos.x = Double.parseDouble(rsPads.GetString("x1"))*colSpacing;
minPos.y = Double.parseDouble(rsPads.GetString("y1"))*rowSpacing/(double)5;
 }else if(hasVisible2 == Common.True) { 
minPos.x = Double.parseDouble(rsPads.GetString("x2"))*colSpacing;
// Side 2 y is scaled twice as much as side 1 y, so y2 = 0.5 gives 400 instead of 200.
minPos.y = Double.parseDouble(rsPads.GetString("y2"))*rowSpacing/(double)5*2;
 };
subOut.Append(_makelabel(minPos,rsPads.GetString("net")));
 }
;
rsPads.Close();
return subOut.ToString();
}
/**
 * Trailer written after the labels, as the last output of an export.
 */
public static String  _writeiconheader() throws Exception{
output.Append("|HEADER=Icon storage").Append(_others.getLineSeparator());
output.Append("|HEADER=Protel for Windows - Schematic Capture Ascii File Version 5.0").Append(_others.getLineSeparator());
return "";
}
/**
 * Writes seventeen hidden special-string parameters. Each one takes the next sheet index and adds
 * one to recordIndex, and a section separator follows; with both counters at 10 on entry, they end
 * at 27.
 */
public static String  _writefieldrecords() throws Exception{
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=CurrentTime|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=CurrentDate|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=Time|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=Date|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=DocumentFullPathAndName|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=DocumentName|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=ModifiedDate|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=ApprovedBy|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=CheckedBy|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=Author|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=CompanyName|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=DrawnBy|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=Engineer|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=Rule|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=ImagePath|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=ProjectName|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append("|RECORD=41|INDEXINSHEET=%IDX%|OWNERPARTID=-1|COLOR=8388608|FONTID=1|ISHIDDEN=T|TEXT=*|NAME=Application_BuildNumber|READONLYSTATE=1".replace("%IDX%", BA.NumberToString(indexInSheet))).Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
recordIndex = recordIndex+1;
output.Append(_others.getSectionSeparator());
return "";
}
/**
 * Returns the first collected position rather than a minimum, so the pad with the lowest id
 * anchors the symbol; with no pads it returns a freshly initialized position.
 */
public static zoomimageview._positiontype  _startposition(List positions) throws Exception{
zoomimageview._positiontype minPos = null;
minPos = new zoomimageview._positiontype();
minPos.Initialize();
if (positions.getSize()==0) { 
return minPos;
 };
return (zoomimageview._positiontype)(positions.Get(0));
}
// Converts a y coordinate to the sheet's bottom-up coordinate system.
public static int  _flipy(int y) throws Exception{
// With rowSpacing 2000 and originY 500 this is 1500 - y, so y = 200 maps to 1300 and larger y
// values land lower on the sheet.
return (int) (rowSpacing-y-originY);
}
/**
 * Writes one component: a symbol record, its rectangle, a pin and a hidden parameter per pad,
 * designator and comment texts, and a PCB footprint model list. Each record advances recordIndex
 * by one so that the OWNERINDEX values line up.
 */
public static String  _writecomponent(int rowId) throws Exception{
String designator = "";
String comment = "";
String stmt = "";
SQL.ResultSetWrapper rsComps = null;
List positions = null;
zoomimageview._positiontype minPos = null;
String lib = "";
StringBuilderWrapper subOut = null;
int pinNumber = 0;
zoomimageview._positiontype xy = null;
SQL.ResultSetWrapper rs = null;
boolean hasVisible1 = false;
boolean hasVisible2 = false;
String padName = "";
String libRef = "";
rsComps = new SQL.ResultSetWrapper();
// The id is compared as quoted text; one matching row is expected, although the loop would write a
// symbol for each row returned.
stmt = ("SELECT designator, comment, lib FROM comps WHERE id = '"+BA.NumberToString(rowId)+"' ORDER BY id ASC");
rsComps = _db.sqlDatabase.ExecQuery(stmt);
while (rsComps.NextRow()) {
designator = rsComps.GetString("designator");
// A component without a designator writes no records, but the section separator and the
// indexInSheet step after the loop still run.
if (designator== null || (designator).equals("")) { 
continue;
 };
// Spaces in designator, comment, lib and pad names become underscores before they are written into
// records.
designator = designator.replace(" ","_").replace(" ","_");
comment = rsComps.GetString("comment");
comment = comment.replace(" ","_");
lib = rsComps.GetString("lib");
lib = lib.replace(" ","_");
stmt = ("SELECT DISTINCT count(*) FROM pads WHERE comp_id = '"+BA.NumberToString(rowId)+"' ORDER BY id ASC");
// Counts every pad of the component, including pads with neither side visible, so ALLPINCOUNT
// matches the number of pins written below.
pinCount = _dbutils._countrows(_db.sqlDatabase,"pads",stmt);
stmt = ("SELECT DISTINCT id, designator, net, x1, y1, x2, y2, visible1, visible2 FROM pads WHERE comp_id = '"+BA.NumberToString(rowId)+"' ORDER BY id ASC");
libRef = lib;
positions = new List();
positions.Initialize();
subOut = new StringBuilderWrapper();
subOut.Initialize();
// first pass: collect the pad positions to place the component symbol
rs = _db.sqlDatabase.ExecQuery(stmt);
// First pass: pad positions are scaled exactly as in _buildpinrecords, so labels and pins share
// coordinates.
while (rs.NextRow()) {
hasVisible1 = BA.ObjectToBoolean(rs.GetString("visible1"));
hasVisible2 = BA.ObjectToBoolean(rs.GetString("visible2"));
xy = new zoomimageview._positiontype();
xy.Initialize();
if (hasVisible1==Common.True) { 
xy.x = Double.parseDouble(rs.GetString("x1"))*colSpacing;
xy.y = Double.parseDouble(rs.GetString("y1"))*rowSpacing/(double)5;
 }else if(hasVisible2 == Common.True) { 
xy.x = Double.parseDouble(rs.GetString("x2"))*colSpacing;
xy.y = Double.parseDouble(rs.GetString("y2"))*rowSpacing/(double)5*2;
 };
positions.Add(xy);
 }
;
rs.Close();
minPos = _startposition(positions);
recordIndex = recordIndex+1;
// Saves the component record's counter value; the records written later for this component refer
// back to it.
_ownerindex_comp = recordIndex;
output.Append("|RECORD=1|LIBREFERENCE=").Append(lib).Append("|COMPONENTDESCRIPTION=").Append(lib).Append("|PARTCOUNT=2|DISPLAYMODECOUNT=1|INDEXINSHEET=");
// NumberFormat2 with no fraction digits and no grouping writes whole numbers; y is cast to int
// before flipping, so its fraction is truncated rather than rounded.
output.Append(BA.NumberToString(indexInSheet)).Append("|OWNERPARTID=-1|LOCATION.X=").Append(Common.NumberFormat2(minPos.x,1,0,0,Common.False)).Append("|LOCATION.Y=").Append(Common.NumberFormat2((double)(_flipy((int) (minPos.y))),1,0,0,Common.False));
output.Append("|CURRENTPARTID=1|LIBRARYPATH=*|SOURCELIBRARYNAME=*|SHEETPARTFILENAME=*|TARGETFILENAME=*");
output.Append("|UNIQUEID=").Append(_others.generateRandomCode());
output.Append("|AREACOLOR=11599871|COLOR=128|PARTIDLOCKED=T");
output.Append("|DESIGNITEMID=").Append(libRef).Append("|ALLPINCOUNT=").Append(BA.NumberToString(pinCount));
output.Append(_others.getLineSeparator());
recordIndex = recordIndex+1;
output.Append("|RECORD=14|OWNERINDEX=").Append(BA.NumberToString(_ownerindex_comp)).Append("|ISNOTACCESIBLE=T|OWNERPARTID=1");
output.Append("|LOCATION.X=").Append(Common.NumberFormat2(minPos.x,1,0,0,Common.False)).Append("|LOCATION.Y=").Append(Common.NumberFormat2((double)(_flipy((int) (minPos.y))),1,0,0,Common.False));
// The rectangle is symbolStep wide and (symbolStep + 1) units tall per pad. With 4 pads and an
// anchor y of 200, the corner y is _flipy(284) = 1216, below LOCATION.Y 1300.
output.Append("|CORNER.X=").Append(Common.NumberFormat2(minPos.x+symbolStep,1,0,0,Common.False)).Append("|CORNER.Y=").Append(Common.NumberFormat2((double)(_flipy((int) (minPos.y+(symbolStep+1)*pinCount))),1,0,0,Common.False));
output.Append("|COLOR=128|AREACOLOR=11599871|ISSOLID=T");
output.Append(_others.getLineSeparator());
// second pass: one pin record per pad
pinNumber = 0;
// Second pass: reruns the same pad query so pins follow the same id order as the positions, and
// pinNumber gives them DESIGNATOR 1, 2, 3 and so on.
rs = _db.sqlDatabase.ExecQuery(stmt);
while (rs.NextRow()) {
pinNumber = pinNumber+1;
hasVisible1 = BA.ObjectToBoolean(rs.GetString("visible1"));
hasVisible2 = BA.ObjectToBoolean(rs.GetString("visible2"));
padName = rs.GetString("designator");
padName = padName.replace(" ","_");
xy = new zoomimageview._positiontype();
xy.Initialize();
if (hasVisible1==Common.True) { 
xy.x = Double.parseDouble(rs.GetString("x1"))*colSpacing;
xy.y = Double.parseDouble(rs.GetString("y1"))*rowSpacing/(double)5;
 }else if(hasVisible2 == Common.True) { 
xy.x = Double.parseDouble(rs.GetString("x2"))*colSpacing;
xy.y = Double.parseDouble(rs.GetString("y2"))*rowSpacing/(double)5*2;
 };
// The pad designator is passed as the pin NAME; pins are buffered in subOut and appended after the
// rectangle record.
subOut.Append(_makepin(xy,padName,BA.NumberToString(pinNumber)));
 }
;
output.Append(subOut.ToString());
recordIndex = recordIndex+1;
output.Append("|RECORD=34|OWNERINDEX=").Append(BA.NumberToString(_ownerindex_comp)).Append("|INDEXINSHEET=-1|OWNERPARTID=-1");
// The designator text sits 10 units above the comment's LOCATION.Y.
output.Append("|LOCATION.X=").Append(Common.NumberFormat2(minPos.x,1,0,0,Common.False)).Append("|LOCATION.Y=").Append(Common.NumberFormat2((double)(_flipy((int) (minPos.y))+10),1,0,0,Common.False));
output.Append("|COLOR=8388608|FONTID=1");
output.Append("|TEXT=").Append(designator).Append("|NAME=Designator|READONLYSTATE=1");
output.Append(_others.getLineSeparator());
recordIndex = recordIndex+1;
output.Append("|RECORD=41|OWNERINDEX=").Append(BA.NumberToString(_ownerindex_comp)).Append("|INDEXINSHEET=-1|OWNERPARTID=-1");
output.Append("|LOCATION.X=").Append(Common.NumberFormat2(minPos.x,1,0,0,Common.False)).Append("|LOCATION.Y=").Append(Common.NumberFormat2((double)(_flipy((int) (minPos.y))),1,0,0,Common.False));
output.Append("|COLOR=8388608|FONTID=1");
output.Append("|TEXT=").Append(comment).Append("|NAME=Comment");
output.Append(_others.getLineSeparator());
// Record 44 takes this counter value, and record 45 names that value as its owner.
recordIndex = recordIndex+1;
output.Append("|RECORD=44|OWNERINDEX=").Append(BA.NumberToString(_ownerindex_comp));
output.Append(_others.getLineSeparator());
output.Append("|RECORD=45|OWNERINDEX=").Append(BA.NumberToString(recordIndex)).Append("|INDEXINSHEET=-1");
output.Append("|DESCRIPTION=").Append(lib).Append("|MODELNAME=").Append(lib);
output.Append("|MODELTYPE=PCBLIB|DATAFILECOUNT=1").Append("|MODELDATAFILEENTITY0=").Append(lib).Append("|MODELDATAFILEKIND0=PCBLib|ISCURRENT=T");
output.Append(_others.getLineSeparator());
// Record 45 takes this value, and records 46 and 48 both name it as owner.
recordIndex = recordIndex+1;
output.Append("|RECORD=46|OWNERINDEX=").Append(BA.NumberToString(recordIndex));
output.Append(_others.getLineSeparator());
output.Append("|RECORD=48|OWNERINDEX=").Append(BA.NumberToString(recordIndex));
output.Append(_others.getLineSeparator());
// These two steps account for records 46 and 48, which were written without incrementing.
recordIndex = recordIndex+1;
recordIndex = recordIndex+1;
rs.Close();
 }
;
// Runs once per call, even when the component was skipped.
output.Append(_others.getSectionSeparator());
indexInSheet = indexInSheet+1;
rsComps.Close();
return "";
}
/**
 * Places a net label at the pad's position, shifted left by pinLength and down by half a
 * symbolStep before flipping. For example, pad (500, 200) gives LOCATION.X 460 and LOCATION.Y
 * _flipy(210) = 1290. Each label uses one counter value and one sheet index.
 */
public static String  _makelabel(zoomimageview._positiontype xy,String netName) throws Exception{
StringBuilderWrapper sb = null;
sb = new StringBuilderWrapper();
sb.Initialize();
recordIndex = recordIndex+1;
sb.Append("|RECORD=25|INDEXINSHEET=").Append(BA.NumberToString(indexInSheet));
sb.Append("|OWNERPARTID=-1|COLOR=128|FONTID=1");
sb.Append("|LOCATION.X=").Append(Common.NumberFormat2(xy.x-pinLength,1,0,0,Common.False)).Append("|LOCATION.Y=").Append(Common.NumberFormat2((double)(_flipy((int) (xy.y+symbolStep/(double)2))),1,0,0,Common.False));
sb.Append("|TEXT=").Append(netName);
sb.Append(_others.getLineSeparator());
indexInSheet = indexInSheet+1;
return sb.ToString();
}
/**
 * Writes a pin owned by the current component and a hidden PinUniqueId parameter owned by that
 * pin, adding 2 to recordIndex. netName receives the pad designator from _writecomponent and is
 * used for both NAME and the parameter TEXT.
 */
public static String  _makepin(zoomimageview._positiontype xy,String netName,String pinStr) throws Exception{
StringBuilderWrapper sb = null;
sb = new StringBuilderWrapper();
sb.Initialize();
recordIndex = recordIndex+1;
_ownerindex_pin = recordIndex;
sb.Append("|RECORD=2|OWNERINDEX=").Append(BA.NumberToString(_ownerindex_comp)).Append("|OWNERPARTID=1|FORMALTYPE=1|ELECTRICAL=4|PINCONGLOMERATE=42|PINLENGTH=").Append(BA.NumberToString(pinLength));
// The pin is raised by half a symbolStep, like the label, while its parameter below uses the
// unshifted y.
sb.Append("|LOCATION.X=").Append(Common.NumberFormat2(xy.x,1,0,0,Common.False)).Append("|LOCATION.Y=").Append(Common.NumberFormat2((double)(_flipy((int) (xy.y+symbolStep/(double)2))),1,0,0,Common.False));
sb.Append("|NAME=").Append(netName).Append("|DESIGNATOR=").Append(pinStr);
sb.Append(_others.getLineSeparator());
sb.Append("|RECORD=41|OWNERINDEX=").Append(BA.NumberToString(_ownerindex_pin)).Append("|OWNERPARTID=-1");
sb.Append("|LOCATION.X=").Append(Common.NumberFormat2(xy.x,1,0,0,Common.False)).Append("|LOCATION.Y=").Append(Common.NumberFormat2((double)(_flipy((int) (xy.y))),1,0,0,Common.False));
sb.Append("|COLOR=8388608|FONTID=1|ISHIDDEN=T|NAME=PinUniqueId").Append("|TEXT=").Append(netName);
sb.Append(_others.getLineSeparator());
// The second step counts the PinUniqueId parameter record.
recordIndex = recordIndex+1;
return sb.ToString();
}
}
