/*
 * Stacks one JList per entry of TITLES, each in a titled scroll pane, and keeps the lists in that
 * same order so that index i of lists matches TITLES[i]. update(s, which) uses that index both to
 * choose the catalog query and to pick the list it fills; update(s) refills all four. Tables and
 * views come from DatabaseMetaData.getTables, indexes from getIndexInfo for each table, and
 * sequences from sys.syssequences. A double-click hands the selected Describable to
 * sqlClient.describe.
 */
package sqlclient;

import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the database's tables (0), views (1), indexes (2) and sequences (3). A double-click on an
 * entry writes its description to SqlClient's output.
 */
final class DescribablePanel extends JPanel {
	private static final String[] TITLES = {"Tables", "Views", "Indexes", "Sequences"};

	private final List<JList<Describable>> lists = new ArrayList<JList<Describable>>();

	DescribablePanel(final SqlClient sqlClient) {
		super(new GridLayout(TITLES.length, 1));
		for (String title : TITLES) {
			final JList<Describable> list = new JList<Describable>();
			list.setVisibleRowCount(4);
			list.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Both checks are needed: a double-click with nothing selected does nothing.
					if (e.getClickCount() == 2 && list.getSelectedValue() != null)
						sqlClient.describe(list.getSelectedValue());
				}
			});
			JScrollPane scroll = new JScrollPane(list);
			scroll.setBorder(BorderFactory.createTitledBorder(title));
			add(scroll);
			lists.add(list);
		}
	}

	public void update(Statement s) throws SQLException {
		for (int i = 0; i < lists.size(); i++)
			update(s, i);
	}

	/**
	 * 1 asks for views and 3 for sequences; 0 and 2 both read tables, and 2 turns each table into
	 * its indexes.
	 */
	public void update(Statement s, int which) throws SQLException {
		Vector<Describable> items = new Vector<Describable>();
		ResultSet rs;
		if (which == 3) {
			// Derby keeps the generators of its identity columns in the SYS schema.
			rs = s.executeQuery("select q.sequencename " +
					"from sys.syssequences q, sys.sysschemas c " +
					"where q.schemaid = c.schemaid and c.schemaname <> 'SYS' " +
					"order by q.sequencename");
			while (rs.next())
				items.add(new Sequence(rs.getString(1)));
		} else {
			DatabaseMetaData meta = s.getConnection().getMetaData();
			// The "%" pattern and null schema match every table name in every schema; the type
			// "TABLE" leaves out the "SYSTEM TABLE" rows of the catalog.
			rs = meta.getTables(null, null, "%",
					new String[] {which == 1 ? "VIEW" : "TABLE"});
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				if (which == 0)
					items.add(new Table(name));
				else if (which == 1)
					items.add(new View(name));
				else
					addIndexes(items, meta, name);
			}
		}
		rs.close();
		// The new Vector replaces the list's whole content, so entries that were dropped from the
		// database disappear.
		lists.get(which).setListData(items);
	}

	/**
	 * JPanel.setEnabled does not pass down to children, so each list is disabled here as well;
	 * this stops double-clicks on a disabled panel.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (JList<Describable> list : lists)
			list.setEnabled(enabled);
	}

	/**
	 * getIndexInfo gives one row per indexed column, the rows of each index together.
	 */
	private static void addIndexes(List<Describable> items, DatabaseMetaData meta,
			String tableName) throws SQLException {
		// With unique false every index comes back, including the one behind a primary key; in
		// SqlClientTest, CAR lists one index at first and two once car_name is created.
		ResultSet rs = meta.getIndexInfo(null, null, tableName, false, true);
		String last = null;
		while (rs.next()) {
			String indexName = rs.getString("INDEX_NAME");
			// The first row compares against null and so is always added; later rows add an Index
			// only when the name changes.
			if (!indexName.equals(last))
				items.add(new Index(indexName, tableName));
			last = indexName;
		}
		rs.close();
	}
}
