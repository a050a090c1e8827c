/*
 * Builds the constraint lines of one table from a single catalog query that joins each constraint
 * to the index backing its key, its check text and, for a foreign key, the referenced key's index
 * and table. Each row is written by its type: a check prints its definition, and a key prints its
 * columns, which appendColumns finds by index name through DatabaseMetaData.getIndexInfo. The
 * table's toString() is both the name bound into the query and the table searched for key columns.
 */
package sqlclient;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The constraints of a table from Derby's catalog, one a line, each ending with ",\n"; "" when it
 * has none. The columns of a key are those of the index that backs it.
 */
final class Constraints implements Describable {
	private final Table table;

	Constraints(Table table) {
		this.table = table;
	}

	public String describe(Statement s) throws SQLException {
		// coalesce takes the key's own index for primary and unique keys and the foreign key's
		// index otherwise; the rk, rg and rt joins follow f.keyconstraintid to the referenced key,
		// so columns 5 and 6 are null except on foreign keys.
		PreparedStatement ps = s.getConnection().prepareStatement(
				"select c.constraintname, c.type, g.conglomeratename, " +
				"ch.checkdefinition, rt.tablename, rg.conglomeratename " +
				"from sys.sysconstraints c " +
				"join sys.systables t on t.tableid = c.tableid " +
				"left join sys.syskeys k on k.constraintid = c.constraintid " +
				"left join sys.sysforeignkeys f on f.constraintid = c.constraintid " +
				"left join sys.sysconglomerates g " +
				"on g.conglomerateid = coalesce(k.conglomerateid, f.conglomerateid) " +
				"left join sys.syschecks ch on ch.constraintid = c.constraintid " +
				"left join sys.syskeys rk on rk.constraintid = f.keyconstraintid " +
				"left join sys.sysconglomerates rg on rg.conglomerateid = rk.conglomerateid " +
				"left join sys.systables rt on rt.tableid = rg.tableid " +
				"where t.tablename = ? order by c.constraintname");
		ps.setString(1, table.toString());
		ResultSet rs = ps.executeQuery();
		DatabaseMetaData meta = s.getConnection().getMetaData();
		StringBuilder buf = new StringBuilder(256);
		while (rs.next()) {
			buf.append("CONSTRAINT ").append(rs.getString(1));
			// Only C, P and U are told apart; any other type code is written as a FOREIGN KEY.
			char type = rs.getString(2).charAt(0);
			if (type == 'C')
				buf.append(" CHECK ").append(rs.getString(4));
			else {
				buf.append(type == 'P' ? " PRIMARY KEY (" :
						type == 'U' ? " UNIQUE (" : " FOREIGN KEY (");
				// The columns come from the backing index, so they print in the index's key order:
				// CAR_PK on (reg, id) gives "(REG, ID)", as DescribeTest expects.
				appendColumns(buf, meta, table.toString(), rs.getString(3));
				if (type == 'F') {
					buf.append(" REFERENCES ").append(rs.getString(5)).append(" (");
					// The referenced columns are looked up under the referenced table's name,
					// using the referenced key's index name from column 6.
					appendColumns(buf, meta, rs.getString(5), rs.getString(6));
				}
			}
			buf.append(",\n");
		}
		rs.close();
		ps.close();
		return buf.toString();
	}

	/**
	 * Appends the columns of the named index, in key order, and the closing parenthesis.
	 */
	private static void appendColumns(StringBuilder buf, DatabaseMetaData meta,
			String tableName, String indexName) throws SQLException {
		// With unique false every index of the table comes back, so rows are filtered by
		// INDEX_NAME; JDBC orders the rows of an index by ORDINAL_POSITION, which gives the key
		// order.
		ResultSet rs = meta.getIndexInfo(null, null, tableName, false, true);
		// Empty before the first matching column and ", " after it, so the list has no leading
		// separator.
		String separator = "";
		while (rs.next()) {
			if (indexName.equals(rs.getString("INDEX_NAME"))) {
				buf.append(separator).append(rs.getString("COLUMN_NAME"));
				separator = ", ";
			}
		}
		rs.close();
		buf.append(')');
	}
}
