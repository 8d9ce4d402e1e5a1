// Stand-in for the B4X DBUtils module (compiled into the program, outside code): table creation, versions and single-value queries on SQLite.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;
import java.util.HashSet;

public class dbutils {
	public static String _db_integer = "INTEGER";
	public static String _db_text = "TEXT";
	public static String _db_real = "REAL";
	public static String _db_blob = "BLOB";

	public static String _process_globals() throws Exception {
		return "";
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** Creates the table, or adds the columns it lacks. */
	public static String _createtable(SQL _sql, String _tablename, Map _fieldsandtypes, String _primarykey) throws Exception {
		String exists = _sql.ExecQuerySingleResult2("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				Common.ArrayToList(new Object[] {_tablename}));
		if ("0".equals(exists)) {
			StringBuilder sb = new StringBuilder();
			for (java.util.Map.Entry<Object, Object> e : _fieldsandtypes.getObject().entrySet()) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(quote(String.valueOf(e.getKey()))).append(' ').append(e.getValue());
				if (String.valueOf(e.getKey()).equalsIgnoreCase(_primarykey))
					sb.append(" PRIMARY KEY");
			}
			_sql.ExecNonQuery("CREATE TABLE " + quote(_tablename) + " (" + sb + ")");
			return "";
		}
		HashSet<String> columns = new HashSet<>();
		SQL.ResultSetWrapper rs = _sql.ExecQuery("PRAGMA table_info(" + quote(_tablename) + ")");
		while (rs.NextRow())
			columns.add(rs.GetString("name").toLowerCase());
		rs.Close();
		for (java.util.Map.Entry<Object, Object> e : _fieldsandtypes.getObject().entrySet()) {
			String column = String.valueOf(e.getKey());
			if (!columns.contains(column.toLowerCase()))
				_sql.ExecNonQuery("ALTER TABLE " + quote(_tablename) + " ADD COLUMN " + quote(column) + " " + e.getValue());
		}
		return "";
	}

	/** The version kept in SQLite's user_version (0 for a new file). */
	public static int _getdbversion(SQL _sql) throws Exception {
		String v = _sql.ExecQuerySingleResult("PRAGMA user_version");
		return v == null ? 0 : Integer.parseInt(v.trim());
	}

	public static String _setdbversion(SQL _sql, int _version) throws Exception {
		_sql.ExecNonQuery("PRAGMA user_version = " + _version);
		return "";
	}

	/** Inserts each map as a row (keys are the columns) in one transaction. */
	@SuppressWarnings("unchecked")
	public static String _insertmaps(SQL _sql, String _tablename, List _listofmaps) throws Exception {
		_sql.ExecNonQuery("BEGIN TRANSACTION");
		try {
			for (Object item : _listofmaps.getObject()) {
				java.util.Map<Object, Object> m = item instanceof Map ? ((Map) item).getObject() : (java.util.Map<Object, Object>) item;
				StringBuilder names = new StringBuilder();
				StringBuilder marks = new StringBuilder();
				List values = new List();
				values.Initialize();
				for (java.util.Map.Entry<Object, Object> e : m.entrySet()) {
					if (names.length() > 0) {
						names.append(", ");
						marks.append(", ");
					}
					names.append(quote(String.valueOf(e.getKey())));
					marks.append('?');
					values.Add(e.getValue());
				}
				_sql.ExecNonQuery2("INSERT INTO " + quote(_tablename) + " (" + names + ") VALUES (" + marks + ")", values);
			}
			_sql.ExecNonQuery("COMMIT");
		} catch (Exception e) {
			_sql.ExecNonQuery("ROLLBACK");
			throw e;
		}
		return "";
	}

	/** The first column of each row as text; limit 0 means all rows. */
	public static List _executelist(SQL _sql, String _query, String[] _stringargs, int _limit) throws Exception {
		List args = _stringargs == null ? Common.ArrayToList(new Object[0]) : Common.ArrayToList(_stringargs);
		List result = new List();
		result.Initialize();
		SQL.ResultSetWrapper rs = _sql.ExecQuery2(_query, args);
		while ((_limit <= 0 || result.getSize() < _limit) && rs.NextRow())
			result.Add(rs.GetString2(0));
		rs.Close();
		return result;
	}

	/** The query's single number; 0 when it gives none. */
	public static int _countrows(SQL _sql, String _tablename, String _query) throws Exception {
		String v = _sql.ExecQuerySingleResult(_query);
		return v == null || v.trim().isEmpty() ? 0 : (int) Double.parseDouble(v.trim());
	}

	/** The query's single text; "" when it gives none. */
	public static String _querystring(SQL _sql, String _query) throws Exception {
		String v = _sql.ExecQuerySingleResult(_query);
		return v == null ? "" : v;
	}

	/** The query's single value as a boolean: "1" or "true" is true. */
	public static boolean _queryboolean(SQL _sql, String _query) throws Exception {
		String v = _sql.ExecQuerySingleResult(_query);
		return v != null && (v.trim().equals("1") || v.trim().equalsIgnoreCase("true"));
	}
}
