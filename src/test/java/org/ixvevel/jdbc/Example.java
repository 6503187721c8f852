package org.ixvevel.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

/**
 * Composes SQL with OracleSqlFactory and runs it through a ConnectionPool on H2 in Oracle mode,
 * which stands in for an Oracle server.
 */
public class Example {

	/**
	 * Each statement is printed before it runs, so the output shows the SQL that failed.
	 */
	private static void pExecute(PooledConnection c, StringBuffer sql) throws SQLException {
		System.out.println(sql);
		c.createStatement().execute(sql.toString());
	}

	/**
	 * Creates, fills, updates, queries and drops a table, and creates a sequence.
	 *
	 * @param args Not used.
	 * @throws SQLException when a statement fails.
	 * @throws ParseException when a boolean read back is no number.
	 */
	public static void main(String[] args) throws SQLException, ParseException {
		ConnectionPool pool = new ConnectionPool(
				"jdbc:h2:mem:example;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "", 2);
		PooledConnection c = pool.getConnection();
		SqlFactory factory = new OracleSqlFactory();
		String[] columns = {"id", "name", "active", "price"};
		String[] types = {SqlFactory.LONG, SqlFactory.STRING, SqlFactory.BOOLEAN, SqlFactory.DOUBLE};

		pExecute(c, factory.composeCreateTable("item", columns, types,
				new String[] {null, null, "true", null}, null));
		pExecute(c, factory.composeAddColumn("item", "stock", SqlFactory.LONG, "0", null));
		// The null value leaves active out of the insert, so its default applies.
		pExecute(c, factory.composeInsert("item", columns, types,
				new String[] {"1", "Tea", null, "2.5"}, null));
		pExecute(c, factory.composeInsert("item", columns, types,
				new String[] {"2", "Coffee", "false", "3.75"}, null));
		// No where clause is given, so every row gets stock 12.
		pExecute(c, factory.composeUpdate("item", new String[] {"stock"},
				new String[] {SqlFactory.LONG}, new String[] {"12"}, null));

		StringBuffer query = factory.composeQuery(new String[] {"item"},
				new String[] {"id", "name", "active", "price", "stock"}, new String[] {"id = ?"}, null);
		System.out.println(query + "  -- id = 1");
		PreparedStatement ps = c.prepareStatement(query.toString());
		ps.setLong(1, 1);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			System.out.println("  " + rs.getLong(1) + ", " + rs.getString(2) + ", "
					+ factory.toBooleanField(rs.getString(3)) + ", " + rs.getDouble(4) + ", " + rs.getLong(5));
		}
		ps.close();

		pExecute(c, factory.composeCreateSequence("item_seq", 1, 1, null));
		pExecute(c, factory.composeDrop("item", null));
		c.close();
		pool.close();
	}
}
