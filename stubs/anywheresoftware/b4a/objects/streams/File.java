// Stand-in for the B4J runtime's File (no registry serves it): files by folder and name, where the
// folder "AssetsDir" means the program's own classpath resources under /Files/ and the folder ""
// means the name is a full path.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class File {
	private static final String ASSETS = "AssetsDir";

	public static String getDirAssets() {
		return ASSETS;
	}

	/** A folder for the program's data under the user's home; created when missing. */
	public static String DirData(String appName) {
		java.io.File dir = new java.io.File(System.getProperty("user.home"), ".local/share/" + appName);
		dir.mkdirs();
		return dir.getPath();
	}

	private static java.io.File path(String dir, String name) {
		if (dir.isEmpty())
			return new java.io.File(name);
		if (name.isEmpty())
			return new java.io.File(dir);
		return new java.io.File(dir, name);
	}

	/** Opens an asset (dir "AssetsDir") or a file for reading. */
	public static InputStream openAssetOrFile(String dir, String name) throws IOException {
		if (!ASSETS.equals(dir))
			return new FileInputStream(path(dir, name));
		InputStream in = File.class.getResourceAsStream("/Files/" + name);
		if (in == null)
			throw new FileNotFoundException("Asset not found: " + name);
		return in;
	}

	public static boolean Exists(String dir, String name) {
		if (ASSETS.equals(dir))
			return File.class.getResource("/Files/" + name) != null;
		return path(dir, name).exists();
	}

	public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
		try (InputStream in = openAssetOrFile(dirSource, fileSource);
				OutputStream out = new FileOutputStream(path(dirTarget, fileTarget))) {
			in.transferTo(out);
		}
	}

	public static String GetName(String path) {
		return new java.io.File(path).getName();
	}

	/** The folder part of the path; "" when it has none. */
	public static String GetFileParent(String path) {
		String parent = new java.io.File(path).getParent();
		return parent == null ? "" : parent;
	}

	public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
		OutputStreamWrapper out = new OutputStreamWrapper();
		out.setObject(new FileOutputStream(path(dir, name), append));
		return out;
	}

	/** Writes the text as UTF-8, replacing the file. */
	public static void WriteString(String dir, String name, String text) throws IOException {
		Files.writeString(path(dir, name).toPath(), text, StandardCharsets.UTF_8);
	}

	public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
		public void InitializeFromBytesArray(byte[] buffer, int start, int length) {
			setObject(new ByteArrayInputStream(buffer, start, length));
		}
	}

	public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
		/** Collects the written bytes in memory; ToBytesArray returns them. */
		public void InitializeToBytesArray(int startSize) {
			setObject(new ByteArrayOutputStream(Math.max(startSize, 32)));
		}

		public byte[] ToBytesArray() {
			return ((ByteArrayOutputStream) getObject()).toByteArray();
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}
}
