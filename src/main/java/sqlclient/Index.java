/*
 * Renders one index as text: a header naming the index, its table and its columns in parentheses,
 * then a block with the fields of the index's first matching JDBC index-info row.
 */
package sqlclient;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

final class Index implements Describable {
	private final String name, tableName;

	Index(String name, String tableName) {
		this.name = name;
		this.tableName = tableName;
	}

	public String describe(Statement s) throws SQLException {
		StringBuilder buf = new StringBuilder(512), indexInfo;

		buf.append("INDEX ").append(name);
		buf.append(" on ").append(tableName).append(" (");

		DatabaseMetaData meta = s.getConnection().getMetaData();
		// Passing false for unique asks for every index on the table, not only unique ones; the
		// rows are then filtered by name below.
		ResultSet rs = meta.getIndexInfo(null, null,
				tableName, false, true);

		indexInfo = new StringBuilder(512);
		String indexName, value;
		ResultSetMetaData rsmeta = rs.getMetaData();
		boolean firstCol = true;
		while (rs.next()) {
			// Column 6 is INDEX_NAME and column 9 is COLUMN_NAME in the JDBC index-info layout.
			// Each matching row adds one column name, so an index on A and B gives "(A,B)".
			indexName = rs.getString(6);
			if (name.equals(indexName)) {
				if (firstCol) {
					// Only the first matching row is dumped. Column 9 is skipped because the
					// column names already go in the header. Null or empty values print as "null".
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
						if (i == 9)
							continue;
						indexInfo.append(rsmeta.getColumnLabel(i)).append(' ');
						value = rs.getString(i);
						if (value == null || value.length() == 0)
							value = "null";
						indexInfo.append(value).append('\n');
					}
					firstCol = false;
				} else
					buf.append(',');
				buf.append(rs.getString(9));
			}
		}

		buf.append(")\n(\n");
		buf.append(indexInfo);
		rs.close();
		buf.append(")\n");

		return buf.toString();
	}

	public String toString() {
		return name + " (" + tableName + ')';
	}
}
