// Stand-in for the B4X library class B4JTextFlow (no registry serves it): builds a JavaFX TextFlow of
// text pieces, each with its own font and colour.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.NodeWrapper;
import java.util.ArrayList;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class b4jtextflow extends B4AClass.ImplB4AClass {
	private final ArrayList<Text> texts = new ArrayList<>();

	public String _initialize(BA ba) throws Exception {
		if (this.ba == null)
			this.ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.b4jtextflow", this);
		texts.clear();
		return "";
	}

	public b4jtextflow _addtext(String text) {
		texts.add(new Text(text));
		return this;
	}

	/** Sets the font of the last added text. */
	public b4jtextflow _setfont(JFX.FontWrapper font) {
		texts.get(texts.size() - 1).setFont(font.getObject());
		return this;
	}

	/** Sets the colour (ARGB) of the last added text. */
	public b4jtextflow _setcolor(int argb) {
		texts.get(texts.size() - 1).setFill(Color.rgb((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, ((argb >>> 24) & 0xFF) / 255.0));
		return this;
	}

	/** A TextFlow holding the texts added so far. */
	public NodeWrapper.ConcreteNodeWrapper _createtextflow() {
		return AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(), new TextFlow(texts.toArray(new Text[0])));
	}
}
