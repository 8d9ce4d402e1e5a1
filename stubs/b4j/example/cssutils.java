// Stand-in for the B4X CSSUtils module (no registry serves it): reads and edits one property of a
// node's inline JavaFX style.
package b4j.example;

import anywheresoftware.b4j.objects.NodeWrapper;
import javafx.scene.Node;

public class cssutils {
	public static String _process_globals() {
		return "";
	}

	/** The value of the property in the node's inline style, "" when absent. */
	public static String _getstyleproperty(NodeWrapper.ConcreteNodeWrapper n, String key) {
		for (String part : ((Node) n.getObject()).getStyle().split(";")) {
			int colon = part.indexOf(':');
			if (colon > 0 && part.substring(0, colon).trim().equals(key))
				return part.substring(colon + 1).trim();
		}
		return "";
	}

	/** Sets the property in the node's inline style, keeping the other properties. */
	public static String _setstyleproperty(NodeWrapper.ConcreteNodeWrapper n, String key, String value) {
		Node node = (Node) n.getObject();
		StringBuilder sb = new StringBuilder();
		for (String part : node.getStyle().split(";")) {
			int colon = part.indexOf(':');
			if (colon > 0 && !part.substring(0, colon).trim().equals(key))
				sb.append(part.trim()).append("; ");
		}
		node.setStyle(sb.append(key).append(": ").append(value).append(";").toString());
		return "";
	}
}
