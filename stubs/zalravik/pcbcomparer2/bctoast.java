// Stand-in for the B4X library class BCToast (no registry serves it): a short-lived message label
// shown over a parent pane.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4j.objects.FxBA;
import javafx.animation.PauseTransition;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class bctoast extends B4AClass.ImplB4AClass {
	/** Shortest time a message shows, in milliseconds. */
	public int _duration = 2000;
	private Pane parent;
	private Label current;

	public String _initialize(BA ba, B4XViewWrapper parent) throws Exception {
		if (this.ba == null)
			this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.bctoast", this);
		this.parent = (Pane) parent.getObject();
		return "";
	}

	/** Shows the text near the bottom of the parent for max(_duration, 1.5 s + 50 ms a character). */
	public String _show(String text) {
		BA.runOnUi(() -> {
			if (current != null)
				parent.getChildren().remove(current);
			Label l = new Label(text);
			l.setWrapText(true);
			l.setMaxWidth(Math.max(100, parent.getWidth() * 0.8));
			l.setPadding(new Insets(8, 14, 8, 14));
			l.setStyle("-fx-background-color: rgba(40,40,40,0.85); -fx-text-fill: white; -fx-background-radius: 6;");
			l.setMouseTransparent(true);
			Runnable place = () -> l.relocate((parent.getWidth() - l.getWidth()) / 2, parent.getHeight() - l.getHeight() - 40);
			l.widthProperty().addListener((o, a, b) -> place.run());
			l.heightProperty().addListener((o, a, b) -> place.run());
			current = l;
			parent.getChildren().add(l);
			PauseTransition pause = new PauseTransition(Duration.millis(Math.max(_duration, 1500 + 50 * text.length())));
			pause.setOnFinished(e -> {
				parent.getChildren().remove(l);
				if (current == l)
					current = null;
			});
			pause.play();
		});
		return "";
	}
}
