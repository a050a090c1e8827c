/*
 * Starts the real program through SqlClient.main, finds its window among Frame.getFrames() and
 * reads its private fields by reflection, so renaming taInput, taResult, tf, tabPanel, menuBar or
 * describables breaks these tests. Keys and clicks are dispatched on the event thread. Results are
 * polled by await, which also waits for the glass pane to hide as the sign that a run has ended.
 * dispose closes the window after each test, and closingTheWindowEndsTheProgram runs this class's
 * main in a separate JVM to read its exit code.
 */
package sqlclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the window, started through SqlClient.main as a user starts it. Keys go to the
 * Input area as the event thread hands them on; results are read from the Output area.
 */
class SqlClientTest {
	private SqlClient client;
	private JTextArea input, output;

	/**
	 * Starts the program connected to a new in-memory database; database null starts it bare.
	 */
	private void start(String database) throws Exception {
		// The title check in startsConnectedWithArgumentsAndRunsAStatement shows that these five
		// arguments give the URL "jdbc:derby:memory:" + database + ";create=true".
		if (database == null)
			SqlClient.main(new String[0]);
		else
			SqlClient.main(new String[] {"student", "tdt4145", "memory", "",
					database + ";create=true"});
		// Windows from earlier tests stay in getFrames after dispose but are no longer
		// displayable, so only the window just opened is taken.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof SqlClient && frame.isDisplayable())
				client = (SqlClient) frame;
		input = field("taInput");
		output = field("taResult");
	}

	/**
	 * Started as in main, it exits with 0 when its window is closed.
	 */
	public static void main(String[] args) throws Exception {
		SqlClientTest test = new SqlClientTest();
		test.start(args[0]);
		test.client.dispatchEvent(new WindowEvent(test.client, WindowEvent.WINDOW_CLOSING));
	}

	@AfterEach
	void dispose() throws Exception {
		if (client != null)
			EventQueue.invokeAndWait(() -> client.dispose());
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		Field field = SqlClient.class.getDeclaredField(name);
		// getDeclaredField also finds private fields, and setAccessible lets the test read them.
		field.setAccessible(true);
		return (T) field.get(client);
	}

	private void press(int key, int modifiers) throws Exception {
		// Only a KEY_PRESSED with CHAR_UNDEFINED is sent, with no KEY_TYPED, so no character is
		// typed into the area; the key acts only through its pressed handling.
		EventQueue.invokeAndWait(() -> input.dispatchEvent(new KeyEvent(input,
				KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key,
				KeyEvent.CHAR_UNDEFINED)));
	}

	private void enter(String text) throws Exception {
		EventQueue.invokeAndWait(() -> input.setText(text));
		press(KeyEvent.VK_ENTER, 0);
	}

	private void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times 50 ms apart, about 10 seconds. The last call, made after the loop,
		// is the one asserted, and the output text serves as the failure message.
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue(condition.call(), () -> output.getText());
	}

	/**
	 * Waits until the output holds the text and the window is no longer blocked.
	 */
	private void awaitOutput(String text) throws Exception {
		// Matching text alone is not enough, since the output may fill before the run ends; a
		// visible glass pane means the window is still blocked.
		await(() -> output.getText().contains(text) && !client.getGlassPane().isVisible());
	}

	@SuppressWarnings("unchecked")
	private static List<JList<Describable>> lists(Container container,
			List<JList<Describable>> lists) {
		// Searches depth-first, so the lists come back in panel order: tables, views, indexes,
		// sequences. Each non-list child is treated as a Container, which every Swing component
		// is.
		for (Component c : container.getComponents())
			if (c instanceof JList)
				lists.add((JList<Describable>) c);
			else
				lists((Container) c, lists);
		return lists;
	}

	@Test
	void startsConnectedWithArgumentsAndRunsAStatement() throws Exception {
		start("started");
		assertEquals("SqlClient - jdbc:derby:memory:started;create=true", client.getTitle());
		// After a successful connect tab 1 is selected; when started bare, tab 0 is.
		assertEquals(1, ((JTabbedPane) field("tabPanel")).getSelectedIndex());
		enter("select 'x' from sysibm.sysdummy1;");
		// The statement is echoed before its result, and the unnamed column gets the label "1".
		awaitOutput("select 'x' from sysibm.sysdummy1;\n1\n-\nx\n1 row\n");
	}

	@Test
	void failedConnectSelectsThePassword() throws Exception {
		start(null);
		assertEquals(0, ((JTabbedPane) field("tabPanel")).getSelectedIndex());
		JTextField[] fields = field("tf");
		// fields[4] is set to a missing database and fired with postActionEvent. The failed
		// connect must then move focus to fields[1] with its whole text selected.
		await(() -> client.getFocusOwner() == fields[0]);
		EventQueue.invokeAndWait(() -> {
			fields[4].setText("nosuch");
			fields[4].postActionEvent();
		});
		awaitOutput("Database 'nosuch' not found");
		await(() -> client.getFocusOwner() == fields[1] &&
				"tdt4145".equals(fields[1].getSelectedText()));
		assertEquals("SqlClient", client.getTitle());
	}

	@Test
	void runsEachStatementOfTheInput() throws Exception {
		start("run");
		// One Enter runs all three statements; the ';' inside 'Saab; 9-3' does not split them.
		enter("create table car (id int primary key, name varchar(20));\n" +
				"insert into car values (1, 'Volvo'); insert into car values (2, 'Saab; 9-3');");
		awaitOutput("insert into car values (2, 'Saab; 9-3');\nUpdate count: 1\n");
		enter("select * from car;");
		// NAME is 9 wide because of "Saab; 9-3", so its dash line has nine dashes.
		awaitOutput("ID NAME\n-- ---------\n1  Volvo\n2  Saab; 9-3\n2 rows\n");
		enter("-- a comment;");
		// Enter after a ';' inside a line comment runs nothing and only adds a newline to the
		// input.
		EventQueue.invokeAndWait(() -> assertEquals("-- a comment;\n", input.getText()));
		EventQueue.invokeAndWait(() -> input.setText("select name from car where id = 1"));
		// The text has no ';'. With Ctrl held, Enter still runs it, and the echo shows a ';'
		// added.
		press(KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK);
		press(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);
		awaitOutput("select name from car where id = 1;\nNAME\n-----\nVolvo\n1 row\n");
		// A Ctrl release is sent so that the Enters that follow count as plain again.
		EventQueue.invokeAndWait(() -> input.dispatchEvent(new KeyEvent(input,
				KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED)));
		enter("select * from nosuch;");
		awaitOutput("Table/View 'NOSUCH' does not exist.");
		enter("/* none */ ;");
		awaitOutput("No command found");
	}

	@Test
	void blocksTheWindowWhileAStatementRuns() throws Exception {
		start("blocked");
		enter("create table t (id int);");
		awaitOutput("Update count: 0");
		// A second connection with autocommit off inserts a row and holds it uncommitted, so the
		// client's select waits and the window stays blocked until commit.
		Connection other = DriverManager.getConnection("jdbc:derby:memory:blocked");
		other.setAutoCommit(false);
		other.createStatement().executeUpdate("insert into student.t values (1)");
		enter("select * from t;");
		await(() -> client.getGlassPane().isVisible());
		assertEquals(Cursor.WAIT_CURSOR, client.getGlassPane().getCursor().getType());
		// Ctrl+Delete would clear the output, but the blocked window drops it.
		press(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK);
		other.commit();
		// The output still begins with the earlier "Update count: 0", which shows that the
		// Ctrl+Delete pressed while blocked did not clear it.
		awaitOutput("Update count: 0\n\nselect * from t;\nID\n--\n1\n1 row\n");
		other.close();
	}

	@Test
	void upAndDownBringBackEarlierInputs() throws Exception {
		start("history");
		enter("values 1;");
		awaitOutput("values 1;");
		enter("values 2;");
		awaitOutput("values 2;");
		EventQueue.invokeAndWait(() -> input.setText("unsent\ntext"));
		// With the caret at the end of the second line, Up leaves the text as it is; from position
		// 0 it recalls history.
		press(KeyEvent.VK_UP, 0);
		EventQueue.invokeAndWait(() -> assertEquals("unsent\ntext", input.getText()));
		EventQueue.invokeAndWait(() -> input.setCaretPosition(0));
		press(KeyEvent.VK_UP, 0);
		press(KeyEvent.VK_UP, 0);
		EventQueue.invokeAndWait(() -> assertEquals("values 1;", input.getText()));
		press(KeyEvent.VK_DOWN, 0);
		press(KeyEvent.VK_DOWN, 0);
		// Two Downs pass "values 2;" and return to the unsent text rather than to an empty input.
		EventQueue.invokeAndWait(() -> assertEquals("unsent\ntext", input.getText()));
	}

	@Test
	void listsAndDescribesTheDatabaseObjects() throws Exception {
		// The objects are made through a separate connection before start, so the lists filled at
		// connect already show them; the single index is CAR's primary key index.
		Connection c = DriverManager.getConnection("jdbc:derby:memory:lists;create=true");
		Statement s = c.createStatement();
		s.executeUpdate("create table student.car (id int primary key, name varchar(9))");
		s.executeUpdate("create view student.ids as select id from student.car");
		s.executeUpdate("create sequence student.seq");
		start("lists");
		List<JList<Describable>> lists = lists(field("describables"), new ArrayList<>());
		assertEquals("[CAR, IDS, 1, SEQ]", List.of(lists.get(0).getModel().getElementAt(0),
				lists.get(1).getModel().getElementAt(0), lists.get(2).getModel().getSize(),
				lists.get(3).getModel().getElementAt(0)).toString());
		enter("create index car_name on car (name);");
		// Running the create index statement refills the index list to two entries.
		await(() -> lists.get(2).getModel().getSize() == 2);
		EventQueue.invokeAndWait(() -> {
			lists.get(0).setSelectedIndex(0);
			// The click count of 2 makes this a double-click on the selected CAR entry, which
			// describes it.
			lists.get(0).dispatchEvent(new MouseEvent(lists.get(0), MouseEvent.MOUSE_CLICKED,
					0, 0, 5, 5, 2, false));
		});
		awaitOutput("TABLE CAR\n(\nID INTEGER NOT NULL,\nNAME VARCHAR(9),\n\nCONSTRAINT ");
		c.close();
	}

	@Test
	void rollbackUndoesAnInsertAndCommitKeepsOne() throws Exception {
		start("transaction");
		enter("create table t (id int);");
		awaitOutput("Update count: 0");
		SqlClientMenuBar menuBar = field("menuBar");
		// After item 0 is clicked, item 2 must be enabled. Its click leads to "Rolled back OK",
		// and the final single row 2 shows the first insert undone and the second kept by item 1.
		EventQueue.invokeAndWait(() -> menuBar.getMenu(0).getItem(0).doClick());
		assertTrue(menuBar.getMenu(0).getItem(2).isEnabled());
		enter("insert into t values (1);");
		awaitOutput("Update count: 1");
		EventQueue.invokeAndWait(() -> menuBar.getMenu(0).getItem(2).doClick());
		enter("insert into t values (2);");
		awaitOutput("Rolled back OK\n\ninsert into t values (2);\nUpdate count: 1");
		EventQueue.invokeAndWait(() -> menuBar.getMenu(0).getItem(1).doClick());
		EventQueue.invokeAndWait(() -> menuBar.getMenu(0).getItem(2).doClick());
		enter("select id from t;");
		awaitOutput("ID\n--\n2\n1 row\n");
	}

	@Test
	void timingIsAppendedAndCtrlDeleteClears() throws Exception {
		start("output");
		SqlClientMenuBar menuBar = field("menuBar");
		EventQueue.invokeAndWait(() -> menuBar.getMenu(1).getItem(1).doClick());
		enter("select 1 from sysibm.sysdummy1;");
		// (?s) lets .* span newlines, and the pattern requires the output to end with the timing
		// line.
		await(() -> output.getText().matches("(?s).*\\n1 row\\n-> \\d+ ms\\."));
		press(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK);
		EventQueue.invokeAndWait(() -> assertEquals("", output.getText()));
	}

	@Test
	void aboutShowsItsDialog() throws Exception {
		start(null);
		SqlClientMenuBar menuBar = field("menuBar");
		// invokeLater returns at once, so the test goes on to poll for the dialog even if doClick
		// does not return while the dialog is shown.
		EventQueue.invokeLater(() -> menuBar.getMenu(2).getItem(0).doClick());
		await(() -> about() != null);
		EventQueue.invokeAndWait(() -> about().dispose());
	}

	private static Window about() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() &&
					((JDialog) w).getTitle().equals("About SqlClient"))
				return w;
		return null;
	}

	@Test
	void closingTheWindowEndsTheProgram() throws Exception {
		// The child JVM uses the same java.home and class path and runs this class's main with
		// database "closed".
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SqlClientTest.class.getName(), "closed").
				inheritIO().start();
		// waitFor returns false if the child has not ended within 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}
}
