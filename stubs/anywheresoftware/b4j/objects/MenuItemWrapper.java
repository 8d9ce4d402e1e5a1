// Stand-in for the B4J runtime's MenuItemWrapper (no registry serves it): JavaFX menu bar, menus
// and items; an item raises <eventName>_Action when chosen.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;

public class MenuItemWrapper {

	/** A List bound to a JavaFX list: adding or clearing it changes the control. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static List liveList(java.util.List<?> items) {
		List l = new List();
		l.setObject((java.util.List) items);
		return l;
	}

	public static class MenuBarWrapper extends AbsObjectWrapper<MenuBar> {
		public List getMenus() {
			return liveList(getObject().getMenus());
		}
	}

	public static class MenuWrapper extends AbsObjectWrapper<Menu> {
		public void Initialize(BA ba, String text, String eventName) {
			setObject(new Menu(text));
		}

		public List getMenuItems() {
			return liveList(getObject().getItems());
		}
	}

	public static class ConcreteMenuItemWrapper extends AbsObjectWrapper<MenuItem> {
		public void Initialize(BA ba, String text, String eventName) {
			MenuItem item = new MenuItem(text);
			item.setOnAction(e -> ba.raiseEvent(item, eventName.toLowerCase() + "_action"));
			setObject(item);
		}
	}
}
