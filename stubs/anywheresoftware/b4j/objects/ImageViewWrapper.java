// Stand-in for the B4J runtime's ImageViewWrapper (no registry serves it): a JavaFX ImageView
// whose layout size is its drawn size, and ImageWrapper around a JavaFX Image.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.io.InputStream;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ImageViewWrapper extends AbsObjectWrapper<ImageView> {
	public void Initialize(BA ba, String eventName) {
		ImageView view = new ImageView();
		view.setPreserveRatio(false);
		setObject(view);
	}

	public static class ImageWrapper extends AbsObjectWrapper<Image> {
		/** Reads a picture from the stream. */
		public void Initialize2(InputStream in) {
			setObject(new Image(in));
		}
	}
}
