// Stand-in for the B4J runtime's ComboBoxWrapper (no registry serves it): a JavaFX ComboBox raising
// <ev>_SelectedIndexChanged(index, value) and <ev>_ValueChanged(value).
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import javafx.scene.control.ComboBox;

public class ComboBoxWrapper extends AbsObjectWrapper<ComboBox<Object>> {
	public void Initialize(BA ba, String eventName) {
		ComboBox<Object> cb = new ComboBox<>();
		String ev = eventName.toLowerCase();
		cb.getSelectionModel().selectedIndexProperty().addListener((o, a, n) -> {
			int i = n.intValue();
			if (ba.subExists(ev + "_selectedindexchanged"))
				ba.raiseEvent(cb, ev + "_selectedindexchanged", i, i < 0 ? null : cb.getItems().get(i));
		});
		cb.valueProperty().addListener((o, a, n) -> {
			if (ba.subExists(ev + "_valuechanged"))
				ba.raiseEvent(cb, ev + "_valuechanged", n);
		});
		setObject(cb);
	}

	public List getItems() {
		return MenuItemWrapper.liveList(getObject().getItems());
	}

	public int getSelectedIndex() {
		return getObject().getSelectionModel().getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		getObject().getSelectionModel().select(index);
	}

	public Object getValue() {
		return getObject().getValue();
	}
}
