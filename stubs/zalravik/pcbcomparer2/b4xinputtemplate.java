// Stand-in for the B4X library class B4XInputTemplate (no registry serves it): a title label and a
// text field shown by b4xdialog; the entered text is kept in a field.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4j.objects.FxBA;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class b4xinputtemplate extends B4AClass.ImplB4AClass implements b4xdialog.Template {
	public B4XViewWrapper _lbltitle = null;
	public B4XViewWrapper _textfield1 = null;
	/** The entered text, kept equal to the text field's. */
	public String _text = "";
	private Label label;
	private TextField field;

	public String _initialize(BA ba) throws Exception {
		if (this.ba == null)
			this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.b4xinputtemplate", this);
		label = new Label();
		field = new TextField();
		field.setPrefWidth(300);
		field.textProperty().addListener((o, oldText, newText) -> _text = newText == null ? "" : newText);
		_text = "";
		_lbltitle = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), label);
		_textfield1 = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), field);
		return "";
	}

	@Override
	public Node content(b4xdialog dialog) {
		// Enter in the field answers like the first button.
		field.setOnAction(e -> dialog._close(B4XViewWrapper.XUI.DialogResponse_Positive));
		Platform.runLater(field::requestFocus);
		return new VBox(6, label, field);
	}
}
