// Stand-in for the B4J runtime's B4XCanvas (no registry serves it): a JavaFX Canvas placed in a
// pane, drawn on with ARGB colours.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;

public class B4XCanvas {
	private Canvas canvas;

	/** A rectangle in canvas coordinates. */
	public static class B4XRect {
		final double left, top, width, height;

		B4XRect(double left, double top, double width, double height) {
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
		}
	}

	/** Puts a canvas of the target's size into the target pane. */
	public void Initialize(BA ba, B4XViewWrapper target) {
		canvas = new Canvas(Math.max(0, target.getWidth()), Math.max(0, target.getHeight()));
		canvas.setMouseTransparent(true);
		((Pane) target.getObject()).getChildren().add(canvas);
	}

	public void DrawLine(float x1, float y1, float x2, float y2, int color, float strokeWidth) {
		GraphicsContext g = canvas.getGraphicsContext2D();
		g.setStroke(B4XViewWrapper.fx(color));
		g.setLineWidth(strokeWidth);
		g.strokeLine(x1, y1, x2, y2);
	}

	public void ClearRect(B4XRect rect) {
		canvas.getGraphicsContext2D().clearRect(rect.left, rect.top, rect.width, rect.height);
	}

	public B4XRect getTargetRect() {
		return new B4XRect(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/** JavaFX shows canvas drawing on the next pulse by itself, so nothing is left to do. */
	public void Invalidate() {
	}

	public void Resize(double width, double height) {
		canvas.setWidth(Math.max(0, width));
		canvas.setHeight(Math.max(0, height));
	}
}
