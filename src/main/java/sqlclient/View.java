/*
 * Renders a view as text by querying the system catalog for the view's stored definition, then
 * appending its column description in parentheses.
 */
package sqlclient;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

final class View implements Describable {
  private final String name;
  private final Columns columns;

  View(String name) {
    this.name = name;
    this.columns = new Columns(name);
  }

  public String describe(Statement s) throws SQLException {
    StringBuilder buf = new StringBuilder(256);
    buf.append("VIEW ").append(name).append(" AS\n");
    StringBuilder sql = new StringBuilder(128);
    // single quotes in the name are doubled so it stays one SQL literal
    sql.append("select viewdefinition ")
        .append("from sys.sysviews, sys.systables ")
        .append("where sys.sysviews.tableid=sys.systables.tableid ")
        .append("and tablename='").append(name.replace("'", "''")).append("'");
    ResultSet rs = s.executeQuery(sql.toString());
    // If no catalog row matches the name, a not-found message replaces the whole description and
    // the column query is skipped.
    if (!rs.next())
      return "VIEW " + name + " not found\n";
    buf.append(rs.getString(1));
    rs.close();
    buf.append("\n(\n");
    buf.append(columns.describe(s));
    // Trims the last two characters of the column text before closing the parenthesis.
    buf.setLength(buf.length() - 2);
    buf.append("\n)\n");
    return buf.toString();
  }

  @Override
  public String toString() {
    return name;
  }
}
