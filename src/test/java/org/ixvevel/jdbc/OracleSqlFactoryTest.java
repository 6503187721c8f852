/*
 * Checks OracleSqlFactory by running the SQL it composes on an in-memory H2 database in Oracle
 * mode. Statements H2 cannot run are checked by their text instead. A single-connection pool is
 * opened once for the class, and the helpers borrow the connection per statement and give it back
 * in finally, binding their varargs as positional parameters. The last test calls the value
 * conversions directly.
 */
package org.ixvevel.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OracleSqlFactoryTest {

	private static final String[] COLUMNS = {"id", "name", "flag", "ratio"};
	private static final String[] TYPES = {SqlFactory.LONG, SqlFactory.STRING, SqlFactory.BOOLEAN,
			SqlFactory.DOUBLE};

	private static ConnectionPool pool_;
	private final OracleSqlFactory factory_ = new OracleSqlFactory();

	@BeforeClass
	public static void openPool() throws SQLException {
		// One connection is enough because each helper returns it before the next one borrows it.
		pool_ = new ConnectionPool("jdbc:h2:mem:factory;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "", 1);
	}

	@AfterClass
	public static void closePool() {
		pool_.close();
	}

	/** Runs the statement with the given values bound and returns its update count. */
	private static int pExecute(StringBuffer sql, Object... parameters) throws SQLException {
		PooledConnection c = pool_.getConnection();
		try {
			// The connection goes back to the pool even when preparing or executing throws.
			return pPrepare(c, sql, parameters).executeUpdate();
		} finally {
			c.close();
		}
	}

	/** Runs the query with the given values bound, one line a row, columns joined by "|". */
	private static String pRows(StringBuffer query, Object... parameters) throws SQLException {
		StringBuffer returnValue = new StringBuffer();
		PooledConnection c = pool_.getConnection();
		try {
			ResultSet rs = pPrepare(c, query, parameters).executeQuery();
			while (rs.next()) {
				// getString renders each column as text, so numbers and booleans are compared in
				// their string forms.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					returnValue.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				returnValue.append('\n');
			}
		} finally {
			c.close();
		}
		return returnValue.toString();
	}

	private static PreparedStatement pPrepare(PooledConnection c, StringBuffer sql,
			Object... parameters) throws SQLException {
		PreparedStatement returnValue = c.prepareStatement(sql.toString());
		for (int i = 0; i < parameters.length; i++) {
			// JDBC parameters count from 1, hence i + 1.
			returnValue.setObject(i + 1, parameters[i]);
		}
		return returnValue;
	}

	@Test
	public void composedTableStatementsRunOnOracleMode() throws SQLException {
		// A null default gives the column none. The second insert passes null for ratio and the
		// query later reads 0.5, so the default fills it.
		pExecute(factory_.composeCreateTable("t", COLUMNS, TYPES,
				new String[] {null, "none", null, "0.5"}, null));
		// The added boolean column c defaults to true, which the query reads back as 1.
		pExecute(factory_.composeAddColumn("t", "c", SqlFactory.BOOLEAN, "true", null));
		// The apostrophe in it's checks the quoting of string values.
		pExecute(factory_.composeInsert("t", COLUMNS, TYPES, new String[] {"1", "it's", "true", "1.5"},
				null));
		pExecute(factory_.composeInsert("t", COLUMNS, TYPES, new String[] {"2", null, "false", null},
				null));

		// The composed update carries no where clause, so the appended id = ? with 1 bound limits
		// it to one row.
		assertEquals(1, pExecute(factory_.composeUpdate("t", new String[] {"flag", "ratio"},
				new String[] {SqlFactory.BOOLEAN, SqlFactory.DOUBLE}, new String[] {"false", "2.5"}, null)
				.append(" where id = ?"), 1));
		// This call takes no types, yet both rows change: name becomes x in each and flag still
		// reads 0 afterwards.
		assertEquals(2, pExecute(factory_.composeUpdate("t", new String[] {"name", "flag"},
				new String[] {"x", null}, new StringBuffer())));

		String[] all = {"id", "name", "flag", "ratio", "c"};
		// Row 1 shows its updated flag and ratio; row 2 keeps the default ratio 0.5, and c reads 1
		// in both.
		assertEquals("1|x|0|2.5|1\n2|x|0|0.5|1\n",
				pRows(factory_.composeQuery(new String[] {"t"}, all, new String[] {"id > ?"}, null), 0));
		// Both conditions must hold: ratio < 1 drops row 1 with its 2.5, leaving only row 2.
		assertEquals("2|x|0|0.5|1\n", pRows(factory_.composeQuery(new String[] {"t"}, all,
				new String[] {"id > ?", "ratio < ?"}, null), 0, 1));

		pExecute(factory_.composeDrop("t", null));
		try {
			// Null columns, conditions and buffer still compose a query, and its SQLException
			// shows the drop took effect.
			pRows(factory_.composeQuery(new String[] {"t"}, null, null, null));
			fail("the table must be gone");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void composedSequenceStartsAtItsInitialValue() throws SQLException {
		pExecute(factory_.composeCreateSequence("s", 5, 2, null));
		// Start 5 and step 2 give 5 and then 7 over two separate borrows of the connection.
		assertEquals("5\n7\n", pRows(new StringBuffer("select s.nextval from dual"))
				+ pRows(new StringBuffer("select s.nextval from dual")));
	}

	@Test
	public void composedTextOfWhatH2CannotRun() {
		// PRIMARY_KEY maps to ROWID, which H2 cannot create, so only the text is compared.
		assertEquals("create table t (id ROWID)", factory_.composeCreateTable("t",
				new String[] {"id"}, new String[] {SqlFactory.PRIMARY_KEY}, null, null).toString());

		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.err is swapped for a buffer to catch the log line, and restored in finally so
		// later output prints normally.
		System.setErr(new PrintStream(log, true));
		try {
			// Three columns meet two values: a is left out for its null, b is quoted by its string
			// type, and the mismatch is logged with a count of 1.
			assertEquals("insert into t (b) values ('two')", factory_.composeInsert("t",
					new String[] {"a", "b", "c"}, TYPES, new String[] {null, "two"}, null).toString());
		} finally {
			System.setErr(err);
		}
		assertEquals("Lines ignored by OracleSqlFactory.composeInsert :1", log.toString().trim());
	}

	@Test
	public void conversions() throws ParseException {
		assertEquals("'it''s'", factory_.toDbValue("it's"));
		// Only the word true became 1 here; the text 1 gives 0.
		assertEquals("1", factory_.toDbValue("true", SqlFactory.BOOLEAN));
		assertEquals("0", factory_.toDbValue("1", SqlFactory.BOOLEAN));
		assertEquals("42", factory_.toDbValue("42", SqlFactory.PRIMARY_KEY));
		assertEquals("1.5", factory_.toDbValue("1.5", SqlFactory.DOUBLE));
		// A BLOB has no text form, so the result is null.
		assertNull(factory_.toDbValue("x", SqlFactory.BLOB));
		assertEquals(42L, factory_.toLongField("42"));
		assertEquals(1.5, factory_.toDoubleField("1.5"), 0.0);
		assertEquals("abc", factory_.toStringField("'abc'"));
		// Quotes are stripped, and the quoted word NULL reads as an empty string.
		assertEquals("", factory_.toStringField("'NULL'"));
		// 2 counts as true and 0 as false, while text that is no number throws ParseException.
		assertTrue(factory_.toBooleanField("2"));
		assertFalse(factory_.toBooleanField("0"));
		try {
			factory_.toBooleanField("maybe");
			fail("text that is no boolean must throw ParseException");
		} catch (ParseException expected) {
		}
	}
}
