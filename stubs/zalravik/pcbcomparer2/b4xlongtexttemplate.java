// Stand-in for the B4X library class B4XLongTextTemplate (no registry serves it): a read-only,
// scrollable multi-line text shown by b4xdialog.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.FxBA;
import javafx.scene.Node;
import javafx.scene.control.TextArea;

public class b4xlongtexttemplate extends B4AClass.ImplB4AClass implements b4xdialog.Template {
	public String _text = "";
	private TextArea area;

	public String _initialize(BA ba) throws Exception {
		if (this.ba == null)
			this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.b4xlongtexttemplate", this);
		area = new TextArea();
		area.setEditable(false);
		area.setWrapText(true);
		area.setPrefSize(400, 300);
		return "";
	}

	public String _resize(int width, int height) {
		area.setPrefSize(width, height);
		return "";
	}

	@Override
	public Node content(b4xdialog dialog) {
		area.setText(_text);
		return area;
	}
}
