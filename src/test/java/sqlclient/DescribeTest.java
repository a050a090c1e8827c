/*
 * Creates one in-memory Derby database in @BeforeAll and shares its Statement s across all the
 * tests. CAR has a composite primary key, a unique key, a foreign key to PERSON and a check, so
 * one table description covers all four constraint types. The view, index and sequence tests
 * create their objects in this same database, and those objects stay for any test that runs later.
 * The sequence test reads stubs/user_sequences.sql relative to the working directory.
 */
package sqlclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Formatter and the descriptions, on an in-memory Derby database.
 */
class DescribeTest {
	private static Statement s;

	@BeforeAll
	static void createDatabase() throws SQLException {
		s = DriverManager.getConnection("jdbc:derby:memory:describe;create=true").
				createStatement();
		// CAR's foreign key needs PERSON's primary key to reference, so PERSON is created first.
		s.executeUpdate("create table person (id int primary key)");
		s.executeUpdate("create table car (id int, reg char(7) not null, " +
				"price decimal(8,2) default 0, owner int, " +
				"constraint car_pk primary key (reg, id), constraint car_u unique (id), " +
				"constraint car_fk foreign key (owner) references person (id), " +
				"constraint car_ck check (price >= 0))");
	}

	@Test
	void formatsAResultAsATextTable() throws SQLException {
		// ID is 2 wide because of "22", and NAME is 5 wide because of "Volvo". The null value
		// prints as "null" through String.valueOf. The last column gets no padding, so "22 null"
		// ends without trailing spaces.
		assertEquals("ID NAME\n-- -----\n1  Volvo\n22 null\n2 rows\n",
				Formatter.format(s.executeQuery("select * from (values (1, 'Volvo'), " +
						"(22, cast(null as varchar(5)))) as t(id, name)")));
	}

	@Test
	void describesATableWithItsColumnsAndConstraints() throws SQLException {
		// Constraints appear in name order CK, FK, PK, U. A blank line separates the column lines
		// from the constraint lines, and the last constraint line carries no comma.
		assertEquals("TABLE CAR\n(\n" +
				"ID INTEGER NOT NULL,\nREG CHAR(7) NOT NULL,\n" +
				"PRICE DECIMAL(8,2) DEFAULT 0,\nOWNER INTEGER,\n\n" +
				"CONSTRAINT CAR_CK CHECK (price >= 0),\n" +
				"CONSTRAINT CAR_FK FOREIGN KEY (OWNER) REFERENCES PERSON (ID),\n" +
				"CONSTRAINT CAR_PK PRIMARY KEY (REG, ID),\n" +
				"CONSTRAINT CAR_U UNIQUE (ID)\n)\n", new Table("CAR").describe(s));
	}

	@Test
	void describesAView() throws SQLException {
		s.executeUpdate("create view cheap as select reg from car where price < 100");
		assertEquals("VIEW CHEAP AS\ncreate view cheap as select reg from car where price < 100" +
				"\n(\nREG CHAR(7) NOT NULL\n)\n", new View("CHEAP").describe(s));
	}

	@Test
	void describesAnIndex() throws SQLException {
		s.executeUpdate("create index car_price on car (price, owner)");
		String description = new Index("CAR_PRICE", "CAR").describe(s);
		// Only the first line, one middle line and the tail are compared; the metadata lines
		// between them are not checked.
		assertTrue(description.startsWith("INDEX CAR_PRICE on CAR (PRICE,OWNER)\n(\n"),
				description);
		assertTrue(description.contains("\nNON_UNIQUE true\n"), description);
		assertTrue(description.endsWith("\nTYPE 3\nORDINAL_POSITION 1\nASC_OR_DESC A\n" +
				"CARDINALITY null\nPAGES null\nFILTER_CONDITION null\n)\n"), description);
	}

	@Test
	void describesASequenceThroughTheStubView() throws Exception {
		// No MINVALUE is given, so the expected description shows -2147483648, the minimum of int.
		s.executeUpdate("create sequence seq start with 5 increment by 2 maxvalue 100 cycle");
		CommandHandler handler = new CommandHandler();
		handler.setInput(Files.readString(Path.of("stubs/user_sequences.sql")));
		// next() takes only the first statement of the stub file, which must be run before
		// Sequence can describe anything.
		s.executeUpdate(handler.next());
		assertEquals("SEQUENCE SEQ\n  MINVALUE     -2147483648\n  MAXVALUE     100\n" +
				"  START WITH   5\n  INCREMENT BY 2\n  CYCLE\n  NOORDER\n  NOCACHE\n",
				new Sequence("SEQ").describe(s));
	}
}
