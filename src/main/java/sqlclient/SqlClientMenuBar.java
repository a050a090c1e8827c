/*
 * Builds the client's Transaction, Output and Help menus. Commit, Rollback, Clear and AutoCommit
 * forward to SqlClient.actionPerformed, which matches them by their item text. This class also
 * listens to AutoCommit so that Commit and Rollback stay disabled while auto-commit is on.
 * SqlClient reads the AutoCommit and Include timing checkboxes on demand and calls setConnected
 * when the connection state changes.
 */
package sqlclient;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

final class SqlClientMenuBar extends JMenuBar implements ActionListener {
	private JCheckBoxMenuItem transAutoCommit, outputTiming;
	private JMenuItem transCommit, transRollback, helpAbout;

	SqlClientMenuBar(SqlClient sqlClient) {
		add(makeTransactionMenu(sqlClient));
		add(makeOutputMenu(sqlClient));
		add(makeHelpMenu());
	}

	/**
	 * AutoCommit has two listeners, and one click fires both: this one toggles Commit and
	 * Rollback, while SqlClient applies the new mode to the connection.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == helpAbout)
			showAboutDialog();
		else if (event.getSource() == transAutoCommit) {
			transCommit.setEnabled(!transAutoCommit.isSelected());
			transRollback.setEnabled(!transAutoCommit.isSelected());
		}
	}

	public boolean autoCommit() {
		return transAutoCommit.isSelected();
	}

	public boolean includeTiming() {
		return outputTiming.isSelected();
	}

	/**
	 * Commit and Rollback are usable only when connected with auto-commit off; when connected with
	 * AutoCommit checked they stay disabled. AutoCommit itself follows the connection state.
	 */
	public void setConnected(boolean connected) {
		transAutoCommit.setEnabled(connected);
		boolean enabled = connected && !transAutoCommit.isSelected();
		transCommit.setEnabled(enabled);
		transRollback.setEnabled(enabled);
	}

	private JMenu makeHelpMenu() {
		JMenu menu = new JMenu("Help");
		menu.setMnemonic('h');

		helpAbout = new JMenuItem("About", 'A');
		helpAbout.addActionListener(this);
		menu.add(helpAbout);

		return menu;
	}

	private JMenu makeOutputMenu(SqlClient sqlClient) {
		JMenu menu = new JMenu("Output");
		menu.setMnemonic('o');

		// Its text "Clear" is the action command SqlClient matches; the output is emptied and
		// focus returns to the input area.
		JMenuItem outputClear = new JMenuItem("Clear", 'C');
		outputClear.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_DELETE, InputEvent.CTRL_MASK));
		outputClear.addActionListener(sqlClient);
		menu.add(outputClear);

		// It has no listener: SqlClient reads includeTiming as each result is shown, so a change
		// applies to results shown after it.
		outputTiming = new JCheckBoxMenuItem("Include timing");
		outputTiming.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_T, InputEvent.CTRL_MASK));
		menu.add(outputTiming);

		return menu;
	}

	private JMenu makeTransactionMenu(SqlClient sqlClient) {
		JMenu menu = new JMenu("Transaction");
		menu.setMnemonic('t');

		// Starts checked and disabled; connect copies its state into each new connection, and
		// setConnected enables it.
		transAutoCommit = new JCheckBoxMenuItem("AutoCommit", true);
		transAutoCommit.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_U, InputEvent.CTRL_MASK));
		transAutoCommit.addActionListener(this);
		transAutoCommit.addActionListener(sqlClient);
		transAutoCommit.setEnabled(false);
		menu.add(transAutoCommit);

		// Commit and Rollback start disabled and stay so while auto-commit is on.
		transCommit = new JMenuItem("Commit", 'M');
		transCommit.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_M, InputEvent.CTRL_MASK));
		transCommit.addActionListener(sqlClient);
		transCommit.setEnabled(false);
		menu.add(transCommit);

		transRollback = new JMenuItem("Rollback", 'R');
		transRollback.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_R, InputEvent.CTRL_MASK));
		transRollback.addActionListener(sqlClient);
		transRollback.setEnabled(false);
		menu.add(transRollback);

		return menu;
	}

	/**
	 * Shows a modal plain-message dialog of five labels, one per row, with fonts derived from the
	 * default label font and no parent component.
	 */
	private static void showAboutDialog() {
		JLabel label1 = new JLabel("SqlClient v1.1s", JLabel.CENTER),
				label2 = new JLabel("Copyright (c) 2002-2006",
						JLabel.CENTER),
				label3 = new JLabel("Alex Example & Sam Sample",
						JLabel.CENTER),
				label4 = new JLabel("This program is free and may be distributed"),
				label5 = new JLabel("according to the GNU General Public License.");

		Font defaultfont = label1.getFont();

		label1.setFont(defaultfont.deriveFont(
				Font.BOLD, 20f));
		label2.setFont(defaultfont.deriveFont(12f));
		label3.setFont(defaultfont.deriveFont(12f));
		label4.setFont(defaultfont.deriveFont(10f));
		label5.setFont(defaultfont.deriveFont(10f));

		label4.setForeground(Color.black);
		label5.setForeground(Color.black);

		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);

		// Each label takes a full row (REMAINDER) and stretches horizontally; only the insets
		// change from row to row.
		gbc.insets = new Insets(6, 6, 3, 6);
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(label1, gbc);
		panel.add(label1);

		gbc.insets = new Insets(3, 6, 0, 6);
		gbl.setConstraints(label2, gbc);
		panel.add(label2);

		gbc.insets = new Insets(0, 6, 3, 6);
		gbl.setConstraints(label3, gbc);
		panel.add(label3);

		gbc.insets = new Insets(3, 6, 0, 3);
		gbl.setConstraints(label4, gbc);
		panel.add(label4);

		gbc.insets = new Insets(0, 6, 0, 6);
		gbl.setConstraints(label5, gbc);
		panel.add(label5);

		JOptionPane.showMessageDialog(
				null, panel, "About SqlClient",
				JOptionPane.PLAIN_MESSAGE);
	}
}
