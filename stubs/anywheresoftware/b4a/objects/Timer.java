// Stand-in for the B4J runtime's Timer (no registry serves it): a JavaFX Timeline raising
// <event>_Tick on the JavaFX thread every interval while enabled.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

public class Timer {
	private Timeline timeline;

	public void Initialize(BA ba, String eventName, long interval) {
		String event = eventName.toLowerCase() + "_tick";
		timeline = new Timeline(new KeyFrame(Duration.millis(interval), e -> ba.raiseEvent(this, event)));
		timeline.setCycleCount(Animation.INDEFINITE);
	}

	/** Enabling starts the interval afresh, also when already running. */
	public void setEnabled(boolean enabled) {
		if (enabled)
			timeline.playFromStart();
		else
			timeline.stop();
	}
}
