// Stand-in for the B4X KeyValueStore class (compiled into the program, outside code): values of types with public fields kept in a text file.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.FxBA;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/** Each key is a line "key=class;field=value;..." holding the value's public instance fields. */
public class keyvaluestore extends B4AClass.ImplB4AClass {
	private Path path;
	private final Properties values = new Properties();

	public String _initialize(BA _ba, String _dir, String _filename) throws Exception {
		ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.keyvaluestore", this);
		path = Paths.get(_dir, _filename);
		values.clear();
		if (Files.exists(path)) {
			try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				values.load(r);
			}
		}
		return "";
	}

	public String _put(String _key, Object _value) throws Exception {
		StringBuilder sb = new StringBuilder(_value.getClass().getName());
		for (Field f : _value.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers()))
				sb.append(';').append(f.getName()).append('=').append(f.get(_value));
		}
		values.setProperty(_key, sb.toString());
		Files.createDirectories(path.toAbsolutePath().getParent());
		try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
			values.store(w, null);
		}
		return "";
	}

	/** A new object of the stored class with the stored fields; null when the key is missing. */
	public Object _get(String _key) throws Exception {
		String line = values.getProperty(_key);
		if (line == null)
			return null;
		String[] parts = line.split(";");
		Object o = Class.forName(parts[0]).getDeclaredConstructor().newInstance();
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			Field f = o.getClass().getField(parts[i].substring(0, eq));
			String v = parts[i].substring(eq + 1);
			Class<?> t = f.getType();
			if (t == int.class)
				f.setInt(o, Integer.parseInt(v));
			else if (t == boolean.class)
				f.setBoolean(o, Boolean.parseBoolean(v));
			else if (t == long.class)
				f.setLong(o, Long.parseLong(v));
			else if (t == float.class)
				f.setFloat(o, Float.parseFloat(v));
			else if (t == double.class)
				f.setDouble(o, Double.parseDouble(v));
			else if (t == String.class)
				f.set(o, v);
		}
		return o;
	}
}
