/*
 * A designer custom view that fills its base pane with a text flow reading "Made with", a red
 * heart glyph and "in B4X". The owner and text are stored by _initialize, and the designer then
 * calls _designercreateview with the base pane and a template label. The label supplies the font
 * and colour of the plain text and the size of the glyph. _base_resize later stretches the base's
 * first child to the new size.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;

import b4j.example.cssutils;
import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

import javafx.scene.text.Font;

public class madewithlove extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // Only the first initialisation of an instance creates its BA; the static sub table is
        // filled once and shared by all instances.
        if (ba == null) {
            ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.madewithlove", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
                    
        }
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", zalravik.pcbcomparer2.madewithlove.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public Common __c = null;
public String _initext = "";
/**
 * Stored by _initialize; the code shown here does not read it back.
 */
public Object _owner = null;
public B4XViewWrapper _viewwrapper = null;
public B4XViewWrapper.XUI _xui = null;
/**
 * Keeps whatever tag the base pane carried before it was replaced by a reference to this object.
 */
public Object _savedtag = null;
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

public String  _base_resize(double _width,double _height) throws Exception{
// Resizes the base's first child without animation. That child is the text flow when the base had
// no children before _designercreateview added it.
_viewwrapper.GetView(0).SetLayoutAnimated(0,0,0,_width,_height);
return "";
}
public String  _class_globals() throws Exception{
_initext = "";
_owner = new Object();
_viewwrapper = new B4XViewWrapper();
_xui = new B4XViewWrapper.XUI();
_savedtag = new Object();
return "";
}
public String  _designercreateview(Object _base,LabelWrapper _lbl,Map _props) throws Exception{
B4XViewWrapper _customlabel = null;
b4jtextflow _tt = null;
// The base is wrapped as a B4XView, so its tag, size and children can be handled directly.
_viewwrapper = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _base);
_savedtag = _viewwrapper.getTag();
// Tagging the base with this instance lets code that holds the pane get back to the custom view.
_viewwrapper.setTag(madewithlove.this);
_customlabel = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _lbl.getObject());
_tt = new b4jtextflow();
_tt._initialize(ba);
// Each _addtext is followed by its own _setfont and _setcolor pair, giving the three segments
// separate styles.
_tt._addtext("Made with ");
_tt._setfont(AbsObjectWrapper.ConvertToWrapper(new JFX.FontWrapper(),_customlabel.getFont().getObject()));
_tt._setcolor(_customlabel.getTextColor());
// Font Awesome glyph U+F004
_tt._addtext(BA.ObjectToString(Common.Chr(61444)));
// The glyph uses a FontAwesome font at the label's text size, so the heart matches the height of
// the surrounding text.
_tt._setfont(AbsObjectWrapper.ConvertToWrapper(new JFX.FontWrapper(),_xui.CreateFontAwesome((float) (_customlabel.getTextSize())).getObject()));
_tt._setcolor(_xui.Color_Red);
_tt._addtext(" in B4X");
_tt._setfont(AbsObjectWrapper.ConvertToWrapper(new JFX.FontWrapper(),_customlabel.getFont().getObject()));
_tt._setcolor(_customlabel.getTextColor());
// The flow is placed at 0,0 and sized to the base's current width and height.
_viewwrapper.AddView(_tt._createtextflow().getObject(),0,0,_viewwrapper.getWidth(),_viewwrapper.getHeight());
return "";
}
public String  _initialize(BA _ba,Object _owner1,String _ttext) throws Exception{
innerInitialize(_ba);
_initext = _ttext;
_owner = _owner1;
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// No sub is dispatched by name for this class, so every callSub reports SubNotFound.
return BA.SubDelegator.SubNotFound;
}
}
