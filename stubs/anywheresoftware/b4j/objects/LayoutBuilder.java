// Stand-in for the B4J runtime's LayoutBuilder (no registry serves it): reads the program's plain text
// layouts from /Files/<name>.layout, creates the views in the parent pane, binds them to the loading
// page's fields, raises their events and runs the designer script again on every resize.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

/**
 * Layout file: '#' comments, a line "size W H" (the design size), then one line per view:
 * "type name left top width height anchor [text]". type is Button, CheckBox, Label, ComboBox,
 * MenuBar or the class name of a custom view in the program's package. anchor is two letters:
 * horizontal L (left), R (right) or S (stretch), then vertical T (top), B (bottom) or S (stretch);
 * they move or stretch the view by how much the parent differs from the design size.
 */
public class LayoutBuilder {

	/** A view's place, as the designer script reads and sets it. */
	public static class ViewData {
		double left, top, width, height;

		public double getTop() {
			return top;
		}

		public double getPrefHeight() {
			return height;
		}

		public void setTop(double v) {
			top = v;
		}

		public void setLeft(double v) {
			left = v;
		}

		public void setPrefWidth(double v) {
			width = v;
		}

		public void setPrefHeight(double v) {
			height = v;
		}
	}

	public static class LayoutData {
		final HashMap<String, ViewData> views = new HashMap<>();

		public ViewData get(String name) {
			return views.get(name.toLowerCase());
		}
	}

	private static class View {
		String type, name, anchor, text;
		double left, top, width, height;
		Node node;
		Object custom;
		double baseW, baseH;
	}

	private static class Loaded {
		BA ba;
		Pane parent;
		double designW, designH;
		final ArrayList<View> views = new ArrayList<>();
		final LayoutData data = new LayoutData();
		Method script;
	}

	public static void LoadLayout(B4XViewWrapper parent, String name, BA ba) throws Exception {
		Loaded l = new Loaded();
		l.ba = ba;
		l.parent = (Pane) parent.getObject();
		read(l, name);
		try {
			l.script = Class.forName(BA.packageName + ".designerscripts.LS_" + name.toLowerCase()).getMethod("LS_general",
					BA.class, Node.class, LayoutValues.class, LayoutData.class, int.class, int.class, float.class);
		} catch (ClassNotFoundException e) {
			l.script = null;
		}
		double w = l.parent.getWidth() > 0 ? l.parent.getWidth() : l.parent.getPrefWidth() > 0 ? l.parent.getPrefWidth() : l.designW;
		double h = l.parent.getHeight() > 0 ? l.parent.getHeight() : l.parent.getPrefHeight() > 0 ? l.parent.getPrefHeight() : l.designH;
		for (View v : l.views) {
			ViewData d = new ViewData();
			l.data.views.put(v.name.toLowerCase(), d);
			anchor(l, v, d, w, h);
			create(l, v, d);
		}
		layout(l, w, h);
		ChangeListener<Number> onResize = (o, a, b) -> {
			if (l.parent.getWidth() <= 0 || l.parent.getHeight() <= 0)
				return;
			try {
				layout(l, l.parent.getWidth(), l.parent.getHeight());
			} catch (Exception e) {
				BA.printException(e, true);
			}
		};
		l.parent.widthProperty().addListener(onResize);
		l.parent.heightProperty().addListener(onResize);
	}

	private static void read(Loaded l, String name) throws Exception {
		// Layouts come as plain text resources under /Files/ with the .layout extension, unlike
		// B4J, which loads the binary .bjl files saved by its Visual Designer.
		InputStream in = LayoutBuilder.class.getResourceAsStream("/Files/" + name + ".layout");
		if (in == null)
			throw new FileNotFoundException("Layout not found: " + name);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] p = line.split("\\s+", 8);
				if (p[0].equals("size")) {
					l.designW = Double.parseDouble(p[1]);
					l.designH = Double.parseDouble(p[2]);
					continue;
				}
				View v = new View();
				v.type = p[0];
				v.name = p[1];
				v.left = Double.parseDouble(p[2]);
				v.top = Double.parseDouble(p[3]);
				v.width = Double.parseDouble(p[4]);
				v.height = Double.parseDouble(p[5]);
				v.anchor = p[6];
				v.text = p.length > 7 ? p[7] : "";
				l.views.add(v);
			}
		}
	}

	private static void anchor(Loaded l, View v, ViewData d, double w, double h) {
		double dx = w - l.designW, dy = h - l.designH;
		char ha = v.anchor.charAt(0), va = v.anchor.charAt(1);
		d.left = v.left + (ha == 'R' ? dx : 0);
		d.width = v.width + (ha == 'S' ? dx : 0);
		d.top = v.top + (va == 'B' ? dy : 0);
		d.height = v.height + (va == 'S' ? dy : 0);
	}

	private static void place(Node n, ViewData d) {
		n.setLayoutX(d.left);
		n.setLayoutY(d.top);
		if (n instanceof Region) {
			((Region) n).setPrefSize(d.width, d.height);
			((Region) n).resize(d.width, d.height);
		}
	}

	private static void create(Loaded l, View v, ViewData d) throws Exception {
		BA ba = l.ba;
		String ev = v.name;
		Object bound = null;
		boolean custom = false;
		switch (v.type) {
			case "Button": {
				Button b = new Button(v.text);
				b.setOnAction(e -> raise(ba, b, ev + "_click"));
				v.node = b;
				break;
			}
			case "CheckBox": {
				CheckBox c = new CheckBox(v.text);
				c.selectedProperty().addListener((o, a, n) -> raise(ba, c, ev + "_checkedchange", n));
				v.node = c;
				break;
			}
			case "Label": {
				Label lb = new Label(v.text);
				lb.setWrapText(true);
				v.node = lb;
				break;
			}
			case "ComboBox": {
				ComboBoxWrapper cw = new ComboBoxWrapper();
				cw.Initialize(ba, ev);
				v.node = (Node) cw.getObject();
				bound = cw;
				break;
			}
			case "MenuBar":
				v.node = new MenuBar();
				break;
			// Any type name not matched above, built-in ones such as TextField or Pane included,
			// is loaded as a custom view class from the program's package, unlike B4J, which
			// creates those built-in views itself.
			default: {
				// A custom view: a base pane that the class instance fills.
				Pane base = new Pane();
				Rectangle clip = new Rectangle();
				clip.widthProperty().bind(base.widthProperty());
				clip.heightProperty().bind(base.heightProperty());
				base.setClip(clip);
				v.node = base;
				custom = true;
			}
		}
		l.parent.getChildren().add(v.node);
		place(v.node, d);
		if (custom) {
			Object inst = Class.forName(BA.packageName + "." + v.type).getDeclaredConstructor().newInstance();
			call(inst, "_initialize", ba, ba.eventsTarget, ev);
			Label lb = new Label(v.text);
			// Props holds just Text, the default font and a black TextColor, and the label is a
			// fresh one carrying the layout text; B4J fills them from the view's designer
			// settings, the class's own designer properties included.
			Map props = new Map();
			props.Initialize();
			props.Put("Text", v.text);
			props.Put("Font", lb.getFont());
			props.Put("TextColor", 0xFF000000);
			call(inst, "_designercreateview", v.node, AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), lb), props);
			v.custom = inst;
			v.baseW = d.width;
			v.baseH = d.height;
			bound = inst;
		}
		Field f;
		try {
			f = ba.eventsTarget.getClass().getField("_" + v.name.toLowerCase());
		} catch (NoSuchFieldException e) {
			return;
		}
		if (bound == null || !f.getType().isInstance(bound)) {
			if (AbsObjectWrapper.class.isAssignableFrom(f.getType()))
				bound = AbsObjectWrapper.ConvertToWrapper((AbsObjectWrapper<?>) f.getType().getDeclaredConstructor().newInstance(), v.node);
			else
				bound = v.node;
		}
		f.set(ba.eventsTarget, bound);
	}

	/** Places the views for a parent of w x h: anchors, then the designer script. */
	private static void layout(Loaded l, double w, double h) throws Exception {
		for (View v : l.views)
			anchor(l, v, l.data.get(v.name), w, h);
		if (l.script != null)
			invoke(l.script, null, l.ba, l.parent, new LayoutValues(), l.data, (int) w, (int) h, 1f);
		for (View v : l.views) {
			ViewData d = l.data.get(v.name);
			place(v.node, d);
			if (v.custom != null && (d.width != v.baseW || d.height != v.baseH)) {
				v.baseW = d.width;
				v.baseH = d.height;
				if (find(v.custom, "_base_resize") != null)
					call(v.custom, "_base_resize", d.width, d.height);
			}
		}
	}

	private static void raise(BA ba, Object sender, String sub, Object... params) {
		if (ba.subExists(sub))
			ba.raiseEvent(sender, sub, params);
	}

	private static Method find(Object o, String name) {
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(name))
				return m;
		}
		return null;
	}

	private static Object call(Object o, String name, Object... args) throws Exception {
		Method m = find(o, name);
		if (m == null)
			throw new NoSuchMethodException(o.getClass().getName() + "." + name);
		return invoke(m, o, args);
	}

	private static Object invoke(Method m, Object o, Object... args) throws Exception {
		try {
			return m.invoke(o, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
		}
	}
}
