// Stand-in for the B4J runtime's NodeWrapper (no registry serves it): wrappers of a JavaFX event,
// a mouse event and a plain node.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class NodeWrapper {
	public static class ConcreteEventWrapper extends AbsObjectWrapper<Event> {
		public void Consume() {
			getObject().consume();
		}
	}

	public static class MouseEventWrapper extends AbsObjectWrapper<MouseEvent> {
		/** True for a primary click, or while the primary button is held. */
		public boolean getPrimaryButtonPressed() {
			return getObject().getButton() == MouseButton.PRIMARY || getObject().isPrimaryButtonDown();
		}
	}

	public static class ConcreteNodeWrapper extends AbsObjectWrapper<Node> {
	}
}
