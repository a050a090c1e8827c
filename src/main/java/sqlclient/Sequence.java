/*
 * Describes a sequence by looking up its name in the USER_SEQUENCES dictionary view with a bound
 * parameter, then printing its settings as CREATE SEQUENCE clauses.
 */
package sqlclient;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

final class Sequence implements Describable {
	private final String name;

	Sequence(String name) {
		this.name = name;
	}

	public String describe(Statement s) throws SQLException {
		StringBuilder buf = new StringBuilder(128);

		buf.append("SELECT MIN_VALUE, MAX_VALUE, LAST_NUMBER, INCREMENT_BY, ");
		buf.append("CYCLE_FLAG, ORDER_FLAG, CACHE_SIZE ");
		buf.append("FROM USER_SEQUENCES ");
		buf.append("WHERE SEQUENCE_NAME = ?");

		PreparedStatement ps = s.getConnection().prepareStatement(buf.toString());
		try {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			// No row means there is no sequence with exactly that name; the early return still
			// closes the statement through finally.
			if (!rs.next())
				return "SEQUENCE " + name + " not found\n";

			// The query text is no longer needed, so the buffer is reused for the output.
			buf.setLength(0);
			buf.append("SEQUENCE ").append(name);
			buf.append("\n  MINVALUE     ").append(rs.getString(1));
			buf.append("\n  MAXVALUE     ").append(rs.getString(2));
			buf.append("\n  START WITH   ").append(rs.getString(3));
			buf.append("\n  INCREMENT BY ").append(rs.getString(4));
			// Flag columns are tested by their first character only: a value starting with 'Y'
			// prints CYCLE or ORDER, and anything else prints the NO form.
			if (rs.getString(5).charAt(0) == 'Y')
				buf.append("\n  CYCLE");
			else
				buf.append("\n  NOCYCLE");
			if (rs.getString(6).charAt(0) == 'Y')
				buf.append("\n  ORDER");
			else
				buf.append("\n  NOORDER");

			String cache = rs.getString(7);
			// A cache size starting with "0" prints NOCACHE, while "20" prints CACHE 20.
			if (cache.startsWith("0"))
				buf.append("\n  NOCACHE");
			else
				buf.append("\n  CACHE ").append(cache);

			buf.append('\n');

			rs.close();

			return buf.toString();
		} finally {
			ps.close();
		}
	}

	public String toString() {
		return name;
	}
}
