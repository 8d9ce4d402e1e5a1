/*
 * Shows a board image that can be panned by dragging and zoomed with the mouse wheel, with a
 * blinking crosshair cursor, pad markers, a shift-drag selection rectangle and a canvas overlay
 * for drawing net lines. The views are nested as base panel, touch pane, zoom pane and content
 * pane, and the content pane holds the image, overlay, selection, cursor, crosshair lines and
 * pads. Pad positions are stored as fractions of the content pane size, so every layout change
 * ends in _redrawpads to put the markers back in place. Pan and zoom changes reach the owning
 * module through a 50 ms one-shot timer that raises <eventname>_Changed. _initialize has to run
 * before _designercreateview, because the timers and pad list it sets up are used there.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XCanvas;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ImageViewWrapper;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;

import b4j.example.cssutils;
import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

import javafx.scene.Node;
import javafx.scene.image.Image;

/**
 * Holds all viewer state for one instance, and every method below reads or changes the shared view
 * tree built in _designercreateview.
 */
public class zoomimageview extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Shared by all instances; the first instance loads it from the class and later instances
     * reuse the same map.
     */
    public static HashMap<String, Method> htSubs;

    public Common __c = null;
    /**
     * Border radii for via and ordinary pad markers, and _fallbacktype, which _drawnet passes as
     * the line thickness; values are set in _class_globals (4, 0, 4).
     */
    public int _viatype = 0;
    public int _padtype = 0;
    public int _fallbacktype = 0;
    public String _eventname = "";
    public Object _eventmodule = null;
    public B4XViewWrapper _panel = null;
    public B4XViewWrapper.XUI _xui = null;
    /**
     * Tag the base panel carried before _designercreateview replaced it with this instance.
     */
    public Object _originaltag = null;
    public B4XViewWrapper _imageview = null;
    public B4XViewWrapper _contentpane = null;
    public B4XViewWrapper _overlay = null;
    public B4XViewWrapper _touchpane = null;
    public B4XViewWrapper _zoompane = null;
    /**
     * Fractions of the zoom pane size that pad the image on each side so it keeps its aspect
     * ratio; _aspectratio is bitmap width divided by height.
     */
    public float _offsetx = 0f;
    public float _offsety = 0f;
    public float _aspectratio = 0f;
    public boolean _mousedown = false;
    /**
     * Zoom pane position and pointer position captured on mouse down; drag and selection math
     * measure from these.
     */
    public int _startpaneleft = 0;
    public int _startpanetop = 0;
    public int _starttouchx = 0;
    public int _starttouchy = 0;
    /**
     * _lastclicktime is taken at press, and a release within _doubleclickms of it counts as a
     * click.
     */
    public int _doubleclickms = 0;
    public long _lastclicktime = 0L;
    /**
     * When true, a quick click no longer moves the cursor.
     */
    public boolean _skipcenter = false;
    public Timer _changetimer = null;
    public Timer _cursortimer = null;
    public B4XViewWrapper _cursorpanel = null;
    public B4XViewWrapper _vline = null;
    public B4XViewWrapper _hline = null;
    public int _cursorsize = 0;
    /**
     * Raw node objects of the pad markers; each node's tag is its _positiontype record.
     */
    public List _pads = null;
    /**
     * Set while _redrawpads runs so nested calls return at once.
     */
    public boolean _redrawing = false;
    public int _padcolor = 0;
    public int _padbordercolor = 0;
    public int _selectedcolor = 0;
    public int _selectedbordercolor = 0;
    public B4XCanvas _canvas = null;
    public B4XViewWrapper _selectionrect = null;
    public cssutils _cssutils = null;
    public dateutils _dateutils = null;
    public main _main = null;
    public export_to_altium _export_to_altium = null;
    public export_to_kicad _export_to_kicad = null;
    public others _others = null;
    public db _db = null;
    public dbutils _dbutils = null;
    public statemanager _statemanager = null;
    public b4xpages _b4xpages = null;
    public b4xcollections _b4xcollections = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;

    /**
     * Creates the FxBA only once per instance, reuses the static sub map, then runs _class_globals
     * by reflection in shell mode or through raiseEvent2 otherwise.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.zoomimageview", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", zoomimageview.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    /**
     * Resets every field, so it must run before any other method touches the views, timers or pad
     * list.
     */
    public String _class_globals() throws Exception {
        _viatype = 4;
        _padtype = 0;
        _fallbacktype = 4;
        _eventname = "";
        _eventmodule = new Object();
        _panel = new B4XViewWrapper();
        _xui = new B4XViewWrapper.XUI();
        _originaltag = new Object();
        _imageview = new B4XViewWrapper();
        _contentpane = new B4XViewWrapper();
        _overlay = new B4XViewWrapper();
        _touchpane = new B4XViewWrapper();
        _zoompane = new B4XViewWrapper();
        _offsetx = 0f;
        _offsety = 0f;
        _aspectratio = 0f;
        _mousedown = false;
        _startpaneleft = 0;
        _startpanetop = 0;
        _starttouchx = 0;
        _starttouchy = 0;
        // 200 ms window for a press and release to count as a click.
        _doubleclickms = 200;
        _lastclicktime = 0L;
        _skipcenter = false;
        _changetimer = new Timer();
        _cursortimer = new Timer();
        _cursorpanel = new B4XViewWrapper();
        _vline = new B4XViewWrapper();
        _hline = new B4XViewWrapper();
        // Side length in pixels of the cursor and of each pad marker.
        _cursorsize = 10;
        _pads = new List();
        _redrawing = false;
        _padcolor = _xui.Color_Magenta;
        _padbordercolor = _xui.Color_Cyan;
        _selectedcolor = _xui.Color_Red;
        _selectedbordercolor = _xui.Color_Cyan;
        _canvas = new B4XCanvas();
        _selectionrect = new B4XViewWrapper();
        return "";
    }

    /**
     * Order matters: _fitimage resets the zoom pane and sizes the canvas to the content pane, then
     * the canvas is resized again to the full new base size. The selection is hidden because its
     * coordinates no longer match the new layout.
     */
    public String _base_resize(double _width, double _height) throws Exception {
        _touchpane.SetLayoutAnimated(0, 0.0, 0.0, _width, _height);
        _fitimage();
        _canvas.Resize(_width, _height);
        _hideselection();
        return "";
    }

    /**
     * The new marker is placed at the cursor's top-left corner, sized _cursorsize, and always gets
     * the via radius. Its tag is the given record unchanged, so the next _redrawpads moves it to
     * _po.CurX/_po.CurY. The same record is returned.
     */
    public _positiontype _add_pad(_positiontype _po) throws Exception {
        B4XViewWrapper _pad = B4XViewWrapper.XUI.CreatePanel(ba, "pads");
        _pad.setTag(_po);
        _contentpane.AddView((Node) _pad.getObject(), _cursorpanel.getLeft(), _cursorpanel.getTop(), _cursorsize, _cursorsize);
        _pad.setColor(_padcolor);
        _pad.SetColorAndBorder(_padbordercolor, 3.0, _padcolor, _viatype);
        _pads.Add(_pad.getObject());
        return _po;
    }

    /**
     * Uses the same formula as panning in _pnl_touch, where pointer movement is scaled by 1.2 and
     * clamped so the pane's left edge stays at or left of the base's middle and its right edge at
     * or right of it. Example: base 400 wide, pane 1000, start left 0, drag from 100 to 300 gives
     * 0+1.2*200=240, min(200,240)=200, then max(-800,200)=200.
     */
    public _positiontype _clampposition(float _x, float _y) throws Exception {
        _positiontype _np = new _positiontype();
        _np.Initialize();
        _np.x = __c.Min(0.5 * _panel.getWidth(), _startpaneleft + 1.2 * (_x - _starttouchx));
        _np.x = __c.Max(-(_zoompane.getWidth() - 0.5 * _panel.getWidth()), _np.x);
        _np.y = __c.Min(0.5 * _panel.getHeight(), _startpanetop + 1.2 * (_y - _starttouchy));
        _np.y = __c.Max(-(_zoompane.getHeight() - 0.5 * _panel.getHeight()), _np.y);
        return _np;
    }

    /**
     * Clears the whole target rectangle of the overlay canvas, which removes all drawn net lines.
     */
    public String _clearcanvas() throws Exception {
        _canvas.ClearRect(_canvas.getTargetRect());
        return "";
    }

    /**
     * Each marker is detached from its parent before the list is emptied; with an empty list
     * _redrawpads then does nothing. The image is cleared only when asked.
     */
    public String _clearpads(boolean _clearimage) throws Exception {
        if (_clearimage) {
            _imageview.SetBitmap((Image) __c.Null);
        }
        final int limit = _pads.getSize() - 1;
        for (int _i = 0; _i <= limit; _i++) {
            B4XViewWrapper _tmppanel = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _pads.Get(_i));
            _tmppanel.RemoveViewFromParent();
        }
        _pads.Clear();
        _redrawpads();
        return "";
    }

    /**
     * Builds the view tree inside the designer base panel; every child starts at the base's
     * current size, and later resizes go through _base_resize.
     */
    public String _designercreateview(Object _base, LabelWrapper _lbl, Map _props) throws Exception {
        _panel = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _base);
        _originaltag = _panel.getTag();
        // The base panel's tag now points to this instance.
        _panel.setTag(this);
        _zoompane = B4XViewWrapper.XUI.CreatePanel(ba, "");
        // Keeps the base colour but removes its border (width 0).
        _panel.SetColorAndBorder(_panel.getColor(), 0.0, 0, 0.0);
        ImageViewWrapper _iv = new ImageViewWrapper();
        _iv.Initialize(ba, "");
        _imageview = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _iv.getObject());
        _contentpane = B4XViewWrapper.XUI.CreatePanel(ba, "");
        _overlay = B4XViewWrapper.XUI.CreatePanel(ba, "");
        // The event name "pnl" ties this pane's touch events to _pnl_touch.
        _touchpane = B4XViewWrapper.XUI.CreatePanel(ba, "pnl");
        _panel.AddView((Node) _touchpane.getObject(), 0.0, 0.0, _panel.getWidth(), _panel.getHeight());
        _touchpane.AddView((Node) _zoompane.getObject(), 0.0, 0.0, _panel.getWidth(), _panel.getHeight());
        _zoompane.AddView((Node) _contentpane.getObject(), 0.0, 0.0, _panel.getWidth(), _panel.getHeight());
        _contentpane.AddView((Node) _imageview.getObject(), 0.0, 0.0, _panel.getWidth(), _panel.getHeight());
        _contentpane.AddView((Node) _overlay.getObject(), 0.0, 0.0, _panel.getWidth(), _panel.getHeight());
        // The selection rectangle starts empty and hidden, with a transparent fill and a 2 px red
        // border.
        _selectionrect = B4XViewWrapper.XUI.CreatePanel(ba, "");
        _contentpane.AddView((Node) _selectionrect.getObject(), 0.0, 0.0, 0.0, 0.0);
        _selectionrect.SetColorAndBorder(0x0, 2.0, _xui.Color_Red, 0.0);
        _selectionrect.setVisible(false);
        _cursorpanel = B4XViewWrapper.XUI.CreatePanel(ba, "cur");
        _vline = B4XViewWrapper.XUI.CreatePanel(ba, "Vline");
        _hline = B4XViewWrapper.XUI.CreatePanel(ba, "Hline");
        // The crosshair lines start at 1x1 and get their real size and place in _movecursor.
        _contentpane.AddView((Node) _cursorpanel.getObject(), 0.0, 0.0, _cursorsize, _cursorsize);
        _cursorpanel.setColor(_xui.Color_Red);
        _cursorpanel.SetColorAndBorder(_xui.Color_Green, 3.0, _xui.Color_Red, 4.0);
        _contentpane.AddView((Node) _vline.getObject(), 0.0, 0.0, 1.0, 1.0);
        _contentpane.AddView((Node) _hline.getObject(), 0.0, 0.0, 1.0, 1.0);
        _vline.setColor(_xui.Color_Green);
        _hline.setColor(_vline.getColor());
        // Starts the 500 ms blink; the timer must already have been initialized by _initialize.
        _cursortimer.setEnabled(true);
        // Raises the overlay above the selection, cursor and lines created before it; pads added
        // later go above the overlay.
        _overlay.BringToFront();
        _canvas.Initialize(ba, _overlay);
        // mouse wheel zoom and mouse release handling are attached directly to the JavaFX node
        JavaObject _nw = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _touchpane.getObject());
        // Wheel scrolls are routed to _scrollchanged_event under the event name ScrollChanged.
        JavaObject _jo = AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                _nw.CreateEventFromUI(ba, "javafx.event.EventHandler", "ScrollChanged", __c.Null));
        _nw.RunMethod("setOnScroll", new Object[]{_jo.getObject()});
        // Added as an event filter, so the release handler runs in JavaFX's capture phase, before
        // child nodes such as pads handle the event.
        Object _e = _nw.CreateEventFromUI(ba, "javafx.event.EventHandler", "pnl_MouseReleased", __c.Null);
        JavaObject _mouseevent = new JavaObject();
        _mouseevent.InitializeStatic("javafx.scene.input.MouseEvent");
        _nw.RunMethod("addEventFilter", new Object[]{_mouseevent.GetField("MOUSE_RELEASED"), _e});
        return "";
    }

    /**
     * Draws one segment on the overlay and invalidates at once, so every call repaints.
     */
    public String _drawline(float _x0, float _y0, float _x1, float _y1, int _col, float _thickness) throws Exception {
        _canvas.DrawLine(_x0, _y0, _x1, _y1, _col, _thickness);
        _canvas.Invalidate();
        return "";
    }

    /**
     * Draws the outline clockwise from the top-left corner. Example: x=10, y=20, w=30, h=5 gives
     * corners (10,20), (40,20), (40,25), (10,25); the canvas is invalidated four times.
     */
    public String _drawrect(float _x, float _y, int _w, int _h, int _col, float _thickness) throws Exception {
        _drawline(_x, _y, _x + _w, _y, _col, _thickness);
        _drawline(_x + _w, _y, _x + _w, _y + _h, _col, _thickness);
        _drawline(_x + _w, _y + _h, _x, _y + _h, _col, _thickness);
        _drawline(_x, _y + _h, _x, _y, _col, _thickness);
        return "";
    }

    // A locked viewer takes no mouse input.
    public String _setlocked(boolean _locked) throws Exception {
        ((Node) _panel.getObject()).setMouseTransparent(_locked);
        return "";
    }

    /**
     * Restores a state read by _readposition. The content pane is laid out first, so the cursor
     * fractions multiply the new size. Example: CurX 0.25 with content width 800 puts the cursor
     * centre at 200. Pads are then repositioned.
     */
    public String _applypadposition(_positiontype _tmppadposition) throws Exception {
        _imageview_setlayout(0, _tmppadposition.x, _tmppadposition.y, _tmppadposition.w, _tmppadposition.h);
        _zoompane.setLeft(_tmppadposition.x2);
        _zoompane.setTop(_tmppadposition.y2);
        _zoompane.setWidth(_tmppadposition.w2);
        _zoompane.setHeight(_tmppadposition.h2);
        _movecursor(_tmppadposition.CurX * _contentpane.getWidth(), _tmppadposition.CurY * _contentpane.getHeight());
        _redrawpads();
        return "";
    }

    /**
     * Reads the pad's -fx-border-radius style text and truncates it to an int; text that
     * parseDouble cannot read raises NumberFormatException.
     */
    public int _getborderradius(B4XViewWrapper _pads1) throws Exception {
        return (int) Double.parseDouble(cssutils._getstyleproperty(
                AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(), _pads1.getObject()),
                "-fx-border-radius"));
    }

    /**
     * Captures the content and zoom pane bounds and the cursor centre. Example: cursor left 195
     * and width 10 give centre 200, which is 0.25 of a content width of 800.
     */
    public _positiontype _readposition() throws Exception {
        _positiontype _tmppadposition = new _positiontype();
        _tmppadposition.Initialize();
        _tmppadposition.x = _contentpane.getLeft();
        _tmppadposition.y = _contentpane.getTop();
        _tmppadposition.w = _contentpane.getWidth();
        _tmppadposition.h = _contentpane.getHeight();
        _tmppadposition.x2 = _zoompane.getLeft();
        _tmppadposition.y2 = _zoompane.getTop();
        _tmppadposition.w2 = _zoompane.getWidth();
        _tmppadposition.h2 = _zoompane.getHeight();
        _tmppadposition.CurX = _cursorpanel.getLeft() + _cursorpanel.getWidth() / 2.0;
        _tmppadposition.CurY = _cursorpanel.getTop() + _cursorpanel.getHeight() / 2.0;
        // cursor position relative to the content pane size
        _tmppadposition.CurX /= _contentpane.getWidth();
        _tmppadposition.CurY /= _contentpane.getHeight();
        return _tmppadposition;
    }

    /**
     * The selection rectangle lies inside the content pane, so its bounds divided by the content
     * size give fractions of the image area.
     */
    public _positiontype _readselection() throws Exception {
        _positiontype _tmppadposition = new _positiontype();
        _tmppadposition.Initialize();
        _tmppadposition.x = _selectionrect.getLeft() / _contentpane.getWidth();
        _tmppadposition.y = _selectionrect.getTop() / _contentpane.getHeight();
        _tmppadposition.w = _selectionrect.getWidth() / _contentpane.getWidth();
        _tmppadposition.h = _selectionrect.getHeight() / _contentpane.getHeight();
        return _tmppadposition;
    }

    public String _hideselection() throws Exception {
        _selectionrect.setVisible(false);
        return "";
    }

    /**
     * The int argument is the SetLayoutAnimated duration; every caller here passes 0, so layout is
     * immediate. Drawn lines are cleared only when the bounds really change, because they were
     * drawn in the old coordinates. The image, overlay and canvas always take the content pane's
     * size.
     */
    public String _imageview_setlayout(int _pane, double _l, double _t, double _w, double _h) throws Exception {
        if (_contentpane.getLeft() != _l || _contentpane.getTop() != _t || _contentpane.getWidth() != _w || _contentpane.getHeight() != _h) {
            _clearcanvas();
        }
        _contentpane.SetLayoutAnimated(_pane, _l, _t, _w, _h);
        _imageview.SetLayoutAnimated(_pane, 0.0, 0.0, _w, _h);
        _overlay.SetLayoutAnimated(_pane, 0.0, 0.0, _w, _h);
        _canvas.Resize(_w, _h);
        return "";
    }

    /**
     * The change timer fires 50 ms after being enabled and calls _mtimchanged_tick; the cursor
     * timer calls _mtimcursor_tick every 500 ms.
     */
    public String _initialize(BA _ba, Object _module, String _eventname1) throws Exception {
        innerInitialize(_ba);
        _eventname = _eventname1;
        _eventmodule = _module;
        _changetimer.Initialize(ba, "mTimChanged", 50L);
        _cursortimer.Initialize(ba, "mTimCursor", 500L);
        _pads.Initialize();
        return "";
    }

    /**
     * The marker's top-left is set to the fractions times the content size, and _redrawpads later
     * shifts it to centre on that point. When restoring state, a via is shrunk to _cursorsize/1.5,
     * which is about 6.67 px for size 10.
     */
    public String _load_pad(_positiontype _pno, boolean _visible, boolean _reload_state) throws Exception {
        B4XViewWrapper _pad = B4XViewWrapper.XUI.CreatePanel(ba, "pads");
        _pad.setTag(_pno);
        _contentpane.AddView((Node) _pad.getObject(), _pno.CurX * _contentpane.getWidth(), _pno.CurY * _contentpane.getHeight(), _cursorsize, _cursorsize);
        _pad.setColor(_padcolor);
        int _pad_radius = _pno.isVia ? _viatype : _padtype;
        if (_reload_state && _pno.isVia) {
            _pad.setWidth(_cursorsize / 1.5);
            _pad.setHeight(_cursorsize / 1.5);
        }
        _pad.SetColorAndBorder(_padbordercolor, 3.0, _padcolor, _pad_radius);
        _pads.Add(_pad.getObject());
        _pad.setVisible(_visible);
        return "";
    }

    /**
     * Turns itself off so it fires once per enable, then sends the current position. Callers check
     * that <eventname>_Changed exists before enabling it.
     */
    public String _mtimchanged_tick() throws Exception {
        _changetimer.setEnabled(false);
        __c.CallSubNew2(ba, _eventmodule, _eventname + "_Changed", _readposition());
        return "";
    }

    // blinks the cursor
    public String _mtimcursor_tick() throws Exception {
        // The fill colour decides the next state, so fill and border swap between red and green on
        // each 500 ms tick.
        if (_cursorpanel.getColor() == _xui.Color_Green) {
            _cursorpanel.SetColorAndBorder(_xui.Color_Red, 3.0, _xui.Color_Green, 4.0);
        } else {
            _cursorpanel.SetColorAndBorder(_xui.Color_Green, 3.0, _xui.Color_Red, 4.0);
        }
        return "";
    }

    // property 0: visibility ("true"/other), property 1: pad type (viaType makes it a via)
    public String _setpadproperty(int _pad_id, int _property, String _value) throws Exception {
        // Stops at the first marker with this id, and an unknown id changes nothing.
        final int limit = _pads.getSize() - 1;
        int _i = 0;
        while (_i <= limit) {
            B4XViewWrapper _tmppanel = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _pads.Get(_i));
            _positiontype _tmppadposition = (_positiontype) _tmppanel.getTag();
            if (_tmppadposition.id != _pad_id) {
                _i++;
                continue;
            }
            if (_property == 0) {
                if (_value.equals("true")) {
                    _tmppanel.setVisible(true);
                } else {
                    _tmppanel.setVisible(false);
                }
            }
            if (_property == 1) {
                // The value is parsed as a number. It makes a via only when it equals _viatype
                // (4), so "4.0" gives a via and "0" a pad, and the same number becomes the border
                // radius.
                _tmppadposition.isVia = (int) Double.parseDouble(_value) == _viatype;
                _setborderradius(_tmppanel, (int) Double.parseDouble(_value));
                _tmppanel.setTag(_tmppadposition);
            }
            break;
        }
        return "";
    }

    /**
     * Runs the resumable handler below, because it has to wait between showing the page and
     * updating it.
     */
    public void _pads_mouseclicked(NodeWrapper.MouseEventWrapper _event) throws Exception {
        new ResumableSub_pads_MouseClicked(this, _event).resume(ba, null);
    }

    /**
     * State machine for a pad click. A primary press goes to state 3, any other goes to 4 and
     * ends. State 3 opens the pad page, sleeps 50 ms and resumes in state 5.
     */
    public static class ResumableSub_pads_MouseClicked extends BA.ResumableSub {
        zoomimageview parent;
        NodeWrapper.MouseEventWrapper _eventdata;
        B4XViewWrapper _v = null;
        _positiontype _p = null;

        public ResumableSub_pads_MouseClicked(zoomimageview parent, NodeWrapper.MouseEventWrapper _event) {
            this.parent = parent;
            this._eventdata = _event;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        state = 4;
                        if (_eventdata.getPrimaryButtonPressed()) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        // The sender is the clicked marker, because markers use the event name
                        // "pads", and its tag holds the pad id.
                        _v = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba));
                        _p = (_positiontype) _v.getTag();
                        b4xpages._mainpage().padPage.currentPadId = _p.id;
                        b4xpages._showpage("PadPage");
                        // Returns now; the framework calls resume again after the sleep with state
                        // 5.
                        Common.Sleep(ba, this, 50);
                        state = 5;
                        return;
                    case 4:
                        state = -1;
                        continue;
                    case 5:
                        state = 4;
                        pad_page _padpage = b4xpages._mainpage().padPage;
                        // After the pause, passes 1 and the page's _old_pin_net to its nets menu
                        // handler.
                        _padpage._netsmenu_itemclicked(1, b4xpages._mainpage().padPage._old_pin_net);
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * The button arrives as the enum name. SECONDARY raises <eventname>_RightClick and PRIMARY
     * raises <eventname>_Click, each only if that sub exists with one parameter, and both get the
     * current position.
     */
    public Object _pnl_mousereleased_event(String _methodname, Object[] _args) throws Exception {
        JavaObject _e = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _args[0]);
        String _button = BA.ObjectToString(_e.RunMethod("getButton", (Object[]) __c.Null));
        if (_button.equals("SECONDARY") && B4XViewWrapper.XUI.SubExists(ba, _eventmodule, _eventname + "_RightClick", 1)) {
            __c.CallSubNew2(ba, _eventmodule, _eventname + "_RightClick", _readposition());
        }
        if (_button.equals("PRIMARY") && B4XViewWrapper.XUI.SubExists(ba, _eventmodule, _eventname + "_Click", 1)) {
            __c.CallSubNew2(ba, _eventmodule, _eventname + "_Click", _readposition());
        }
        return __c.Null;
    }

    // event actions: 0 = down, 1 = up, 2 = move
    public String _pnl_touch(int _eventaction, float _x, float _y) throws Exception {
        // Only move and up events arriving while the mouse is down enter this block; anything
        // else, including a move or up while _mousedown is false, falls through to the press setup
        // below.
        if (_eventaction != 0 && _mousedown) {
            if (_eventaction == 2 && _mousedown) {
                // Shift chooses selection instead of panning.
                if (!main._key_shift_pressed) {
                    // panning
                    _zoompane.setLeft(__c.Min(0.5 * _panel.getWidth(), _startpaneleft + 1.2 * (_x - _starttouchx)));
                    _zoompane.setLeft(__c.Max(-(_zoompane.getWidth() - 0.5 * _panel.getWidth()), _zoompane.getLeft()));
                    _zoompane.setTop(__c.Min(0.5 * _panel.getHeight(), _startpanetop + 1.2 * (_y - _starttouchy)));
                    _zoompane.setTop(__c.Max(-(_zoompane.getHeight() - 0.5 * _panel.getHeight()), _zoompane.getTop()));
                    _updateimagelayout();
                    return "";
                }
                _selectionrect.setVisible(true);
                // The top-left stays at the press point, and width and height follow the pointer
                // distance from it.
                _selectionrect.setWidth(_x - _starttouchx);
                _selectionrect.setHeight(_y - _starttouchy);
                return "";
            }
            if (_eventaction == 1) {
                _mousedown = false;
                if (!main._key_shift_pressed) {
                    // A release within 200 ms of the press moves the cursor. Pointer coordinates
                    // are turned into content coordinates: x=300, zoom left -100, content left 20
                    // gives 380.
                    if (DateTime.getNow() - _lastclicktime < _doubleclickms && !_skipcenter) {
                        _movecursor(_x - _zoompane.getLeft() - _contentpane.getLeft(), _y - _zoompane.getTop() - _contentpane.getTop());
                    }
                    if (B4XViewWrapper.XUI.SubExists(ba, _eventmodule, _eventname + "_Changed", 1)) {
                        // Pan results reach the module only through the debounced change timer.
                        _changetimer.setEnabled(true);
                    }
                }
                // A visible selection is reported on release as fractions of the content pane.
                if (_selectionrect.getVisible()) {
                    if (B4XViewWrapper.XUI.SubExists(ba, _eventmodule, _eventname + "_Selected", 1)) {
                        __c.CallSubNew2(ba, _eventmodule, _eventname + "_Selected", _readselection());
                    }
                    return "";
                }
            }
            return "";
        }
        // Press: record the pane and pointer start used by later moves.
        _startpaneleft = (int) _zoompane.getLeft();
        _startpanetop = (int) _zoompane.getTop();
        _starttouchx = (int) _x;
        _starttouchy = (int) _y;
        if (main._key_shift_pressed) {
            // The selection top-left starts from the press point, adds the content pane offset and
            // subtracts the zoom pane's extra size beyond the content pane and the pane's start
            // offset.
            _selectionrect.setLeft(_x + _contentpane.getLeft() - (_zoompane.getWidth() - _contentpane.getWidth()) - _startpaneleft);
            _selectionrect.setTop(_y + _contentpane.getTop() - (_zoompane.getHeight() - _contentpane.getHeight()) - _startpanetop);
        }
        _mousedown = true;
        // The press time is recorded only outside B4A, so the click check works only there.
        if (!B4XViewWrapper.XUI.getIsB4A()) {
            _lastclicktime = DateTime.getNow();
        }
        return "";
    }

    /**
     * Resets zoom to fit the base, then letterboxes the image by comparing its aspect ratio with
     * the base's. Example: base 800x400 with ratio 1.0 gives offsetx (800-400)/2/800=0.25, so the
     * content is 400x400 at (200,0). Ratio 4.0 gives offsety (400-200)/2/400=0.25, so the content
     * is 800x200 at (0,100). Without a bitmap the content fills the base and the stored offsets
     * stay as they were.
     */
    public String _fitimage() throws Exception {
        _zoompane.SetLayoutAnimated(0, 0.0, 0.0, _panel.getWidth(), _panel.getHeight());
        if (_imageview.GetBitmap().IsInitialized()) {
            int _panel_width_int = (int) _panel.getWidth();
            int _panel_height_int = (int) _panel.getHeight();
            if (_aspectratio > (float) ((double) _panel_width_int / _panel_height_int)) {
                _offsetx = 0f;
                _offsety = (float) ((_panel_height_int - 1.0 / _aspectratio * _panel_width_int) / 2.0 / _panel_height_int);
            } else {
                _offsety = 0f;
                _offsetx = (float) ((_panel_width_int - _aspectratio * _panel_height_int) / 2.0 / _panel_width_int);
            }
            int _x = (int) (_zoompane.getWidth() * _offsetx);
            int _y = (int) (_zoompane.getHeight() * _offsety);
            _imageview_setlayout(0, _x, _y, _zoompane.getWidth() - 2 * _x, _zoompane.getHeight() - 2 * _y);
        } else {
            _imageview_setlayout(0, 0.0, 0.0, _panel.getWidth(), _panel.getHeight());
        }
        _redrawpads();
        return "";
    }

    /**
     * Only the handler's "handle" call acts. Positive deltaY zooms in by 1.1, and zero or negative
     * zooms out by 0.9, around the pointer position truncated to int.
     */
    public Object _scrollchanged_event(String _methodname, Object[] _args) throws Exception {
        if (_methodname.equals("handle")) {
            JavaObject _jo = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _args[0]);
            float _deltay = (float) BA.ObjectToNumber(_jo.RunMethod("getDeltaY", (Object[]) __c.Null));
            float _factor;
            if (_deltay > 0f) {
                _factor = 1.1f;
            } else {
                _factor = 0.9f;
            }
            int _x = (int) BA.ObjectToNumber(_jo.RunMethod("getX", (Object[]) __c.Null));
            _zoomat(_x, (int) BA.ObjectToNumber(_jo.RunMethod("getY", (Object[]) __c.Null)), _factor);
        }
        return __c.Null;
    }

    /**
     * A colour of 0 means the default red. The matching pad is highlighted when _clearfirst is
     * true and reset otherwise, and the cursor jumps to it unless _reference is set. With
     * _reference, other pads keep their state; without it they are all reset. An id of 0 also
     * clears drawn lines.
     */
    public String _selectpad(int _mcolor, int _pad_id, boolean _clearfirst, boolean _reference) throws Exception {
        if (_mcolor == 0) {
            _mcolor = _selectedcolor;
        }
        final int limit = _pads.getSize() - 1;
        for (int _i = 0; _i <= limit; _i++) {
            B4XViewWrapper _tmppanel = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _pads.Get(_i));
            _positiontype _tmppadposition = (_positiontype) _tmppanel.getTag();
            int _tmpradius = _tmppadposition.isVia ? _viatype : _padtype;
            if (_tmppadposition.id == _pad_id) {
                if (!_reference) {
                    // The cursor centre uses the cursor's half size, which matches the pad when
                    // both are _cursorsize.
                    _movecursor(_tmppanel.getLeft() + _cursorpanel.getWidth() / 2.0, _tmppanel.getTop() + _cursorpanel.getHeight() / 2.0);
                }
                _cursorpanel.BringToFront();
                if (_clearfirst) {
                    _tmppanel.setColor(_mcolor);
                    _tmppanel.SetColorAndBorder(_selectedbordercolor, 3.0, _mcolor, _tmpradius);
                    _tmppadposition.isSelected = true;
                    _tmppanel.setTag(_tmppadposition);
                } else {
                    _tmppanel.setColor(_padcolor);
                    _tmppanel.SetColorAndBorder(_padbordercolor, 3.0, _padcolor, _tmpradius);
                    _tmppadposition.isSelected = false;
                    _tmppanel.setTag(_tmppadposition);
                }
            } else {
                if (!_reference) {
                    _tmppanel.setColor(_padcolor);
                    _tmppanel.SetColorAndBorder(_padbordercolor, 3.0, _padcolor, _tmpradius);
                    _tmppadposition.isSelected = false;
                    _tmppanel.setTag(_tmppadposition);
                }
            }
        }
        if (_pad_id == 0) {
            _clearcanvas();
        }
        return "";
    }

    public String _setimagedimmed(boolean _enabled) throws Exception {
        if (_enabled) {
            // Dimming lowers the image alpha to 0.6; pads and cursor keep full opacity.
            _imageview.setAlpha(0.6f);
        } else {
            _imageview.setAlpha(1.0f);
        }
        return "";
    }

    /**
     * An uninitialized bitmap only clears the image and does not refit. Otherwise the ratio is
     * width over height, for example 1600x800 gives 2.0, and _fitimage recomputes the letterbox.
     */
    public String _setimage(B4XViewWrapper.B4XBitmapWrapper _bmp) throws Exception {
        if (!_bmp.IsInitialized()) {
            _imageview.SetBitmap((Image) __c.Null);
            return "";
        }
        _imageview.SetBitmap(_bmp.getObject());
        _aspectratio = (float) (_bmp.getWidth() / _bmp.getHeight());
        _fitimage();
        return "";
    }

    /**
     * Writes the radius as the node's -fx-border-radius style value.
     */
    public String _setborderradius(B4XViewWrapper _pads1, int _radius) throws Exception {
        cssutils._setstyleproperty(
                AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(), _pads1.getObject()),
                "-fx-border-radius", BA.NumberToString(_radius));
        return "";
    }

    /**
     * Takes the cursor centre in content pane coordinates. The crosshair lines run 20000 px from
     * -10000, so they cross the whole content at usual zoom levels. Any selection is hidden.
     */
    public String _movecursor(double _x, double _y) throws Exception {
        _cursorpanel.setLeft(_x - _cursorpanel.getWidth() / 2.0);
        _cursorpanel.setTop(_y - _cursorpanel.getHeight() / 2.0);
        _vline.setWidth(1.0);
        _vline.setLeft(_cursorpanel.getLeft() + _cursorpanel.getWidth() / 2.0 - _vline.getWidth() / 2.0);
        _vline.setTop(-10000.0);
        _vline.setHeight(20000.0);
        _hline.setWidth(20000.0);
        _hline.setLeft(-10000.0);
        _hline.setTop(_cursorpanel.getTop() + _cursorpanel.getHeight() / 2.0 - _hline.getHeight() / 2.0);
        _hline.setHeight(1.0);
        _selectionrect.setVisible(false);
        return "";
    }

    /**
     * Applies the letterbox fractions from _fitimage to the current zoom pane size. Example:
     * offsetx 0.25 with zoom width 1600 puts the content at x=400 with width 800.
     */
    public String _updateimagelayout() throws Exception {
        int _x = (int) (_zoompane.getWidth() * _offsetx);
        int _y = (int) (_zoompane.getHeight() * _offsety);
        _imageview_setlayout(0, _x, _y, _zoompane.getWidth() - 2 * _x, _zoompane.getHeight() - 2 * _y);
        return "";
    }

    /**
     * Needs at least two ids, otherwise it logs and returns.
     */
    public String _drawnet(List _refdes, int _col) throws Exception {
        if (_refdes.getSize() < 2) {
            __c.LogImpl("49895938", "Wrong net to draw !", 0);
            return "";
        }
        // first visible pad of the net
        B4XViewWrapper _refnode1 = new B4XViewWrapper();
        final int refLimit = _refdes.getSize() - 1;
        for (int _r = 0; _r <= refLimit; _r++) {
            int _refid = (int) BA.ObjectToNumber(_refdes.Get(_r));
            final int limit = _pads.getSize() - 1;
            for (int _i = 0; _i <= limit; _i++) {
                B4XViewWrapper _pl = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _pads.Get(_i));
                if (_pl.getVisible() && ((_positiontype) _pl.getTag()).id == _refid) {
                    _refnode1 = _pl;
                }
            }
            if (_refnode1.IsInitialized()) {
                break;
            }
        }
        // Chains every visible pad of each id in list order, drawing from the previous pad to the
        // next, so the net becomes one polyline. The first segment starts and ends at the start
        // pad. With no visible pads nothing is drawn. Centres use the cursor's half size, and the
        // thickness is _fallbacktype.
        for (int _r1 = 0; _r1 <= refLimit; _r1++) {
            int _refid1 = (int) BA.ObjectToNumber(_refdes.Get(_r1));
            final int limit = _pads.getSize() - 1;
            for (int _i1 = 0; _i1 <= limit; _i1++) {
                B4XViewWrapper _pl = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _pads.Get(_i1));
                if (((_positiontype) _pl.getTag()).id == _refid1 && _pl.getVisible()) {
                    _drawline((float) (_refnode1.getLeft() + _cursorpanel.getWidth() / 2.0),
                            (float) (_refnode1.getTop() + _cursorpanel.getHeight() / 2.0),
                            (float) (_pl.getLeft() + _cursorpanel.getWidth() / 2.0),
                            (float) (_pl.getTop() + _cursorpanel.getHeight() / 2.0), _col, _fallbacktype);
                    // update referenced node
                    _refnode1 = _pl;
                }
            }
        }
        _canvas.Invalidate();
        return "";
    }

    /**
     * Resets pad colours through _selectpad with id 0, which also clears drawn lines, and removes
     * dimming.
     */
    public String _clearselection() throws Exception {
        _selectpad(0, 0, false, false);
        _setimagedimmed(false);
        return "";
    }

    /**
     * Centres each marker on its stored fraction: content width 800, CurX 0.25 and size 10 give
     * left 195. The radius is reapplied from the via flag.
     */
    public String _redrawpads() throws Exception {
        // guard against re-entrant redraws
        if (_redrawing) {
            return "";
        }
        _redrawing = true;
        final int limit = _pads.getSize() - 1;
        for (int _i = 0; _i <= limit; _i++) {
            B4XViewWrapper _tmppanel = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _pads.Get(_i));
            _positiontype _tmppadposition = (_positiontype) _tmppanel.getTag();
            _tmppanel.setLeft(_contentpane.getWidth() * _tmppadposition.CurX - _cursorsize / 2.0);
            _tmppanel.setTop(_contentpane.getHeight() * _tmppadposition.CurY - _cursorsize / 2.0);
            if (_tmppadposition.isVia) {
                _setborderradius(_tmppanel, _viatype);
            } else {
                _setborderradius(_tmppanel, _padtype);
            }
        }
        _redrawing = false;
        return "";
    }

    /**
     * Keeps the point under the pointer fixed. Example: x=200, pane left 0, width 1000, factor 1.1
     * gives new left 200-200*1.1=-20 and width 1100, and 220/1100 is still 0.2 of the width. The
     * factor is at least base width over pane width, then rounded to one decimal.
     */
    public String _zoomat(int _x, int _y, float _multiplier) throws Exception {
        float _xpos = (float) (_x - _zoompane.getLeft());
        float _ypos = (float) (_y - _zoompane.getTop());
        float _minzoom = (float) __c.Max(_multiplier, _panel.getWidth() / _zoompane.getWidth());
        float _finalzoom = (float) __c.Round2(_minzoom, 1);
        _zoompane.SetLayoutAnimated(0, _x - _xpos * _finalzoom, _y - _ypos * _finalzoom,
                _zoompane.getWidth() * _finalzoom, _zoompane.getHeight() * _finalzoom);
        _updateimagelayout();
        if (B4XViewWrapper.XUI.SubExists(ba, _eventmodule, _eventname + "_Changed", 1)) {
            _changetimer.setEnabled(true);
        }
        _redrawpads();
        _hideselection();
        return "";
    }

    @Override
    public Object callSub(String s, Object o, Object[] os) throws Exception {
        BA.senderHolder.set(o);
        return BA.SubDelegator.SubNotFound;
    }

    /**
     * One record serves several uses. For pads it holds id, cursor fractions, via and selected
     * flags. For view state x..h is the content pane and x2..h2 the zoom pane. For selections x..h
     * are fractions of the content pane.
     */
    public static class _positiontype {
        public boolean IsInitialized;
        public int id;
        public double x;
        public double y;
        public double w;
        public double h;
        public double x2;
        public double y2;
        public double w2;
        public double h2;
        public double CurX;
        public double CurY;
        public boolean isVia;
        public boolean isSelected;

        /**
         * Marks the record initialized and zeroes every field, including the flags.
         */
        public void Initialize() {
            IsInitialized = true;
            id = 0;
            x = 0.0;
            y = 0.0;
            w = 0.0;
            h = 0.0;
            x2 = 0.0;
            y2 = 0.0;
            w2 = 0.0;
            h2 = 0.0;
            CurX = 0.0;
            CurY = 0.0;
            isVia = false;
            isSelected = false;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }
}
