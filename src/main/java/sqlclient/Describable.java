package sqlclient;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A database object that can write its own description. The lists show each one's toString().
 */
interface Describable {
	String describe(Statement s) throws SQLException;
}
