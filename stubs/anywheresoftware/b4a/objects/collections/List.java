// Stand-in for the B4J runtime's List (no registry serves it): a wrapped java.util.List.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.util.ArrayList;

public class List extends AbsObjectWrapper<java.util.List<Object>> implements BA.IterableList {
	public void Initialize() {
		setObject(new ArrayList<>());
	}

	public void Add(Object item) {
		getObject().add(item);
	}

	public void InsertAt(int index, Object item) {
		getObject().add(index, item);
	}

	public void AddAll(List other) {
		getObject().addAll(other.getObject());
	}

	public Object Get(int index) {
		return getObject().get(index);
	}

	public int getSize() {
		return getObject().size();
	}

	public void Clear() {
		getObject().clear();
	}

	public void RemoveAt(int index) {
		getObject().remove(index);
	}

	/** The first index of an equal item, numbers compared by value; -1 when none. */
	public int IndexOf(Object item) {
		java.util.List<Object> l = getObject();
		for (int i = 0; i < l.size(); i++) {
			Object o = l.get(i);
			if (o == null ? item == null : o.equals(item)
					|| (o instanceof Number && item instanceof Number && ((Number) o).doubleValue() == ((Number) item).doubleValue()))
				return i;
		}
		return -1;
	}
}
