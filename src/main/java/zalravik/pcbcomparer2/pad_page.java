/*
 * Edits one row of the pads table and the component it links to in comps, as a small B4XPages
 * window. The page is built once in _b4xpage_created; each time it appears it refills the pick
 * lists from the database and loads the pad whose id is in currentPadId. Edits show the save
 * button, and _butsave_click writes pad, net and component changes back, asking through message
 * boxes when a pad name is taken or a net spans several pads. Popup menus on the net, component
 * and pad buttons rename nets, components or comments in bulk, or select matching pads in _ziv1
 * and _ziv2 on the main page and store them in its selectedPads. Flows that wait on a dialog run
 * as resumable subs: state-machine objects whose fields hold the locals between waits, and bulk
 * changes end by resetting currentPadId to 0 and closing the page.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.agraham.reflection.Reflection;
import anywheresoftware.b4j.objects.ComboBoxWrapper;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.NodeWrapper;

import b4j.example.cssutils;
import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

import javafx.scene.image.Image;

/**
 * Page class driven by the B4X runtime; callSub routes B4XPAGE_CREATED directly, and any other sub
 * name is reported back as not found there.
 */
public class pad_page extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    /**
     * Table from sub name to Method, shared by every instance: the first pad_page to initialize
     * fills it from the class by reflection, and each later instance has it assigned to its own
     * BA.
     */
    public static HashMap<String, Method> htSubs;
    public Common __c = null;
    /**
     * Root view of the page, set in _b4xpage_created; key handlers, popup menus and dialogs are
     * attached to it.
     */
    public B4XViewWrapper pageView = null;
    /**
     * Modifier flags kept by _keypressed_event and copied into main's static flags after every key
     * event, which is where NetsMenu_ItemClicked reads CTRL and SHIFT.
     */
    public boolean _key_ctrl_pressed = false;
    public boolean _key_shift_pressed = false;
    public B4XViewWrapper.XUI xui = null;
    public b4xfloattextfield _txtpadname = null;
    public B4XViewWrapper _chkvisible1 = null;
    public B4XViewWrapper _chkvisible2 = null;
    public ComboBoxWrapper _cbonet = null;
    public ComboBoxWrapper _cbocomp = null;
    public ComboBoxWrapper _cbocomment = null;
    /**
     * Id of the pad being edited, with 0 meaning none. It has to be set before the page appears,
     * because _b4xpage_appear loads that row, and every path that closes the page resets it to 0.
     */
    public int currentPadId = 0;
    public B4XViewWrapper _butdeletepad = null;
    public B4XViewWrapper _butsave = null;
    public b4xfloattextfield _txtnet = null;
    public ComboBoxWrapper _cbopad = null;
    public b4xfloattextfield _txtcomp = null;
    public b4xfloattextfield _txtcomment = null;
    public ComboBoxWrapper _cbolib = null;
    public B4XViewWrapper _butnets = null;
    public B4XViewWrapper _butcomps = null;
    /**
     * Popup menus rebuilt on each button click; their item clicks are handled by the matching
     * _itemclicked subs further down.
     */
    public aspopupmenu netsMenu = null;
    public aspopupmenu compsMenu = null;
    public aspopupmenu padsMenu = null;
    /**
     * Dialog shared by the component and net menus for their rename prompts; it is initialized
     * again on every menu click.
     */
    public b4xdialog dialog = null;
    public B4XViewWrapper _butpad = null;
    /**
     * Net of the pad as it was when loadPad ran; save compares it with the entered net to decide
     * whether other pads on that net may need renaming.
     */
    public String _old_pin_net = "";
    public B4XViewWrapper _chkexport = null;
    public B4XViewWrapper _butmovepad = null;
    public cssutils cssUtils = null;
    public dateutils dateUtils = null;
    public main _main = null;
    public export_to_altium _export_to_altium = null;
    public export_to_kicad _export_to_kicad = null;
    public others others = null;
    public db database = null;
    public dbutils dbUtils = null;
    public statemanager stateManager = null;
    public b4xpages pages = null;
    public b4xcollections collections = null;
    public httputils2service httpService = null;
    public xuiviewsutils xuiViewUtils = null;

    /**
     * Creates the BA object only once per instance and reuses the shared htSubs table, so
     * reflection over the class runs only for the first instance.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.pad_page", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        // In shell mode _class_globals is invoked by reflection; otherwise the runtime raises
        // class_globals. Either way every UI field gets a fresh wrapper and the flags start
        // cleared.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", pad_page.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    /**
     * Hooks key events on the root node, so pageView must already hold the page root;
     * _b4xpage_created assigns it before calling this.
     */
    public String registerKeyEvents() throws Exception {
        Reflection vr = new Reflection();
        vr.Target = pageView.getObject();
        // pressed and released keys both go to KeyPressed_Event
        vr.AddEventHandler(ba, "KeyPressed", "javafx.scene.input.KeyEvent.KEY_PRESSED");
        vr.AddEventHandler(ba, "KeyPressed", "javafx.scene.input.KeyEvent.KEY_RELEASED");
        return "";
    }

    /**
     * Runs each time the page is shown: it registers the page with the main page, refills the four
     * pick lists, loads the pad in currentPadId and hides the save button until something is
     * edited.
     */
    public String _b4xpage_appear() throws Exception {
        b4xpages._mainpage().SetActivePage(this);
        pageView.setVisible(__c.True);
        // The lists are cleared first so repeated appearances do not stack duplicate entries; the
        // selection handlers return early on index -1, the value that means no item is selected.
        _cbopad.getItems().Clear();
        _cbonet.getItems().Clear();
        _cbocomp.getItems().Clear();
        _cbocomment.getItems().Clear();
        // ORDER BY id DESC puts the newest rows first; the net query drops NULL and empty nets,
        // and the component and comment queries use DISTINCT so each value appears once.
        _cbopad.getItems().AddAll(dbutils._executelist(db.sqlDatabase, "SELECT designator FROM pads ORDER BY id DESC", (String[]) Common.Null, 0));
        _cbonet.getItems().AddAll(dbutils._executelist(db.sqlDatabase, "SELECT DISTINCT net FROM pads WHERE net IS NOT null AND net <> '' ORDER BY id DESC", (String[]) Common.Null, 0));
        _cbocomp.getItems().AddAll(dbutils._executelist(db.sqlDatabase, "SELECT DISTINCT designator FROM comps ORDER BY id DESC", (String[]) Common.Null, 0));
        _cbocomment.getItems().AddAll(dbutils._executelist(db.sqlDatabase, "SELECT DISTINCT comment FROM comps ORDER BY id DESC", (String[]) Common.Null, 0));
        // The standard values go after the stored comments, so comments already in use stay at the
        // top of the list.
        _cbocomment.getItems().AddAll(getE96Values());
        // The save button is hidden after loading because the fields now match the stored row.
        loadPad();
        updateTitle("#" + BA.NumberToString(currentPadId));
        _butsave.setVisible(__c.False);
        return "";
    }

    /**
     * Starts the close sequence and returns a wrapper for it; the sub runs to its end inside the
     * first resume call, so its result is already set here. Delete, save and the rename menus also
     * call it directly and then ask the main page to close.
     */
    public Common.ResumableSubWrapper _b4xpage_closerequest() throws Exception {
        ResumableSub_B4XPage_CloseRequest rsub = new ResumableSub_B4XPage_CloseRequest(this);
        rsub.resume(ba, null);
        return AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * State machine for the close request: state 0 does all the work in a single pass, so state -1
     * is reached only if the object were resumed again.
     */
    public static class ResumableSub_B4XPage_CloseRequest extends BA.ResumableSub {
        pad_page parent;

        public ResumableSub_B4XPage_CloseRequest(pad_page parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = -1;
                        // The page is released from the main page and hidden, and currentPadId and
                        // _old_pin_net are reset, so the next appearance starts from a clean edit
                        // state.
                        b4xpages._mainpage().ClearActivePage(parent);
                        parent.pageView.setVisible(false);
                        parent.currentPadId = 0;
                        parent._old_pin_net = "";
                        b4xpages._closepage(parent);
                        // Returning true lets the close go ahead.
                        Common.ReturnFromResumableSub(this, true);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs once when the page object is created: it stores the root view, sets the form up as a
     * fixed 350 by 350 always-on-top utility window, loads the "pads" layout and fills the library
     * list.
     */
    public String _b4xpage_created(B4XViewWrapper _mainpage) throws Exception {
        pageView = _mainpage;
        b4xpages._getform(this).setIcon(JFX.LoadImage(File.getDirAssets(), "icon.png").getObject());
        b4xpages._settitle(this, "Pad:");
        b4xpages._getform(this).setAlwaysOnTop(__c.True);
        b4xpages._getform(this).SetFormStyle("UTILITY");
        b4xpages._getform(this).setResizable(__c.False);
        b4xpages._getform(this).setWindowWidth(350.0);
        b4xpages._getform(this).setWindowHeight(350.0);
        // The layout has to load before _cbolib is filled and before the key hooks are added,
        // since both use the controls and root it provides.
        pageView.LoadLayout("pads", ba);
        // Index 0 is a placeholder: save treats an index of 0 or less as no library, and loading
        // maps an empty lib back to index 0.
        _cbolib.getItems().Add("--- CHOOSE LIB REFERENCE ---");
        _cbolib.getItems().Add("RES");
        _cbolib.getItems().Add("CAP");
        // NumberFormat2 with at least two integer digits and no grouping pads single digits, so
        // the list runs COM01, COM02 up to COM99, giving 102 items together with the placeholder,
        // RES and CAP.
        for (int _i = 1; _i <= 99; _i++) {
            _cbolib.getItems().Add("COM" + Common.NumberFormat2(_i, 2, 0, 0, false));
        }
        registerKeyEvents();
        return "";
    }

    /**
     * Opens the component menu only when a component name is entered; the first three items are
     * given the component text and the last two the comment text, which CompsMenu_ItemClicked uses
     * as the old name.
     */
    public String _butcomps_click() throws Exception {
        if (_txtcomp._gettext().equals("")) {
            return "";
        }
        compsMenu._initialize(ba, pageView, this, "CompsMenu");
        // Cleared before adding items because the same menu object is reused on every click.
        compsMenu._clear();
        compsMenu._addtitle("Component:", Common.DipToCurrent(30));
        compsMenu._addmenuitem("Rename", _txtcomp._gettext());
        compsMenu._addmenuitem("Select component nets", _txtcomp._gettext());
        compsMenu._addmenuitem("Select unconnected pads", _txtcomp._gettext());
        compsMenu._addmenuitem("Rename comment", _txtcomment._gettext());
        compsMenu._addmenuitem("Select comment", _txtcomment._gettext());
        compsMenu._setcloseonoutsideclick(__c.True);
        compsMenu._itemheight = 20;
        compsMenu._titleheight = compsMenu._itemheight;
        compsMenu._openmenu(pageView, 200.0F);
        return "";
    }

    /**
     * Starts the delete flow; nothing is returned because the flow waits on a message box.
     */
    public void _butdeletepad_click() throws Exception {
        ResumableSub_butDeletePad_Click rsub = new ResumableSub_butDeletePad_Click(this);
        rsub.resume(ba, null);
    }

    /**
     * Resumable delete: it ends at once when no pad is loaded; otherwise it asks for confirmation
     * and, on DELETE, removes the pad and any component left without pads.
     */
    public static class ResumableSub_butDeletePad_Click extends BA.ResumableSub {
        pad_page parent;
        Object _sf = null;
        int _result = 0;
        int _comp_id = 0;
        int _qty = 0;

        public ResumableSub_butDeletePad_Click(pad_page parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1:
                        // A pad id of 0 means nothing is loaded, so the flow leaves through state
                        // 3 without showing the box.
                        this.state = 6;
                        if (parent.currentPadId == 0) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 6;
                        return;
                    case 6:
                        this.state = 7;
                        // DELETE is the positive answer; WaitFor parks this object until
                        // msgbox_result fires, and state 15 copies the response into _result
                        // before state 7 checks it.
                        _sf = B4XViewWrapper.XUI.Msgbox2Async(ba, "Delete pad?", "Sure ?", "DELETE", "Cancel", "", (Image) Common.Null);
                        Common.WaitFor("msgbox_result", ba, this, _sf);
                        this.state = 15;
                        return;
                    case 7:
                        this.state = 14;
                        if (_result == parent.xui.DialogResponse_Positive) {
                            this.state = 9;
                        }
                        break;
                    case 9:
                        this.state = 10;
                        // The component id is read before the pad row is removed, because after
                        // the DELETE no row links the pad to it.
                        _comp_id = dbutils._countrows(db.sqlDatabase, "pads", "SELECT comp_id FROM pads WHERE id = '" + BA.NumberToString(parent.currentPadId) + "'");
                        db.sqlDatabase.ExecNonQuery("DELETE FROM pads WHERE id = '" + BA.NumberToString(parent.currentPadId) + "'");
                        // Counts the pads still pointing at that component; 0 means the deleted
                        // pad was its last. For example, a two-pad part keeps its comps row after
                        // one pad is deleted and loses it after the second.
                        _qty = dbutils._countrows(db.sqlDatabase, "pads", "SELECT count(*) FROM pads WHERE comp_id = '" + BA.NumberToString(_comp_id) + "'");
                        break;
                    case 10:
                        this.state = 13;
                        if (_qty == 0) {
                            this.state = 12;
                        }
                        break;
                    case 12:
                        this.state = 13;
                        db.sqlDatabase.ExecNonQuery("DELETE FROM comps WHERE id = '" + BA.NumberToString(_comp_id) + "'");
                        break;
                    case 13:
                        this.state = 14;
                        // currentPadId is reset before closing so the page cannot come back
                        // showing a deleted id.
                        parent.currentPadId = 0;
                        parent._b4xpage_closerequest();
                        b4xpages._mainpage().closePage();
                        break;
                    case 14:
                        this.state = -1;
                        break;
                    case 15:
                        this.state = 7;
                        // The message box result is the DialogResponse code that state 7 compares
                        // with Positive.
                        _result = (Integer) result[0];
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void _msgbox_result(int _result) throws Exception {
    }

    /**
     * Hands the current pad id to the main page's layersSync and opens SyncPage, then closes this
     * page through returnToBoard.
     */
    public String _butmovepad_click() throws Exception {
        Common.LogImpl("412713985", "MovePad " + BA.NumberToString(currentPadId), 0);
        b4xpages._mainpage().layersSync._padid = currentPadId;
        b4xpages._showpage("SyncPage");
        returnToBoard();
        return "";
    }

    /**
     * Opens the net menu only when a net is entered; both items are given the net text, which
     * NetsMenu_ItemClicked uses as the old net name.
     */
    public String _butnets_click() throws Exception {
        if (_txtnet._gettext().equals("")) {
            return "";
        }
        netsMenu._initialize(ba, pageView, this, "NetsMenu");
        netsMenu._clear();
        netsMenu._addtitle("Nets:", Common.DipToCurrent(30));
        netsMenu._addmenuitem("Rename net", _txtnet._gettext());
        netsMenu._addmenuitem("Select net", _txtnet._gettext());
        netsMenu._setcloseonoutsideclick(__c.True);
        netsMenu._itemheight = 20;
        netsMenu._titleheight = netsMenu._itemheight;
        netsMenu._openmenu(pageView, 200.0F);
        return "";
    }

    /**
     * Unlike the other two menus this one opens even with an empty pad name, because its items
     * select pads by table state and not by the entered name.
     */
    public String _butpad_click() throws Exception {
        padsMenu._initialize(ba, pageView, this, "PadsMenu");
        padsMenu._clear();
        padsMenu._addtitle("Pads:", Common.DipToCurrent(30));
        padsMenu._addmenuitem("Select unnamed", _txtpadname._gettext());
        padsMenu._addmenuitem("Select unconnected", _txtpadname._gettext());
        padsMenu._setcloseonoutsideclick(__c.True);
        padsMenu._itemheight = 20;
        padsMenu._titleheight = padsMenu._itemheight;
        padsMenu._openmenu(pageView, 200.0F);
        return "";
    }

    /**
     * Starts the save flow, which may wait on one or two message boxes.
     */
    public void _butsave_click() throws Exception {
        ResumableSub_butSave_Click rsub = new ResumableSub_butSave_Click(this);
        rsub.resume(ba, null);
    }

    /**
     * Resumable save. In order it reads the entered values, settles a duplicate pad name, settles
     * a net rename that reaches other pads, finds or creates the component, updates the pad row,
     * drops the old component if no pads are left on it, and refreshes the pad type on the main
     * page. _isneedtorefresh records changes to other pads, and those end with the page closing.
     */
    public static class ResumableSub_butSave_Click extends BA.ResumableSub {
        pad_page parent;
        boolean _isneedtorefresh = false;
        int _comp_id = 0;
        int _old_comp_id = 0;
        String _pad_entered = "";
        String _comp_entered = "";
        String _comment_entered = "";
        String _net_entered = "";
        String _lib = "";
        int _pad_id = 0;
        String _old_pad = "";
        int _comp_exist_id = 0;
        String _comp_exist = "";
        Object _sf = null;
        int _result = 0;
        int _pad_qty = 0;
        int _comp_id2 = 0;
        int _qty_old_comp = 0;
        int _qty = 0;

        public ResumableSub_butSave_Click(pad_page parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1:
                        this.state = 6;
                        // Ids of 0 or below mean no pad is loaded, so nothing is saved.
                        if (parent.currentPadId <= 0) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 6;
                        return;
                    case 6:
                        this.state = 7;
                        _isneedtorefresh = false;
                        // The integer that dbutils._countrows returns for this query is taken as
                        // the pad's current comp_id; a copy is kept in _old_comp_id so that
                        // component can be cleaned up later.
                        _comp_id = dbutils._countrows(db.sqlDatabase, "pads", "SELECT comp_id FROM pads WHERE id = '" + BA.NumberToString(parent.currentPadId) + "'");
                        _old_comp_id = _comp_id;
                        // All four texts are trimmed and upper-cased, so " r12 " is stored as
                        // "R12" and compared with stored values in that form.
                        _pad_entered = parent._txtpadname._gettext().trim().toUpperCase();
                        _comp_entered = parent._txtcomp._gettext().trim().toUpperCase();
                        _comment_entered = parent._txtcomment._gettext().trim().toUpperCase();
                        _net_entered = parent._txtnet._gettext().trim().toUpperCase();
                        // Index 0 is the placeholder and -1 means nothing is selected; both store
                        // an empty lib.
                        _lib = BA.ObjectToString(parent._cbolib.getSelectedIndex() <= 0 ? "" : parent._cbolib.getValue());
                        // Id of a pad already using the entered name; sqlText doubles quotes so a
                        // name like O'1 stays inside the SQL literal.
                        _pad_id = dbutils._countrows(db.sqlDatabase, "pads", "SELECT id FROM pads WHERE designator = '" + sqlText(_pad_entered) + "'");
                        _old_pad = dbutils._querystring(db.sqlDatabase, "SELECT designator FROM pads WHERE id = '" + BA.NumberToString(parent.currentPadId) + "'");
                        break;
                    case 7:
                        this.state = 16;
                        // The prompt appears only when the name is taken and differs from this
                        // pad's stored name, so saving without renaming the pad never asks.
                        if (_pad_id > 0 && !_old_pad.equals(_pad_entered)) {
                            this.state = 9;
                        }
                        break;
                    case 9:
                        this.state = 10;
                        _comp_exist_id = dbutils._countrows(db.sqlDatabase, "pads", "SELECT comp_id FROM pads WHERE id = '" + BA.NumberToString(_pad_id) + "'");
                        _comp_exist = dbutils._querystring(db.sqlDatabase, "SELECT designator FROM comps WHERE id = '" + BA.NumberToString(_comp_exist_id) + "'");
                        // Add is the positive answer and Replace the negative one; Cancel ends the
                        // save with nothing written.
                        _sf = B4XViewWrapper.XUI.Msgbox2Async(ba, "Non-unique pad name '" + _pad_entered + "': what next?", "Pad name exists at '" + _comp_exist + "':", "Add", "Cancel", "Replace", (Image) Common.Null);
                        Common.WaitFor("msgbox_result", ba, this, _sf);
                        this.state = 61;
                        return;
                    case 10:
                        this.state = 15;
                        if (_result == parent.xui.DialogResponse_Cancel) {
                            this.state = 12;
                            break;
                        }
                        // Replace deletes the pad that held the name, which changes another row,
                        // so the page is closed at the end; Add keeps both pads with the same
                        // name.
                        if (_result == parent.xui.DialogResponse_Negative) {
                            this.state = 14;
                        }
                        break;
                    case 12:
                        this.state = 15;
                        return;
                    case 14:
                        this.state = 15;
                        db.sqlDatabase.ExecNonQuery("DELETE FROM pads WHERE id = '" + BA.NumberToString(_pad_id) + "'");
                        _isneedtorefresh = true;
                        break;
                    case 15:
                        this.state = 16;
                        break;
                    case 16:
                        this.state = 17;
                        // Counts the pads on the net this pad had when it was loaded.
                        _pad_qty = dbutils._countrows(db.sqlDatabase, "pads", "SELECT count(*) FROM pads WHERE net = '" + sqlText(parent._old_pin_net) + "'");
                        break;
                    case 17:
                        this.state = 28;
                        // Asks only when that net holds more than this pad, the net was edited,
                        // and the old net was not empty. For example, net GND with 5 pads renamed
                        // to AGND asks; a pad alone on its net is simply updated at state 48.
                        if (_pad_qty > 1 && !parent._old_pin_net.equals(_net_entered) && !parent._old_pin_net.equals("")) {
                            this.state = 19;
                        }
                        break;
                    case 19:
                        this.state = 20;
                        // One is the positive answer and changes only this pad, through the pad
                        // UPDATE at state 48; Whole net is the negative one and renames every pad
                        // on the old net first; Cancel stops the save.
                        _sf = B4XViewWrapper.XUI.Msgbox2Async(ba, "Rename this one pad or whole net ?", "Several pads on the net '" + parent._old_pin_net + "':", "One", "Cancel", "Whole net", (Image) Common.Null);
                        Common.WaitFor("msgbox_result", ba, this, _sf);
                        this.state = 62;
                        return;
                    case 20:
                        this.state = 27;
                        if (_result == parent.xui.DialogResponse_Cancel) {
                            this.state = 22;
                            break;
                        }
                        if (_result == parent.xui.DialogResponse_Positive) {
                            this.state = 24;
                            break;
                        }
                        if (_result == parent.xui.DialogResponse_Negative) {
                            this.state = 26;
                        }
                        break;
                    case 22:
                        this.state = 27;
                        return;
                    case 24:
                        this.state = 27;
                        break;
                    case 26:
                        this.state = 27;
                        // Bound parameters carry both names; this pad is among the renamed rows
                        // and is given the same net again at state 48.
                        db.sqlDatabase.ExecNonQuery2("UPDATE pads SET net = ? WHERE net = ?", Common.ArrayToList(new String[]{_net_entered, parent._old_pin_net}));
                        _isneedtorefresh = true;
                        break;
                    case 27:
                        this.state = 28;
                        break;
                    case 28:
                        this.state = 39;
                        // An empty component field unlinks the pad with comp_id 0; a filled one is
                        // looked up by designator.
                        if (!_comp_entered.equals("")) {
                            this.state = 30;
                            break;
                        }
                        this.state = 38;
                        break;
                    case 30:
                        this.state = 31;
                        _comp_id2 = dbutils._countrows(db.sqlDatabase, "comps", "SELECT id FROM comps WHERE designator = '" + sqlText(_comp_entered) + "'");
                        break;
                    case 31:
                        this.state = 36;
                        // An existing component is reused by its id; otherwise comp_id is set to 0
                        // so that state 44 inserts a new one.
                        if (_comp_id2 > 0) {
                            this.state = 33;
                            break;
                        }
                        this.state = 35;
                        break;
                    case 33:
                        this.state = 36;
                        _comp_id = _comp_id2;
                        break;
                    case 35:
                        this.state = 36;
                        _comp_id = 0;
                        break;
                    case 36:
                        this.state = 39;
                        break;
                    case 38:
                        this.state = 39;
                        _comp_id = 0;
                        break;
                    case 39:
                        this.state = 48;
                        if (_comp_id > 0) {
                            this.state = 41;
                            break;
                        }
                        this.state = 43;
                        break;
                    case 41:
                        this.state = 48;
                        // The found component takes the entered comment and lib and has its shape
                        // cleared, so every pad of that component sees the new values.
                        db.sqlDatabase.ExecNonQuery2("UPDATE comps SET designator = ?, comment = ?, lib = ?, shape = '' WHERE id = ?", Common.ArrayToList(new String[]{_comp_entered, _comment_entered, _lib, BA.NumberToString(_comp_id)}));
                        break;
                    case 43:
                        this.state = 44;
                        break;
                    case 44:
                        this.state = 47;
                        if (!_comp_entered.equals("")) {
                            this.state = 46;
                        }
                        break;
                    case 46:
                        this.state = 47;
                        // INSERT OR IGNORE skips the insert when a constraint rejects it, and the
                        // id is then read back by designator, so comp_id points at whichever row
                        // holds that name.
                        db.sqlDatabase.ExecNonQuery2("INSERT OR IGNORE INTO comps (designator, comment, lib, shape) VALUES (?,?,?,?)", Common.ArrayToList(new String[]{_comp_entered, _comment_entered, _lib, ""}));
                        _comp_id = dbutils._countrows(db.sqlDatabase, "comps", "SELECT id FROM comps WHERE designator = '" + sqlText(_comp_entered) + "' LIMIT 1");
                        break;
                    case 47:
                        this.state = 48;
                        break;
                    case 48:
                        this.state = 49;
                        // Writes all pad fields at once; the checkbox states are stored as the
                        // strings true or false, and comp_id is 0 when the component field was
                        // empty.
                        db.sqlDatabase.ExecNonQuery2("UPDATE pads SET designator = ?, visible1 = ?, visible2 = ?, net = ?, comp_id = ? WHERE id = ?", Common.ArrayToList(new String[]{_pad_entered, BA.ObjectToString(parent._chkvisible1.getChecked()), BA.ObjectToString(parent._chkvisible2.getChecked()), _net_entered, BA.NumberToString(_comp_id), BA.NumberToString(parent.currentPadId)}));
                        // Counted after the update, so when the pad moved to another component, a
                        // count of 0 means it was the last pad of the old one.
                        _qty_old_comp = dbutils._countrows(db.sqlDatabase, "pads", "SELECT count(*) FROM pads WHERE comp_id = '" + BA.NumberToString(_old_comp_id) + "'");
                        break;
                    case 49:
                        this.state = 52;
                        if (_qty_old_comp == 0) {
                            this.state = 51;
                        }
                        break;
                    case 51:
                        this.state = 52;
                        // Removes the orphaned component and runs _b4xpage_appear again so the
                        // pick lists no longer offer it; that also reloads the fields from the
                        // saved row.
                        db.sqlDatabase.ExecNonQuery("DELETE FROM comps WHERE id = '" + BA.NumberToString(_old_comp_id) + "'");
                        parent._b4xpage_appear();
                        break;
                    case 52:
                        this.state = 53;
                        // When no component carries the entered comment, for example because the
                        // component field was empty and no comps row was written, the comment is
                        // put first in the comment list so it can be picked again.
                        _qty = dbutils._countrows(db.sqlDatabase, "comps", "SELECT count(*) FROM comps WHERE comment = '" + sqlText(_comment_entered) + "'");
                        break;
                    case 53:
                        this.state = 56;
                        if (_qty == 0) {
                            this.state = 55;
                        }
                        break;
                    case 55:
                        this.state = 56;
                        parent._cbocomment.getItems().InsertAt(0, _comment_entered);
                        break;
                    case 56:
                        this.state = 57;
                        // A non-empty pad name sets property 1 to each view's _padtype and an
                        // empty name sets it to _viatype, in both _ziv1 and _ziv2.
                        b4xpages._mainpage()._ziv1._setpadproperty(parent.currentPadId, 1, BA.ObjectToString(!_pad_entered.equals("") ? b4xpages._mainpage()._ziv1._padtype : b4xpages._mainpage()._ziv1._viatype));
                        b4xpages._mainpage()._ziv2._setpadproperty(parent.currentPadId, 1, BA.ObjectToString(!_pad_entered.equals("") ? b4xpages._mainpage()._ziv2._padtype : b4xpages._mainpage()._ziv2._viatype));
                        parent._butsave.setVisible(false);
                        break;
                    case 57:
                        this.state = 60;
                        // Only Replace or a whole-net rename sets the flag; in those cases the
                        // page is closed.
                        if (_isneedtorefresh) {
                            this.state = 59;
                        }
                        break;
                    case 59:
                        this.state = 60;
                        parent.currentPadId = 0;
                        parent._b4xpage_closerequest();
                        b4xpages._mainpage().closePage();
                        break;
                    case 60:
                        this.state = -1;
                        break;
                    // Resume points after the two message boxes: each copies the response into
                    // _result and returns to the state that checks it.
                    case 61:
                        this.state = 10;
                        _result = (Integer) result[0];
                        break;
                    case 62:
                        this.state = 20;
                        _result = (Integer) result[0];
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Copies the picked comment into the text field; index -1 means nothing is selected, so there
     * is nothing to copy.
     */
    public String _cbocomment_selectedindexchanged(int _index, Object _value) throws Exception {
        if (_index == -1) {
            return "";
        }
        _txtcomment._settext(BA.ObjectToString(_value));
        return "";
    }

    /**
     * Any edit of the combo value marks the form as unsaved by showing the save button.
     */
    public String _cbocomment_valuechanged(Object _value) throws Exception {
        _butsave.setVisible(__c.True);
        return "";
    }

    /**
     * Picking a component also loads its lib and comment from comps, matched by designator with
     * LIMIT 1.
     */
    public String _cbocomp_selectedindexchanged(int _index, Object _value) throws Exception {
        if (_index == -1) {
            return "";
        }
        _txtcomp._settext(BA.ObjectToString(_value));
        String _l = dbutils._querystring(db.sqlDatabase, "SELECT lib FROM comps WHERE designator = '" + sqlText(_txtcomp._gettext()) + "' LIMIT 1");
        // An empty lib maps to the placeholder at index 0; otherwise the lib's position in the
        // list is used, which IndexOf gives as -1 when the text is not in the list.
        _cbolib.setSelectedIndex((int) BA.ObjectToNumber(_l.equals("") ? Integer.valueOf(0) : Integer.valueOf(_cbolib.getItems().IndexOf(_l))));
        _txtcomment._settext(dbutils._querystring(db.sqlDatabase, "SELECT comment FROM comps WHERE designator = '" + sqlText(_txtcomp._gettext()) + "' LIMIT 1"));
        return "";
    }

    public String _cbocomp_valuechanged(Object _value) throws Exception {
        _butsave.setVisible(__c.True);
        return "";
    }

    /**
     * The save button is shown before the -1 check, so even a cleared selection counts as a
     * change.
     */
    public String _cbolib_selectedindexchanged(int _index, Object _value) throws Exception {
        _butsave.setVisible(__c.True);
        if (_index == -1) {
            return "";
        }
        return "";
    }

    public String _cbonet_selectedindexchanged(int _index, Object _value) throws Exception {
        if (_index == -1) {
            return "";
        }
        _txtnet._settext(BA.ObjectToString(_value));
        return "";
    }

    public String _cbonet_valuechanged(Object _value) throws Exception {
        _butsave.setVisible(__c.True);
        return "";
    }

    /**
     * Switches the page to the pad picked by name, unless that pad is already loaded.
     */
    public String _cbopad_selectedindexchanged(int _index, Object _value) throws Exception {
        if (_index == -1) {
            return "";
        }
        if (!_txtpadname._gettext().equals(BA.ObjectToString(_value))) {
            // LIMIT 1 takes a single id when several pads share the name; the page is then
            // reloaded for that id.
            currentPadId = dbutils._countrows(db.sqlDatabase, "pads", "SELECT id FROM pads WHERE designator = '" + sqlText(BA.ObjectToString(_value)) + "' LIMIT 1");
            _b4xpage_appear();
            // The pad is selected in both _ziv1 and _ziv2, and selectedPads becomes a one-element
            // list holding its id.
            b4xpages._mainpage()._ziv1._selectpad(0, currentPadId, true, false);
            b4xpages._mainpage()._ziv2._selectpad(0, currentPadId, true, false);
            b4xpages._mainpage().selectedPads = Common.ArrayToList(new int[]{currentPadId});
            // Hidden again because the fields now hold the stored values of the newly loaded pad.
            _butsave.setVisible(__c.False);
        }
        return "";
    }

    /**
     * Writes the export flag straight to the pad row as the string true or false, without waiting
     * for save.
     */
    public String _chkexport_checkedchange(boolean _checked) throws Exception {
        db.sqlDatabase.ExecNonQuery("UPDATE pads SET export = '" + BA.ObjectToString(_checked) + "' WHERE id = '" + BA.NumberToString(currentPadId) + "'");
        return "";
    }

    /**
     * At least one of the two visibility boxes stays checked: unchecking visible1 while visible2
     * is off checks it again and writes nothing.
     */
    public String _chkvisible1_checkedchange(boolean _checked) throws Exception {
        if (!_checked && !_chkvisible2.getChecked()) {
            _chkvisible1.setChecked(__c.True);
            return "";
        }
        // Saved at once, and property 0 of the pad in _ziv1 is set to the same "true" or "false"
        // text.
        db.sqlDatabase.ExecNonQuery("UPDATE pads SET visible1 = '" + BA.ObjectToString(_checked) + "' WHERE id = '" + BA.NumberToString(currentPadId) + "'");
        b4xpages._mainpage()._ziv1._setpadproperty(currentPadId, 0, BA.ObjectToString(_checked ? "true" : "false"));
        return "";
    }

    /**
     * Same rule as visible1, mirrored for visible2 and _ziv2.
     */
    public String _chkvisible2_checkedchange(boolean _checked) throws Exception {
        if (!_checked && !_chkvisible1.getChecked()) {
            _chkvisible2.setChecked(__c.True);
            return "";
        }
        db.sqlDatabase.ExecNonQuery("UPDATE pads SET visible2 = '" + BA.ObjectToString(_checked) + "' WHERE id = '" + BA.NumberToString(currentPadId) + "'");
        b4xpages._mainpage()._ziv2._setpadproperty(currentPadId, 0, BA.ObjectToString(_checked ? "true" : "false"));
        return "";
    }

    /**
     * Gives every UI field and menu a new wrapper and resets the key flags, currentPadId and
     * _old_pin_net; innerInitialize runs it so that no field is null later.
     */
    public String _class_globals() throws Exception {
        pageView = new B4XViewWrapper();
        _key_ctrl_pressed = __c.False;
        _key_shift_pressed = __c.False;
        xui = new B4XViewWrapper.XUI();
        _txtpadname = new b4xfloattextfield();
        _chkvisible1 = new B4XViewWrapper();
        _chkvisible2 = new B4XViewWrapper();
        _cbonet = new ComboBoxWrapper();
        _cbocomp = new ComboBoxWrapper();
        _cbocomment = new ComboBoxWrapper();
        currentPadId = 0;
        _butdeletepad = new B4XViewWrapper();
        _butsave = new B4XViewWrapper();
        _txtnet = new b4xfloattextfield();
        _cbopad = new ComboBoxWrapper();
        _txtcomp = new b4xfloattextfield();
        _txtcomment = new b4xfloattextfield();
        _cbolib = new ComboBoxWrapper();
        _butnets = new B4XViewWrapper();
        _butcomps = new B4XViewWrapper();
        netsMenu = new aspopupmenu();
        compsMenu = new aspopupmenu();
        padsMenu = new aspopupmenu();
        dialog = new b4xdialog();
        _butpad = new B4XViewWrapper();
        _old_pin_net = "";
        _chkexport = new B4XViewWrapper();
        _butmovepad = new B4XViewWrapper();
        return "";
    }

    /**
     * Closes the page only when its root view is initialized, so before _b4xpage_created this does
     * nothing.
     */
    public String returnToBoard() throws Exception {
        if (pageView.IsInitialized()) {
            _b4xpage_closerequest();
        }
        return "";
    }

    /**
     * Starts the component menu flow with the clicked index and its tag.
     */
    public void _compsmenu_itemclicked(int _index, Object _tag) throws Exception {
        ResumableSub_CompsMenu_ItemClicked rsub = new ResumableSub_CompsMenu_ItemClicked(this, _index, _tag);
        rsub.resume(ba, null);
    }

    /**
     * Component menu actions, by index in the order the items were added: 0 renames the component,
     * 1 highlights its nets, 2 selects its unconnected pads, 3 renames a comment, 4 selects the
     * pads of every component with that comment. Both renames wait on the shared dialog and close
     * the page when applied.
     */
    public static class ResumableSub_CompsMenu_ItemClicked extends BA.ResumableSub {
        pad_page parent;
        int _index;
        Object _tag;
        String _oldname = "";
        b4xinputtemplate _temp = null;
        int _result = 0;
        String _newname = "";
        int _comp_id = 0;
        List _l = null;
        int _i = 0;
        int _id = 0;
        List _lc = null;
        int _j = 0;
        int step30;
        int limit30;
        int step56;
        int limit56;
        int step59;
        int limit59;

        public ResumableSub_CompsMenu_ItemClicked(pad_page parent, int _index, Object _tag) {
            this.parent = parent;
            this._index = _index;
            this._tag = _tag;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        // Clears the title details and prepares one input template that both
                        // rename prompts use.
                        parent.updateTitle("");
                        _oldname = BA.ObjectToString(_tag);
                        parent.dialog._initialize(ba, parent.pageView);
                        _temp = new b4xinputtemplate();
                        _temp._initialize(ba);
                        _temp._lbltitle.setTextSize(11.0);
                        break;
                    case 1:
                        this.state = 44;
                        if (_index == 0) {
                            this.state = 3;
                        } else if (_index == 1) {
                            this.state = 15;
                        } else if (_index == 2) {
                            this.state = 17;
                        } else if (_index == 3) {
                            this.state = 23;
                        } else if (_index == 4) {
                            this.state = 35;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        _temp._lbltitle.setText("Renaming: " + _oldname);
                        _temp._textfield1.setEditTextHint("New component name");
                        // WaitFor parks the flow until the dialog's complete event; state 45
                        // copies the response into _result before state 4 checks it.
                        Common.WaitFor("complete", ba, this, parent.dialog._showtemplate(_temp, "OK", "Cancel", ""));
                        this.state = 45;
                        return;
                    case 4:
                        this.state = 13;
                        if (_result == parent.xui.DialogResponse_Positive) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        // Trimmed and upper-cased like all saved names, so " c5 " becomes "C5".
                        _newname = _temp._text.trim().toUpperCase();
                        break;
                    case 7:
                        this.state = 12;
                        if (!_newname.equals("")) {
                            this.state = 9;
                        } else {
                            this.state = 11;
                        }
                        break;
                    case 9:
                        this.state = 12;
                        // Renames by the old designator; an empty entry is only reported through
                        // others._showlogmessage and leaves the table as it was.
                        db.sqlDatabase.ExecNonQuery2("UPDATE comps SET designator = ? WHERE designator = ?", Common.ArrayToList(new String[]{_newname, _oldname}));
                        parent.currentPadId = 0;
                        parent._b4xpage_closerequest();
                        b4xpages._mainpage().closePage();
                        break;
                    case 11:
                        this.state = 12;
                        parent.others._showlogmessage("Empty name, ignored");
                        break;
                    case 12:
                        this.state = 13;
                        break;
                    case 13:
                        this.state = 44;
                        break;
                    case 15:
                        this.state = 44;
                        // Looks up the component id by designator; the title then shows the size
                        // of the list that others._highlightnetsforcomponent returns.
                        _comp_id = dbutils._countrows(db.sqlDatabase, "comps", "SELECT id FROM comps WHERE designator = '" + sqlText(_oldname) + "'");
                        parent.updateTitle("selected = " + BA.NumberToString(parent.others._highlightnetsforcomponent(true, _comp_id).getSize()));
                        break;
                    case 17:
                        this.state = 18;
                        _comp_id = dbutils._countrows(db.sqlDatabase, "comps", "SELECT id FROM comps WHERE designator = '" + sqlText(_oldname) + "'");
                        // Only pads whose net is the empty string count as unconnected here,
                        // because NULL does not match net = ''.
                        _l = dbutils._executelist(db.sqlDatabase, "SELECT id FROM pads WHERE net = '' AND comp_id = '" + BA.NumberToString(_comp_id) + "'", (String[]) Common.Null, 0);
                        // The selection is cleared first so that only this component's pads end up
                        // selected.
                        b4xpages._mainpage()._ziv1._clearselection();
                        b4xpages._mainpage()._ziv2._clearselection();
                        break;
                    case 18:
                        this.state = 21;
                        step30 = 1;
                        // The loop runs from 0 to size-1 with a step of 1; an empty list gives a
                        // limit of -1, so the body is skipped and the flow goes straight to state
                        // 21.
                        limit30 = _l.getSize() - 1;
                        _i = 0;
                        this.state = 46;
                        break;
                    case 20:
                        this.state = 47;
                        _id = (int) BA.ObjectToNumber(_l.Get(_i));
                        b4xpages._mainpage()._ziv1._selectpad(0, _id, true, true);
                        b4xpages._mainpage()._ziv2._selectpad(0, _id, true, true);
                        break;
                    case 21:
                        this.state = 44;
                        // The same list object becomes the main page's selectedPads, and the title
                        // reports its size, for example "R5 unconnected = 2".
                        b4xpages._mainpage().selectedPads = _l;
                        parent.updateTitle(_oldname + " unconnected = " + BA.NumberToString(_l.getSize()));
                        break;
                    case 23:
                        this.state = 24;
                        _temp._lbltitle.setText("Renaming: " + _oldname);
                        _temp._textfield1.setEditTextHint("New component comment");
                        Common.WaitFor("complete", ba, this, parent.dialog._showtemplate(_temp, "OK", "Cancel", ""));
                        this.state = 48;
                        return;
                    case 24:
                        this.state = 33;
                        if (_result == parent.xui.DialogResponse_Positive) {
                            this.state = 26;
                        }
                        break;
                    case 26:
                        this.state = 27;
                        _newname = _temp._text.trim().toUpperCase();
                        break;
                    case 27:
                        this.state = 32;
                        if (!_newname.equals("")) {
                            this.state = 29;
                        } else {
                            this.state = 31;
                        }
                        break;
                    case 29:
                        this.state = 32;
                        // Renames the comment on every component that carries it, not only on the
                        // current one.
                        db.sqlDatabase.ExecNonQuery2("UPDATE comps SET comment = ? WHERE comment = ?", Common.ArrayToList(new String[]{_newname, _oldname}));
                        parent.currentPadId = 0;
                        parent._b4xpage_closerequest();
                        b4xpages._mainpage().closePage();
                        break;
                    case 31:
                        this.state = 32;
                        parent.others._showlogmessage("Empty name, ignored");
                        break;
                    case 32:
                        this.state = 33;
                        break;
                    case 33:
                        this.state = 44;
                        break;
                    case 35:
                        this.state = 36;
                        b4xpages._mainpage()._ziv1._clearselection();
                        b4xpages._mainpage()._ziv2._clearselection();
                        // All components with this comment, fetched with a bound parameter; the
                        // pads of each are then selected in the nested loop.
                        _lc = dbutils._executelist(db.sqlDatabase, "SELECT id FROM comps WHERE comment = ?", new String[]{_oldname}, 0);
                        break;
                    case 36:
                        this.state = 43;
                        step56 = 1;
                        limit56 = _lc.getSize() - 1;
                        _j = 0;
                        this.state = 49;
                        break;
                    case 38:
                        this.state = 39;
                        _comp_id = (int) BA.ObjectToNumber(_lc.Get(_j));
                        _l = dbutils._executelist(db.sqlDatabase, "SELECT id FROM pads WHERE comp_id = '" + BA.NumberToString(_comp_id) + "'", (String[]) Common.Null, 0);
                        break;
                    case 39:
                        this.state = 42;
                        step59 = 1;
                        limit59 = _l.getSize() - 1;
                        _i = 0;
                        this.state = 51;
                        break;
                    case 41:
                        this.state = 52;
                        _id = (int) BA.ObjectToNumber(_l.Get(_i));
                        b4xpages._mainpage()._ziv1._selectpad(0, _id, true, true);
                        b4xpages._mainpage()._ziv2._selectpad(0, _id, true, true);
                        break;
                    case 42:
                        this.state = 50;
                        // The pads found are appended to the existing selectedPads list, and the
                        // title below reports the size of the list as it stands afterwards.
                        b4xpages._mainpage().selectedPads.AddAll(_l);
                        break;
                    case 43:
                        this.state = 44;
                        parent.updateTitle("selected = " + BA.NumberToString(b4xpages._mainpage().selectedPads.getSize()));
                        break;
                    case 44:
                        this.state = -1;
                        break;
                    case 45:
                        this.state = 4;
                        _result = (Integer) result[0];
                        break;
                    case 46:
                        this.state = 21;
                        // Generated loop test that would also handle a negative step; every loop
                        // in this file uses a step of 1.
                        if ((step30 > 0 && _i <= limit30) || (step30 < 0 && _i >= limit30)) {
                            this.state = 20;
                        }
                        break;
                    case 47:
                        this.state = 46;
                        _i = 0 + _i + step30;
                        break;
                    case 48:
                        this.state = 24;
                        _result = (Integer) result[0];
                        break;
                    case 49:
                        this.state = 43;
                        if ((step56 > 0 && _j <= limit56) || (step56 < 0 && _j >= limit56)) {
                            this.state = 38;
                        }
                        break;
                    case 50:
                        this.state = 49;
                        _j = 0 + _j + step56;
                        break;
                    case 51:
                        this.state = 42;
                        if ((step59 > 0 && _i <= limit59) || (step59 < 0 && _i >= limit59)) {
                            this.state = 41;
                        }
                        break;
                    case 52:
                        this.state = 51;
                        _i = 0 + _i + step59;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void _complete(int _result) throws Exception {
    }

    /**
     * Returns a new list for the comment combo: an empty entry first, then three decades of the
     * same 24 steps, written as decimals from 1.0 to 9.1 and as whole numbers from 10 to 910.
     */
    public List getE96Values() throws Exception {
        List _e96_values = new List();
        _e96_values.Initialize();
        // The empty entry lets the comment be blanked by picking from the list.
        _e96_values.Add("");
        _e96_values.Add(1.0);
        _e96_values.Add(1.1);
        _e96_values.Add(1.2);
        _e96_values.Add(1.3);
        _e96_values.Add(1.5);
        _e96_values.Add(1.6);
        _e96_values.Add(1.8);
        _e96_values.Add(2.0);
        _e96_values.Add(2.2);
        _e96_values.Add(2.4);
        _e96_values.Add(2.7);
        _e96_values.Add(3.0);
        _e96_values.Add(3.3);
        _e96_values.Add(3.6);
        _e96_values.Add(3.9);
        _e96_values.Add(4.3);
        _e96_values.Add(4.7);
        _e96_values.Add(5.1);
        _e96_values.Add(5.6);
        _e96_values.Add(6.2);
        _e96_values.Add(6.8);
        _e96_values.Add(7.5);
        _e96_values.Add(8.2);
        _e96_values.Add(9.1);
        _e96_values.Add(10);
        _e96_values.Add(11);
        _e96_values.Add(12);
        _e96_values.Add(13);
        _e96_values.Add(15);
        _e96_values.Add(16);
        _e96_values.Add(18);
        _e96_values.Add(20);
        _e96_values.Add(22);
        _e96_values.Add(24);
        _e96_values.Add(27);
        _e96_values.Add(30);
        _e96_values.Add(33);
        _e96_values.Add(36);
        _e96_values.Add(39);
        _e96_values.Add(43);
        _e96_values.Add(47);
        _e96_values.Add(51);
        _e96_values.Add(56);
        _e96_values.Add(62);
        _e96_values.Add(68);
        _e96_values.Add(75);
        _e96_values.Add(82);
        _e96_values.Add(91);
        _e96_values.Add(100);
        _e96_values.Add(110);
        _e96_values.Add(120);
        _e96_values.Add(130);
        _e96_values.Add(150);
        _e96_values.Add(160);
        _e96_values.Add(180);
        _e96_values.Add(200);
        _e96_values.Add(220);
        _e96_values.Add(240);
        _e96_values.Add(270);
        _e96_values.Add(300);
        _e96_values.Add(330);
        _e96_values.Add(360);
        _e96_values.Add(390);
        _e96_values.Add(430);
        _e96_values.Add(470);
        _e96_values.Add(510);
        _e96_values.Add(560);
        _e96_values.Add(620);
        _e96_values.Add(680);
        _e96_values.Add(750);
        _e96_values.Add(820);
        _e96_values.Add(910);
        return _e96_values;
    }

    /**
     * Entry point the runtime calls to set the object up; it returns this instance.
     */
    public Object _initialize(BA _ba) throws Exception {
        innerInitialize(_ba);
        return this;
    }

    /**
     * Handles both key press and key release: it reads the key code and the event type from the
     * JavaFX KeyEvent by reflection and updates the modifier flags.
     */
    public String _keypressed_event(NodeWrapper.ConcreteEventWrapper _event) throws Exception {
        Reflection _datasource = new Reflection();
        _datasource.Target = _event.getObject();
        String _code = BA.ObjectToString(_datasource.RunMethod("getCode"));
        // switchObjectToInt maps KEY_PRESSED to 0 and KEY_RELEASED to 1; any other event type
        // leaves the flags as they are.
        switch (BA.switchObjectToInt(BA.ObjectToString(_datasource.RunMethod("getEventType")), "KEY_PRESSED", "KEY_RELEASED")) {
            case 0:
                switch (BA.switchObjectToInt(_code, "ESCAPE", "CONTROL", "SHIFT")) {
                    case 0:
                        Common.LogImpl("412386319", "pad_page_ESC", 0);
                        // ESC closes the net or component menu if it has been initialized and is
                        // open.
                        if (netsMenu.IsInitialized() && netsMenu._getisopen()) {
                            netsMenu._close();
                        }
                        if (compsMenu.IsInitialized() && compsMenu._getisopen()) {
                            compsMenu._close();
                        }
                        break;
                    case 1:
                        _key_ctrl_pressed = __c.True;
                        Common.LogImpl("412386328", "pad_page_KEY_CTRL_PRESSED = true", 0);
                        break;
                    case 2:
                        _key_shift_pressed = __c.True;
                        Common.LogImpl("412386331", "KEY_SHIFT_PRESSED = true", 0);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                // On release only CONTROL and SHIFT change a flag; other released keys reach only
                // the flag copy below.
                if (_code.equals("CONTROL")) {
                    _key_ctrl_pressed = __c.False;
                    Common.LogImpl("412386336", "pad_page_KEY_CTRL_PRESSED = False", 0);
                }
                if (_code.equals("SHIFT")) {
                    _key_shift_pressed = __c.False;
                    Common.LogImpl("412386340", "KEY_SHIFT_PRESSED = False", 0);
                }
                break;
            default:
                break;
        }
        // Copying to main's statics lets code outside the key handler, such as
        // NetsMenu_ItemClicked, read the modifiers.
        main._key_ctrl_pressed = _key_ctrl_pressed;
        main._key_shift_pressed = _key_shift_pressed;
        // Consuming the event stops it from travelling on to other JavaFX handlers.
        _event.Consume();
        return "";
    }

    /**
     * Fills every field from the row whose id is currentPadId, using LIMIT 1 lookups on the pads
     * table.
     */
    public String loadPad() throws Exception {
        _txtpadname._settext(dbutils._querystring(db.sqlDatabase, "SELECT designator FROM pads WHERE id = '" + BA.NumberToString(currentPadId) + "' LIMIT 1"));
        _chkvisible1.setChecked(dbutils._queryboolean(db.sqlDatabase, "SELECT visible1 FROM pads WHERE id = '" + BA.NumberToString(currentPadId) + "' LIMIT 1"));
        _chkvisible2.setChecked(dbutils._queryboolean(db.sqlDatabase, "SELECT visible2 FROM pads WHERE id = '" + BA.NumberToString(currentPadId) + "' LIMIT 1"));
        _txtnet._settext(dbutils._querystring(db.sqlDatabase, "SELECT net FROM pads WHERE id = '" + BA.NumberToString(currentPadId) + "' LIMIT 1"));
        // The net is remembered as loaded so that save can tell whether it was edited.
        _old_pin_net = _txtnet._gettext();
        // Reads the pad's comp_id, then the designator, comment and lib of that component.
        int _comp_id = dbutils._countrows(db.sqlDatabase, "pads", "SELECT comp_id FROM pads WHERE id = '" + BA.NumberToString(currentPadId) + "'");
        _txtcomp._settext(dbutils._querystring(db.sqlDatabase, "SELECT designator FROM comps WHERE id = '" + BA.NumberToString(_comp_id) + "'"));
        _txtcomment._settext(dbutils._querystring(db.sqlDatabase, "SELECT comment FROM comps WHERE id = '" + BA.NumberToString(_comp_id) + "'"));
        String _l = dbutils._querystring(db.sqlDatabase, "SELECT lib FROM comps WHERE id = '" + BA.NumberToString(_comp_id) + "'");
        // Same lib mapping as _cbocomp_selectedindexchanged: empty goes to the placeholder,
        // anything else to its position in the list.
        _cbolib.setSelectedIndex((int) BA.ObjectToNumber(_l.equals("") ? Integer.valueOf(0) : Integer.valueOf(_cbolib.getItems().IndexOf(_l))));
        // Hidden at the end, after all fields are set, so a freshly loaded pad shows no pending
        // change.
        _butsave.setVisible(__c.False);
        return "";
    }

    /**
     * Starts the net menu flow with the clicked index and its tag.
     */
    public void _netsmenu_itemclicked(int _index, Object _tag) throws Exception {
        ResumableSub_NetsMenu_ItemClicked rsub = new ResumableSub_NetsMenu_ItemClicked(this, _index, _tag);
        rsub.resume(ba, null);
    }

    /**
     * Net menu actions: index 0 renames the net on every pad that uses it and closes the page;
     * index 1 selects all pads of the net and draws it through _drawnet on _ziv1 and _ziv2.
     */
    public static class ResumableSub_NetsMenu_ItemClicked extends BA.ResumableSub {
        pad_page parent;
        int _index;
        Object _tag;
        b4xinputtemplate _temp = null;
        String _oldname = "";
        int _result = 0;
        String _newname = "";
        List _l = null;
        int _i = 0;
        int _id = 0;
        int _color = 0;
        int step33;
        int limit33;

        public ResumableSub_NetsMenu_ItemClicked(pad_page parent, int _index, Object _tag) {
            this.parent = parent;
            this._index = _index;
            this._tag = _tag;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        // Clears the title details and prepares the input template before the
                        // index decides which action runs.
                        parent.updateTitle("");
                        parent.dialog._initialize(ba, parent.pageView);
                        _temp = new b4xinputtemplate();
                        _temp._initialize(ba);
                        _temp._lbltitle.setTextSize(11.0);
                        _oldname = BA.ObjectToString(_tag);
                        break;
                    case 1:
                        this.state = 34;
                        if (_index == 0) {
                            this.state = 3;
                        } else if (_index == 1) {
                            this.state = 15;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        _temp._lbltitle.setText("Renaming: " + _oldname);
                        _temp._textfield1.setEditTextHint("New net name");
                        Common.WaitFor("complete", ba, this, parent.dialog._showtemplate(_temp, "OK", "Cancel", ""));
                        this.state = 35;
                        return;
                    case 4:
                        this.state = 13;
                        if (_result == parent.xui.DialogResponse_Positive) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        _newname = _temp._text.trim().toUpperCase();
                        break;
                    case 7:
                        this.state = 12;
                        if (!_newname.equals("")) {
                            this.state = 9;
                        } else {
                            this.state = 11;
                        }
                        break;
                    case 9:
                        this.state = 12;
                        // Every pad whose net equals the old name is renamed, so if the new name
                        // is already in use the two nets become one.
                        db.sqlDatabase.ExecNonQuery2("UPDATE pads SET net = ? WHERE net = ?", Common.ArrayToList(new String[]{_newname, _oldname}));
                        parent.updateTitle("'" + _oldname + "' renamed");
                        parent.currentPadId = 0;
                        parent._b4xpage_closerequest();
                        b4xpages._mainpage().closePage();
                        break;
                    case 11:
                        this.state = 12;
                        parent.others._showlogmessage("Empty name, ignored");
                        break;
                    case 12:
                        this.state = 13;
                        break;
                    case 13:
                        this.state = 34;
                        break;
                    case 15:
                        this.state = 16;
                        break;
                    case 16:
                        // CTRL sorts the pads by rows, otherwise by columns
                        this.state = 21;
                        if (main._key_ctrl_pressed) {
                            this.state = 18;
                        } else {
                            this.state = 20;
                        }
                        break;
                    case 18:
                        this.state = 21;
                        // Ordered by y1, then x1; this list order is the order in which the pads
                        // are passed to _drawnet.
                        _l = dbutils._executelist(db.sqlDatabase, "SELECT id FROM pads WHERE net = ? ORDER BY y1 ASC, x1 ASC", new String[]{_oldname}, 0);
                        break;
                    case 20:
                        this.state = 21;
                        _l = dbutils._executelist(db.sqlDatabase, "SELECT id FROM pads WHERE net = ? ORDER BY x1 ASC, y1 ASC", new String[]{_oldname}, 0);
                        break;
                    case 21:
                        // SHIFT adds to the current selection
                        this.state = 24;
                        if (!main._key_shift_pressed) {
                            this.state = 23;
                        }
                        break;
                    case 23:
                        this.state = 24;
                        b4xpages._mainpage()._ziv1._clearselection();
                        b4xpages._mainpage()._ziv2._clearselection();
                        break;
                    case 24:
                        this.state = 27;
                        step33 = 1;
                        // Same loop form as in the component menu; an empty net list skips
                        // straight to state 27.
                        limit33 = _l.getSize() - 1;
                        _i = 0;
                        this.state = 36;
                        break;
                    case 26:
                        this.state = 37;
                        _id = (int) BA.ObjectToNumber(_l.Get(_i));
                        b4xpages._mainpage()._ziv1._selectpad(0, _id, true, true);
                        b4xpages._mainpage()._ziv2._selectpad(0, _id, true, true);
                        break;
                    case 27:
                        this.state = 28;
                        // selectedPads is replaced by this net's pads even when SHIFT kept the
                        // earlier highlighted pads in the views.
                        b4xpages._mainpage().selectedPads = _l;
                        break;
                    case 28:
                        this.state = 33;
                        if (!main._key_shift_pressed) {
                            this.state = 30;
                        } else {
                            this.state = 32;
                        }
                        break;
                    case 30:
                        this.state = 33;
                        _color = -65536;
                        break;
                    case 32:
                        this.state = 33;
                        // With SHIFT, the color comes from others._generatedistinctcolors(1). Without it, one
                        // fixed color is used.
                        _color = (int) BA.ObjectToNumber(parent.others._generatedistinctcolors(1).Get(0));
                        break;
                    case 33:
                        this.state = 34;
                        // Both _ziv1 and _ziv2 draw the same ordered pad list in the same color;
                        // the title then shows, for example, "'GND' connected = 12".
                        b4xpages._mainpage()._ziv1._drawnet(_l, _color);
                        b4xpages._mainpage()._ziv2._drawnet(_l, _color);
                        parent.updateTitle("'" + _oldname + "' connected = " + BA.NumberToString(_l.getSize()));
                        break;
                    case 34:
                        this.state = -1;
                        break;
                    case 35:
                        this.state = 4;
                        _result = (Integer) result[0];
                        break;
                    case 36:
                        this.state = 27;
                        if ((step33 > 0 && _i <= limit33) || (step33 < 0 && _i >= limit33)) {
                            this.state = 26;
                        }
                        break;
                    case 37:
                        this.state = 36;
                        _i = 0 + _i + step33;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Pad menu actions run without waiting: index 0 selects pads with an empty designator, index 1
     * selects pads whose net is empty or NULL. In each case the selections in _ziv1 and _ziv2 are
     * cleared first, every pad found is selected in both, and the list becomes selectedPads.
     */
    public String _padsmenu_itemclicked(int _index, Object _tag) throws Exception {
        List _l = null;
        int _id = 0;
        updateTitle("");
        BA.ObjectToString(_tag);
        dialog._initialize(ba, pageView);
        b4xinputtemplate _temp = new b4xinputtemplate();
        _temp._initialize(ba);
        _temp._lbltitle.setTextSize(11.0);
        if (_index == 0) {
            _l = dbutils._executelist(db.sqlDatabase, "SELECT id FROM pads WHERE designator = ''", (String[]) Common.Null, 0);
            b4xpages._mainpage()._ziv1._clearselection();
            b4xpages._mainpage()._ziv2._clearselection();
            // Loop bound fixed before iterating; an empty list gives -1 and no iterations, leaving
            // selectedPads as an empty list.
            final int limit20 = _l.getSize() - 1;
            for (int _i = 0; _i <= limit20; _i++) {
                _id = (int) BA.ObjectToNumber(_l.Get(_i));
                b4xpages._mainpage()._ziv1._selectpad(0, _id, true, true);
                b4xpages._mainpage()._ziv2._selectpad(0, _id, true, true);
            }
            b4xpages._mainpage().selectedPads = _l;
            updateTitle("unnamed = " + BA.NumberToString(_l.getSize()));
        } else if (_index == 1) {
            // Unlike the component menu's unconnected query, this one also counts pads with a NULL
            // net.
            _l = dbutils._executelist(db.sqlDatabase, "SELECT id FROM pads WHERE net = '' OR net IS NULL", (String[]) Common.Null, 0);
            b4xpages._mainpage()._ziv1._clearselection();
            b4xpages._mainpage()._ziv2._clearselection();
            final int limit30 = _l.getSize() - 1;
            for (int _i = 0; _i <= limit30; _i++) {
                _id = (int) BA.ObjectToNumber(_l.Get(_i));
                b4xpages._mainpage()._ziv1._selectpad(0, _id, true, true);
                b4xpages._mainpage()._ziv2._selectpad(0, _id, true, true);
            }
            b4xpages._mainpage().selectedPads = _l;
            updateTitle("unconnected = " + BA.NumberToString(_l.getSize()));
        }
        return "";
    }

    /**
     * Total number of pad rows, used for the "(of n pcs)" part of the title.
     */
    public int countPads() throws Exception {
        return dbutils._countrows(db.sqlDatabase, "pads", "SELECT count(*) FROM pads");
    }

    /**
     * Prepares text for a single-quoted SQL literal by doubling each quote, so A'B becomes A''B;
     * null becomes an empty string.
     */
    private static String sqlText(String _s) {
        return _s == null ? "" : _s.replace("'", "''");
    }

    /**
     * Each text edit shows the save button; loadPad and _b4xpage_appear hide it again once loading
     * has finished.
     */
    public String _txtcomment_textchanged(String _old, String _new) throws Exception {
        _butsave.setVisible(__c.True);
        return "";
    }

    public String _txtcomp_textchanged(String _old, String _new) throws Exception {
        _butsave.setVisible(__c.True);
        return "";
    }

    public String _txtnet_textchanged(String _old, String _new) throws Exception {
        _butsave.setVisible(__c.True);
        return "";
    }

    public String _txtpadname_textchanged(String _old, String _new) throws Exception {
        _butsave.setVisible(__c.True);
        return "";
    }

    /**
     * Builds the window title from the loaded pad id, optional details and the total pad count; it
     * does nothing while the form is not initialized. With currentPadId 12, details "unnamed = 3"
     * and 340 pads the title becomes "Pad: #12; unnamed = 3 (of 340 pcs)".
     */
    public String updateTitle(String _details) throws Exception {
        if (!b4xpages._getform(this).IsInitialized()) {
            return "";
        }
        String _t = "Pad: ";
        // An id of 0 adds no "#id; " part, so the title starts directly with the details.
        if (currentPadId > 0) {
            _t = _t + "#" + BA.NumberToString(currentPadId) + "; ";
        }
        if (!_details.equals("")) {
            _t = _t + _details;
        }
        // countPads queries the database on every title update.
        int _n = countPads();
        if (_n >= 0) {
            _t = _t + " (of " + BA.NumberToString(_n) + " pcs)";
        }
        b4xpages._settitle(this, _t);
        return "";
    }

    /**
     * Only B4XPAGE_CREATED is handled here, with its root view as the first argument; the sender
     * is stored first so the called sub can read it, and every other name returns SubNotFound.
     */
    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        if (BA.fastSubCompare(sub, "B4XPAGE_CREATED")) {
            return _b4xpage_created((B4XViewWrapper) args[0]);
        }
        return BA.SubDelegator.SubNotFound;
    }
}
