// Stand-in for the B4X StateManager module (compiled into the program, outside code): settings kept in a properties file in the app's data folder.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.objects.streams.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class statemanager {
	private static Properties settings;

	public static String _process_globals() throws Exception {
		return "";
	}

	private static Path file() {
		return Paths.get(File.DirData(main.appName), "settings.properties");
	}

	/** Loads the file on first use. */
	private static Properties settings() throws IOException {
		if (settings == null) {
			settings = new Properties();
			Path p = file();
			if (Files.exists(p)) {
				try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
					settings.load(r);
				}
			}
		}
		return settings;
	}

	public static String getSetting(String key, String defaultValue) throws Exception {
		return settings().getProperty(key, defaultValue);
	}

	public static void setSetting(String key, String value) throws Exception {
		settings().setProperty(key, value);
	}

	public static void saveSettings() throws Exception {
		Path p = file();
		Files.createDirectories(p.toAbsolutePath().getParent());
		try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
			settings().store(w, null);
		}
	}
}
