// Stand-in for the B4J runtime's Form (no registry serves it): a JavaFX Stage whose Scene holds an
// AnchorPane, raising the window events to its BA.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Form {
	public Stage stage;
	private AnchorPane root;
	private BA ba;
	private String eventName;

	public void Initialize(BA ba, String eventName, double width, double height) {
		init(ba, new Stage(), eventName, width, height);
	}

	public void initWithStage(BA ba, Stage stage, double width, double height) {
		init(ba, stage, "MainForm", width, height);
	}

	private void init(BA ba, Stage stage, String eventName, double width, double height) {
		this.ba = ba;
		this.stage = stage;
		this.eventName = eventName.toLowerCase();
		root = new AnchorPane();
		stage.setScene(new Scene(root, width, height));
		stage.setOnCloseRequest(e -> raise("_closerequest",
				AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteEventWrapper(), e)));
		stage.setOnHidden(e -> raise("_closed"));
		root.widthProperty().addListener((o, a, n) -> raiseResize());
		root.heightProperty().addListener((o, a, n) -> raiseResize());
		stage.focusedProperty().addListener((o, a, n) -> raise("_focuschanged", n));
		stage.iconifiedProperty().addListener((o, a, n) -> raise("_iconifiedchanged", n));
		// Keys go to the focused node. Where JavaFX has found no view to hold the focus (the main
		// form has none, and a dialog's button that had it goes), the root pane takes it, so that
		// key handlers added to the root pane hear the keys.
		stage.getScene().addPostLayoutPulseListener(() -> {
			if (stage.getScene().getFocusOwner() == null)
				root.requestFocus();
		});
	}

	private void raiseResize() {
		raise("_resize", root.getWidth(), root.getHeight());
	}

	private void raise(String event, Object... params) {
		if (ba.subExists(eventName + event))
			ba.raiseEvent(this, eventName + event, params);
	}

	public boolean IsInitialized() {
		return stage != null;
	}

	public void Show() {
		stage.show();
	}

	public void Close() {
		stage.close();
	}

	public NodeWrapper.ConcreteNodeWrapper getRootPane() {
		return (NodeWrapper.ConcreteNodeWrapper) AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(), root);
	}

	public void setTitle(String title) {
		stage.setTitle(title);
	}

	public String getTitle() {
		return stage.getTitle();
	}

	public void setIcon(Image icon) {
		stage.getIcons().setAll(icon);
	}

	public void setResizable(boolean resizable) {
		stage.setResizable(resizable);
	}

	public void SetWindowSizeLimits(double minWidth, double minHeight, double maxWidth, double maxHeight) {
		stage.setMinWidth(minWidth);
		stage.setMinHeight(minHeight);
		stage.setMaxWidth(maxWidth);
		stage.setMaxHeight(maxHeight);
	}

	public double getWindowLeft() {
		return stage.getX();
	}

	public void setWindowLeft(double left) {
		stage.setX(left);
	}

	public double getWindowTop() {
		return stage.getY();
	}

	public void setWindowTop(double top) {
		stage.setY(top);
	}

	public double getWindowWidth() {
		return stage.getWidth();
	}

	public void setWindowWidth(double width) {
		stage.setWidth(width);
	}

	public double getWindowHeight() {
		return stage.getHeight();
	}

	public void setWindowHeight(double height) {
		stage.setHeight(height);
	}

	public void setAlwaysOnTop(boolean onTop) {
		stage.setAlwaysOnTop(onTop);
	}

	/** "DECORATED", "UTILITY", "UNDECORATED", ...: JavaFX takes it only before the first show. */
	public void SetFormStyle(String style) {
		try {
			stage.initStyle(StageStyle.valueOf(style));
		} catch (IllegalStateException e) {
			// already shown once: the style stays
		}
	}
}
