// Stand-in for the B4J Reflection library (no registry serves it): methods of a target object and
// JavaFX event handlers added to a target node.
package anywheresoftware.b4j.agraham.reflection;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.NodeWrapper;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Node;

public class Reflection {
	public Object Target;

	/** Runs the public method with this name and no parameters on Target. */
	public Object RunMethod(String name) throws Exception {
		return Target.getClass().getMethod(name).invoke(Target);
	}

	/**
	 * Adds a handler for the event type named by its static field ("javafx.scene.input.KeyEvent.KEY_PRESSED")
	 * to the Target node; each event raises <eventName>_Event(ConcreteEventWrapper) on ba.
	 */
	@SuppressWarnings("unchecked")
	public void AddEventHandler(BA ba, String eventName, String eventType) throws Exception {
		int dot = eventType.lastIndexOf('.');
		Class<?> cls = Class.forName(eventType.substring(0, dot));
		EventType<Event> type = (EventType<Event>) cls.getField(eventType.substring(dot + 1)).get(null);
		Object sender = Target;
		String sub = eventName.toLowerCase() + "_event";
		EventHandler<Event> handler = e -> {
			NodeWrapper.ConcreteEventWrapper w = new NodeWrapper.ConcreteEventWrapper();
			w.setObject(e);
			ba.raiseEvent(sender, sub, w);
		};
		((Node) Target).addEventHandler(type, handler);
	}
}
