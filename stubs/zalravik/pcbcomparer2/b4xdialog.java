// Stand-in for the B4X library class B4XDialog (no registry serves it): a modal-looking overlay over a
// parent pane with a title, a template's content and up to three buttons, completing with a
// DialogResponse value.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4j.objects.FxBA;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

public class b4xdialog extends B4AClass.ImplB4AClass {
	/** What a template gives the dialog: the content to show. */
	interface Template {
		Node content(b4xdialog dialog);
	}

	public String _title = "";
	/** Font of the title. */
	public B4XViewWrapper.B4XFont _titlefont = null;
	private Pane parent;
	private StackPane overlay;
	private VBox box;
	private BA.ResumableSub waiting;

	public String _initialize(BA ba, B4XViewWrapper parent) throws Exception {
		if (this.ba == null)
			this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.b4xdialog", this);
		this.parent = (Pane) parent.getObject();
		return "";
	}

	public boolean _getvisible() {
		return overlay != null;
	}

	/** Fits the overlay to the parent's new size. */
	public String _resize(int width, int height) {
		if (overlay != null)
			overlay.setPrefSize(width, height);
		return "";
	}

	/** Shows the template; the returned sub completes with the response of the button pressed. */
	public Common.ResumableSubWrapper _showtemplate(Object template, String yes, String no, String cancel) {
		if (overlay != null)
			_close(B4XViewWrapper.XUI.DialogResponse_Cancel);
		BA.ResumableSub sub = new BA.ResumableSub() {
			@Override
			public void resume(BA ba, Object[] result) {
			}
		};
		waiting = sub;
		Label title = new Label(_title);
		if (_titlefont != null && _titlefont.getObject() instanceof Font)
			title.setFont((Font) _titlefont.getObject());
		title.setWrapText(true);
		HBox buttons = new HBox(8);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		addButton(buttons, yes, B4XViewWrapper.XUI.DialogResponse_Positive);
		addButton(buttons, no, B4XViewWrapper.XUI.DialogResponse_Negative);
		addButton(buttons, cancel, B4XViewWrapper.XUI.DialogResponse_Cancel);
		box = new VBox(10, title, ((Template) template).content(this), buttons);
		box.setPadding(new Insets(12));
		box.setStyle("-fx-background-color: white; -fx-border-color: #808080; "
				+ "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.4), 12, 0, 2, 2);");
		box.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
		overlay = new StackPane(box);
		overlay.setStyle("-fx-background-color: rgba(0,0,0,0.3);");
		overlay.setOnMousePressed(e -> e.consume());
		overlay.setPrefSize(parent.getWidth(), parent.getHeight());
		parent.getChildren().add(overlay);
		Common.ResumableSubWrapper w = new Common.ResumableSubWrapper();
		w.setObject(sub);
		return w;
	}

	private void addButton(HBox buttons, String text, int result) {
		if (text == null || text.isEmpty())
			return;
		Button b = new Button(text);
		b.setOnAction(e -> _close(result));
		buttons.getChildren().add(b);
	}

	/** Closes the dialog; the shown template's sub completes with this result. */
	public String _close(int result) {
		if (overlay == null)
			return "";
		box.getChildren().clear();
		parent.getChildren().remove(overlay);
		overlay = null;
		box = null;
		BA.ResumableSub sub = waiting;
		waiting = null;
		Common.ReturnFromResumableSub(sub, Integer.valueOf(result));
		return "";
	}
}
