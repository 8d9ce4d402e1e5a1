// Stand-in for the B4X library class ASPopupMenu (no registry serves it): a panel of clickable items
// shown over a parent pane, raising <event>_ItemClicked(index or int tag, tag).
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4j.objects.FxBA;
import java.util.ArrayList;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class aspopupmenu extends B4AClass.ImplB4AClass {
	/** Height of an item row in pixels. */
	public int _itemheight = 30;
	/** Height of the title row in pixels (set by _addtitle too). */
	public int _titleheight = 30;
	private Pane parent;
	private Object callback;
	private String eventName;
	private String title;
	private final ArrayList<String> texts = new ArrayList<>();
	private final ArrayList<Object> tags = new ArrayList<>();
	private boolean closeOnItemClick = true;
	private boolean closeOnOutsideClick = false;
	private Pane overlay;

	public String _initialize(BA ba, B4XViewWrapper parent, Object callback, String eventName) throws Exception {
		if (this.ba == null)
			this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.aspopupmenu", this);
		_close();
		this.parent = (Pane) parent.getObject();
		this.callback = callback;
		this.eventName = eventName;
		_clear();
		return "";
	}

	/** Removes the title and all items. */
	public String _clear() {
		title = null;
		texts.clear();
		tags.clear();
		return "";
	}

	/** Adds the title row above the items, with its height. */
	public String _addtitle(String text, int height) {
		title = text;
		_titleheight = height;
		return "";
	}

	/** Adds an item; its tag is passed back when it is clicked. */
	public String _addmenuitem(String text, Object tag) {
		texts.add(text);
		tags.add(tag);
		return "";
	}

	/** Whether a click on an item closes the menu (default true). */
	public void _setcloseonitemclick(boolean value) {
		closeOnItemClick = value;
	}

	/** Whether a click outside the menu closes it (default false: such clicks reach the views below). */
	public void _setcloseonoutsideclick(boolean value) {
		closeOnOutsideClick = value;
	}

	/** Opens the menu centred over the view. */
	public String _openmenu(B4XViewWrapper view, float width) {
		openOver((Node) view.getObject(), width);
		return "";
	}

	/** Opens the menu with its top left corner at x, y of the parent. */
	public String _openmenuat(float x, float y, float width) {
		open(x, y, width);
		return "";
	}

	public boolean _getisopen() {
		return overlay != null;
	}

	public String _close() {
		if (overlay != null) {
			parent.getChildren().remove(overlay);
			overlay = null;
		}
		return "";
	}

	private double menuHeight() {
		return (title == null ? 0 : _titleheight) + texts.size() * _itemheight + 2;
	}

	private void openOver(Node view, double width) {
		Bounds b = parent.sceneToLocal(view.localToScene(view.getBoundsInLocal()));
		open(b.getMinX() + (b.getWidth() - width) / 2, b.getMinY() + (b.getHeight() - menuHeight()) / 2, width);
	}

	private void open(double x, double y, double width) {
		_close();
		VBox menu = new VBox();
		menu.setStyle("-fx-background-color: white; -fx-border-color: #808080; "
				+ "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.35), 8, 0, 2, 2);");
		menu.setPrefWidth(width);
		if (title != null)
			menu.getChildren().add(row(title, _titleheight, "-fx-background-color: #e4e4e4; -fx-font-weight: bold;"));
		for (int i = 0; i < texts.size(); i++) {
			Label item = row(texts.get(i), _itemheight, "");
			int index = i;
			item.setOnMouseEntered(e -> item.setStyle("-fx-background-color: #cce4ff;"));
			item.setOnMouseExited(e -> item.setStyle(""));
			item.setOnMouseClicked(e -> {
				e.consume();
				itemClicked(index);
			});
			menu.getChildren().add(item);
		}
		double pw = parent.getWidth(), ph = parent.getHeight();
		x = Math.max(0, Math.min(x, pw - width));
		y = Math.max(0, Math.min(y, ph - menuHeight()));
		menu.relocate(x, y);
		Pane o = new Pane(menu);
		o.setPrefSize(pw, ph);
		o.setPickOnBounds(closeOnOutsideClick);
		o.setOnMousePressed(e -> {
			if (e.getTarget() == o) {
				e.consume();
				_close();
			}
		});
		overlay = o;
		parent.getChildren().add(o);
	}

	private static Label row(String text, double height, String style) {
		Label l = new Label(text);
		l.setPrefHeight(height);
		l.setMinHeight(Region.USE_PREF_SIZE);
		l.setMaxWidth(Double.MAX_VALUE);
		l.setPadding(new Insets(0, 8, 0, 8));
		l.setStyle(style);
		return l;
	}

	/** The handlers take (int, Object): an int tag goes first as it is, otherwise the item's index. */
	private void itemClicked(int index) {
		Object tag = tags.get(index);
		if (closeOnItemClick)
			_close();
		Integer first = tag instanceof Integer ? (Integer) tag : Integer.valueOf(index);
		BA.of(callback).raiseEvent(null, eventName + "_itemclicked", first, tag);
	}
}
