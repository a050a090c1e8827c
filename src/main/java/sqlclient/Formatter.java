package sqlclient;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns results into text that ends with a newline.
 */
final class Formatter {
	private Formatter() {
	}

	/**
	 * The column labels, a line of dashes and one line per row, each column padded to its widest
	 * value, then the number of rows. The result set is closed.
	 */
	static String format(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		int columns = meta.getColumnCount();
		int[] width = new int[columns];
		List<String[]> rows = new ArrayList<String[]>();
		String[] row = new String[columns];
		for (int i = 0; i < columns; i++)
			row[i] = meta.getColumnLabel(i + 1);
		rows.add(row);
		while (rs.next()) {
			row = new String[columns];
			for (int i = 0; i < columns; i++)
				row[i] = String.valueOf(rs.getString(i + 1));
			rows.add(row);
		}
		rs.close();
		for (String[] r : rows)
			for (int i = 0; i < columns; i++)
				width[i] = Math.max(width[i], r[i].length());

		String[] dashes = new String[columns];
		for (int i = 0; i < columns; i++)
			dashes[i] = "-".repeat(width[i]);
		rows.add(1, dashes);

		StringBuilder buf = new StringBuilder(256);
		for (String[] r : rows) {
			for (int i = 0; i < columns; i++) {
				buf.append(r[i]);
				if (i < columns - 1)
					buf.append(" ".repeat(width[i] - r[i].length() + 1));
			}
			buf.append('\n');
		}
		int count = rows.size() - 2;
		buf.append(count).append(count == 1 ? " row\n" : " rows\n");
		return buf.toString();
	}

	static String format(int updateCount) {
		return "Update count: " + updateCount + '\n';
	}
}
