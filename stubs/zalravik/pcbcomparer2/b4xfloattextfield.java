// Stand-in for the B4X library class B4XFloatTextField (no registry serves it): a custom view with a
// small hint label over a text field, raising <event>_TextChanged(old, new).
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.LabelWrapper;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;

public class b4xfloattextfield extends B4AClass.ImplB4AClass {
	private static final double HINT_HEIGHT = 14;
	private Object callback;
	private String eventName;
	private Pane base;
	private final Label hint = new Label();
	private final TextField field = new TextField();
	private boolean listening;

	public String _initialize(BA ba, Object callback, String eventName) throws Exception {
		if (this.ba == null)
			this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.b4xfloattextfield", this);
		this.callback = callback;
		this.eventName = eventName;
		if (!listening) {
			listening = true;
			field.textProperty().addListener((o, oldText, newText) -> {
				if (this.callback != null)
					BA.of(this.callback).raiseEvent(this, this.eventName + "_textchanged",
							oldText == null ? "" : oldText, newText == null ? "" : newText);
			});
		}
		return "";
	}

	public String _designercreateview(Object base, LabelWrapper lbl, Map props) throws Exception {
		if (base instanceof AbsObjectWrapper)
			base = ((AbsObjectWrapper<?>) base).getObject();
		this.base = (Pane) base;
		Object label = lbl == null ? null : lbl.getObject();
		String text = label instanceof Labeled ? ((Labeled) label).getText() : null;
		hint.setText(text == null || text.isEmpty() ? eventName : text);
		hint.setFont(Font.font(10));
		field.setPromptText(hint.getText());
		hint.setManaged(false);
		field.setManaged(false);
		this.base.getChildren().addAll(hint, field);
		this.base.widthProperty().addListener((o, a, b) -> _base_resize(this.base.getWidth(), this.base.getHeight()));
		this.base.heightProperty().addListener((o, a, b) -> _base_resize(this.base.getWidth(), this.base.getHeight()));
		_base_resize(this.base.getWidth(), this.base.getHeight());
		return "";
	}

	/** The hint sits above the field when there is room for both, otherwise the field fills the base. */
	public String _base_resize(double width, double height) {
		// The hint never moves in this stub: it sits above the field whenever the base is at least
		// 35 pixels high (2.5 × 14) and is hidden otherwise. B4XFloatTextField instead floats its
		// hint from inside the field up above it once the field has focus or text.
		boolean room = height >= 2.5 * HINT_HEIGHT;
		hint.setVisible(room);
		double top = room ? HINT_HEIGHT : 0;
		hint.resizeRelocate(0, 0, width, HINT_HEIGHT);
		field.resizeRelocate(0, top, width, height - top);
		return "";
	}

	/** The text. */
	public String _gettext() {
		return field.getText() == null ? "" : field.getText();
	}

	/** Sets the text (raises TextChanged when it differs). */
	public void _settext(String text) {
		field.setText(text == null ? "" : text);
	}
}
