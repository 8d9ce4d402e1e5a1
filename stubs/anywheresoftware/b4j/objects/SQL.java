// Stand-in for the B4J runtime's jSQL (no registry serves it): a SQLite database through
// sqlite-jdbc, with list arguments bound as statement parameters.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQL extends AbsObjectWrapper<Connection> {
	/** Opens the file (dir "" means a full path); a missing file is created only when asked. */
	public void InitializeSQLite(String dir, String fileName, boolean createIfNeeded) throws Exception {
		java.io.File f = dir.isEmpty() ? new java.io.File(fileName) : new java.io.File(dir, fileName);
		if (!createIfNeeded && !f.exists())
			throw new FileNotFoundException(f.getPath());
		setObject(DriverManager.getConnection("jdbc:sqlite:" + f.getPath()));
	}

	public void Close() throws SQLException {
		getObject().close();
		setObject(null);
	}

	private PreparedStatement prepare(String sql, List args) throws SQLException {
		PreparedStatement st = getObject().prepareStatement(sql);
		if (args == null || args.getObject() == null)
			return st;
		for (int i = 0; i < args.getSize(); i++) {
			Object v = args.Get(i);
			if (v == null)
				st.setNull(i + 1, java.sql.Types.NULL);
			else if (v instanceof byte[])
				st.setBytes(i + 1, (byte[]) v);
			else if (v instanceof Double || v instanceof Float)
				st.setDouble(i + 1, ((Number) v).doubleValue());
			else if (v instanceof Number)
				st.setLong(i + 1, ((Number) v).longValue());
			else
				st.setString(i + 1, String.valueOf(v));
		}
		return st;
	}

	public void ExecNonQuery(String sql) throws SQLException {
		ExecNonQuery2(sql, null);
	}

	public void ExecNonQuery2(String sql, List args) throws SQLException {
		try (PreparedStatement st = prepare(sql, args)) {
			st.executeUpdate();
		}
	}

	public ResultSetWrapper ExecQuery(String sql) throws SQLException {
		return ExecQuery2(sql, null);
	}

	/** The rows of the query; Close on the result also closes its statement. */
	public ResultSetWrapper ExecQuery2(String sql, List args) throws SQLException {
		ResultSetWrapper rs = new ResultSetWrapper();
		rs.setObject(prepare(sql, args).executeQuery());
		return rs;
	}

	public String ExecQuerySingleResult(String sql) throws SQLException {
		return ExecQuerySingleResult2(sql, null);
	}

	/** The first column of the first row as text; null when there is no row or it is NULL. */
	public String ExecQuerySingleResult2(String sql, List args) throws SQLException {
		try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public static class ResultSetWrapper extends AbsObjectWrapper<ResultSet> {
		public boolean NextRow() throws SQLException {
			return getObject().next();
		}

		/** The value as text (a REAL as its number text); null for NULL. */
		public String GetString(String column) throws SQLException {
			return getObject().getString(column);
		}

		/** The value of the column at this 0-based index as text. */
		public String GetString2(int index) throws SQLException {
			return getObject().getString(index + 1);
		}

		public int GetInt(String column) throws SQLException {
			return getObject().getInt(column);
		}

		public byte[] GetBlob(String column) throws SQLException {
			return getObject().getBytes(column);
		}

		public void Close() throws SQLException {
			Statement st = getObject().getStatement();
			getObject().close();
			st.close();
		}
	}
}
