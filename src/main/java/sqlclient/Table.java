/*
 * Renders a table as text: a TABLE header, the column description, any non-empty constraint
 * description, then a closing parenthesis.
 */
package sqlclient;

import java.sql.SQLException;
import java.sql.Statement;

final class Table implements Describable {

  private final String name;
  private final Describable columns;
  private final Describable constraints;

  Table(String name) {
    this.name = name;
    this.columns = new Columns(name);
    this.constraints = new Constraints(this);
  }

  public String describe(Statement s) throws SQLException {
    StringBuilder buf = new StringBuilder(256);
    buf.append("TABLE ").append(name).append("\n(\n");
    buf.append(columns.describe(s));
    String cons = constraints.describe(s);
    if (cons.length() > 0) {
      buf.append('\n').append(cons);
    }
    // Cuts the last two characters of the appended text; the header alone is longer than two, so
    // this never goes negative.
    buf.setLength(buf.length() - 2);
    buf.append("\n)\n");
    return buf.toString();
  }

  @Override
  public String toString() {
    return name;
  }
}
