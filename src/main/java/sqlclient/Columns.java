package sqlclient;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The columns of a table or view in column order, one a line, each ending with ",\n". Derby's
 * catalog gives the type with its size and NOT NULL, as in "VARCHAR(20) NOT NULL".
 */
final class Columns implements Describable {
	private final String name;

	Columns(String name) {
		this.name = name;
	}

	public String describe(Statement s) throws SQLException {
		PreparedStatement ps = s.getConnection().prepareStatement(
				"select c.columnname, c.columndatatype, c.columndefault " +
				"from sys.syscolumns c, sys.systables t " +
				"where c.referenceid = t.tableid and t.tablename = ? " +
				"order by c.columnnumber");
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		StringBuilder buf = new StringBuilder(256);
		while (rs.next()) {
			buf.append(rs.getString(1)).append(' ').append(rs.getString(2));
			if (rs.getString(3) != null)
				buf.append(" DEFAULT ").append(rs.getString(3));
			buf.append(",\n");
		}
		rs.close();
		ps.close();
		return buf.toString();
	}
}
