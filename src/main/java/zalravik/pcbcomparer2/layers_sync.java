/*
 * A small always-on-top utility page that either calibrates the scale between the top and bottom
 * board viewers (when _padid is 0) or moves one stored pad to new cursor positions. B4XPage_Appear
 * picks the mode from _padid, sets the title and instructions and arms _step at 1. The Save click
 * reads both viewers' cursors, then either writes the X_Per/Y_Per factors to settings or updates
 * the pad's row and reloads the project. It then closes the page through the close request, which
 * resets _padid to 0. A caller that wants pad mode has to set _padid before the page appears.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4j.objects.FxBA;

import b4j.example.cssutils;
import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class layers_sync extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by every instance, so the reflective sub lookup is built only by the first instance
     * to initialise and then reused.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.layers_sync", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
                    
        }
        // In shell mode class_globals is invoked through reflection, and otherwise it is raised as
        // an event; either way the fields below get their starting objects.
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", zalravik.pcbcomparer2.layers_sync.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public Common __c = null;
public B4XViewWrapper _rootpanel = null;
public B4XViewWrapper.XUI _xui = null;
public B4XViewWrapper _lblsync = null;
public B4XViewWrapper _butnext = null;
/**
 * Gates _butnext_click: 1 means a Save is pending, and 2 means it was already handled, so further
 * clicks do nothing until the page appears again.
 */
public int _step = 0;
public int _padid = 0;
public cssutils _cssutils = null;
public dateutils _dateutils = null;
public zalravik.pcbcomparer2.main _main = null;
public zalravik.pcbcomparer2.export_to_altium _export_to_altium = null;
public zalravik.pcbcomparer2.export_to_kicad _export_to_kicad = null;
public zalravik.pcbcomparer2.others _others = null;
public zalravik.pcbcomparer2.db _db = null;
public zalravik.pcbcomparer2.dbutils _dbutils = null;
public zalravik.pcbcomparer2.statemanager _statemanager = null;
public zalravik.pcbcomparer2.b4xpages _b4xpages = null;
public zalravik.pcbcomparer2.b4xcollections _b4xcollections = null;
public zalravik.pcbcomparer2.httputils2service _httputils2service = null;
public zalravik.pcbcomparer2.xuiviewsutils _xuiviewsutils = null;

/**
 * Runs each time the page is shown and prepares it for whichever mode the current _padid selects.
 */
public String _b4xpage_appear() throws Exception{
_b4xpages._mainpage().SetActivePage(layers_sync.this);
_rootpanel.setVisible(Common.True);
// padId 0: calibrate the top/bottom cursor offsets; otherwise move the given pad
if (_padid==0) { 
_b4xpages._settitle(layers_sync.this,"Cursors position synchronization:");
_lblsync.setText("Set corresponding top cursor 1 and bottom cursor 2");
// Both shared scale factors go back to 1 when calibration starts, so the ratios computed on Save
// are relative to the raw cursor positions read then.
_others._x_per = 1;
_others._y_per = 1;
 }else {
_b4xpages._settitle(layers_sync.this,"Move pad: #"+BA.NumberToString(_padid));
_lblsync.setText("Set cursors into the new pad position (top and\\or bottom)");
// Both viewers are fitted and the pad is highlighted in each, so both cursors can be placed
// against the same full view.
_b4xpages._mainpage()._ziv1._fitimage();
_b4xpages._mainpage()._ziv2._fitimage();
_b4xpages._mainpage()._ziv1._selectpad(0,_padid,Common.True,Common.False);
_b4xpages._mainpage()._ziv2._selectpad(0,_padid,Common.True,Common.False);
// The main page's selection is replaced by a list holding only this pad.
_b4xpages._mainpage().selectedPads = Common.ArrayToList(new int[]{_padid});
 };
_butnext.setText("Save");
// Arming the step here is what lets the next Save click do its work.
_step = 1;
return "";
}
/**
 * The resumable sub has no waits, so it runs to completion inside resume and the wrapper already
 * holds True when returned.
 */
public Common.ResumableSubWrapper _b4xpage_closerequest() throws Exception{
ResumableSub_B4XPage_CloseRequest rsub = new ResumableSub_B4XPage_CloseRequest(this);
rsub.resume(ba, null);
return AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_B4XPage_CloseRequest extends BA.ResumableSub {
public ResumableSub_B4XPage_CloseRequest(zalravik.pcbcomparer2.layers_sync parent) {
this.parent = parent;
}
zalravik.pcbcomparer2.layers_sync parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = -1;
parent._b4xpages._mainpage().ClearActivePage(parent);
parent._b4xpages._closepage(parent);
parent._rootpanel.setVisible(Common.False);
// Resetting the pad id makes the next plain appearance fall back to calibration mode.
parent._padid = 0;
if (true) {
Common.ReturnFromResumableSub(this,Common.True);return;}

            }
        }
    }
}
/**
 * Runs once when the page is created: it gives the form a fixed 250x150 utility window with the
 * assets icon and loads the layout that binds _lblsync and _butnext.
 */
public String  _b4xpage_created(B4XViewWrapper _root1) throws Exception{
_rootpanel = _root1;
_b4xpages._getform(layers_sync.this).setIcon((javafx.scene.image.Image)(_main._fx.LoadImage(Common.File.getDirAssets(),"icon.png").getObject()));
_b4xpages._getform(layers_sync.this).setResizable(Common.False);
_b4xpages._getform(layers_sync.this).setWindowWidth(250.0);
_b4xpages._getform(layers_sync.this).setWindowHeight(150.0);
_b4xpages._getform(layers_sync.this).setAlwaysOnTop(Common.True);
_b4xpages._getform(layers_sync.this).SetFormStyle("UTILITY");
_rootpanel.LoadLayout("layers_sync",ba);
return "";
}
public String  _butnext_click() throws Exception{
zoomimageview._positiontype _tpos = null;
zoomimageview._positiontype _bpos = null;
if (_step==1) { 
_tpos = _b4xpages._mainpage()._ziv1._readposition();
_bpos = _b4xpages._mainpage()._ziv2._readposition();
_step = 2;
// The cursor positions are read before the mode branch, so both branches use the same snapshot.
if (_padid==0) { 
// scale factors between the top and bottom cursor positions
if (_tpos.CurX!=0 && _tpos.CurY!=0) { 
// The result equals bpos/tpos, e.g. top X 200 and bottom X 210 give 10/200+1 = 1.05. The cast to
// double keeps the division fractional.
_others._x_per = (_bpos.CurX-_tpos.CurX)/(double)_tpos.CurX+1;
_others._y_per = (_bpos.CurY-_tpos.CurY)/(double)_tpos.CurY+1;
 }else {
_others._x_per = 1;
_others._y_per = 1;
 };
Common.LogImpl("413107219","X_Per = "+BA.NumberToString(_others._x_per),0);
Common.LogImpl("413107220","Y_Per = "+BA.NumberToString(_others._y_per),0);
// The new factors are persisted right away, so they take effect before the page closes.
_others._save_general_settings();
_others._showlogmessage("New cursors positions are set");
 }else {
// The parameter order follows the placeholders: the top cursor goes to x1,y1, the bottom cursor to
// x2,y2, and the pad id is the key.
_db.sqlDatabase.ExecNonQuery2("UPDATE pads SET x1 = ?, y1 = ?, x2 = ?, y2 = ? WHERE id = ?",Common.ArrayToList(new Object[]{_tpos.CurX,_tpos.CurY,_bpos.CurX,_bpos.CurY,_padid}));
_b4xpages._mainpage()._ziv1._fitimage();
_b4xpages._mainpage()._ziv2._fitimage();
_others._showlogmessage("Pad position is updated");
// The project is reloaded after the update, so the viewers redraw from the changed row.
_b4xpages._mainpage()._loadproject();
 };
// The returned wrapper is ignored, because the close completes synchronously.
_b4xpage_closerequest();
 };
return "";
}
public String  _class_globals() throws Exception{
_rootpanel = new B4XViewWrapper();
_xui = new B4XViewWrapper.XUI();
_lblsync = new B4XViewWrapper();
_butnext = new B4XViewWrapper();
_step = 0;
_padid = 0;
return "";
}
public Object _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return this;
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "B4XPAGE_CREATED"))
	return _b4xpage_created((B4XViewWrapper) args[0]);
return BA.SubDelegator.SubNotFound;
}
}
