/*
 * Shared helper module for the PCB comparer: it holds process-wide state and utility routines used
 * by the main page. The state covers the X/Y scale percentages, the default folder, the device id
 * and two zoom positions. _process_globals must run first to create the UUID generator and zoom
 * positions. _load_general_settings and _save_general_settings then move the fields to and from
 * the state manager under matching keys. _getbalance runs asynchronously and leaves its outcome in
 * main's scale factor. The pad helpers query the pads table and mark the matching pads identically
 * in both zoom image views (_ziv1 and _ziv2) of the main page.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.Shell;

import b4j.example.cssutils;
import b4j.example.dateutils;

import ir.padina.jUUID;

public class others {
	public static others mostCurrent = new others();

public static BA ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.others", null);
    static {
		ba.loadHtSubs(others.class);
        // The SHELL and CREATE events are raised only when the BA instance's class name ends in
        // ShellBA; otherwise the block just registers this module's subs.
        if (ba.getClass().getName().endsWith("ShellBA")) {
    		ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "zalravik.pcbcomparer2.others", ba);
		}
    }

/**
 * GetBalance passes this class as the event target, so its jobdone event is delivered to this
 * module.
 */
public static Class<?> getObject() {
      return others.class;
  }
public static Common __c = null;

public static JFX _jfx = null;
public static jUUID _uuidgenerator = null;
/**
 * _x_per and _y_per start at 1 and are persisted as the X_Per and Y_Per settings.
 */
public static double _x_per = 0;
public static double _y_per = 0;
/**
 * Both zoom positions stay null until _process_globals creates them.
 */
public static zalravik.pcbcomparer2.zoomimageview._positiontype _zoomstartposition = null;
public static zalravik.pcbcomparer2.zoomimageview._positiontype _zoomendposition = null;
public static String _defaultfolder = "";
public static String _encryptedlabelone = "";
public static String _encryptedlabeltwo = "";
public static boolean _exampleshown = false;
public static String _encryptedlabelthree = "";
/**
 * Loaded from the device_id setting and appended to the balance request URL.
 */
public static String _device_id = "";
public static cssutils _csshelper = null;
public static dateutils _datehelper = null;
public static zalravik.pcbcomparer2.main _main = null;
public static zalravik.pcbcomparer2.export_to_altium _export_to_altium = null;
public static zalravik.pcbcomparer2.export_to_kicad _export_to_kicad = null;
public static zalravik.pcbcomparer2.db _database = null;
public static zalravik.pcbcomparer2.dbutils _databaseutils = null;
public static zalravik.pcbcomparer2.statemanager _statemanager = null;
public static zalravik.pcbcomparer2.b4xpages _pagesmanager = null;
public static zalravik.pcbcomparer2.b4xcollections _collectionshelper = null;
public static zalravik.pcbcomparer2.httputils2service _httpservice = null;
public static zalravik.pcbcomparer2.xuiviewsutils _viewsutils = null;

/**
 * Returns carriage return plus line feed ("\r\n"); getSectionSeparator below returns the same two
 * characters.
 */
public static String  getLineSeparator() throws Exception{
return BA.ObjectToString(Common.Chr(13))+BA.ObjectToString(Common.Chr(10));
}
public static String  getSectionSeparator() throws Exception{
return BA.ObjectToString(Common.Chr(13))+BA.ObjectToString(Common.Chr(10));
}
/**
 * Reads the Form's "stage" field through JavaObject reflection and calls setMaximized(true) on
 * that JavaFX Stage.
 */
public static String  _maximizeform(Form _maximizeform) throws Exception{
JavaObject _form = null;
JavaObject _stage = null;
_form = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _maximizeform);
_stage = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _form.GetField("stage"));
_stage.RunMethod("setMaximized",new Object[]{Common.True});
return "";
}
/**
 * Keeps drawing random colors until _count are accepted, so a count of 0 or less returns an empty
 * list. Each channel comes from Rnd(0,256), which gives 0 to 255. A candidate is rejected if it is
 * an exact duplicate or too close in luminance to any accepted color. The luminance gap it needs
 * is 150/_count, so three colors need more than 50 units between every pair.
 */
public static List  _generatedistinctcolors(int _count) throws Exception{
int _color = 0;
List _new_colors = null;
boolean _is_different = false;
int _i = 0;
_new_colors = new List();
_new_colors.Initialize();
while (_new_colors.getSize()<_count) {
_color = _pagesmanager._mainpage().xui.Color_RGB(Common.Rnd(0,256),Common.Rnd(0,256),Common.Rnd(0,256));
if (_new_colors.IndexOf(_color)==-1) { 
_is_different = Common.True;
// A new color must differ in luminance from every color already chosen
{
final anywheresoftware.b4a.BA.IterableList group10 = _new_colors;
final int groupLen10 = group10.getSize()
;int index10 = 0;
;
for (; index10 < groupLen10;index10++){
// _i holds an already accepted color value, not a list position.
_i = (int)(BA.ObjectToNumber(group10.Get(index10)));
if (Common.Not(_iscolordifferent(_color,_i,_count))) { 
_is_different = Common.False;
// Stops at the first color that is too close; one such clash is enough to reject the candidate.
if (true) break;
 };
 }
};
if (_is_different) { 
_new_colors.Add(_color);};
 };
 }
;
return _new_colors;
}
/**
 * Builds an id by joining the jUUID hardware identifiers in a fixed order, skipping any that are
 * null. Spaces, backslashes, slashes and colons are then stripped. The result is prefixed with
 * main.appName and "_", cut to 32 characters and lowercased. The cut happens after the prefix, so
 * a 10-character app name leaves 21 characters of hardware text.
 */
public static String  _get_deviceid() throws Exception{
StringBuilderWrapper _devid = null;
String _result = "";
String _mb_sn = "";
String _cpuid = "";
String _mid = "";
String _hdd1 = "";
String _hdd2 = "";
String _macid = "";
String _biosver = "";
String _cpuname = "";
String _gpu_id = "";
String _mb_sn2 = "";
String _hwid1 = "";
_devid = new StringBuilderWrapper();
_devid.Initialize();
_mb_sn = _uuidgenerator.Get_MotherboardSN();
_cpuid = _uuidgenerator.Get_CPUID();
_mid = _uuidgenerator.Get_MachineID();
_hdd1 = _uuidgenerator.Get_HddID1();
_hdd2 = _uuidgenerator.Get_HddID2();
_macid = _uuidgenerator.Get_MacId();
_biosver = _uuidgenerator.Get_BiosVersion();
_cpuname = _uuidgenerator.Get_CPUName();
_gpu_id = _uuidgenerator.Get_GpuID();
_mb_sn2 = _uuidgenerator.Get_MotherboardSN2();
_hwid1 = _uuidgenerator.Get_HWID1();
if (_mb_sn!= null && Common.Not(_mb_sn.contains(""))) { 
_devid.Append(_mb_sn);};
if (_cpuid!= null) { 
_devid.Append(_cpuid);};
if (_mid!= null) { 
_devid.Append(_mid);};
if (_hdd1!= null) { 
_devid.Append(_hdd1);};
if (_hdd2!= null) { 
_devid.Append(_hdd2);};
if (_macid!= null) { 
_devid.Append(_macid);};
if (_biosver!= null) { 
_devid.Append(_biosver);};
if (_cpuname!= null) { 
_devid.Append(_cpuname);};
if (_gpu_id!= null) { 
_devid.Append(_gpu_id);};
if (_mb_sn2!= null) { 
_devid.Append(_mb_sn2);};
if (_hwid1!= null) { 
_devid.Append(_hwid1);};
_result = _devid.ToString();
// Fall back to computer and user name when no hardware id is available
if ((_result.trim()).equals("")) { 
// Both lookups default to empty strings, so the result can still be empty here, leaving only the
// prefix added below.
_result = _result+Common.GetEnvironmentVariable("computername","")+Common.GetSystemProperty("user.name","");
 };
_result = _result.replace(" ","").replace("\\","").replace("/","").replace(":","");
_result = zalravik.pcbcomparer2.main.appName+"_"+_result;
// Example: a 50-character prefixed id keeps its first 32 characters; shorter ids are left whole.
if (_result.length()>32) { 
_result = _result.substring(0,32);};
_result = _result.toLowerCase();
return _result;
}
/**
 * A date of 0 means the current time. The global DateTime date and time formats are switched for
 * the call and restored before returning. The stamp is the yyyy-MM-dd date, an underscore, the
 * time text and then _millis. _millis is the gap between _date and its re-parsed time, in seconds
 * with exactly three decimals and no forced integer digit, so 250 ms gives ".250".
 */
public static String  _get_stamp(long _date) throws Exception{
String _cdf = "";
String _ctf = "";
long _i2 = 0L;
long _time = 0L;
float _time2 = 0f;
String _date2 = "";
String _time3 = "";
String _millis = "";
String _stamp = "";
_cdf = "";
_ctf = "";
_cdf = DateTime.getDateFormat();
_ctf = DateTime.getTimeFormat();
DateTime.setDateFormat("yyyy-MM-dd");
DateTime.setTimeFormat("");
_i2 = 0L;
_time = 0L;
_time2 = 0f;
_date2 = "";
_time3 = "";
_millis = "";
if (_date==0) { 
_date = DateTime.getNow();};
_time = DateTime.TimeParse(DateTime.Time(_date));
_time2 = (float) ((_date-_time)/(double)1000);
_millis = Common.NumberFormat2(_time2,0,3,3,Common.False);
_date2 = DateTime.Date(_date);
_time3 = DateTime.Time(_date);
_stamp = "";
_stamp = _date2+"_"+_time3+_millis;
DateTime.setDateFormat(_cdf);
DateTime.setTimeFormat(_ctf);
return _stamp;
}
public static String  _get_ver() throws Exception{
return zalravik.pcbcomparer2.main.appLabel;
}
/**
 * Starts the GetBalance state machine at once and returns its wrapper. Callers can Wait For its
 * completion and receive the reply text.
 */
public static Common.ResumableSubWrapper  _getbalance() throws Exception{
ResumableSub_GetBalance rsub = new ResumableSub_GetBalance(null);
rsub.resume(ba, null);
return AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
// Requests the balance for this device and stores it in main's scale factor (-3 on a failed request, -4 on a non-numeric reply)
public static class ResumableSub_GetBalance extends BA.ResumableSub {
public ResumableSub_GetBalance(zalravik.pcbcomparer2.others parent) {
this.parent = parent;
}
zalravik.pcbcomparer2.others parent;
zalravik.pcbcomparer2.httpjob _job = null;
String _result = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case is one step of the suspended sub. State 13 is the re-entry point after jobdone,
    // and state -1 ends it.
    while (true) {
        switch (state) {
            case -1:
{
Common.ReturnFromResumableSub(this,null);return;}
case 0:
this.state = 1;
_job = new zalravik.pcbcomparer2.httpjob();
_job._initialize(ba,"GetBalance",others.getObject());
_job._download("http://payments.example/script/payments/payment.php?getbalance_deviceid="+others._device_id);
// The request gives up after 5000 ms, which then takes the unsuccessful branch.
_job._getrequest().setTimeout(5000);
// Suspends here; resume is called again with result[0] holding the finished job, continuing at
// state 13.
Common.WaitFor("jobdone", ba, this, _job);
this.state = 13;
return;
case 13:
this.state = 1;
_job = (zalravik.pcbcomparer2.httpjob) result[0];
;
_result = "";
if (true) break;

case 1:
this.state = 6;
if (_job._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
_result = _job._getstring();
 if (true) break;

case 5:
this.state = 6;
// On failure the text returned to the caller is "error:" followed by the job's error message.
_result = "error:"+_job._errormessage;
zalravik.pcbcomparer2.main._scalefactor = -3;
 if (true) break;

case 6:
this.state = 7;
;
// The job is released on both branches before parsing; only the copied string in _result is used
// afterwards.
_job._release();
if (true) break;

case 7:
this.state = 12;
// A reply becomes the scale factor only if IsNumber accepts it; any other text sets -4.
if (Common.IsNumber(_result)) { 
this.state = 9;
}else {
this.state = 11;
}if (true) break;

case 9:
this.state = 12;
zalravik.pcbcomparer2.main._scalefactor = (float)(Double.parseDouble(_result));
 if (true) break;

case 11:
this.state = 12;
zalravik.pcbcomparer2.main._scalefactor = -4;
 if (true) break;

case 12:
this.state = -1;
;
// The caller awaiting _getbalance receives _result, which is either the response body or the error
// text.
Common.ReturnFromResumableSub(this,_result);return;
            }
        }
    }
}
/**
 * jobdone events for GetBalance are taken by the Wait For inside ResumableSub_GetBalance; this
 * handler has no body.
 */
public static void  _jobdone(zalravik.pcbcomparer2.httpjob _job) throws Exception{
}
/**
 * Extracts the 8-bit red, green and blue channels from packed ARGB ints, ignoring alpha. It
 * compares BT.601 luma (0.299R + 0.587G + 0.114B) against 150/_delta. For example, white (255)
 * against black (0) with _delta 2 gives 255 > 75, so true. A _delta of 0 makes the threshold
 * infinite, so the result is then always false.
 */
public static boolean  _iscolordifferent(int _color1,int _color2,int _delta) throws Exception{
int _r1 = 0;
int _g1 = 0;
int _b1 = 0;
int _r2 = 0;
int _g2 = 0;
int _b2 = 0;
float _lum1 = 0f;
float _lum2 = 0f;
_r1 = Bit.And(Bit.ShiftRight(_color1,16),0xff);
_g1 = Bit.And(Bit.ShiftRight(_color1,8),0xff);
_b1 = Bit.And(_color1,0xff);
_r2 = Bit.And(Bit.ShiftRight(_color2,16),0xff);
_g2 = Bit.And(Bit.ShiftRight(_color2,8),0xff);
_b2 = Bit.And(_color2,0xff);
_lum1 = (float) (0.299*_r1+0.587*_g1+0.114*_b1);
_lum2 = (float) (0.299*_r2+0.587*_g2+0.114*_b2);
return Common.Abs(_lum1-_lum2)>150/(double)_delta;
}
public static boolean  _ispadpagevisible() throws Exception{
// Returns false while the pad page view is not yet initialized, rather than reading its
// visibility.
if (Common.Not(_pagesmanager._mainpage().padPage.pageView.IsInitialized())) { 
return Common.False;
 };
if (_pagesmanager._mainpage().padPage.pageView.getVisible()) { 
return Common.True;
 }else {
return Common.False;
 }
}
public static boolean  _issyncpagevisible() throws Exception{
// Returns false while the layer sync root panel is not initialized, rather than reading its
// visibility.
if (Common.Not(_pagesmanager._mainpage().layersSync._rootpanel.IsInitialized())) { 
return Common.False;
 };
if (_pagesmanager._mainpage().layersSync._rootpanel.getVisible()) { 
return Common.True;
 }else {
return Common.False;
 }
}
/**
 * Settings are stored as strings, so the X_Per or Y_Per text must parse as a double or parseDouble
 * throws. The default arguments are evaluated before each lookup, so _get_deviceid and
 * _getdatadirectory run on every load even when stored values exist.
 */
public static String  _load_general_settings() throws Exception{
_x_per = Double.parseDouble(_statemanager.getSetting("X_Per",BA.NumberToString(1)));
_y_per = Double.parseDouble(_statemanager.getSetting("Y_Per",BA.NumberToString(1)));
_defaultfolder = _statemanager.getSetting("DefaultFolder",_getdatadirectory());
// The stored text is converted back to a boolean, matching how _save_general_settings writes it
// with ObjectToString.
_exampleshown = BA.ObjectToBoolean(_statemanager.getSetting("ExampleShown",BA.ObjectToString(Common.False)));
_device_id = _statemanager.getSetting("device_id",_get_deviceid());
Common.LogImpl("","Loaded X_Per = "+BA.NumberToString(_x_per),0);
Common.LogImpl("","Loaded Y_Per = "+BA.NumberToString(_y_per),0);
return "";
}
/**
 * Hands the path to the JavaFX host services so the system opens it with its default application.
 */
public static String  _opendocument(String _pathtodoc) throws Exception{
zalravik.pcbcomparer2.main._fx.ShowExternalDocument(_pathtodoc);
return "";
}
/**
 * Resets the module fields to their starting values. The three label fields are filled by
 * main.decodeString.
 */
public static String  _process_globals() throws Exception{
_jfx = new JFX();
_uuidgenerator = new jUUID();
_x_per = 1;
_y_per = 1;
_zoomstartposition = new zalravik.pcbcomparer2.zoomimageview._positiontype();
_zoomendposition = new zalravik.pcbcomparer2.zoomimageview._positiontype();
_defaultfolder = "";
_encryptedlabelone = zalravik.pcbcomparer2.main.decodeString(new byte[]{}, 550895);
_encryptedlabeltwo = zalravik.pcbcomparer2.main.decodeString(new byte[]{}, 42701);
_exampleshown = Common.False;
_encryptedlabelthree = zalravik.pcbcomparer2.main.decodeString(new byte[]{}, 202656);
_device_id = "";
return "";
}
/**
 * Runs the Windows tasklist command synchronously with a 2000 ms limit and returns 0 if it does
 * not succeed. _processname is used as a case-insensitive regular expression, so every match in
 * the output counts. For example, "app" also matches inside "myapp.exe", and "." matches any
 * character.
 */
public static int  _countrunningprocesses(String _processname) throws Exception{
Shell.ShellSyncResult _sb = null;
Shell _sh = null;
Regex.MatcherWrapper _m = null;
int _count = 0;
_count = 0;
_sh = new Shell();
_sh.InitializeDoNotHandleQuotes("","tasklist",AbsObjectWrapper.ConvertToWrapper(new List(), Common.Null));
_sb = _sh.RunSynchronous(2000);
if (_sb.Success) { 
// Count the occurrences of the process name in the task list output
_m = Regex.Matcher2(_processname,Regex.CASE_INSENSITIVE,_sb.StdOut);
while (_m.Find()) {
_count = _count+1;
 }
return _count;
 };
return 0;
}
public static String  _getdatadirectory() throws Exception{
// Returns the per-user data folder that the platform assigns to main.appName.
return File.DirData(zalravik.pcbcomparer2.main.appName);
}
/**
 * Builds 8 uppercase letters from A to Z; Rnd(65,91) yields codes 65 to 90, so there are 26^8
 * possible codes.
 */
public static String  generateRandomCode() throws Exception{
StringBuilderWrapper _sb = null;
int _i = 0;
_sb = new StringBuilderWrapper();
_sb.Initialize();
{
final int step3 = 1;
final int limit3 = 8;
_i = 1 ;
for (;_i <= limit3 ;_i = _i + step3 ) {
_sb.Append(BA.ObjectToString(Common.Chr(Common.Rnd(65,91))));
 }
};
return _sb.ToString();
}
/**
 * Opens the file for overwriting, not appending. It wraps the file in an autoflushing UTF-8
 * PrintStream and installs that stream as both System.out and System.err, so all later console
 * output goes to the file.
 */
public static String  _redirectoutputtofile(String _directory,String _filename) throws Exception{
File.OutputStreamWrapper _out = null;
JavaObject _jo = null;
JavaObject _bm = null;
_out = File.OpenOutput(_directory,_filename,Common.False);
_jo = new JavaObject();
_bm = new JavaObject();
_jo.InitializeNewInstance("java.io.PrintStream",new Object[]{_out.getObject(),Common.True,"utf8"});
_bm.InitializeStatic("java.lang.System");
_bm.RunMethod("setOut",new Object[]{_jo.getObject()});
_bm.RunMethod("setErr",new Object[]{_jo.getObject()});
return "";
}
public static String  _save_general_settings() throws Exception{
_statemanager.setSetting("X_Per",BA.NumberToString(_x_per));
_statemanager.setSetting("Y_Per",BA.NumberToString(_y_per));
_statemanager.setSetting("DefaultFolder",_defaultfolder);
_statemanager.setSetting("ExampleShown",BA.ObjectToString(_exampleshown));
_statemanager.setSetting("device_id",_device_id);
// Writes all five keys in one save, the same keys _load_general_settings reads.
_statemanager.saveSettings();
return "";
}
/**
 * Finds the distinct non-empty nets of the component and gives each its own color. For each net it
 * selects every pad on that net, from any component, in both views and draws the net. The views
 * are redrawn once at the end. It returns the pad ids of all those nets. A component with no nets
 * gives an empty list but still triggers the redraw.
 */
public static List  _highlightnetsforcomponent(boolean _clearfirst,int _comp_id) throws Exception{
List _nets = null;
List _colors = null;
int _i10 = 0;
String _net = "";
int _color = 0;
List _pads = null;
List _return_pads = null;
int _z = 0;
_nets = _databaseutils._executelist(zalravik.pcbcomparer2.others._database.sqlDatabase,"SELECT DISTINCT net FROM pads WHERE net <> '' AND comp_id = ?",new String[]{BA.NumberToString(_comp_id)},0);
if (_clearfirst) { 
_pagesmanager._mainpage()._ziv1._clearselection();
_pagesmanager._mainpage()._ziv2._clearselection();
 };
// The color list has exactly one entry per net, so _colors.Get(_i10) pairs with _nets.Get(_i10).
_colors = _generatedistinctcolors(_nets.getSize());
_return_pads = new List();
_return_pads.Initialize();
{
final int step17 = 1;
final int limit17 = (int) (_nets.getSize()-1);
_i10 = 0 ;
for (;_i10 <= limit17 ;_i10 = _i10 + step17 ) {
_net = BA.ObjectToString(_nets.Get(_i10));
_color = (int)(BA.ObjectToNumber(_colors.Get(_i10)));
_pads = _databaseutils._executelist(zalravik.pcbcomparer2.others._database.sqlDatabase,"SELECT id FROM pads WHERE net = ?",new String[]{_net},0);
{
final int step22 = 1;
final int limit22 = (int) (_pads.getSize()-1);
_z = 0 ;
for (;_z <= limit22 ;_z = _z + step22 ) {
_pagesmanager._mainpage()._ziv1._selectpad(_color,(int)(BA.ObjectToNumber(_pads.Get(_z))),Common.True,Common.True);
_pagesmanager._mainpage()._ziv2._selectpad(_color,(int)(BA.ObjectToNumber(_pads.Get(_z))),Common.True,Common.True);
 }
};
_return_pads.AddAll(_pads);
_pagesmanager._mainpage()._ziv1._drawnet(_pads,_color);
_pagesmanager._mainpage()._ziv2._drawnet(_pads,_color);
 }
};
_pagesmanager._mainpage()._ziv1._redrawpads();
_pagesmanager._mainpage()._ziv2._redrawpads();
return _return_pads;
}
/**
 * Selects pads whose x1 and y1 fall in the half-open rectangle [x, x+w) by [y, y+h). For example,
 * x=10 and w=5 take x1 from 10 up to but not including 15. Matches are marked red in both views
 * and stored as the main page's selectedPads. Earlier selections in the views are not cleared
 * here.
 */
public static List  _getpadsinregion(zalravik.pcbcomparer2.zoomimageview._positiontype _pos) throws Exception{
float _right = 0f;
float _bottom = 0f;
List _pads = null;
int _i = 0;
_right = (float) (_pos.x+_pos.w);
_bottom = (float) (_pos.y+_pos.h);
_pads = _databaseutils._executelist(zalravik.pcbcomparer2.others._database.sqlDatabase,"SELECT id FROM pads WHERE x1 >= '"+BA.NumberToString(_pos.x)+"' AND x1 < '"+BA.NumberToString(_right)+"' AND y1 >= '"+BA.NumberToString(_pos.y)+"' AND y1 < '"+BA.NumberToString(_bottom)+"'",(String[])(Common.Null),0);
{
final int step14 = 1;
final int limit14 = (int) (_pads.getSize()-1);
_i = 0 ;
for (;_i <= limit14 ;_i = _i + step14 ) {
_pagesmanager._mainpage()._ziv1._selectpad(_pagesmanager._mainpage().xui.Color_Red,(int)(BA.ObjectToNumber(_pads.Get(_i))),Common.True,Common.True);
_pagesmanager._mainpage()._ziv2._selectpad(_pagesmanager._mainpage().xui.Color_Red,(int)(BA.ObjectToNumber(_pads.Get(_i))),Common.True,Common.True);
 }
};
_pagesmanager._mainpage().selectedPads = _pads;
return _pads;
}
/**
 * _time is in milliseconds. For example, 3723456 gives 1 hour and 2 minutes. It gives 3 seconds
 * and 456 ms, formatted as "01:02:03.456". Hours are not wrapped at 24 and take more than two
 * digits past 99.
 */
public static String  _formatduration(long _time,boolean _withmillis) throws Exception{
int _hr = 0;
int _mins = 0;
int _secs = 0;
float _msecs = 0f;
String _str = "";
_hr = (int) (_time/(double)1000/(double)60/(double)60);
_mins = (int) (((_time/(double)1000)-_hr*60*60)/(double)60);
_secs = (int) (((_time/(double)1000)-_hr*60*60-_mins*60));
_msecs = (float) (((_time/(double)1000)-_hr*60*60-_mins*60-_secs)*1000);
_str = Common.NumberFormat2(_hr,2,0,0,Common.False)+":"+Common.NumberFormat2(_mins,2,0,0,Common.False)+":"+Common.NumberFormat2(_secs,2,0,0,Common.False);
if (_withmillis) { 
_str = _str+"."+Common.NumberFormat2(_msecs,3,0,0,Common.False);
 };
return _str;
}
public static String  _showlogmessage(String _message) throws Exception{
// Messages longer than 100 characters are not shown. A fixed short notice pointing to the log is
// shown instead, and being short it ends the recursion after one call.
if (_message.length()>100) { 
_message.substring(0,100);
_showlogmessage("Смотрите полный текст сообщения в логе");
return "";
 };
zalravik.pcbcomparer2.main._toast._show(_message);
return "";
}
/**
 * Returns the text form of java.util.UUID.randomUUID(), a random 36-character UUID.
 */
public static String  generateUuid() throws Exception{
JavaObject _obj = null;
_obj = new JavaObject();
_obj.InitializeStatic("java.util.UUID");
return BA.ObjectToString(_obj.RunMethod("randomUUID",(Object[])(Common.Null)));
}
}
