// Stand-in for the B4J runtime's B4XViewWrapper (no registry serves it): a JavaFX node with the
// cross-platform view members, plus XUI (panels, message boxes, fonts, bitmaps), bitmaps and fonts.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.LayoutBuilder;
import anywheresoftware.b4j.objects.NodeWrapper;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class B4XViewWrapper extends AbsObjectWrapper<Object> {
	/** Node property key holding the ARGB background colour as set. */
	private static final String COLOR_KEY = "b4x.color";

	private Node node() {
		return (Node) getObject();
	}

	private static B4XViewWrapper wrap(Object node) {
		return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), node);
	}

	static Color fx(int argb) {
		return Color.rgb((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, ((argb >>> 24) & 0xFF) / 255.0);
	}

	static int argb(Color c) {
		return (int) Math.round(c.getOpacity() * 255) << 24 | (int) Math.round(c.getRed() * 255) << 16
				| (int) Math.round(c.getGreen() * 255) << 8 | (int) Math.round(c.getBlue() * 255);
	}

	private static String css(int argb) {
		return "rgba(" + ((argb >> 16) & 0xFF) + "," + ((argb >> 8) & 0xFF) + "," + (argb & 0xFF) + ","
				+ ((argb >>> 24) & 0xFF) / 255.0 + ")";
	}

	/** Sets one entry of the node's inline style, keeping the others. */
	private static void putStyle(Node n, String key, String value) {
		b4j.example.cssutils._setstyleproperty(AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(), n), key, value);
	}

	public double getLeft() {
		return node().getLayoutX();
	}

	public void setLeft(double left) {
		node().setLayoutX(left);
	}

	public double getTop() {
		return node().getLayoutY();
	}

	public void setTop(double top) {
		node().setLayoutY(top);
	}

	/** The laid-out width; before the first layout pass, the width asked for. */
	public double getWidth() {
		Object o = getObject();
		if (o instanceof Region) {
			Region r = (Region) o;
			return r.getWidth() != 0 || r.getPrefWidth() < 0 ? r.getWidth() : r.getPrefWidth();
		}
		if (o instanceof ImageView)
			return ((ImageView) o).getFitWidth();
		if (o instanceof Canvas)
			return ((Canvas) o).getWidth();
		return node().getLayoutBounds().getWidth();
	}

	public void setWidth(double width) {
		Object o = getObject();
		if (o instanceof Region) {
			((Region) o).setPrefWidth(width);
			((Region) o).resize(width, ((Region) o).getHeight());
		} else if (o instanceof ImageView)
			((ImageView) o).setFitWidth(width);
		else if (o instanceof Canvas)
			((Canvas) o).setWidth(width);
	}

	public double getHeight() {
		Object o = getObject();
		if (o instanceof Region) {
			Region r = (Region) o;
			return r.getHeight() != 0 || r.getPrefHeight() < 0 ? r.getHeight() : r.getPrefHeight();
		}
		if (o instanceof ImageView)
			return ((ImageView) o).getFitHeight();
		if (o instanceof Canvas)
			return ((Canvas) o).getHeight();
		return node().getLayoutBounds().getHeight();
	}

	public void setHeight(double height) {
		Object o = getObject();
		if (o instanceof Region) {
			((Region) o).setPrefHeight(height);
			((Region) o).resize(((Region) o).getWidth(), height);
		} else if (o instanceof ImageView)
			((ImageView) o).setFitHeight(height);
		else if (o instanceof Canvas)
			((Canvas) o).setHeight(height);
	}

	/** Moves and sizes the view; the layout is applied at once whatever the duration. */
	public void SetLayoutAnimated(int duration, double left, double top, double width, double height) {
		setLeft(left);
		setTop(top);
		setWidth(width);
		setHeight(height);
	}

	public void AddView(Object view, double left, double top, double width, double height) {
		((Pane) getObject()).getChildren().add((Node) view);
		wrap(view).SetLayoutAnimated(0, left, top, width, height);
	}

	public B4XViewWrapper GetView(int index) {
		return wrap(((Pane) getObject()).getChildren().get(index));
	}

	public void RemoveViewFromParent() {
		if (node().getParent() instanceof Pane)
			((Pane) node().getParent()).getChildren().remove(node());
	}

	public void BringToFront() {
		node().toFront();
	}

	/** Background colour, border and corner radius (ARGB ints), also kept in the inline style. */
	public void SetColorAndBorder(int color, double borderWidth, int borderColor, double radius) {
		Region r = (Region) getObject();
		r.getProperties().put(COLOR_KEY, color);
		CornerRadii corners = new CornerRadii(radius);
		r.setBackground(new Background(new BackgroundFill(fx(color), corners, Insets.EMPTY)));
		r.setBorder(new Border(new BorderStroke(fx(borderColor), BorderStrokeStyle.SOLID, corners, new BorderWidths(borderWidth))));
		putStyle(r, "-fx-background-color", css(color));
		putStyle(r, "-fx-background-radius", BA.NumberToString(radius));
		putStyle(r, "-fx-border-color", css(borderColor));
		putStyle(r, "-fx-border-width", BA.NumberToString(borderWidth));
		putStyle(r, "-fx-border-radius", BA.NumberToString(radius));
	}

	/** The background colour exactly as set, else the colour of the first background fill. */
	public int getColor() {
		Node n = node();
		Object c = n.getProperties().get(COLOR_KEY);
		if (c instanceof Integer)
			return (Integer) c;
		if (n instanceof Region) {
			Background b = ((Region) n).getBackground();
			if (b != null && !b.getFills().isEmpty() && b.getFills().get(0).getFill() instanceof Color)
				return argb((Color) b.getFills().get(0).getFill());
		}
		return 0;
	}

	public void setColor(int color) {
		Region r = (Region) getObject();
		r.getProperties().put(COLOR_KEY, color);
		r.setBackground(new Background(new BackgroundFill(fx(color), CornerRadii.EMPTY, Insets.EMPTY)));
		putStyle(r, "-fx-background-color", css(color));
	}

	public Object getTag() {
		return node().getUserData();
	}

	public void setTag(Object tag) {
		node().setUserData(tag);
	}

	public boolean getVisible() {
		return node().isVisible();
	}

	public void setVisible(boolean visible) {
		node().setVisible(visible);
	}

	public void setAlpha(float alpha) {
		node().setOpacity(alpha);
	}

	public void setText(String text) {
		if (getObject() instanceof TextInputControl)
			((TextInputControl) getObject()).setText(text);
		else
			((Labeled) getObject()).setText(text);
	}

	public boolean getChecked() {
		return ((CheckBox) getObject()).isSelected();
	}

	public void setChecked(boolean checked) {
		((CheckBox) getObject()).setSelected(checked);
	}

	public B4XFont getFont() {
		return AbsObjectWrapper.ConvertToWrapper(new B4XFont(), ((Labeled) getObject()).getFont());
	}

	public int getTextColor() {
		return argb((Color) ((Labeled) getObject()).getTextFill());
	}

	public double getTextSize() {
		return ((Labeled) getObject()).getFont().getSize();
	}

	public void setTextSize(double size) {
		Labeled l = (Labeled) getObject();
		l.setFont(Font.font(l.getFont().getFamily(), size));
	}

	public void setEditTextHint(String hint) {
		((TextInputControl) getObject()).setPromptText(hint);
	}

	public B4XBitmapWrapper GetBitmap() {
		return AbsObjectWrapper.ConvertToWrapper(new B4XBitmapWrapper(), ((ImageView) getObject()).getImage());
	}

	public void SetBitmap(Image bitmap) {
		((ImageView) getObject()).setImage(bitmap);
	}

	public void LoadLayout(String layoutName, BA ba) throws Exception {
		LayoutBuilder.LoadLayout(this, layoutName, ba);
	}

	public static class XUI {
		public static final int Color_Red = 0xFFFF0000;
		public static final int Color_Green = 0xFF00FF00;
		public static final int Color_Cyan = 0xFF00FFFF;
		public static final int Color_Magenta = 0xFFFF00FF;
		public static final int DialogResponse_Positive = -1;
		public static final int DialogResponse_Cancel = -3;
		public static final int DialogResponse_Negative = -2;

		public static int Color_RGB(int r, int g, int b) {
			return 0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
		}

		/** A Pane raising <ev>_Touch(action, x, y; 100 = moved with no button) and <ev>_MouseClicked(event) when those subs exist. */
		public static B4XViewWrapper CreatePanel(BA ba, String eventName) {
			Pane pane = new Pane();
			String ev = eventName.toLowerCase();
			if (ba.subExists(ev + "_touch")) {
				EventHandler<MouseEvent> touch = e -> ba.raiseEvent(pane, ev + "_touch", touchAction(e), (float) e.getX(), (float) e.getY());
				pane.setOnMousePressed(touch);
				pane.setOnMouseReleased(touch);
				pane.setOnMouseDragged(touch);
				pane.setOnMouseMoved(touch);
			}
			if (ba.subExists(ev + "_mouseclicked"))
				pane.setOnMouseClicked(e -> ba.raiseEvent(pane, ev + "_mouseclicked",
						AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.MouseEventWrapper(), e)));
			return wrap(pane);
		}

		private static Integer touchAction(MouseEvent e) {
			if (e.getEventType() == MouseEvent.MOUSE_PRESSED)
				return 0;
			if (e.getEventType() == MouseEvent.MOUSE_MOVED)
				return 100;
			return e.getEventType() == MouseEvent.MOUSE_RELEASED ? 1 : 2;
		}

		/** Shows a non-blocking box; the answer resumes Wait For (Msgbox_Result) on the returned sender. */
		public static Object Msgbox2Async(BA ba, String message, String title, String positive, String cancel, String negative, Image icon) {
			Alert alert = new Alert(Alert.AlertType.NONE);
			HashMap<ButtonType, Integer> codes = new HashMap<>();
			addButton(alert, codes, positive, ButtonBar.ButtonData.YES, DialogResponse_Positive);
			addButton(alert, codes, cancel, ButtonBar.ButtonData.CANCEL_CLOSE, DialogResponse_Cancel);
			addButton(alert, codes, negative, ButtonBar.ButtonData.NO, DialogResponse_Negative);
			if (icon != null)
				alert.setGraphic(new ImageView(icon));
			return show(alert, message, title, codes);
		}

		public static Object MsgboxAsync(BA ba, String message, String title) {
			Alert alert = new Alert(Alert.AlertType.NONE);
			HashMap<ButtonType, Integer> codes = new HashMap<>();
			addButton(alert, codes, "OK", ButtonBar.ButtonData.OK_DONE, DialogResponse_Positive);
			return show(alert, message, title, codes);
		}

		private static void addButton(Alert alert, HashMap<ButtonType, Integer> codes, String text, ButtonBar.ButtonData data, int code) {
			if (text == null || text.isEmpty())
				return;
			ButtonType b = new ButtonType(text, data);
			alert.getButtonTypes().add(b);
			codes.put(b, code);
		}

		private static Object show(Alert alert, String message, String title, HashMap<ButtonType, Integer> codes) {
			Object sender = new Object();
			alert.setTitle(title);
			alert.setHeaderText(null);
			alert.setContentText(message);
			alert.setOnHidden(e -> BA.resumeWaiting("msgbox_result", sender,
					new Object[] {codes.getOrDefault(alert.getResult(), DialogResponse_Cancel)}));
			alert.show();
			return sender;
		}

		public static boolean SubExists(BA ba, Object module, String sub, int numberOfParameters) {
			BA target = BA.of(module);
			return target != null && target.subExists(sub);
		}

		public static boolean getIsB4A() {
			return false;
		}

		/** Loads an image file; dir "" means the file name is a full path. */
		public static B4XBitmapWrapper LoadBitmap(String dir, String fileName) throws Exception {
			// Unlike B4J, where this call accepts File.DirAssets, this stub treats the "AssetsDir"
			// folder as an ordinary folder on disk, so it does not reach the classpath resources
			// that File.openAssetOrFile reads.
			java.io.File f = dir.isEmpty() ? new java.io.File(fileName) : new java.io.File(dir, fileName);
			try (InputStream in = new FileInputStream(f)) {
				return AbsObjectWrapper.ConvertToWrapper(new B4XBitmapWrapper(), new Image(in));
			}
		}

		public static B4XFont CreateDefaultFont(float size) {
			return AbsObjectWrapper.ConvertToWrapper(new B4XFont(), Font.font(Font.getDefault().getFamily(), size));
		}

		/** FontAwesome 4.7 from the org.webjars:font-awesome jar. */
		public static B4XFont CreateFontAwesome(float size) throws Exception {
			try (InputStream in = XUI.class.getResourceAsStream(
					"/META-INF/resources/webjars/font-awesome/4.7.0/fonts/fontawesome-webfont.ttf")) {
				return AbsObjectWrapper.ConvertToWrapper(new B4XFont(), Font.loadFont(in, size));
			}
		}
	}

	public static class B4XBitmapWrapper extends AbsObjectWrapper<Image> {
		public double getWidth() {
			return getObject().getWidth();
		}

		public double getHeight() {
			return getObject().getHeight();
		}

		public B4XBitmapWrapper Crop(int left, int top, int width, int height) {
			WritableImage part = new WritableImage(getObject().getPixelReader(), left, top, width, height);
			return AbsObjectWrapper.ConvertToWrapper(new B4XBitmapWrapper(), part);
		}

		/** Scales to width x height; keepRatio fits the picture inside that box. */
		public B4XBitmapWrapper Resize(int width, int height, boolean keepRatio) {
			if (keepRatio) {
				double scale = Math.min(width / getWidth(), height / getHeight());
				width = (int) Math.round(getWidth() * scale);
				height = (int) Math.round(getHeight() * scale);
			}
			BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(SwingFXUtils.fromFXImage(getObject(), null), 0, 0, width, height, null);
			g.dispose();
			return AbsObjectWrapper.ConvertToWrapper(new B4XBitmapWrapper(), SwingFXUtils.toFXImage(out, null));
		}

		/** Writes the picture as "JPEG" (quality 0-100, no alpha) or "PNG". */
		public void WriteToStream(OutputStream out, int quality, String format) throws Exception {
			BufferedImage argb = SwingFXUtils.fromFXImage(getObject(), null);
			if (!format.equalsIgnoreCase("JPEG")) {
				ImageIO.write(argb, "png", out);
				return;
			}
			BufferedImage rgb = new BufferedImage(argb.getWidth(), argb.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(argb, 0, 0, java.awt.Color.WHITE, null);
			g.dispose();
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality / 100f);
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
				writer.setOutput(ios);
				writer.write(null, new IIOImage(rgb, null, null), param);
			} finally {
				writer.dispose();
			}
		}
	}

	public static class B4XFont extends AbsObjectWrapper<Font> {
	}
}
