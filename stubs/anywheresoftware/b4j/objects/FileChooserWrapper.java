// Stand-in for the B4J runtime's FileChooserWrapper (no registry serves it): a JavaFX FileChooser
// returning the chosen absolute path, "" when cancelled.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.io.File;
import javafx.stage.FileChooser;

public class FileChooserWrapper extends AbsObjectWrapper<FileChooser> {
	public void Initialize() {
		setObject(new FileChooser());
	}

	public void setTitle(String title) {
		getObject().setTitle(title);
	}

	public void setInitialDirectory(String dir) {
		getObject().setInitialDirectory(new File(dir));
	}

	public String getInitialDirectory() {
		File dir = getObject().getInitialDirectory();
		return dir == null ? "" : dir.getPath();
	}

	/** A full path gives its name part. */
	public void setInitialFileName(String name) {
		getObject().setInitialFileName(new File(name).getName());
	}

	public void SetExtensionFilter(String description, List patterns) {
		String[] p = new String[patterns.getSize()];
		for (int i = 0; i < p.length; i++)
			p[i] = String.valueOf(patterns.Get(i));
		getObject().getExtensionFilters().setAll(new FileChooser.ExtensionFilter(description, p));
	}

	/** When set, answers in place of the dialog (the tests choose files through it). */
	public static java.util.function.Function<FileChooser, File> answer;

	public String ShowOpen(Form owner) {
		if (answer != null)
			return path(answer.apply(getObject()));
		return path(getObject().showOpenDialog(owner == null ? null : owner.stage));
	}

	public String ShowSave(Form owner) {
		if (answer != null)
			return path(answer.apply(getObject()));
		return path(getObject().showSaveDialog(owner == null ? null : owner.stage));
	}

	private static String path(File f) {
		return f == null ? "" : f.getAbsolutePath();
	}
}
