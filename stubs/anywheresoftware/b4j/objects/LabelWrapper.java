// Stand-in for the B4J runtime's LabelWrapper (no registry serves it): a wrapped JavaFX Label.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.Label;

public class LabelWrapper extends AbsObjectWrapper<Label> {
}
