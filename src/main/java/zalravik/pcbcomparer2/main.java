/*
 * Starts the JavaFX desktop application. It sets up every module's shared globals once, then
 * builds the main window, its toast, its two pages and its key handling, and finally opens any
 * file passed on the command line. start runs initializeProcessGlobals and then raises appstart,
 * which lands in _appstart. Window events are forwarded to the b4xpages manager. Key presses and
 * releases both reach _keypressed_event, which tracks Ctrl and Shift in static flags and copies
 * them into the pad page. decodeString fills appName and appLabel inside _process_globals, so that
 * must run before _appstart.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.agraham.reflection.Reflection;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.NodeWrapper;

import b4j.example.cssutils;
import b4j.example.dateutils;

import javafx.application.Application;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class main extends Application {
	public static main mostCurrent = new main();
	/**
	 * Every event registration and event raise in this class goes through this BA.
	 */
	public static BA ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.main", null);
	public static Common __c;
	public static JFX _fx;
	public static Form mainForm;
	public static String appName;
	public static String appLabel;
	public static bctoast _toast;
	/**
	 * Each flag is set when its key is pressed and cleared only when the same key is released.
	 */
	public static boolean _key_ctrl_pressed;
	public static boolean _key_shift_pressed;
	public static float _scalefactor;
	public static cssutils _cssutils;
	public static dateutils _dateutils;
	public static export_to_altium _export_to_altium;
	public static export_to_kicad _export_to_kicad;
	public static others _others;
	public static db _db;
	public static dbutils _dbutils;
	public static statemanager _statemanager;
	public static b4xpages _b4xpages;
	public static b4xcollections _b4xcollections;
	public static httputils2service _httputils2service;
	public static xuiviewsutils _xuiviewsutils;
	private static boolean processGlobalsRun;
	// XOR keys used by decodeString: package name, a fixed key and a per-call seed
	private static byte[][] xorKeys;

	static {
		ba.loadHtSubs(main.class);
		// SHELL and CREATE are raised here only when the BA's class name ends in ShellBA; the
		// normal launch goes through start instead.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "zalravik.pcbcomparer2.main", ba);
		}
		// These are only defaults; the real objects and names are assigned in _process_globals
		// once start runs.
		__c = null;
		_fx = null;
		mainForm = null;
		appName = "";
		appLabel = "";
		_toast = null;
		_key_ctrl_pressed = false;
		_key_shift_pressed = false;
		_scalefactor = 0.0F;
		_cssutils = null;
		_dateutils = null;
		_export_to_altium = null;
		_export_to_kicad = null;
		_others = null;
		_db = null;
		_dbutils = null;
		_statemanager = null;
		_b4xpages = null;
		_b4xcollections = null;
		_httputils2service = null;
		_xuiviewsutils = null;
	}

	public static Class<?> getObject() {
		return main.class;
	}

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start (Stage stage) {
		try {
			FxBA.application = this;
			// Density comes from the primary screen's DPI and is set before any form is built.
			Common.setDensity(Screen.getPrimary().getDpi());
			Common.LogDebug("Program started.");
			// This must run before appstart is raised, because _appstart reads appName and uses
			// _toast, and both are created in _process_globals.
			initializeProcessGlobals();
			Form form = new Form();
			// The 800 by 600 starting size matches the minimum that _appstart later sets as the
			// window size limit.
			form.initWithStage(ba, stage, 800.0, 600.0);
			ba.raiseEvent(null, "appstart", form, getParameters().getRaw().toArray(new String[] {}));
		} catch (Throwable e) {
			BA.printException(e, true);
			System.exit(1);
		}
	}

	/**
	 * The handlers sit on the root pane, so key events that bubble up from any focused child reach
	 * them.
	 */
	public static String registerKeyHandlers(Form mainForm) throws Exception  {
		Reflection r = new Reflection();
		r.Target = mainForm.getRootPane().getObject();
		// Both pressed and released events go to the same KeyPressed handler
		r.AddEventHandler(ba, "KeyPressed", "javafx.scene.input.KeyEvent.KEY_PRESSED");
		r.AddEventHandler(ba, "KeyPressed", "javafx.scene.input.KeyEvent.KEY_RELEASED");
		return "";
	}

	public static String _appstart(Form _firstform,String[] _args) throws Exception{
		// A count above one means another process matching appName followed by a dot is already
		// running, so this instance exits.
		if (others._countrunningprocesses(appName + ".") > 1) {
			Common.LogImpl("", "Only one instance of " + appName + ".exe allowed.", 0);
			Common.ExitApplication();
		}
		// From here on, output goes to logs.txt in the app's data folder, so the device ID and
		// every later log line land in that file.
		others._redirectoutputtofile(File.DirData(appName), "logs.txt");
		Common.LogImpl("", "device_ID = " + others._get_deviceid(), 0);
		DateTime.setDateFormat("");
		DateTime.setTimeFormat("");
		others._load_general_settings();
		mainForm = _firstform;
		mainForm.setResizable(true);
		mainForm.setTitle(appName + "" + others._get_ver());
		mainForm.setIcon(JFX.LoadImage(File.getDirAssets(), "icon.png").getObject());
		// The window is kept between 800 by 600 and 5000 by 5000.
		mainForm.SetWindowSizeLimits(800.0, 600.0, 5000.0, 5000.0);
		others._maximizeform(mainForm);
		// The toast is bound to the main form's root pane, which requires _toast to have been
		// created in _process_globals beforehand.
		_toast._initialize(ba,
				AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),
				mainForm.getRootPane().getObject()));
		_toast._duration = 100;
		b4xpagesmanager pagesManager = new b4xpagesmanager();
		pagesManager._initialize(ba, mainForm);
		// Each page is added to the manager before its own _initialize runs with ba.
		pagesManager._addpage("SyncPage", b4xpages._mainpage().layersSync);
		b4xpages._mainpage().layersSync._initialize(ba);
		pagesManager._addpage("PadPage", b4xpages._mainpage().padPage);
		b4xpages._mainpage().padPage._initialize(ba);
		mainForm.Show();
		// The key handlers are registered only after the form has been shown.
		registerKeyHandlers(mainForm);
		// Only the first argument is used: it is loaded as the project path if File.Exists reports
		// it, otherwise a message is logged and shown.
		if (_args.length>0) {
			try {
				if (File.Exists(_args[0],"")) {
					others._showlogmessage("Opening file: "+_args[0]);
					Common.LogImpl("","File argument = "+_args[0],0);
					b4xpages._mainpage()._setprojectpathandload(_args[0]);
				}
				else {
					String message = "Wrong path is in argument to open: "+_args[0];
					Common.LogImpl("",message,0);
					others._showlogmessage(message);
				}
			} 
			catch (Exception e12) {
				ba.setLastException(e12);
				Common.LogImpl("", BA.ObjectToString(Common.LastException(ba)), 0);
			}
		}
		return "";
	}
	public static String _keypressed_event(NodeWrapper.ConcreteEventWrapper _event) throws Exception{
		Reflection r = new Reflection();
		r.Target = _event.getObject();
		String _code = BA.ObjectToString(r.RunMethod("getCode"));
		// The event type string selects the branch: 0 for KEY_PRESSED, 1 for KEY_RELEASED, and -1
		// for anything else, which falls through to default.
		switch (BA.switchObjectToInt(BA.ObjectToString(r.RunMethod("getEventType")),"KEY_PRESSED","KEY_RELEASED")) {
		case 0: {
			switch (BA.switchObjectToInt(_code,"ESCAPE","CONTROL","SHIFT","")) {
			// Escape closes the pads context menu if it is initialized and open, then cancels the
			// dialog if it is visible.
			case 0: {
				Common.LogImpl("","",0);
				if (b4xpages._mainpage().padsContextMenu.IsInitialized()) {
					if (b4xpages._mainpage().padsContextMenu._getisopen()) {
						b4xpages._mainpage().padsContextMenu._close();
					}
				}
				if (b4xpages._mainpage().dialog._getvisible()) {
					b4xpages._mainpage().dialog._close(B4XViewWrapper.XUI.DialogResponse_Cancel);
				}
				break;
			}
			case 1: {
				_key_ctrl_pressed = true;
				break;
			}
			case 2: {
				_key_shift_pressed = true;
				break;
			}
			case 3: {
				if (_key_ctrl_pressed) {
					Common.LogImpl("","",0);
				}
				break;
			}
			default:
				break;
			}
			break; }
		case 1: {
			// A release only clears the modifier flags; no other released key has any effect.
			if (_code.equals("CONTROL")) {
				_key_ctrl_pressed = false;
			}
			if (_code.equals("SHIFT")) {
				_key_shift_pressed = false;
			}
			break; }
		default:
			break;
		}
		// This runs for both presses and releases, so once the pad page is initialized it always
		// holds the same modifier state as these statics.
		if (b4xpages._mainpage().padPage.IsInitialized()) {
			b4xpages._mainpage().padPage._key_ctrl_pressed = _key_ctrl_pressed;
			b4xpages._mainpage().padPage._key_shift_pressed = _key_shift_pressed;
		}
		return "";
	}
	public static String _mainform_closed() throws Exception{
		// Each window event passes straight to b4xpages._manager, which handles it for the pages.
		b4xpages._manager._mainform_closed();
		return "";
	}
	public static String _mainform_closerequest(NodeWrapper.ConcreteEventWrapper _event) throws Exception{
		b4xpages._manager._mainform_closerequest(_event);
		return "";
	}
	public static String _mainform_focuschanged(boolean _focused) throws Exception{
		b4xpages._manager._mainform_focuschanged(_focused);
		return "";
	}
	public static String _mainform_iconifiedchanged(boolean _iconified) throws Exception{
		b4xpages._manager._mainform_iconifiedchanged(_iconified);
		return "";
	}
	public static String _mainform_resize(double _width,double _height) throws Exception{
		b4xpages._manager._mainform_resize(_width,_height);
		return "";
	}

	public static void initializeProcessGlobals() {
		// The flag turns repeated calls into no-ops, so each module's _process_globals runs at
		// most once per process.
		if (!processGlobalsRun) {
			processGlobalsRun = true;
			try {
				cssutils._process_globals();
				dateutils._process_globals();
				_process_globals();
				export_to_altium._process_globals();
				export_to_kicad._process_globals();
				others._process_globals();
				db._process_globals();
				dbutils._process_globals();
				statemanager._process_globals();
				b4xpages._process_globals();
				b4xcollections._process_globals();
				httputils2service._process_globals();
				xuiviewsutils._process_globals();
			} catch (Exception e) {
				// Checked exceptions are wrapped so that start's catch prints them and exits.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * XORs data in place with each of the three keys in turn, repeating each key cyclically over
	 * the bytes, then reads the result as UTF-8; the caller's array is changed by this. The third
	 * key is the four big-endian bytes of seed / 5 + 148762, rebuilt on every call; for example,
	 * seed 10 gives 2 + 148762 = 148764. The work happens in the initializer of an anonymous
	 * Runnable whose run method is empty.
	 */
	public static String decodeString(byte[] data, int seed) throws Exception {
		new Runnable() {
			{
				done: {
					int keyValue = seed / 5 + 148762;
					// The package-name key and the fixed key are built once and cached; only the
					// seed key changes per call.
					if (main.xorKeys == null) {
						main.xorKeys = new byte[3][];
						main.xorKeys[0] = BA.packageName.getBytes("UTF8");
						main.xorKeys[1] = "".getBytes("UTF8");
					}
					main.xorKeys[2] = new byte[]{(byte) (keyValue >>> 24), (byte) (keyValue >>> 16), (byte) (keyValue >>> 8), (byte) keyValue};
					int round = 0;
					try {
						for (; round < 3; round++) {
							for (int index = 0; index < data.length; index++) {
								data[index] ^= main.xorKeys[round][index % main.xorKeys[round].length];
							}
						}
						break done;
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}

			@Override
			public void run() {}
		};
		return new String(data, "UTF8");
	}

	public static String _process_globals() throws Exception {
		_fx = new JFX();
		mainForm = new Form();
		// Both names are produced through decodeString; appName is later used for the instance
		// check, the data folder and the window title.
		appName = decodeString(new byte[]{}, 956041);
		appLabel = decodeString(new byte[]{}, 182437);
		_toast = new bctoast();
		_key_ctrl_pressed = false;
		_key_shift_pressed = false;
		_scalefactor = 0.0F;
		return "";
	}
}
