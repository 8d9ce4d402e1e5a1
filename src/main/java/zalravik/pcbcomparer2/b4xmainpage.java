/*
 * Runs the main board page of a two-sided board comparer. Two zoomimageview viewers, _ziv1 for the
 * top picture and _ziv2 for the bottom one, show pads read from the project database through db.
 * Menu, popup and mouse events from them arrive in the handlers here. Opening, saving and closing
 * a project all turn on the shared db._db_file_path, where an empty string means no project is
 * open. Flows that wait on a dialog, an HTTP job or the balance query are ResumableSub classes
 * whose resume() is a state machine: each wait stores the next state and returns, and the runtime
 * calls resume again with the awaited result. A cursor move in either viewer is scaled by
 * others._x_per/_y_per into syncPosition and applied to the other viewer on a one-shot syncTimer
 * tick.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FileChooserWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ImageViewWrapper;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.MenuItemWrapper;
import anywheresoftware.b4j.objects.SQL;

import b4j.example.cssutils;
import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

import javafx.scene.image.Image;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {

	/**
	 * Window geometry and minimized state of one page. _saveWindowPosition stores it in pagesStore
	 * under the page key, and _restorewindowposition reads it back.
	 */
	public static class _pageposition {
		public boolean IsInitialized;
		public int Left;
		public int Top;
		public int Width;
		public int Height;
		public boolean IsIconified;

		/**
		 * Marks the record as set and zeroes every field. _createpageposition calls this before it
		 * fills in real values.
		 */
		public void Initialize() {
			IsInitialized = true;
			Left = 0;
			Top = 0;
			Width = 0;
			Height = 0;
			IsIconified = false;
		}

		@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}
	}

	/**
	 * Sub lookup table. It is loaded by reflection for the first instance only, and this static
	 * field then shares it with every later instance.
	 */
	public static HashMap<String, Method> htSubs;
	public Common __c = null;
	public B4XViewWrapper rootView = null;
	public B4XViewWrapper.XUI xui = null;
	public keyvaluestore pagesStore = null;
	public zoomimageview _ziv1 = null;
	public zoomimageview _ziv2 = null;
	/**
	 * Target cursor for the viewer that is not being moved. _ziv1_changed and _ziv2_changed write
	 * it, and _timsync_tick applies it.
	 */
	public zoomimageview._positiontype syncPosition = null;
	/**
	 * Last cursor reported by the top viewer. _timsync_tick also overwrites its CurX/CurY and
	 * applies it to the bottom viewer when the top viewer was the one that moved.
	 */
	public zoomimageview._positiontype lastTopPosition = null;
	public zoomimageview._positiontype lastBottomPosition = null;
	public MenuItemWrapper.MenuBarWrapper _menubar1 = null;
	/**
	 * One-shot timer with a 50 ms interval. Each viewer change enables it, and its tick disables
	 * it before it copies the position across.
	 */
	public Timer syncTimer = null;
	/**
	 * Set true when the bottom viewer moved last, so the tick moves _ziv1. Set false when the top
	 * viewer moved last, so the tick moves _ziv2.
	 */
	public boolean topIsDriving = false;
	public layers_sync layersSync = null;
	public pad_page padPage = null;
	public aspopupmenu padsContextMenu = null;
	public aspopupmenu exportMenu = null;
	public b4xdialog dialog = null;
	public b4xlongtexttemplate longTextTemplate = null;
	public Timer testTimer = null;
	/**
	 * IDs of the selected pads. Rectangle selection and Select all replace the whole list, and
	 * DeleteSelected and CropOutSelection read it.
	 */
	public List selectedPads = null;
	/**
	 * Selection rectangle read from a viewer. CropOutSelection uses x, y, w and h as fractions of
	 * each picture's size, and a zero width or height means there is nothing to crop.
	 */
	public zoomimageview._positiontype selectionRect = null;
	public B4XViewWrapper _txtlongtext = null;
	public b4xfloattextfield _ftxtphone = null;
	public B4XViewWrapper _pnlregister = null;
	public cssutils cssUtils = null;
	public dateutils dateUtils = null;
	public main _main = null;
	public export_to_altium _export_to_altium = null;
	public export_to_kicad _export_to_kicad = null;
	public others othersHelper = null;
	public db database = null;
	public dbutils dbUtils = null;
	public statemanager stateManager = null;
	public b4xpages pages = null;
	public b4xcollections collections = null;
	public httputils2service httpService = null;
	public xuiviewsutils viewsUtils = null;

	/**
	 * Creates the FxBA on first use, then fills the class globals. In shell mode it calls
	 * _class_globals by reflection; otherwise it raises the class_globals event. This must run
	 * before any field is used, which is why _initialize calls it first.
	 */
	private void innerInitialize(BA _ba) throws Exception {
		if (this.ba == null) {
			this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.b4xmainpage", this);
			if (htSubs == null) {
				this.ba.loadHtSubs(this.getClass());
				htSubs = this.ba.htSubs;
			}
			this.ba.htSubs = htSubs;
		}
		if (BA.isShellModeRuntimeCheck(this.ba)) {
			this.getClass().getMethod("_class_globals", b4xmainpage.class).invoke(this, new Object[] {null});
		} else {
			this.ba.raiseEvent2(null, true, "class_globals", false);
		}
	}

	/**
	 * Starts the appear flow. resume returns at the first wait, so this call does not block the
	 * caller.
	 */
	public void _b4xpage_appear() throws Exception {
		new ResumableSub_B4XPage_Appear(this).resume(ba, null);
	}

	public static class ResumableSub_B4XPage_Appear extends BA.ResumableSub {
		public ResumableSub_B4XPage_Appear(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		Object _sf = null;
		int _result = 0;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						continue;
					// Jumps to the end when the example prompt has already been shown. Otherwise
					// it goes to case 3 and asks the question.
					case 1:
						state = 8;
						if (!others._exampleshown) {
							state = 3;
						}
						continue;
					case 3:
						state = 4;
						// Shows a non-blocking box. WaitFor parks this sub until msgbox_result
						// fires, and case 9 then copies the pressed button into _result.
						_sf = B4XViewWrapper.XUI.Msgbox2Async(_ba, "Open ?", "Example project", "Yes", "Cancel", "", (Image) Common.Null);
						Common.WaitFor("msgbox_result", _ba, this, _sf);
						state = 9;
						return;
					case 4:
						state = 7;
						if (_result == B4XViewWrapper.XUI.DialogResponse_Positive) {
							state = 6;
						}
						continue;
					case 6:
						state = 7;
						// On Yes, the chooser of _open_project_action opens in the data directory.
						// The call starts another resumable flow and returns at once.
						others._defaultfolder = others._getdatadirectory();
						parent._open_project_action();
						continue;
					case 7:
						state = 8;
						continue;
					case 8:
						state = -1;
						continue;
					case 9:
						state = 4;
						// Resumed here with the dialog answer in result[0]. Case 4 then tests it.
						_result = (Integer) result[0];
						continue;
					default:
						continue;
				}
			}
		}
	}

	// event stub for Wait For ... Msgbox_Result
	public void _msgbox_result(int _result) throws Exception {
	}

	/**
	 * Saves this page's window geometry through the main page's store whenever the app goes to the
	 * background.
	 */
	public String _b4xpage_background() throws Exception {
		b4xpages._mainpage()._saveWindowPosition(this);
		return "";
	}

	/**
	 * Returns a wrapper so the pages framework can wait for the answer. The flow saves the general
	 * settings, exits the application and returns true.
	 */
	public Common.ResumableSubWrapper _b4xpage_closerequest() throws Exception {
		ResumableSub_B4XPage_CloseRequest rsub = new ResumableSub_B4XPage_CloseRequest(this);
		rsub.resume(ba, null);
		return AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	public static class ResumableSub_B4XPage_CloseRequest extends BA.ResumableSub {
		public ResumableSub_B4XPage_CloseRequest(b4xmainpage parent) {
			this.parent = parent;
		}

		b4xmainpage parent;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;
					case 0:
						state = -1;
						// Settings are written first so they are saved before the application
						// exits.
						others._save_general_settings();
						Common.ExitApplication();
						Common.ReturnFromResumableSub(this, true);
						return;
					default:
						continue;
				}
			}
		}
	}

	public void _b4xpage_created(B4XViewWrapper _root1) throws Exception {
		new ResumableSub_B4XPage_Created(this, _root1).resume(ba, null);
	}

	public static class ResumableSub_B4XPage_Created extends BA.ResumableSub {
		public ResumableSub_B4XPage_Created(b4xmainpage parent, B4XViewWrapper _root1) {
			this.parent = parent;
			this._root1 = _root1;
		}
		b4xmainpage parent;
		B4XViewWrapper _root1;
		int _result = 0;
		Common.ResumableSubWrapper _gettingbalance = null;
		String _balance = "";

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						// The layout is loaded into the root before the dialog is bound to it. The
						// title, the menus and the timer are set up afterwards.
						parent.rootView = _root1;
						parent.rootView.LoadLayout("MainPage", _ba);
						parent.dialog._initialize(_ba, parent.rootView);
						parent._updatetitle();
						parent._createmenus();
						// The "timSync" event prefix routes ticks to _timsync_tick. The timer is
						// only enabled later, by viewer changes.
						parent.syncTimer.Initialize(_ba, "timSync", 50L);
						parent.syncPosition.Initialize();
						continue;
					case 1:
						state = 14;
						// Branches on the current month. Month 1 runs the update check with direct
						// set to false and then goes on to the balance query. Any other month goes
						// to the warning box in case 5.
						if (DateTime.GetMonth(DateTime.getNow()) == 1) {
							state = 3;
							continue;
						}
						state = 5;
						continue;
					case 3:
						state = 14;
						parent._updateappversion(false);
						continue;
					case 5:
						state = 6;
						// JFX.Msgbox2 blocks and returns the pressed button: "OK" gives Positive,
						// the second button gives Cancel and the third gives Negative. Case 6
						// routes on that value.
						_result = JFX.Msgbox2(main.mainForm,
								main.appName + ": \u0432\u0435\u0440\u0441\u0438\u044f \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0443\u0441\u0442\u0430\u0440\u0435\u043b\u0430, \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u0435.",
								"STOP:", "OK", "Telegram", "Email", JFX.MSGBOX_WARNING);
						continue;
					case 6:
						// Every answer ends in case 13, which exits the application. The OK answer
						// first starts a direct update check and sleeps 3 s so that check can open
						// the download link.
						state = 13;
						if (_result == B4XViewWrapper.XUI.DialogResponse_Cancel) {
							state = 8;
							continue;
						}
						if (_result == B4XViewWrapper.XUI.DialogResponse_Negative) {
							state = 10;
							continue;
						}
						if (_result == B4XViewWrapper.XUI.DialogResponse_Positive) {
							state = 12;
						}
						continue;
					case 8:
						state = 13;
						others._opendocument(others._encryptedlabeltwo);
						continue;
					case 10:
						state = 13;
						// The mail subject carries the app label and the device id, so a message
						// identifies the installation that sent it.
						others._opendocument("mailto:" + others._encryptedlabelone + "?subject=PCBComparer2_ver." + main.appLabel + "_from_" + others._device_id);
						continue;
					case 12:
						state = 13;
						parent._updateappversion(true);
						// Sleep resumes this sub in case 15 after 3000 ms, and case 15 then goes
						// on to the exit.
						Common.Sleep(_ba, this, 3000);
						state = 15;
						return;
					case 13:
						state = 14;
						Common.ExitApplication();
						continue;
					case 14:
						state = -1;
						// Asks for the account balance. The answer lands in _balance in case 16
						// and is not used further here.
						_gettingbalance = others._getbalance();
						Common.WaitFor("complete", _ba, this, _gettingbalance);
						state = 16;
						return;
					case 15:
						state = 13;
						continue;
					case 16:
						state = -1;
						_balance = (String) result[0];
						continue;
					default:
						continue;
				}
			}
		}
	}

	// event stub for Wait For ... Complete
	public void _complete(String _balance) throws Exception {
	}

	/**
	 * The dialog is resized only while it is shown. Both viewers receive the full page size.
	 */
	public String _b4xpage_resize(int _width, int _height) throws Exception {
		if (dialog._getvisible()) {
			dialog._resize(_width, _height);
		}
		_ziv1._base_resize(_width, _height);
		_ziv2._base_resize(_width, _height);
		return "";
	}

	/**
	 * Allocates the object for each field. Only topIsDriving gets a value, true. Runs inside
	 * innerInitialize, before _initialize initializes pagesStore and selectedPads.
	 */
	public String _class_globals() throws Exception {
		rootView = new B4XViewWrapper();
		xui = new B4XViewWrapper.XUI();
		pagesStore = new keyvaluestore();
		_ziv1 = new zoomimageview();
		_ziv2 = new zoomimageview();
		syncPosition = new zoomimageview._positiontype();
		lastTopPosition = new zoomimageview._positiontype();
		lastBottomPosition = new zoomimageview._positiontype();
		_menubar1 = new MenuItemWrapper.MenuBarWrapper();
		syncTimer = new Timer();
		topIsDriving = true;
		layersSync = new layers_sync();
		padPage = new pad_page();
		padsContextMenu = new aspopupmenu();
		exportMenu = new aspopupmenu();
		dialog = new b4xdialog();
		longTextTemplate = new b4xlongtexttemplate();
		testTimer = new Timer();
		selectedPads = new List();
		selectionRect = new zoomimageview._positiontype();
		_txtlongtext = new B4XViewWrapper();
		_ftxtphone = new b4xfloattextfield();
		_pnlregister = new B4XViewWrapper();
		return "";
	}

	/**
	 * Locks and empties both viewers, closes the database and clears db._db_file_path. After that,
	 * every action guarded by the path does nothing until a project is loaded. The path is cleared
	 * before _updatetitle, so the title drops the file name.
	 */
	public String _close_project_action() throws Exception {
		db._closedatabase();
		_ziv1._setlocked(true);
		_ziv2._setlocked(true);
		_ziv1._clearpads(true);
		_ziv2._clearpads(true);
		db._db_file_path = "";
		b4xpages._mainpage().padPage.returnToBoard();
		_updatetitle();
		return "";
	}

	/**
	 * Rebuilds the menu bar from scratch; clearing it first means a second call does not duplicate
	 * the menus. Each item's event name plus "_Action" selects its handler in this class, for
	 * example "New_project" runs _new_project_action.
	 */
	public String _createmenus() throws Exception {
		MenuItemWrapper.MenuWrapper _menu_files = null;
		MenuItemWrapper.MenuWrapper _menu_edit = null;
		MenuItemWrapper.MenuWrapper _menu_project = null;
		MenuItemWrapper.MenuWrapper _menu_cursors = null;
		MenuItemWrapper.MenuWrapper _menu_selection = null;
		MenuItemWrapper.MenuWrapper _menu_help = null;
		_menubar1.getMenus().Clear();
		_menu_files = new MenuItemWrapper.MenuWrapper();
		_menu_files.Initialize(ba, "File", "");
		// File menu. A keys array such as {"Ctrl", "N"} becomes the accelerator Ctrl+N through
		// _createmenuitem, and an empty array gives no shortcut.
		_menu_files.getMenuItems().AddAll(Common.ArrayToList(new Object[]{
				_createmenuitem("New project", "New_project", new String[]{"Ctrl", "N"}).getObject(),
				_createmenuitem("Open", "Open_project", new String[]{"Ctrl", "O"}).getObject(),
				_createmenuitem("Save As", "SaveAs_project", new String[0]).getObject(),
				_createmenuitem("Close project", "Close_project", new String[0]).getObject(),
				_createseparator().getObject(),
				_createmenuitem("Export to CAD", "Export", new String[0]).getObject(),
				_createseparator().getObject(),
				_createmenuitem("Exit", "Exit", new String[0]).getObject()}));
		_menu_edit = new MenuItemWrapper.MenuWrapper();
		_menu_edit.Initialize(ba, "Edit", "");
		_menu_project = new MenuItemWrapper.MenuWrapper();
		_menu_project.Initialize(ba, "Project", "");
		_menu_project.getMenuItems().Add(_createmenuitem("Load picture 1 (top)", "LoadPicture1", new String[0]).getObject());
		_menu_project.getMenuItems().Add(_createmenuitem("Load picture 2 (bottom)", "LoadPicture2", new String[0]).getObject());
		_menu_project.getMenuItems().Add(_createmenuitem("Remove all the nets", "RemoveAllNets", new String[0]).getObject());
		_menu_cursors = new MenuItemWrapper.MenuWrapper();
		_menu_cursors.Initialize(ba, "Cursors", "");
		_menu_cursors.getMenuItems().Add(_createmenuitem("Cursors synchronization", "SyncCursors", new String[0]).getObject());
		_menu_cursors.getMenuItems().Add(_createmenuitem("Reset cursors positions", "ResetCursors", new String[0]).getObject());
		_menu_selection = new MenuItemWrapper.MenuWrapper();
		_menu_selection.Initialize(ba, "Selection", "");
		_menu_selection.getMenuItems().Add(_createmenuitem("Delete selected pads", "DeleteSelected", new String[0]).getObject());
		_menu_selection.getMenuItems().Add(_createmenuitem("Crop out selection", "CropOutSelection", new String[0]).getObject());
		_menu_help = new MenuItemWrapper.MenuWrapper();
		_menu_help.Initialize(ba, "Help", "");
		_menu_help.getMenuItems().Add(_createmenuitem("How to", "Help", new String[]{"F1"}).getObject());
		_menu_help.getMenuItems().Add(_createmenuitem("Register", "Register", new String[0]).getObject());
		// The Edit menu holds only the Project, Cursors and Selection submenus plus the single
		// Pads item.
		_menu_edit.getMenuItems().Add(_menu_project.getObject());
		_menu_edit.getMenuItems().Add(_menu_cursors.getObject());
		_menu_edit.getMenuItems().Add(_menu_selection.getObject());
		_menu_edit.getMenuItems().Add(_createmenuitem("Pads", "Pads", new String[0]).getObject());
		_menubar1.getMenus().AddAll(Common.ArrayToList(new Object[]{_menu_files.getObject(), _menu_edit.getObject(), _menu_help.getObject()}));
		return "";
	}

	/**
	 * Builds a position record. Initialize runs first so IsInitialized is true before the fields
	 * are copied in.
	 */
	public _pageposition _createpageposition(int _left, int _top, int _width, int _height, boolean _isiconified) throws Exception {
		_pageposition _ps = new _pageposition();
		_ps.Initialize();
		_ps.Left = _left;
		_ps.Top = _top;
		_ps.Width = _width;
		_ps.Height = _height;
		_ps.IsIconified = _isiconified;
		return _ps;
	}

	public void _cropoutselection_action() throws Exception {
		new ResumableSub_CropOutSelection_Action(this).resume(ba, null);
	}

	public static class ResumableSub_CropOutSelection_Action extends BA.ResumableSub {
		public ResumableSub_CropOutSelection_Action(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		Object _sf = null;
		int _result = 0;
		B4XViewWrapper.B4XBitmapWrapper _img1 = null;
		zoomimageview._positiontype _oldsize = null;
		zoomimageview._positiontype _oldsize2 = null;
		B4XViewWrapper.B4XBitmapWrapper _newimg1 = null;
		B4XViewWrapper.B4XBitmapWrapper _img2 = null;
		B4XViewWrapper.B4XBitmapWrapper _newimg2 = null;
		List _l = null;
		int _i = 0;
		int _id = 0;
		int _num = 0;
		SQL.ResultSetWrapper _cursor_pads = null;
		float _x1 = 0f;
		float _y1 = 0f;
		float _x2 = 0f;
		float _y2 = 0f;
		int step31;
		int limit31;
		int step38;
		int limit38;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						continue;
					// Cropping needs an open project (case 1) and a selection rectangle with
					// non-zero width and height (case 7). Otherwise the sub returns without a
					// prompt.
					case 1:
						state = 6;
						if (db._db_file_path.equals("")) {
							state = 3;
						}
						continue;
					case 3:
						state = 6;
						return;
					case 6:
						state = 7;
						continue;
					case 7:
						state = 12;
						if (parent.selectionRect.w == 0.0 || parent.selectionRect.h == 0.0) {
							state = 9;
						}
						continue;
					case 9:
						state = 12;
						return;
					case 12:
						state = 13;
						// The board view is brought back before the confirmation box appears.
						b4xpages._mainpage().padPage.returnToBoard();
						_sf = B4XViewWrapper.XUI.Msgbox2Async(_ba, "Crop the board out ?", "Sure ?", "CROP", "Cancel", "", (Image) Common.Null);
						Common.WaitFor("msgbox_result", _ba, this, _sf);
						state = 32;
						return;
					case 13:
						state = 16;
						// Any answer other than CROP ends the sub without changing anything.
						if (_result != B4XViewWrapper.XUI.DialogResponse_Positive) {
							state = 15;
						}
						continue;
					case 15:
						state = 16;
						return;
					case 16: {
						state = 17;
						Common.LogImpl("41769481", "CutOutSelection", 0);
						_img1 = parent._ziv1._imageview.GetBitmap();
						_oldsize = new zoomimageview._positiontype();
						_oldsize.Initialize();
						// Turns the relative selection into pixels. On a picture 1000 px wide with
						// selectionRect.x 0.2 and w 0.5, x becomes 200 and w 500. Crop truncates
						// each value to int.
						_oldsize.x = _img1.getWidth() * parent.selectionRect.x;
						_oldsize.y = _img1.getHeight() * parent.selectionRect.y;
						_oldsize.w = _img1.getWidth() * parent.selectionRect.w;
						_oldsize.h = _img1.getHeight() * parent.selectionRect.h;
						_newimg1 = _img1.Crop((int) _oldsize.x, (int) _oldsize.y, (int) _oldsize.w, (int) _oldsize.h);
						parent._ziv1._imageview.SetBitmap(_newimg1.getObject());
						// The cropped top picture replaces row 1 of layers. Picture 2 below uses
						// the same relative rectangle measured against its own size.
						db._saveimage(AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), _newimg1.getObject()),
								db.sqlDatabase, "layers", "img", 1);
						// _oldsize2 is the rectangle for picture 2, which x2 and y2 are recalculated with.
						_img2 = parent._ziv2._imageview.GetBitmap();
						_oldsize2 = new zoomimageview._positiontype();
						_oldsize2.Initialize();
						_oldsize2.x = _img2.getWidth() * parent.selectionRect.x;
						_oldsize2.y = _img2.getHeight() * parent.selectionRect.y;
						_oldsize2.w = _img2.getWidth() * parent.selectionRect.w;
						_oldsize2.h = _img2.getHeight() * parent.selectionRect.h;
						_newimg2 = _img2.Crop((int) _oldsize2.x, (int) _oldsize2.y, (int) _oldsize2.w, (int) _oldsize2.h);
						parent._ziv2._imageview.SetBitmap(_newimg2.getObject());
						db._saveimage(AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), _newimg2.getObject()),
								db.sqlDatabase, "layers", "img", 2);
						// Lists every pad id. Case 17 removes the selected ids, so the list ends
						// up holding the pads outside the selection, and case 26 deletes those.
						_l = dbutils._executelist(db.sqlDatabase, "SELECT id FROM pads", (String[]) Common.Null, 0);
						continue;
					}
					case 17:
						// keep only the selected pads in the list of pads to delete
						state = 24;
						step31 = 1;
						limit31 = parent.selectedPads.getSize() - 1;
						_i = 0;
						state = 33;
						continue;
					case 19:
						state = 20;
						_id = (int) BA.ObjectToNumber(parent.selectedPads.Get(_i));
						// Looks the id up by its string form. A selected id that is not in the
						// list gives -1 and is skipped.
						_num = _l.IndexOf(BA.NumberToString(_id));
						continue;
					case 20:
						state = 23;
						if (_num > -1) {
							state = 22;
						}
						continue;
					case 22:
						state = 23;
						_l.RemoveAt(_num);
						continue;
					case 23:
						state = 34;
						continue;
					case 24:
						state = 27;
						step38 = 1;
						limit38 = _l.getSize() - 1;
						_i = 0;
						state = 35;
						continue;
					case 26:
						state = 36;
						_id = (int) BA.ObjectToNumber(_l.Get(_i));
						// The component row goes first because the subquery reads comp_id from the
						// pad row. Once the pad is deleted, that subquery would find nothing.
						db.sqlDatabase.ExecNonQuery("DELETE FROM comps WHERE id = (SELECT comp_id FROM pads WHERE id = '" + BA.NumberToString(_id) + "')");
						db.sqlDatabase.ExecNonQuery("DELETE FROM pads WHERE id = '" + BA.NumberToString(_id) + "'");
						continue;
					case 27:
						state = 28;
						// The pads that remain are read back so their coordinates can be made
						// relative to the cropped pictures.
						_cursor_pads = db.sqlDatabase.ExecQuery("SELECT DISTINCT id, x1, y1, x2, y2 FROM pads");
						continue;
					case 28:
						state = 31;
						if (_cursor_pads.NextRow()) {
							state = 30;
						}
						continue;
					case 30:
						// recalculate the relative pad coordinates for the cropped pictures
						state = 28;
						_id = _cursor_pads.GetInt("id");
						_x1 = (float) Double.parseDouble(_cursor_pads.GetString("x1"));
						// Example: x1 0.3 on a picture 1000 px wide is 300 px. Minus the offset of
						// 200 that leaves 100, and over the new width of 500 the new x1 is 0.2.
						_x1 = (float) (_x1 * _img1.getWidth());
						_x1 = (float) (_x1 - _oldsize.x);
						_x1 = (float) (_x1 / _oldsize.w);
						_y1 = (float) Double.parseDouble(_cursor_pads.GetString("y1"));
						_y1 = (float) (_y1 * _img1.getHeight());
						_y1 = (float) (_y1 - _oldsize.y);
						_y1 = (float) (_y1 / _oldsize.h);
						_x2 = (float) Double.parseDouble(_cursor_pads.GetString("x2"));
						// x2/y2 use picture 2's sizes and _oldsize2, since the two pictures may
						// differ in pixel size.
						_x2 = (float) (_x2 * _img2.getWidth());
						_x2 = (float) (_x2 - _oldsize2.x);
						_x2 = (float) (_x2 / _oldsize2.w);
						_y2 = (float) Double.parseDouble(_cursor_pads.GetString("y2"));
						_y2 = (float) (_y2 * _img2.getHeight());
						_y2 = (float) (_y2 - _oldsize2.y);
						_y2 = (float) (_y2 / _oldsize2.h);
						db.sqlDatabase.ExecNonQuery("UPDATE pads SET x1 = '" + BA.NumberToString(_x1) + "', y1 = '"
								+ BA.NumberToString(_y1) + "', x2 = '" + BA.NumberToString(_x2) + "', y2 = '"
								+ BA.NumberToString(_y2) + "' WHERE id = '" + BA.NumberToString(_id) + "'");
						continue;
					case 31:
						state = -1;
						// The bitmap wrappers are set to null before the reload. _loadproject then
						// reads the cropped pictures and the updated pads back from the database.
						_img1 = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), Common.Null);
						_newimg1 = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), Common.Null);
						_img2 = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), Common.Null);
						_newimg2 = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), Common.Null);
						_cursor_pads.Close();
						parent._loadproject();
						others._showlogmessage("Cropped");
						continue;
					case 32:
						state = 13;
						_result = (Integer) result[0];
						continue;
					case 33:
						state = 24;
						// The for-loop test as the state machine runs it. With step 1 and limit
						// size-1, an empty selection fails at once and goes straight to case 24.
						if (step31 > 0 && _i <= limit31 || step31 < 0 && _i >= limit31) {
							state = 19;
						}
						continue;
					case 34:
						state = 33;
						_i = 0 + _i + step31;
						continue;
					case 35:
						state = 27;
						if (step38 > 0 && _i <= limit38 || step38 < 0 && _i >= limit38) {
							state = 26;
						}
						continue;
					case 36:
						state = 35;
						_i = 0 + _i + step38;
						continue;
					default:
						continue;
				}
			}
		}
	}

	public void _deleteselected_action() throws Exception {
		new ResumableSub_DeleteSelected_Action(this).resume(ba, null);
	}

	public static class ResumableSub_DeleteSelected_Action extends BA.ResumableSub {
		public ResumableSub_DeleteSelected_Action(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		Object _sf = null;
		int _result = 0;
		int _i = 0;
		int _id = 0;
		int step10;
		int limit10;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						continue;
					case 1:
						state = 6;
						// Deleting needs an open project and at least one selected pad. Otherwise
						// the sub returns silently.
						if (db._db_file_path.equals("")) {
							state = 3;
						}
						continue;
					case 3:
						state = 6;
						return;
					case 6:
						state = 7;
						continue;
					case 7:
						state = 12;
						if (parent.selectedPads.getSize() == 0) {
							state = 9;
						}
						continue;
					case 9:
						state = 12;
						return;
					case 12:
						state = 13;
						b4xpages._mainpage().padPage.returnToBoard();
						// The prompt shows the count: 3 selected pads give "3: delete all selected
						// ?".
						_sf = B4XViewWrapper.XUI.Msgbox2Async(_ba, BA.NumberToString(parent.selectedPads.getSize()) + ": delete all selected ?",
								"Sure ?", "DELETE", "Cancel", "", (Image) Common.Null);
						Common.WaitFor("msgbox_result", _ba, this, _sf);
						state = 21;
						return;
					case 13:
						state = 16;
						if (_result != B4XViewWrapper.XUI.DialogResponse_Positive) {
							state = 15;
						}
						continue;
					case 15:
						state = 16;
						return;
					case 16:
						state = 17;
						Common.LogImpl("41703945", "DeleteSelected", 0);
						continue;
					case 17:
						state = 20;
						step10 = 1;
						limit10 = parent.selectedPads.getSize() - 1;
						_i = 0;
						state = 22;
						continue;
					case 19:
						state = 23;
						_id = (int) BA.ObjectToNumber(parent.selectedPads.Get(_i));
						// The component is removed before its pad so the subquery still finds
						// comp_id. A component shared by several pads is deleted along with the
						// first of those pads.
						db.sqlDatabase.ExecNonQuery("DELETE FROM comps WHERE id = (SELECT comp_id FROM pads WHERE id = '" + BA.NumberToString(_id) + "')");
						db.sqlDatabase.ExecNonQuery("DELETE FROM pads WHERE id = '" + BA.NumberToString(_id) + "'");
						continue;
					case 20:
						state = -1;
						// The reload redraws both viewers from the database and clears
						// selectedPads and selectionRect.
						parent._loadproject();
						others._showlogmessage("Selected have been removed");
						continue;
					case 21:
						state = 13;
						_result = (Integer) result[0];
						continue;
					case 22:
						state = 20;
						if (step10 > 0 && _i <= limit10 || step10 < 0 && _i >= limit10) {
							state = 19;
						}
						continue;
					case 23:
						state = 22;
						_i = 0 + _i + step10;
						continue;
					default:
						continue;
				}
			}
		}
	}

	/**
	 * Closes the database before the application exits.
	 */
	public String _exit_action() throws Exception {
		db._closedatabase();
		Common.ExitApplication();
		return "";
	}

	/**
	 * Rebuilds the popup on every call. ItemClicked events reach _exportmenu_itemclicked through
	 * the "ExportMenu" prefix, with values 0 and 1 for the two CAD formats. The title row is given
	 * the same height as the items, 20.
	 */
	public String _export_action() throws Exception {
		exportMenu._initialize(ba, rootView, this, "ExportMenu");
		exportMenu._addtitle("Export to CAD:", Common.DipToCurrent(30));
		exportMenu._addmenuitem("Altium", 0);
		exportMenu._addmenuitem("KiCAD", 1);
		exportMenu._setcloseonitemclick(true);
		exportMenu._setcloseonoutsideclick(true);
		exportMenu._itemheight = 20;
		exportMenu._titleheight = exportMenu._itemheight;
		exportMenu._openmenu(rootView, 300.0F);
		return "";
	}

	/**
	 * Needs an open project. A project without nets only logs a notice; the export still goes
	 * ahead.
	 */
	public String _exportmenu_itemclicked(int _itemtag, Object _label) throws Exception {
		if (db._db_file_path.equals("")) {
			return "";
		}
		if (dbutils._countrows(db.sqlDatabase, "pads", "SELECT count(*) FROM pads WHERE net <> ''") == 0) {
			others._showlogmessage("No nets found for export");
		}
		FileChooserWrapper _a = new FileChooserWrapper();
		_a.Initialize();
		// The chooser starts in the project's folder and falls back to the data directory when
		// that folder does not exist.
		_a.setInitialDirectory(File.GetFileParent(db._db_file_path));
		if (!File.Exists(_a.getInitialDirectory(), "")) {
			_a.setInitialDirectory(others._getdatadirectory());
		}
		_a.setTitle("Input result scheme file name:");
		_a.setInitialFileName(db._db_file_path);
		String _content = "";
		if (_itemtag == 0) {
			// The schematic text is built before the save dialog opens, so it is built even if the
			// user cancels. A tag other than 0 or 1 leaves _content empty and sets no filter.
			_content = export_to_altium._exportaltium();
			_a.SetExtensionFilter("Altium .SchDoc file", Common.ArrayToList(new String[]{"*.SchDoc"}));
		} else if (_itemtag == 1) {
			_content = export_to_kicad.exportKicad();
			_a.SetExtensionFilter("KiCAD .kicad_sch file", Common.ArrayToList(new String[]{"*.kicad_sch"}));
		}
		// ShowSave returns "" on cancel, in which case nothing is written.
		String _fn = _a.ShowSave(b4xpages._getform(this));
		if (_fn.equals("")) {
			return "";
		}
		// An empty directory with a full path writes to exactly the chosen file.
		File.WriteString("", _fn, _content);
		return "";
	}

	/**
	 * A null form gives a default window at 0,0 of 400x600 dips. Otherwise the JavaFX Stage is
	 * read from the form's "stage" field so isIconified can be asked.
	 */
	public _pageposition _getpageposition(Form _jf) throws Exception {
		if (_jf == null) {
			return _createpageposition(0, 0, Common.DipToCurrent(400), Common.DipToCurrent(600), false);
		}
		JavaObject _stage = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _jf).GetFieldJO("stage");
		return _createpageposition((int) _jf.getWindowLeft(), (int) _jf.getWindowTop(), (int) _jf.getWindowWidth(), (int) _jf.getWindowHeight(),
				BA.ObjectToBoolean(_stage.RunMethod("isIconified", (Object[]) Common.Null)));
	}

	public void _help_action() throws Exception {
		new ResumableSub_Help_Action(this).resume(ba, null);
	}

	public static class ResumableSub_Help_Action extends BA.ResumableSub {
		public ResumableSub_Help_Action(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		StringBuilderWrapper _txt = null;
		int _result = 0;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						_txt = new StringBuilderWrapper();
						_txt.Initialize();
						// The help text is built line by line, with a blank line after each
						// numbered step.
						_txt.Append("0. The Internet-connection is required for correct app function.").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("1. Prepare 2 pictures - photos of both PCB sides. Mirror one of them (say, bottom) to be corresponding the top one").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("2. Create project with these 2 photos: all info in one file .pcc2").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("3. Synchronize the cursors positions, top and bottom (use the menu): to see cursors over the chosen point at both sides (top and bottom pictures)").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("4. Add pad (right mouse click), click pad and input the info: invent name (with number, say, R5-1), invent net name, enter component its name. If pad is without name - it's a round via that is non-exportable").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("5. Add all pads of the board, connecting pads by the net names, using a multimeter").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("6. Export info into CAD software schematic file by the menu").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("7. Use the CAD software to open file and develop schematic and PCB further").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("8. Select nets by the right-button menu, pads left-button click (also with SHIFT and\\or CTRL)").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("9. Select pads by the SHIFT + mouse").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("_________________________________").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("Next steps in the CAD software can be:").Append(Common.CRLF);
						_txt.Append("1. prepare the SCH and PCB libraries for further .SCH edition").Append(Common.CRLF);
						_txt.Append("2. update manually PCB-footprints of the components on the .SCH by group selection").Append(Common.CRLF);
						_txt.Append("3. create a new .PCB file").Append(Common.CRLF);
						_txt.Append("4. export the .SCH into this .PCB file using the prepared footprint library and save it: here we pass the net list to the PCB").Append(Common.CRLF);
						_txt.Append("5. update manually the .SCH with actual circuit symbols from a library").Append(Common.CRLF);
						_txt.Append("6. update .SCH nets from .PCB (not circuit symbols) - pass the net list back to the correct .SCH symbols").Append(Common.CRLF);
						parent.longTextTemplate._initialize(_ba);
						parent.longTextTemplate._text = _txt.ToString();
						parent.dialog._title = "How to use the app:";
						parent.longTextTemplate._resize((int) (parent.rootView.getWidth() * 0.7), (int) (parent.rootView.getHeight() * 0.7));
						parent.dialog._titlefont = B4XViewWrapper.XUI.CreateDefaultFont(10.0F);
						// The device id is copied to the clipboard and shown in a non-blocking
						// box, then the help dialog opens. Its three buttons map to Positive,
						// Negative and Cancel, and case 7 stores the answer.
						JFX.ClipboardWrapper.SetString(others._device_id);
						B4XViewWrapper.XUI.MsgboxAsync(_ba, "\"" + others._device_id + "\"" + " is placed to clipboard, use for support", "Computer ID");
						Common.WaitFor("complete", _ba, this, parent.dialog._showtemplate(parent.longTextTemplate, "OK", "Telegram", "Email"));
						state = 7;
						return;
					case 1:
						state = 6;
						// The second button opens others._encryptedlabeltwo, and the third
						// composes a mail with the same subject as the start-up warning. OK does
						// nothing further.
						if (_result == B4XViewWrapper.XUI.DialogResponse_Negative) {
							state = 3;
							continue;
						}
						if (_result == B4XViewWrapper.XUI.DialogResponse_Cancel) {
							state = 5;
						}
						continue;
					case 3:
						state = 6;
						others._opendocument(others._encryptedlabeltwo);
						continue;
					case 5:
						state = 6;
						others._opendocument("mailto:" + others._encryptedlabelone + "?subject=PCBComparer2_ver." + main.appLabel + "_from_" + others._device_id);
						continue;
					case 6:
						state = -1;
						continue;
					case 7:
						state = 1;
						_result = (Integer) result[0];
						continue;
					default:
						continue;
				}
			}
		}
	}

	/**
	 * innerInitialize must run first, because it creates ba and the field objects that pagesStore
	 * and selectedPads need. Window positions are stored in pages.txt under the app's data folder.
	 */
	public String _initialize(BA _ba) throws Exception {
		innerInitialize(_ba);
		pagesStore._initialize(ba, File.DirData(main.appName), "pages.txt");
		selectedPads.Initialize();
		return "";
	}

	/**
	 * If nothing is stored under this page's key, the window keeps its default place.
	 */
	public String _restorewindowposition(Object _p) throws Exception {
		Form _jf = b4xpages._getform(_p);
		_pageposition _pp = (_pageposition) pagesStore._get(b4xpages._getpagekey(_p));
		if (_pp == null) {
			return "";
		}
		_applywindowposition(_pp, _jf);
		return "";
	}

	public void _loadpicture1_action() throws Exception {
		new ResumableSub_LoadPicture1_Action(this).resume(ba, null);
	}

	public static class ResumableSub_LoadPicture1_Action extends BA.ResumableSub {
		public ResumableSub_LoadPicture1_Action(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		Common.ResumableSubWrapper _gettingbalance = null;
		String _balance = "";
		String _fn1 = "";
		B4XViewWrapper.B4XBitmapWrapper _bmp1 = null;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						continue;
					case 1:
						state = 6;
						// Loading a picture needs an open project. Otherwise the sub returns
						// before any query or dialog.
						if (db._db_file_path.equals("")) {
							state = 3;
						}
						continue;
					case 3:
						state = 6;
						return;
					case 6:
						state = 7;
						Common.LogImpl("41376258", "LoadPicture1", 0);
						// Waits for the balance query before opening the chooser in case 15. The
						// answer itself is only stored.
						_gettingbalance = others._getbalance();
						Common.WaitFor("complete", _ba, this, _gettingbalance);
						state = 15;
						return;
					case 7:
						state = 10;
						if (_fn1.equals("")) {
							state = 9;
						}
						continue;
					case 9:
						state = 10;
						return;
					case 10:
						state = 11;
						_bmp1 = B4XViewWrapper.XUI.LoadBitmap("", _fn1);
						continue;
					case 11:
						state = 14;
						// When the scale factor is at or below 0, the picture is shrunk to fit a
						// random box 400–459 wide and 400–469 high, keeping its aspect ratio. Rnd
						// excludes the upper bound.
						if (main._scalefactor <= 0.0F) {
							state = 13;
						}
						continue;
					case 13:
						state = 14;
						_bmp1 = _bmp1.Resize(Common.Rnd(400, 460), Common.Rnd(400, 470), true);
						continue;
					case 14:
						state = -1;
						parent._ziv1._setimage(_bmp1);
						// Saved as layers row 1, the row that _loadproject reads for the top
						// picture.
						db._saveimage(AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), _bmp1.getObject()),
								db.sqlDatabase, "layers", "img", 1);
						others._showlogmessage("Loaded picture 1");
						continue;
					case 15:
						state = 7;
						_balance = (String) result[0];
						_fn1 = parent._chooseimagefile("Choose 1-st TOP PCB layer file name:");
						continue;
					default:
						continue;
				}
			}
		}
	}

	/**
	 * Same flow as LoadPicture1, but for the bottom picture, viewer _ziv2 and layers row 2.
	 */
	public void _loadpicture2_action() throws Exception {
		new ResumableSub_LoadPicture2_Action(this).resume(ba, null);
	}

	public static class ResumableSub_LoadPicture2_Action extends BA.ResumableSub {
		public ResumableSub_LoadPicture2_Action(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		Common.ResumableSubWrapper _gettingbalance = null;
		String _balance = "";
		String _fn2 = "";
		B4XViewWrapper.B4XBitmapWrapper _bmp2 = null;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						continue;
					case 1:
						state = 6;
						if (db._db_file_path.equals("")) {
							state = 3;
						}
						continue;
					case 3:
						state = 6;
						return;
					case 6:
						state = 7;
						Common.LogImpl("41441794", "LoadPicture2", 0);
						_gettingbalance = others._getbalance();
						Common.WaitFor("complete", _ba, this, _gettingbalance);
						state = 15;
						return;
					case 7:
						state = 10;
						if (_fn2.equals("")) {
							state = 9;
						}
						continue;
					case 9:
						state = 10;
						return;
					case 10:
						state = 11;
						_bmp2 = B4XViewWrapper.XUI.LoadBitmap("", _fn2);
						continue;
					case 11:
						state = 14;
						if (main._scalefactor <= 0.0F) {
							state = 13;
						}
						continue;
					case 13:
						state = 14;
						_bmp2 = _bmp2.Resize(Common.Rnd(400, 460), Common.Rnd(400, 470), true);
						continue;
					case 14:
						state = -1;
						parent._ziv2._setimage(_bmp2);
						db._saveimage(AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), _bmp2.getObject()),
								db.sqlDatabase, "layers", "img", 2);
						others._showlogmessage("Loaded picture 2");
						continue;
					case 15:
						state = 7;
						_balance = (String) result[0];
						_fn2 = parent._chooseimagefile("Choose 2-nd BOTTOM PCB layer file name:");
						continue;
					default:
						continue;
				}
			}
		}
	}

	/**
	 * Creates a JavaFX SeparatorMenuItem reflectively so it can sit in a menu's item list.
	 */
	public JavaObject _createseparator() throws Exception {
		JavaObject _separator = new JavaObject();
		_separator.InitializeNewInstance("javafx.scene.control.SeparatorMenuItem", (Object[]) Common.Null);
		return _separator;
	}

	/**
	 * Closes any open project and clears the path, so Save As proposes no old name and copies
	 * nothing. If a file is chosen, it opens a fresh database there and asks for both pictures.
	 */
	public String _new_project_action() throws Exception {
		Common.LogImpl("41900545", "New_project", 0);
		_close_project_action();
		db._db_file_path = "";
		// True only when a file was chosen. With an empty path, _saveas_project_action just stores
		// the new path and loads nothing.
		if (_saveas_project_action()) {
			db._opendatabase(db._db_file_path);
			String _fn1 = _chooseimagefile("Choose 1-st TOP PCB layer file name:");
			// Cancelling either picture returns with the database open, the viewers still locked
			// from the close and the title not updated.
			if (_fn1.equals("")) {
				return "";
			}
			String _fn2 = _chooseimagefile("Choose 2-nd BOTTOM PCB layer file name:");
			if (_fn2.equals("")) {
				return "";
			}
			// Pictures are stored unscaled here, unlike in LoadPicture1/2 and _loadproject.
			B4XViewWrapper.B4XBitmapWrapper _bmp1 = B4XViewWrapper.XUI.LoadBitmap("", _fn1);
			_ziv1._setimage(_bmp1);
			db._saveimage(AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), _bmp1.getObject()),
					db.sqlDatabase, "layers", "img", 1);
			B4XViewWrapper.B4XBitmapWrapper _bmp2 = B4XViewWrapper.XUI.LoadBitmap("", _fn2);
			_ziv2._setimage(_bmp2);
			db._saveimage(AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), _bmp2.getObject()),
					db.sqlDatabase, "layers", "img", 2);
			// Closing locked the viewers; the new project's pictures take the mouse again.
			_ziv1._setlocked(false);
			_ziv2._setlocked(false);
		}
		Common.LogImpl("41900568", "New: " + db._db_file_path, 0);
		_updatetitle();
		return "";
	}

	/**
	 * Creates an item that raises "<_event>_Action". A non-empty keys array is joined into an
	 * accelerator, and an empty one leaves the item without a shortcut.
	 */
	public MenuItemWrapper.ConcreteMenuItemWrapper _createmenuitem(String _name, String _event, String[] _keys) throws Exception {
		MenuItemWrapper.ConcreteMenuItemWrapper _item = new MenuItemWrapper.ConcreteMenuItemWrapper();
		_item.Initialize(ba, _name, _event);
		if (_keys.length > 0) {
			_setaccelerator(AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _item.getObject()), _keys);
		}
		return _item;
	}

	public void _open_project_action() throws Exception {
		new ResumableSub_Open_Project_Action(this).resume(ba, null);
	}

	public static class ResumableSub_Open_Project_Action extends BA.ResumableSub {
		public ResumableSub_Open_Project_Action(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		Common.ResumableSubWrapper _gettingbalance = null;
		String _balance = "";
		FileChooserWrapper _a = null;
		String _fn = "";

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						Common.LogImpl("42097153", "Open_project", 0);
						// Whatever is open is closed before the balance query, so cancelling the
						// chooser leaves no project open.
						parent.padPage.returnToBoard();
						parent._close_project_action();
						_gettingbalance = others._getbalance();
						Common.WaitFor("complete", _ba, this, _gettingbalance);
						state = 23;
						return;
					case 1:
						state = 4;
						// The balance text counts as a failure when it contains "exception" or
						// starts with "error", ignoring case. The warning is non-blocking, and the
						// chooser still opens.
						if (_balance.toLowerCase().contains("exception") || _balance.toLowerCase().startsWith("error")) {
							state = 3;
						}
						continue;
					case 3:
						state = 4;
						B4XViewWrapper.XUI.MsgboxAsync(_ba, "Seems, something wrong with the connection: " + _balance, "Internet connection is required");
						continue;
					case 4:
						state = 5;
						_a = new FileChooserWrapper();
						_a.Initialize();
						// Starts in others._defaultfolder, which _loadproject sets to the last
						// project's folder, with the data directory as the fallback.
						_a.setInitialDirectory(others._defaultfolder);
						continue;
					case 5:
						state = 8;
						if (!File.Exists(_a.getInitialDirectory(), "")) {
							state = 7;
						}
						continue;
					case 7:
						state = 8;
						_a.setInitialDirectory(others._getdatadirectory());
						continue;
					case 8:
						state = 9;
						_a.setTitle("Choose project file name:");
						_a.setInitialFileName("");
						_a.SetExtensionFilter(".pcc2 file", Common.ArrayToList(new String[]{"*.pcc2"}));
						_fn = _a.ShowOpen(b4xpages._getform(parent));
						continue;
					case 9:
						state = 14;
						if (_fn.equals("")) {
							state = 11;
						}
						continue;
					case 11:
						state = 14;
						return;
					case 14:
						state = 15;
						// The path is set before _loadproject because _loadproject reads it.
						db._db_file_path = _fn;
						parent._loadproject();
						continue;
					case 15:
						state = 22;
						// Only a file named demo_project.pcc2 reaches this branch. Help opens if
						// the example has not been shown yet, and the flag is then set so later
						// openings skip help and _b4xpage_appear stops offering the example.
						if (File.GetName(db._db_file_path).equals("demo_project.pcc2")) {
							state = 17;
						}
						continue;
					case 17:
						state = 18;
						continue;
					case 18:
						// the help is shown once for the demo project
						state = 21;
						if (!others._exampleshown) {
							state = 20;
						}
						continue;
					case 20:
						state = 21;
						parent._help_action();
						continue;
					case 21:
						state = 22;
						others._exampleshown = true;
						continue;
					case 22:
						state = -1;
						return;
					case 23:
						state = 1;
						_balance = (String) result[0];
						continue;
					default:
						continue;
				}
			}
		}
	}

	/**
	 * Opens the database at db._db_file_path, puts both pictures into the viewers, unlocks them
	 * and replaces all pads, then remembers the project folder and clears the selection. Any
	 * exception ends in the catch and is shown in a message box. A missing picture only sets
	 * _errors and logs through showlogmessage.
	 */
	public String _loadproject() throws Exception {
		boolean _errors = false;
		try {
			db._opendatabase(db._db_file_path);
			_errors = false;
			int _limit = 0;
			B4XViewWrapper.B4XBitmapWrapper _bmp1 = db._getimage(db.sqlDatabase, "layers", "img", 1L);
			if (main._scalefactor <= 0.0F) {
				// without a positive scale factor the pictures are shrunk and the number of loaded pads is limited
				_limit = Common.Rnd(39, 49);
				_bmp1 = _bmp1.Resize(Common.Rnd(400, 460), Common.Rnd(400, 470), true);
			}
			// A picture missing from the database is still passed to the viewer. The flag only
			// drives the report at the end.
			if (!_bmp1.IsInitialized()) {
				_errors = true;
				others._showlogmessage("Picture1 is Null, wrong project");
			}
			_ziv1._setimage(_bmp1);
			Common.LogImpl("42228243", "Picture1 is loaded OK", 0);
			B4XViewWrapper.B4XBitmapWrapper _bmp2 = db._getimage(db.sqlDatabase, "layers", "img", 2L);
			if (main._scalefactor <= 0.0F) {
				_bmp2 = _bmp2.Resize(Common.Rnd(400, 460), Common.Rnd(400, 470), true);
			}
			if (!_bmp2.IsInitialized()) {
				_errors = true;
				others._showlogmessage("Picture2 is Null, wrong project");
			}
			_ziv2._setimage(_bmp2);
			Common.LogImpl("42228253", "Picture2 is loaded OK", 0);
			_updatetitle();
			_ziv1._setlocked(false);
			_ziv2._setlocked(false);
			// A reload replaces the pads already shown and the net lines drawn between them.
			_ziv1._clearpads(false);
			_ziv2._clearpads(false);
			_ziv1._clearcanvas();
			_ziv2._clearcanvas();
			// Each pad row gives two positions with the same id: x1/y1 for the top viewer and
			// x2/y2 for the bottom one. The coordinates are stored as text and parsed as doubles.
			SQL.ResultSetWrapper _cursor_pads;
			if (_limit > 0) {
				_cursor_pads = db.sqlDatabase.ExecQuery("SELECT id, designator, x1, y1, x2, y2 FROM pads LIMIT " + BA.NumberToString(_limit));
			} else {
				_cursor_pads = db.sqlDatabase.ExecQuery("SELECT id, designator, x1, y1, x2, y2 FROM pads");
			}
			while (_cursor_pads.NextRow()) {
				int _id = _cursor_pads.GetInt("id");
				zoomimageview._positiontype _pad = new zoomimageview._positiontype();
				_pad.Initialize();
				_pad.id = _id;
				_pad.CurX = Double.parseDouble(_cursor_pads.GetString("x1"));
				_pad.CurY = Double.parseDouble(_cursor_pads.GetString("y1"));
				String _designator = _cursor_pads.GetString("designator");
				// a pad without a designator is a via
				boolean _isvia = _designator == null || _designator.equals("");
				_pad.isVia = _isvia;
				boolean _p1 = dbutils._queryboolean(db.sqlDatabase,
						"SELECT visible1 FROM pads WHERE id = '" + BA.NumberToString(_pad.id) + "' LIMIT 1");
				boolean _p2 = dbutils._queryboolean(db.sqlDatabase,
						"SELECT visible2 FROM pads WHERE id = '" + BA.NumberToString(_pad.id) + "' LIMIT 1");
				// Example: a via with visible1 true and visible2 false loads on viewer 1 as
				// visible with hide true, and on viewer 2 as not visible with hide false. A pad
				// with a designator never has hide set.
				boolean _hide = _isvia && _p1 && !_p2;
				_ziv1._load_pad(_pad, _p1, _hide);
				_pad = new zoomimageview._positiontype();
				_pad.Initialize();
				_pad.id = _id;
				_pad.CurX = Double.parseDouble(_cursor_pads.GetString("x2"));
				_pad.CurY = Double.parseDouble(_cursor_pads.GetString("y2"));
				_pad.isVia = _isvia;
				_hide = _isvia && _p2 && !_p1;
				_ziv2._load_pad(_pad, _p2, _hide);
			}
			_cursor_pads.Close();
			_ziv1._redrawpads();
			_ziv2._redrawpads();
			// The next Open starts in this project's folder. The settings are saved so this
			// survives a restart.
			others._defaultfolder = File.GetFileParent(db._db_file_path);
			others._save_general_settings();
			selectedPads.Clear();
			selectionRect.Initialize();
		} catch (Exception e) {
			ba.setLastException(e);
			_errors = true;
		}
		if (_errors) {
			// The box shows LastException's message, so it appears only when an exception was
			// recorded.
			if (Common.LastException(ba).IsInitialized()) {
				Common.LogImpl("42228306", "Error opening project: " + Common.LastException(ba).getMessage(), 0);
				B4XViewWrapper.XUI.MsgboxAsync(ba, "Opening project file error: " + Common.LastException(ba).getMessage(), "Stop:");
			}
		}
		return "";
	}

	// The child page that is showing (pad page or sync page). closePage() closes it and reloads the
	// project, so that the board shows the project file as the page's change left it.
	public Object activePage = null;

	/**
	 * Records the child page now showing. closePage sends its close request to this page.
	 */
	public void SetActivePage(Object _page) {
		activePage = _page;
	}

	/**
	 * Clears the record only when the caller is the recorded page, so a late clear from an older
	 * page cannot drop a newer one.
	 */
	public void ClearActivePage(Object _page) {
		if (activePage == _page) {
			activePage = null;
		}
	}

	/**
	 * Raises the close request on the recorded page's own BA, then reloads the project whether or
	 * not a page was active.
	 */
	public void closePage() throws Exception {
		if (activePage != null) {
			BA.of(activePage).raiseEvent(null, "b4xpage_closerequest");
		}
		_loadproject();
	}

	/**
	 * Sets the path, then reloads. _loadproject reports its own errors.
	 */
	public String _setprojectpathandload(String _path) throws Exception {
		db._db_file_path = _path;
		_loadproject();
		return "";
	}

	/**
	 * Returns the chosen path, or "" when the chooser is cancelled, which every caller treats as a
	 * stop. Only jpg, png and gif files are offered.
	 */
	public String _chooseimagefile(String _title) throws Exception {
		FileChooserWrapper _a = new FileChooserWrapper();
		_a.Initialize();
		_a.setInitialDirectory(File.GetFileParent(db._db_file_path));
		if (!File.Exists(_a.getInitialDirectory(), "")) {
			_a.setInitialDirectory(others._getdatadirectory());
		}
		_a.setTitle(_title);
		_a.setInitialFileName("");
		_a.SetExtensionFilter("Raster bitmap file", Common.ArrayToList(new String[]{"*.jpg", "*.png", "*.gif"}));
		return _a.ShowOpen(b4xpages._getform(this));
	}

	/**
	 * Checks the database object rather than the path. It shows the pad page, then closes any of
	 * that page's three popup menus that was created, so the page never opens with a stale menu.
	 */
	public String _pads_action() throws Exception {
		if (!db.sqlDatabase.IsInitialized()) {
			return "";
		}
		b4xpages._showpage("PadPage");
		if (b4xpages._mainpage().padPage.netsMenu.IsInitialized()) {
			b4xpages._mainpage().padPage.netsMenu._close();
		}
		if (b4xpages._mainpage().padPage.compsMenu.IsInitialized()) {
			b4xpages._mainpage().padPage.compsMenu._close();
		}
		if (b4xpages._mainpage().padPage.padsMenu.IsInitialized()) {
			b4xpages._mainpage().padPage.padsMenu._close();
		}
		return "";
	}

	public String _padscontextmenu_itemclicked(int _itemtag, Object _label) throws Exception {
		// The popup is closed first. Every branch needs an open project.
		padsContextMenu._close();
		if (db._db_file_path.equals("")) {
			return "";
		}
		if (_itemtag == 0) {
			Common.LogImpl("43145732", "adding pad !", 0);
			// The new pad is placed at both viewers' current cursors. Its designator is empty, so
			// _loadproject treats it as a via, and both visible flags are stored as the text
			// "true".
			zoomimageview._positiontype _srcpos = _ziv1._readposition();
			zoomimageview._positiontype _dspos = _ziv2._readposition();
			List _l = new List();
			_l.Initialize();
			Map _m = new Map();
			_m.Initialize();
			_m.Put("designator", "");
			_m.Put("x1", _srcpos.CurX);
			_m.Put("y1", _srcpos.CurY);
			_m.Put("x2", _dspos.CurX);
			_m.Put("y2", _dspos.CurY);
			_m.Put("visible1", "true");
			_m.Put("visible2", "true");
			_l.Add(_m.getObject());
			dbutils._insertmaps(db.sqlDatabase, "pads", _l);
			// The highest id is taken as the inserted row's. Both viewers get the pad directly,
			// without a full reload.
			int _pad_id = (int) Double.parseDouble(db.sqlDatabase.ExecQuerySingleResult("SELECT id FROM pads ORDER BY id DESC LIMIT 1"));
			_srcpos.id = _pad_id;
			_dspos.id = _pad_id;
			_ziv1._add_pad(_srcpos);
			_ziv2._add_pad(_dspos);
			b4xpages._mainpage().padPage.returnToBoard();
		} else if (_itemtag == 1) {
			// Unselect all clears and hides the selection in both viewers and empties
			// selectedPads. selectionRect keeps its last value.
			b4xpages._mainpage()._ziv1._clearselection();
			b4xpages._mainpage()._ziv2._clearselection();
			b4xpages._mainpage()._ziv1._hideselection();
			b4xpages._mainpage()._ziv2._hideselection();
			b4xpages._mainpage().selectedPads.Clear();
		} else if (_itemtag == 2) {
			b4xpages._mainpage()._ziv1._clearselection();
			b4xpages._mainpage()._ziv2._clearselection();
			b4xpages._mainpage()._ziv1._hideselection();
			b4xpages._mainpage()._ziv2._hideselection();
			// Select all walks every component, collects the pads of its nets and replaces
			// selectedPads with a new list. The page title shows the count.
			List _l2 = dbutils._executelist(db.sqlDatabase, "SELECT DISTINCT id FROM comps ", (String[]) Common.Null, 0);
			List _pads = new List();
			_pads.Initialize();
			for (int _i = 0; _i <= _l2.getSize() - 1; _i++) {
				int _compid = (int) BA.ObjectToNumber(_l2.Get(_i));
				// a pad on a net that several components share is listed once
				List _netpads = others._highlightnetsforcomponent(false, _compid);
				for (int _j = 0; _j <= _netpads.getSize() - 1; _j++) {
					if (_pads.IndexOf(_netpads.Get(_j)) == -1) {
						_pads.Add(_netpads.Get(_j));
					}
				}
			}
			b4xpages._mainpage().selectedPads = _pads;
			b4xpages._mainpage().padPage.updateTitle("selected all = " + BA.NumberToString(_pads.getSize()));
		}
		return "";
	}

	public void _register_action() throws Exception {
		new ResumableSub_Register_Action(this).resume(ba, null);
	}

	public static class ResumableSub_Register_Action extends BA.ResumableSub {
		public ResumableSub_Register_Action(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		Common.ResumableSubWrapper _gettingbalance = null;
		String _balance = "";
		StringBuilderWrapper _txt = null;
		int _result = 0;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						_gettingbalance = others._getbalance();
						Common.WaitFor("complete", _ba, this, _gettingbalance);
						state = 13;
						return;
					case 1:
						state = 6;
						// A failed balance query becomes a message that starts with "An issue with
						// Internet-connection"; otherwise a currency sign is appended to the
						// balance.
						if (_balance.toLowerCase().contains("exception") || _balance.toLowerCase().startsWith("error")) {
							state = 3;
						} else {
							state = 5;
						}
						continue;
					case 3:
						state = 6;
						_balance = "An issue with Internet-connection (or server): " + _balance;
						continue;
					case 5:
						state = 6;
						_balance = _balance + " \u20bd.";
						continue;
					case 6:
						state = 7;
						_txt = new StringBuilderWrapper();
						_txt.Initialize();
						_txt.Append("1. Try to use the app for free during a week fully functionally, the Internet-connection is required.").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("2. If you think it's useful - may continue to use, after payment.").Append(Common.CRLF).Append(Common.CRLF);
						_txt.Append("3. Current account balance of this computer " + others._device_id + ": " + _balance).Append(Common.CRLF).Append(Common.CRLF);
						parent.longTextTemplate._initialize(_ba);
						parent.longTextTemplate._text = _txt.ToString();
						parent.dialog._title = "How to support the developer and use the app fully functional:";
						parent.longTextTemplate._resize((int) (parent.rootView.getWidth() * 0.7), (int) (parent.rootView.getHeight() * 0.7));
						parent.dialog._titlefont = B4XViewWrapper.XUI.CreateDefaultFont(10.0F);
						// "Payment" maps to Positive and opens the payment page with this device
						// id. The second button maps to Negative and opens
						// others._encryptedlabeltwo. Cancel does nothing.
						Common.WaitFor("complete", _ba, this, parent.dialog._showtemplate(parent.longTextTemplate, "Payment", "Telegram", "Cancel"));
						state = 14;
						return;
					case 7:
						state = 12;
						if (_result == B4XViewWrapper.XUI.DialogResponse_Positive) {
							state = 9;
							continue;
						}
						if (_result == B4XViewWrapper.XUI.DialogResponse_Negative) {
							state = 11;
						}
						continue;
					case 9:
						state = 12;
						others._opendocument("http://shop.example/script/payments/payment.php?payment_deviceid=" + others._device_id);
						continue;
					case 11:
						state = 12;
						others._opendocument(others._encryptedlabeltwo);
						continue;
					case 12:
						state = -1;
						continue;
					case 13:
						state = 1;
						_balance = (String) result[0];
						continue;
					case 14:
						state = 7;
						_result = (Integer) result[0];
						continue;
					default:
						continue;
				}
			}
		}
	}

	public void _removeallnets_action() throws Exception {
		new ResumableSub_RemoveAllNets_Action(this).resume(ba, null);
	}

	public static class ResumableSub_RemoveAllNets_Action extends BA.ResumableSub {
		public ResumableSub_RemoveAllNets_Action(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		Object _sf = null;
		int _result = 0;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						continue;
					case 1:
						state = 6;
						// Needs an open project. The deletion then waits for the confirmation in
						// case 7.
						if (db._db_file_path.equals("")) {
							state = 3;
						}
						continue;
					case 3:
						state = 6;
						return;
					case 6:
						state = 7;
						b4xpages._mainpage().padPage.returnToBoard();
						_sf = B4XViewWrapper.XUI.Msgbox2Async(_ba, "Delete all the nets?", "Sure ?", "DELETE", "Cancel", "", (Image) Common.Null);
						Common.WaitFor("msgbox_result", _ba, this, _sf);
						state = 11;
						return;
					case 7:
						state = 10;
						if (_result != B4XViewWrapper.XUI.DialogResponse_Positive) {
							state = 9;
						}
						continue;
					case 9:
						state = 10;
						return;
					case 10:
						state = -1;
						Common.LogImpl("41507336", "RemoveAllNets", 0);
						// Blanks the net column on every pad. Pads and components stay in the
						// database.
						db.sqlDatabase.ExecNonQuery("UPDATE pads SET net = ''");
						parent._loadproject();
						others._showlogmessage("All nets have been removed");
						continue;
					case 11:
						state = 7;
						_result = (Integer) result[0];
						continue;
					default:
						continue;
				}
			}
		}
	}

	/**
	 * Setting both ratios to 1 makes the two viewers follow the same relative cursor position. The
	 * reset is saved to the settings.
	 */
	public String _resetcursors_action() throws Exception {
		Common.LogImpl("41310721", "ResetCursors", 0);
		others._x_per = 1.0;
		others._y_per = 1.0;
		others._save_general_settings();
		others._showlogmessage("Cursors positions are reset");
		return "";
	}

	/**
	 * Returns false only when the dialog is cancelled. With a project open, it switches the path
	 * to the chosen file and loads it.
	 */
	public boolean _saveas_project_action() throws Exception {
		Common.LogImpl("42293761", "SaveAs_project", 0);
		FileChooserWrapper _a = new FileChooserWrapper();
		_a.Initialize();
		_a.setInitialDirectory(File.GetFileParent(db._db_file_path));
		if (!File.Exists(_a.getInitialDirectory(), "")) {
			_a.setInitialDirectory(others._getdatadirectory());
		}
		_a.setTitle("Input project file name:");
		_a.setInitialFileName(db._db_file_path);
		_a.SetExtensionFilter(".pcc2 file", Common.ArrayToList(new String[]{"*.pcc2"}));
		String _fn = _a.ShowSave(b4xpages._getform(this));
		if (_fn.equals("")) {
			return false;
		}
		// an opened project is copied to the new file name
		if (!db._db_file_path.equals("")) {
			// A file already at the chosen name is not overwritten; it is loaded as it is.
			if (!File.Exists("", _fn)) {
				// The current project is looked for in the chooser's initial directory, which is
				// the project's folder unless that folder did not exist.
				if (File.Exists(_a.getInitialDirectory(), File.GetName(db._db_file_path))) {
					File.Copy("", db._db_file_path, "", _fn);
				}
			}
			db._db_file_path = _fn;
			_loadproject();
		}
		// The path is set again so the no-project case also returns with the new path.
		db._db_file_path = _fn;
		return true;
	}

	/**
	 * Skips forms that are missing or not initialized. The record is stored under the page's own
	 * key.
	 */
	public String _saveWindowPosition(Object p) throws Exception {
		Form _jf = b4xpages._getform(p);
		if (_jf != null && _jf.IsInitialized()) {
			pagesStore._put(b4xpages._getpagekey(p), _getpageposition(_jf));
			return "";
		}
		return "";
	}

	/**
	 * Restores left, top and the minimized state, but not width or height. Left and top are then
	 * checked separately against every screen, and each is reset to 0 if no screen contains it.
	 * Example: left −3000 with one screen spanning 0–1920 becomes 0, while an on-screen top is
	 * kept.
	 */
	public String _applywindowposition(_pageposition _pp, Form _jf) throws Exception {
		_jf.setWindowLeft(_pp.Left);
		_jf.setWindowTop(_pp.Top);
		boolean _iconified = _pp.IsIconified;
		if (_iconified) {
			AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _jf).GetFieldJO("stage")
					.RunMethod("setIconified", new Object[]{_iconified});
		}
		boolean _leftonscreen = false;
		boolean _toponscreen = false;
		// the window is moved back if it lies outside every screen
		BA.IterableList _screens = JFX.getScreens();
		int _count = _screens.getSize();
		for (int _index = 0; _index < _count; _index++) {
			JFX.ScreenWrapper _s = AbsObjectWrapper.ConvertToWrapper(new JFX.ScreenWrapper(), _screens.Get(_index));
			if (_jf.getWindowLeft() >= _s.getMinX() && _jf.getWindowLeft() <= _s.getMaxX()) {
				_leftonscreen = true;
			}
			if (_jf.getWindowTop() >= _s.getMinY() && _jf.getWindowTop() <= _s.getMaxY()) {
				_toponscreen = true;
			}
		}
		if (!_leftonscreen) {
			_jf.setWindowLeft(0.0);
		}
		if (!_toponscreen) {
			_jf.setWindowTop(0.0);
		}
		return "";
	}

	/**
	 * Joins the keys with "+", so {"Ctrl","O"} becomes "Ctrl+O". The string is parsed through the
	 * static KeyCombination.keyCombination and set on the item. _createmenuitem ignores the
	 * returned wrapper.
	 */
	public MenuItemWrapper.ConcreteMenuItemWrapper _setaccelerator(JavaObject _ji, String[] _accel) throws Exception {
		JavaObject _keycomb = new JavaObject();
		_keycomb.InitializeStatic("javafx.scene.input.KeyCombination");
		String _acl = "";
		for (int _ix = 0; _ix <= _accel.length - 1; _ix++) {
			if (_ix > 0) {
				_acl = _acl + "+";
			}
			_acl = _acl + _accel[_ix];
		}
		_ji.RunMethod("setAccelerator", new Object[]{_keycomb.RunMethod("keyCombination", new Object[]{_acl})});
		return AbsObjectWrapper.ConvertToWrapper(new MenuItemWrapper.ConcreteMenuItemWrapper(), _ji.getObject());
	}

	/**
	 * Places the popup in root coordinates: panel left + loc.x2 + loc.x + cursor panel left + 5.
	 * For example, 10 + 100 + 20 + 3 + 5 = 138. Clicks reach _padscontextmenu_itemclicked through
	 * the "PadsContextMenu" prefix.
	 */
	public String _showpadsmenu(zoomimageview _ziv, zoomimageview._positiontype _loc) throws Exception {
		float _x = (float) (_ziv._panel.getLeft() + _loc.x2 + _loc.x + _ziv._cursorpanel.getLeft() + 5.0);
		float _y = (float) (_ziv._panel.getTop() + _loc.y2 + _loc.y + _ziv._cursorpanel.getTop() + 5.0);
		padsContextMenu._initialize(ba, rootView, this, "PadsContextMenu");
		padsContextMenu._addmenuitem("Add pad", _loc);
		padsContextMenu._addmenuitem("Unselect all", _loc);
		padsContextMenu._addmenuitem("Select all", _loc);
		padsContextMenu._setcloseonitemclick(true);
		padsContextMenu._setcloseonoutsideclick(true);
		padsContextMenu._itemheight = 20;
		padsContextMenu._titleheight = padsContextMenu._itemheight;
		padsContextMenu._openmenuat(_x, _y, 200.0F);
		return "";
	}

	/**
	 * While the sync page is visible, _ziv1_changed and _ziv2_changed stop syncing the cursors.
	 */
	public String _synccursors_action() throws Exception {
		Common.LogImpl("41245185", "SyncCursors", 0);
		b4xpages._showpage("SyncPage");
		return "";
	}

	/**
	 * The timer is disabled first, so one enable gives one tick. The moved object keeps its other
	 * fields and only takes the new CurX/CurY.
	 */
	public String _timsync_tick() throws Exception {
		syncTimer.setEnabled(false);
		if (!topIsDriving) {
			zoomimageview._positiontype _pp = lastTopPosition;
			_pp.CurX = syncPosition.CurX;
			_pp.CurY = syncPosition.CurY;
			_ziv2._applypadposition(_pp);
			lastTopPosition = _pp;
		} else {
			zoomimageview._positiontype _pp = lastBottomPosition;
			_pp.CurX = syncPosition.CurX;
			_pp.CurY = syncPosition.CurY;
			_ziv1._applypadposition(_pp);
			lastBottomPosition = _pp;
		}
		return "";
	}

	/**
	 * Draws a rectangle of random size from viewer 1's top-left corner with a line width of 2.
	 */
	public String _timtest_tick() throws Exception {
		// -16711936 is opaque green
		_ziv1._drawrect(0.0F, 0.0F, Common.Rnd(20, 500), Common.Rnd(20, 500), -16711936, 2.0F);
		return "";
	}

	/**
	 * With direct true, the prompt is skipped: a newer version opens the download link, then the
	 * close request saves the settings and exits.
	 */
	public void _updateappversion(boolean _direct) throws Exception {
		new ResumableSub_UpdateAppVersion(this, _direct).resume(ba, null);
	}

	public static class ResumableSub_UpdateAppVersion extends BA.ResumableSub {
		public ResumableSub_UpdateAppVersion(b4xmainpage parent, boolean _direct) {
			this.parent = parent;
			this._direct = _direct;
		}
		b4xmainpage parent;
		boolean _direct;
		String _message = "";
		httpjob _j = null;
		String _upd = "";
		String[] _line = null;
		float _curver = 0f;
		int _result = 0;
		Object _sf = null;

		@Override
		public void resume(BA _ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						_message = "";
						_j = new httpjob();
						_j._initialize(_ba, "", parent);
						// Downloads the version record. WaitFor resumes this sub in case 42 with
						// the finished job.
						_j._download(others._encryptedlabelthree);
						Common.WaitFor("jobdone", _ba, this, _j);
						state = 42;
						return;
					case 1:
						state = 31;
						if (_j._success) {
							state = 3;
							continue;
						}
						state = 30;
						continue;
					case 3:
						state = 4;
						_upd = _j._getstring();
						continue;
					case 4:
						// expected answer: "<version>;<download link>"
						state = 28;
						if (_upd.length() > 0 && _upd.contains(";")) {
							state = 6;
							continue;
						}
						state = 27;
						continue;
					case 6:
						state = 7;
						// _line[0] holds the offered version and _line[1] the link that case 18
						// opens.
						_line = Regex.Split(";", _upd);
						continue;
					case 7:
						state = 25;
						if (Common.IsNumber(_line[0])) {
							state = 9;
							continue;
						}
						state = 24;
						continue;
					case 9:
						state = 10;
						// Versions are compared as floats, so "2.10" reads as 2.1 and ranks below
						// "2.9".
						_curver = (float) Double.parseDouble(others._get_ver());
						continue;
					case 10:
						state = 22;
						if ((float) Double.parseDouble(_line[0]) > _curver) {
							state = 12;
							continue;
						}
						state = 21;
						continue;
					case 12:
						state = 13;
						// Defaults to Positive so a direct call goes on without a prompt.
						_result = B4XViewWrapper.XUI.DialogResponse_Positive;
						continue;
					case 13:
						state = 16;
						if (!_direct) {
							state = 15;
						}
						continue;
					case 15:
						state = 16;
						_sf = B4XViewWrapper.XUI.Msgbox2Async(_ba, "Download update ?", "There is a new version v." + _line[0] + "\n" + ", install manually.",
								"OK", "Cancel", "", (Image) Common.Null);
						Common.WaitFor("msgbox_result", _ba, this, _sf);
						state = 43;
						return;
					case 16:
						state = 19;
						if (_result == B4XViewWrapper.XUI.DialogResponse_Positive) {
							state = 18;
						}
						continue;
					case 18:
						state = 19;
						others._opendocument(_line[1]);
						// Sleeps briefly after opening the link, then case 44 runs the close
						// request, which saves the settings and exits.
						Common.Sleep(_ba, this, 20);
						state = 44;
						return;
					case 19:
						state = 22;
						continue;
					case 21:
						state = 22;
						_message = "No update, this one is the actual version";
						continue;
					case 22:
						state = 25;
						continue;
					case 24:
						state = 25;
						_message = "Wrong format";
						continue;
					case 25:
						state = 28;
						continue;
					case 27:
						state = 28;
						_message = "Wrong format";
						continue;
					case 28:
						state = 31;
						continue;
					case 30:
						state = 31;
						_message = "Error: " + _j._errormessage;
						continue;
					case 31:
						state = 32;
						// The job is released on every path before any message is shown.
						_j._release();
						continue;
					case 32:
						state = 41;
						if (!_message.equals("")) {
							state = 34;
						}
						continue;
					case 34:
						state = 35;
						continue;
					case 35:
						state = 40;
						// A message containing "Exception" is replaced by a generic connection
						// notice, and other messages are shown as they are. An empty message shows
						// nothing, but case 41 still logs it.
						if (_message.contains("Exception")) {
							state = 37;
							continue;
						}
						state = 39;
						continue;
					case 37:
						state = 40;
						others._showlogmessage("Internet-connection issue...");
						continue;
					case 39:
						state = 40;
						others._showlogmessage(_message);
						continue;
					case 40:
						state = 41;
						continue;
					case 41:
						state = -1;
						Common.LogImpl("43801132", _message, 0);
						continue;
					case 42:
						state = 1;
						_j = (httpjob) result[0];
						continue;
					case 43:
						state = 16;
						_result = (Integer) result[0];
						continue;
					case 44:
						state = 19;
						parent._b4xpage_closerequest();
						continue;
					default:
						continue;
				}
			}
		}
	}

	// event stub for Wait For ... JobDone
	public void _jobdone(httpjob _job) throws Exception {
	}

	/**
	 * Builds a title such as "<appName> v.<ver>: project.pcc2". The file part appears only while a
	 * project is open.
	 */
	public String _updatetitle() throws Exception {
		String _title = main.appName + " v." + others._get_ver();
		if (!db._db_file_path.equals("")) {
			_title = _title + ": " + File.GetName(db._db_file_path);
		}
		b4xpages._settitle(this, _title);
		return "";
	}

	public String _ziv1_changed(zoomimageview._positiontype _loc) throws Exception {
		lastTopPosition = _loc;
		// Cursor syncing runs only while others._issyncpagevisible returns false.
		if (!others._issyncpagevisible()) {
			// The top cursor is scaled by the ratios for the bottom viewer: CurX 0.4 × x_per 1.25
			// gives 0.5. The timer then applies it to _ziv2.
			syncPosition.CurX = _loc.CurX * others._x_per;
			syncPosition.CurY = _loc.CurY * others._y_per;
			topIsDriving = false;
			syncTimer.setEnabled(true);
		}
		return "";
	}

	/**
	 * Left clicks on the top viewer are ignored.
	 */
	public String _ziv1_click(zoomimageview._positiontype _loc) throws Exception {
		return "";
	}

	/**
	 * A right click on the top viewer opens the pads popup at that viewer's cursor.
	 */
	public String _ziv1_rightclick(zoomimageview._positiontype _loc) throws Exception {
		_showpadsmenu(_ziv1, _loc);
		return "";
	}

	public String _ziv1_selected(zoomimageview._positiontype _loc) throws Exception {
		if (db._db_file_path.equals("")) {
			return "";
		}
		// The pads inside the region become the selection, and the rectangle is stored for
		// cropping. The other viewer's selection is cleared, so only one rectangle is active.
		selectedPads = others._getpadsinregion(_loc);
		selectionRect = _ziv1._readselection();
		_ziv2._clearselection();
		b4xpages._mainpage().padPage.updateTitle("selected by rect = " + BA.NumberToString(selectedPads.getSize()));
		return "";
	}

	public String _ziv2_changed(zoomimageview._positiontype _loc) throws Exception {
		lastBottomPosition = _loc;
		if (!others._issyncpagevisible()) {
			// Division undoes the top viewer's scaling: 0.5 / 1.25 = 0.4, so a round trip returns
			// the same point.
			syncPosition.CurX = _loc.CurX / others._x_per;
			syncPosition.CurY = _loc.CurY / others._y_per;
			topIsDriving = true;
			syncTimer.setEnabled(true);
		}
		return "";
	}

	public String _ziv2_click(zoomimageview._positiontype _loc) throws Exception {
		return "";
	}

	/**
	 * A right click on the bottom viewer opens the same pads popup at that viewer's cursor.
	 */
	public String _ziv2_rightclick(zoomimageview._positiontype _loc) throws Exception {
		_showpadsmenu(_ziv2, _loc);
		return "";
	}

	public String _ziv2_selected(zoomimageview._positiontype _loc) throws Exception {
		if (db._db_file_path.equals("")) {
			return "";
		}
		// Same as _ziv1_selected, with the roles of the viewers swapped.
		selectedPads = others._getpadsinregion(_loc);
		selectionRect = _ziv2._readselection();
		_ziv1._clearselection();
		b4xpages._mainpage().padPage.updateTitle("selected by rect = " + BA.NumberToString(selectedPads.getSize()));
		return "";
	}

	/**
	 * Records the sender and returns SubNotFound for every sub name.
	 */
	@Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}
}
