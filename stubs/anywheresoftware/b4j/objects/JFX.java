// Stand-in for the B4J runtime's JFX (no registry serves it): message box, images, screens,
// clipboard and opening documents, on JavaFX.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import java.io.IOException;
import java.io.InputStream;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.text.Font;
import javafx.stage.Screen;

public class JFX {
	public static final String MSGBOX_WARNING = "WARNING";

	public static class FontWrapper extends AbsObjectWrapper<Font> {
	}

	public static class ScreenWrapper extends AbsObjectWrapper<Screen> {
		private Rectangle2D bounds() {
			return getObject().getVisualBounds();
		}

		public double getMinX() {
			return bounds().getMinX();
		}

		public double getMaxX() {
			return bounds().getMaxX();
		}

		public double getMinY() {
			return bounds().getMinY();
		}

		public double getMaxY() {
			return bounds().getMaxY();
		}
	}

	public static class ClipboardWrapper {
		public static void SetString(String text) {
			ClipboardContent c = new ClipboardContent();
			c.putString(text);
			Clipboard.getSystemClipboard().setContent(c);
		}
	}

	/** The screens (javafx.stage.Screen). */
	public static BA.IterableList getScreens() {
		List l = new List();
		l.Initialize();
		l.getObject().addAll(Screen.getScreens());
		return l;
	}

	/**
	 * A blocking message box; an empty button text leaves that button out. Returns
	 * DialogResponse Positive -1, Cancel -3 (also when closed) or Negative -2.
	 */
	public static int Msgbox2(Form owner, String message, String title, String positive, String cancel,
			String negative, String icon) {
		Alert alert = new Alert(Alert.AlertType.valueOf(icon));
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.setContentText(message);
		if (owner != null && owner.stage != null)
			alert.initOwner(owner.stage);
		ButtonType yes = new ButtonType(positive, ButtonData.OK_DONE);
		ButtonType no = new ButtonType(cancel, ButtonData.CANCEL_CLOSE);
		ButtonType neg = new ButtonType(negative, ButtonData.NO);
		alert.getButtonTypes().clear();
		for (ButtonType b : new ButtonType[] {yes, no, neg}) {
			if (!b.getText().isEmpty())
				alert.getButtonTypes().add(b);
		}
		ButtonType r = alert.showAndWait().orElse(null);
		return r == yes ? -1 : r == neg ? -2 : -3;
	}

	/** An image from a folder, or from the program's Files/ resources for the assets dir. */
	public static ImageViewWrapper.ImageWrapper LoadImage(String dir, String fileName) throws IOException {
		ImageViewWrapper.ImageWrapper w = new ImageViewWrapper.ImageWrapper();
		try (InputStream s = File.openAssetOrFile(dir, fileName)) {
			w.setObject(new Image(s));
		}
		return w;
	}

	/** Opens a document or link with the desktop's handler; failure is only logged. */
	public static void ShowExternalDocument(String uri) {
		try {
			FxBA.application.getHostServices().showDocument(uri);
		} catch (Exception e) {
			BA.printException(e, false);
		}
	}
}
