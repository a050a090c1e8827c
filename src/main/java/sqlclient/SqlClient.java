/*
 * Runs a Swing SQL console over JDBC. The Connect tab builds a Derby URL from five fields and
 * opens one Connection with one shared Statement, which the Input tab, the describe panel and the
 * menu commands all use. Pressing Enter after a semicolon, or Ctrl+Enter, hands the input to
 * CommandHandler; a background thread then runs each command while the window is blocked and posts
 * the output back to the event thread. Up and Down walk a StringHistory of submitted input, and
 * CREATE or DROP of a table, view or index refreshes the matching DescribablePanel list.
 */
package sqlclient;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class SqlClient extends JFrame implements ActionListener {

	/**
	 * Startup field values, indexed by the USER..DBNAME constants below and copied into tf when
	 * the Connect panel is built.
	 */
	private static final String[] DEFAULT = {
		"student", "tdt4145", "", "", "bildatabase"};

	/**
	 * Slots in tf, DEFAULT and the label array; this order also fixes how command-line arguments
	 * map to fields.
	 */
	private static final int USER = 0, PASS = 1, HOST = 2,
	                         PORT = 3, DBNAME = 4;

	/**
	 * Arguments fill the fields in the order user, password, host, port, database name, replacing
	 * the defaults. With two or more arguments it connects at once; otherwise the user presses
	 * Enter in a field.
	 */
	public static void main(String[] arg) {
		SqlClient s = new SqlClient();
		for (int i = 0; i < arg.length && i < s.tf.length; i++)
			s.tf[i].setText(arg[i]);
		if (arg.length >= 2)
			s.connect();
	}

	private final DescribablePanel describables;
	private final JTabbedPane tabPanel;
	private final JTextArea taInput, taResult;
	private final JTextField[] tf = new JTextField[5];
	private final SqlClientMenuBar menuBar;
	private final StringHistory history = new StringHistory();
	private final WindowBlocker blocker;

	/**
	 * Both are replaced together by connect; statement is the one that every describe and executed
	 * command runs on.
	 */
	private Connection connection;
	private Statement statement;
	private boolean connected;

	private SqlClient() {
		super("SqlClient");

		// The menu bar and describe panel must exist before setConnected(false) below, which
		// updates both.
		menuBar = new SqlClientMenuBar(this);
		setJMenuBar(menuBar);
		blocker = new WindowBlocker(this);
		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());
		pane.setBackground(Color.lightGray);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = gbc.weightx = 1.0;
		tabPanel = new JTabbedPane();
		pane.add(tabPanel, gbc);
		taInput = new JTextArea(10, 60);
		taInput.setFont(new Font("monospaced", Font.PLAIN, 12));
		taInput.addKeyListener(new InputListener());
		taInput.setMargin(new Insets(0, 3, 0, 0));
		// Text areas bind Ctrl+Delete to deleting a word; "none" leaves it to the Clear menu item.
		taInput.getInputMap().put(KeyStroke.getKeyStroke("ctrl DELETE"), "none");
		tabPanel.addTab("Connect", makeConnectPanel());
		tabPanel.addTab("Input", new JScrollPane(taInput));
		describables = new DescribablePanel(this);
		gbc.insets.left = 10;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pane.add(describables, gbc);
		gbc.insets.left = 6;
		gbc.insets.top = 6;
		gbc.weighty = 0.0;
		pane.add(new JLabel("Output", JLabel.LEFT), gbc);
		taResult = new JTextArea(12, 60);
		taResult.setMargin(new Insets(0, 3, 0, 0));
		taResult.setEditable(false);
		taResult.getInputMap().put(KeyStroke.getKeyStroke("ctrl DELETE"), "none");
		taResult.setFont(new Font("monospaced", Font.PLAIN, 12));
		gbc.weighty = 3.0;
		gbc.insets.left = 0;
		gbc.insets.top = 3;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		pane.add(new JScrollPane(taResult), gbc);

		// Closing the window closes the statement before its connection, prints any SQL error, and
		// exits the JVM either way.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					if (statement != null)
						statement.close();
					if (connection != null)
						connection.close();
				} catch (SQLException except) {
					except.printStackTrace();
				}
				System.exit(0);
			}

			public void windowOpened(WindowEvent e) {
				super.windowOpened(e);
				tf[USER].requestFocus();
			}
		});

		setConnected(false);

		setSize(800, 600);
		Dimension screenSize = getToolkit().getScreenSize();
		Dimension size = getSize();
		// Centers the window using half the spare space on each axis; for example, a 1920x1080
		// screen gives (560, 240).
		setLocation((screenSize.width - size.width) >> 1,
				(screenSize.height - size.height) >> 1);

		setVisible(true);
	}

	/**
	 * Menu items arrive here with their text as the action command. Commit and Rollback are only
	 * enabled while connected with auto-commit off. AutoCommit copies the checkbox state to the
	 * live connection. SQL errors are shown in the output rather than thrown.
	 */
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getActionCommand().equalsIgnoreCase("Commit")) {
				connection.commit();
				taResult.append("Committet OK\n");
			} else if (event.getActionCommand().equalsIgnoreCase("Rollback")) {
				connection.rollback();
				taResult.append("Rolled back OK\n");
			} else if (event.getActionCommand().equalsIgnoreCase("Clear")) {
				taResult.setText("");
				taInput.requestFocus();
			} else if (event.getActionCommand().equalsIgnoreCase("AutoCommit"))
				connection.setAutoCommit(menuBar.autoCommit());

		} catch (SQLException x) {
			taResult.append(x.getMessage() + '\n');
		}
	}

	/**
	 * Called from the describe panel; appends the Describable's text, built on the shared
	 * statement, or else the error message.
	 */
	public void describe(Describable d) {
		try {
			taResult.append("\n");
			taResult.append(d.describe(statement));
		} catch (SQLException e) {
			taResult.append(e.getMessage());
			taResult.append("\n");
		}

	}

	/**
	 * Any failure, including a missing driver class, lands in the catch below, which leaves the
	 * client disconnected.
	 */
	private void connect() {
		taInput.setEnabled(false);
		taResult.append("Connecting...\n");
		try {
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			StringBuilder buf = new StringBuilder();
			// jdbc:derby(:host(:port)?)?:dbname

			buf.append("jdbc:derby");
			// The port is used only together with a host: host db, port 1527 and name x give
			// jdbc:derby:db:1527:x, while an empty host gives jdbc:derby:x.
			if (!tf[HOST].getText().equals("")) {
				buf.append(':').append(tf[HOST].getText()); // host
				if (!tf[PORT].getText().equals("")) // port
					buf.append(':').append(tf[PORT].getText());
			}

			buf.append(':');

			buf.append(tf[DBNAME].getText());

			// credentials carries the real password for the driver, and print_creds is the same
			// text with the password masked for the output. The password is added only when a user
			// name is given.
			StringBuilder credentials = new StringBuilder();
			StringBuilder print_creds = new StringBuilder();

			if (!tf[USER].getText().equals("")) {
				credentials.append(";user=").append(tf[USER].getText());
				print_creds.append(";user=").append(tf[USER].getText());
				if (!tf[PASS].getText().equals("")) {
					credentials.append(";password=").
							append(tf[PASS].getText());
					print_creds.append(";password=<hidden>");
				}
			}

            // The URL echoed here leaves out the credentials.
            taResult.append(buf.toString());
			taResult.append("\n");

			// A connection that is replaced is rolled back and closed, so that it holds no locks.
			if (connection != null && !connection.isClosed()) {
				connection.rollback();
				connection.close();
			}
            connection = DriverManager.getConnection(
					buf.toString() + credentials.toString());
			// A new connection takes its auto-commit mode from the menu checkbox, which starts
			// checked.
			connection.setAutoCommit(menuBar.autoCommit());
			statement = connection.createStatement();
			// The describe lists are reloaded for the new database before the UI is enabled.
			describables.update(statement);
			taResult.append("Connected to " + buf.toString() +
					print_creds.toString() + '\n');
			this.setTitle("SqlClient - " + buf.toString());
			setConnected(true);
		} catch (Exception e) {
			taResult.append(e.toString() + '\n');
			setTitle("SqlClient");
			// Focus goes to the password field, with its text selected if it already had focus, so
			// a wrong password can be retyped at once.
			if (getFocusOwner() == tf[PASS])
				tf[PASS].selectAll();
			else
				tf[PASS].requestFocus();
			setConnected(false);
		}
	}

	/**
	 * Lays the fields out in a grid. Labels go in column 0 and fields in column 1, spanning three
	 * columns, except the database name, which spans one so the Port label and field sit in
	 * columns 2 and 3 beside it. Pressing Enter in any field calls connect.
	 */
	private JPanel makeConnectPanel() {
		JPanel main = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weighty = gbc.weightx = 1.0;
		JPanel p = new JPanel(new GridBagLayout());
		main.add(p, gbc);
		JLabel[] labels = new JLabel[tf.length];
		labels[USER] = new JLabel("Username", JLabel.RIGHT);
		labels[PASS] = new JLabel("Password", JLabel.RIGHT);
		labels[HOST] = new JLabel("Host", JLabel.RIGHT);
		labels[DBNAME] = new JLabel("Database Name", JLabel.RIGHT);
		labels[PORT] = new JLabel("Port", JLabel.RIGHT);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.weighty = gbc.weightx = 0.0;
		gbc.insets.bottom = 10;
		p.add(labels[USER], gbc);
		p.add(labels[PASS], gbc);
		p.add(labels[HOST], gbc);
		gbc.insets.bottom = 0;
		p.add(labels[DBNAME], gbc);

		FocusListener textFocus = new TextFocus();
		ActionListener connect = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				connect();
			}
		};

		gbc.gridx = 1;
		gbc.gridwidth = 3;

		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets.left = 6;
		gbc.insets.bottom = 11;

		tf[USER] = new JTextField(20);
		tf[USER].addFocusListener(textFocus);
		tf[USER].addActionListener(connect);
		p.add(tf[USER], gbc);

		tf[PASS] = new JPasswordField(20);
		tf[PASS].addFocusListener(textFocus);
		tf[PASS].addActionListener(connect);
		p.add(tf[PASS], gbc);

		tf[HOST] = new JTextField(20);
		tf[HOST].addFocusListener(textFocus);
		tf[HOST].addActionListener(connect);
		p.add(tf[HOST], gbc);

		tf[DBNAME] = new JTextField(8);
		tf[DBNAME].addFocusListener(textFocus);
		tf[DBNAME].addActionListener(connect);
		gbc.gridwidth = 1;
		gbc.insets.bottom = 0;
		p.add(tf[DBNAME], gbc);

		gbc.gridx = 2;
		gbc.insets.left = 11;
		p.add(labels[PORT], gbc);

		tf[PORT] = new JTextField(5);
		tf[PORT].addFocusListener(textFocus);
		tf[PORT].addActionListener(connect);
		gbc.gridx = 3;
		gbc.insets.left = 6;
		p.add(tf[PORT], gbc);

		// Defaults go in only after every field exists; main may overwrite them afterwards.
		for (int i = 0; i < tf.length; i++)
			tf[i].setText(DEFAULT[i]);

		// setLabelFor lets Alt plus each mnemonic letter move focus to the labelled field.
		labels[USER].setDisplayedMnemonic('u');
		labels[USER].setLabelFor(tf[USER]);
		labels[PASS].setDisplayedMnemonic('p');
		labels[PASS].setLabelFor(tf[PASS]);
		labels[HOST].setDisplayedMnemonic('h');
		labels[HOST].setLabelFor(tf[HOST]);
		labels[DBNAME].setDisplayedMnemonic('d');
		labels[DBNAME].setLabelFor(tf[DBNAME]);
		labels[PORT].setDisplayedMnemonic('o');
		labels[PORT].setLabelFor(tf[PORT]);

		return main;
	}

	/**
	 * Looks only at the first two whitespace-separated words; for example, "drop view v" refreshes
	 * list 1. Empty input or a lone CREATE makes nextToken throw, which ends the check with no
	 * refresh.
	 */
	private void postProcess(String sql) throws SQLException {
		StringTokenizer st = new StringTokenizer(sql);
		try {
			String token = st.nextToken().toUpperCase();

			if (token.equals("CREATE") || token.equals("DROP")) {
				token = st.nextToken().toUpperCase();
				if (token.equals("TABLE"))
					describables.update(statement, 0); // tabuler
				else if (token.equals("VIEW"))
					describables.update(statement, 1); // views
				else if (token.equals("INDEX")) // indekser
					describables.update(statement, 2);
			}
		} catch (NoSuchElementException ignore) {
			//this check exists only to check if it is an empty "sql statement"
			//before any processing is made
		}
	}

	/**
	 * Connecting switches to the Input tab. The input area, describe panel and menu items are
	 * enabled or disabled together.
	 */
	private void setConnected(boolean c) {
		connected = c;
		if (connected)
			tabPanel.setSelectedIndex(1);
		taInput.setEnabled(connected);
		taInput.requestFocus();
		describables.setEnabled(connected);
		menuBar.setConnected(c);
	}

	/**
	 * True when the character just before the caret is ';', with a caret past the end clamped to
	 * the last character. For "select 1;", caret 9 checks index 8 and returns true; caret 0
	 * returns false.
	 */
	private static boolean afterSemicolon(String text, int pos) {
		if (pos <= 0) return false;
		pos--;
		if (text.length() <= pos) pos = text.length() - 1;
		return text.charAt(pos) == ';';
	}

	/**
	 * For the text ab\ncd the first newline is at index 2, so carets 0 to 2 are on the first line.
	 * Text with no newline is all one line.
	 */
	private static boolean onFirstLine(String text, int pos) {
		int index = text.indexOf('\n');
		if (index == -1) return true;
		return pos <= index;
	}

	/**
	 * For the same text, caret 3 or later comes after the last newline and so is on the last line.
	 */
	private static boolean onLastLine(String text, int pos) {
		int index = text.lastIndexOf('\n');
		if (index == -1) return true;
		return pos > index;
	}

	/**
	 * Tracks for itself whether Ctrl is held, through keyPressed and keyReleased, because Enter,
	 * Up and Down change meaning with it.
	 */
	private final class InputListener extends KeyAdapter {
		private boolean control;
		private final CommandHandler commandHandler = new CommandHandler();

		public void keyPressed(KeyEvent e) {
			String sql = taInput.getText();
			int pos = taInput.getCaretPosition();
			switch (e.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					// Enter submits when Ctrl is held or the caret follows a semicolon. Without
					// Ctrl, a caret inside a comment, as judged by CommandHandler, leaves Enter as
					// a plain newline.
					if (control || afterSemicolon(sql, pos)) {
						commandHandler.setInput(sql);
						if (control || !commandHandler.inComment(pos)) {
							// Consuming the event stops the text area from inserting the newline.
							// The whole input goes to history even when no command is found.
							e.consume();
							taInput.setText("");

							history.add(sql);

							if (!commandHandler.hasNext()) {
								taResult.append('\n' + sql +
										"\nNo command found");
							}

							// Commands run off the event thread so the UI is not frozen while the
							// WindowBlocker holds the window. Results are appended through
							// invokeLater because Swing components must be touched on the event
							// thread. s, startTime and output are final locals so the inner class
							// can capture them.
							new Thread() {
								public void run() {
									blocker.setBlocked(true);
									while (commandHandler.hasNext()) {
										final String s = commandHandler.next();
										final long startTime =
												System.currentTimeMillis();
										String r;
										try {
											// A statement goes to executeQuery only when it starts
											// with SELECT; everything else goes to executeUpdate,
											// and its update count is formatted. An SQL error
											// becomes the output text, so the later commands still
											// run.
											if (isSelectStatement(s))
												r = Formatter.format(
														statement.
																executeQuery(s));
											else
												r = Formatter.format(
														statement.
																executeUpdate(s));
										} catch (SQLException sqle) {
											r = sqle.getMessage() + '\n';
										}

										final String output = r;

										EventQueue.invokeLater(new Runnable() {
											public void run() {
												// Echoes the command followed by a semicolon, then
												// refreshes the describe lists after a CREATE or
												// DROP before showing its output.
												taResult.
														append('\n' + s + ";\n");
												try {
													postProcess(s);
													taResult.append(output);
													// The elapsed time is taken here on the event
													// thread, so it also counts the wait in the event
													// queue.
													if (menuBar.
															includeTiming())
														taResult.append(
																"-> " + (System.
																		currentTimeMillis() -
																		startTime) +
																" ms.");
												} catch (SQLException sqle) {
													taResult.append(
															sqle.getMessage() +
																	'\n');
												}
												// Moves the caret to the end so the output scrolls
												// to the newest text.
												taResult.
														setCaretPosition(
																taResult.
																		getText().length());
											}
										});
									}
									// Unblocks once every command has been queued for display;
									// their runnables may still be pending.
									blocker.setBlocked(false);
								}
							}.start();
						}
					}
					break;
				case KeyEvent.VK_UP:
					// Up on the first line, or Ctrl+Up anywhere, steps back in history. Leaving
					// the newest position first saves the current draft with setLast, so Down can
					// bring it back.
					if (control || onFirstLine(sql, pos)) {
						e.consume();
						if (history.hasPrev()) {
							if (!history.hasNext())
								history.setLast(taInput.getText());
							taInput.setText(history.prev());
							taInput.setCaretPosition(
									taInput.getText().length());
						}
					}
					break;
				case KeyEvent.VK_DOWN:
					// Down on the last line, or Ctrl+Down, steps forward; the caret goes to the
					// end of the recalled text.
					if (control || onLastLine(sql, pos)) {
						e.consume();
						if (history.hasNext()) {
							taInput.setText(history.next());
							taInput.setCaretPosition(
									taInput.getText().length());
						}
					}
					break;
				case KeyEvent.VK_CONTROL:
					control = true;
			}
		}

		/**
		 * Skips leading parentheses, then needs more than six characters left. "(select * from t)"
		 * starts at index 1 and matches, while the bare word SELECT, exactly six characters,
		 * returns false. Leading spaces are not skipped.
		 */
		private boolean isSelectStatement(String sql) {
			int startIndex = 0;
			while(startIndex < sql.length() && sql.charAt(startIndex) == '(') {//fjerner evt. leading parantheser (selects)
				startIndex++;
			}
			if(sql.length() > startIndex+6)
				return sql.substring(startIndex, startIndex+6).equalsIgnoreCase("SELECT");
			else
				return false;
		}

		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_CONTROL)
				control = false;
		}
	}
}
