/*
 * Checks ConnectionPool and PooledConnection against in-memory H2 databases. Each test uses its
 * own database name so tables never clash, and DB_CLOSE_DELAY=-1 keeps a database alive while no
 * connection is open. The tests cover handing out and taking back wrappers, locking a returned
 * wrapper, commit on close, a closed pool, a broken underlying connection, and threads competing
 * for a small pool.
 */
package org.ixvevel.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ConnectionPoolTest {

	private static ConnectionPool pOpenPool(String name, int count) throws SQLException {
		// The last argument bounds how many connections can be out at once, which the waiting and
		// draining tests below rely on.
		return new ConnectionPool("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "", count);
	}

	private static int pCountRows(Connection c) throws SQLException {
		// Only the statement is closed here; the connection stays with the caller.
		Statement s = c.createStatement();
		ResultSet rs = s.executeQuery("select count(*) from t");
		rs.next();
		int returnValue = rs.getInt(1);
		s.close();
		return returnValue;
	}

	@Test
	public void connectionIsHandedOutUsedAndReturned() throws SQLException {
		ConnectionPool pool = pOpenPool("handout", 2);
		PooledConnection pc = pool.getConnection();
		pc.createStatement().execute("create table t (id int)");
		// Asking a wrapper for a connection must yield a different wrapper, not the same one.
		PooledConnection other = pc.getConnection();
		assertNotSame(pc, other);
		other.close();
		pc.close();
		try {
			pc.createStatement();
			fail("a returned wrapper must be locked");
		} catch (RuntimeException expected) {
			// A wrapper that was closed refuses use with a RuntimeException whose message is
			// locked!.
			assertEquals("locked!", expected.getMessage());
		}

		PooledConnection again = pool.getConnection();
		// The next request gets the very same wrapper back, usable again, and the table made
		// earlier still exists, empty.
		assertSame(pc, again);
		assertEquals(0, pCountRows(again));
		again.close();
		pool.close();
	}

	@Test
	public void abortHandsOnToTheWrappedConnection() throws SQLException {
		// H2's abort does nothing, so a recording connection stands behind the wrapper here
		final List<String> calls = new ArrayList<String>();
		// The proxy records each method name and returns null, so the list shows that abort alone
		// reached the wrapped connection.
		Connection recording = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {Connection.class}, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		// Runnable::run serves as the executor, so the task passed to abort runs at once on this
		// thread.
		new PooledConnection(recording, null).abort(Runnable::run);
		assertEquals(Collections.singletonList("abort"), calls);
	}

	@Test
	public void autocommitOffWorkIsCommittedOnClose() throws SQLException {
		ConnectionPool pool = pOpenPool("commit", 2);
		PooledConnection first = pool.getConnection();
		PooledConnection second = pool.getConnection();
		second.createStatement().execute("create table t (id int)");

		// first works without autocommit and closes without committing; second is a separate
		// connection and sees the row only if closing first committed it.
		first.setAutoCommit(false);
		first.createStatement().execute("insert into t (id) values (1)");
		first.close();

		assertEquals(1, pCountRows(second));
		second.close();
		pool.close();
	}

	@Test
	public void closedPoolRefusesAndDestroysReturnedConnections() throws SQLException {
		ConnectionPool pool = pOpenPool("closed", 2);
		PooledConnection out = pool.getConnection();
		// The raw connection is taken before the pool closes so the test can later check that it
		// was really closed.
		Connection raw = out.unwrap(Connection.class);
		pool.close();

		assertFalse(pool.isOpen());
		try {
			pool.getConnection();
			fail("a closed pool must refuse");
		} catch (IllegalStateException expected) {
		}
		// A wrapper returned after the pool closed is not kept; its underlying connection must end
		// up closed.
		out.close();
		assertTrue(raw.isClosed());
	}

	@Test(timeout = 10000)
	public void brokenConnectionStillGoesBackToThePool() throws SQLException {
		ConnectionPool pool = pOpenPool("broken", 1);
		PooledConnection pc = pool.getConnection();
		// Closing the connection behind the wrapper's back makes pc.close throw SQLException. The
		// single-slot pool must still hand pc out again, or the next getConnection would wait
		// until the timeout fails the test.
		pc.unwrap(Connection.class).close();
		try {
			pc.close();
			fail("closing a broken connection must report it");
		} catch (SQLException expected) {
		}

		assertSame(pc, pool.getConnection());
		pool.close();
	}

	@Test(timeout = 30000)
	public void concurrentGetAndCloseLoseNothing() throws Exception {
		// Six threads share a pool of six, each doing 5000 get-and-close pairs.
		final ConnectionPool pool = pOpenPool("threads", 6);
		final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread[] threads = new Thread[6];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread() {
				public void run() {
					try {
						for (int n = 0; n < 5000; n++) {
							pool.getConnection().close();
						}
					} catch (Throwable t) {
						errors.add(t);
					}
				}
			};
			// Daemon threads keep a stuck worker from holding the JVM open after a timeout.
			threads[i].setDaemon(true);
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}

		assertEquals(Collections.emptyList(), errors);
		// a lost instance would leave the last call waiting until the timeout
		for (Thread thread : threads) {
			pool.getConnection();
		}
		pool.close();
	}

	@Test(timeout = 10000)
	public void waitingCallerIsRefusedWhenPoolCloses() throws Exception {
		final ConnectionPool pool = pOpenPool("waiting", 1);
		// held takes the only connection, so the waiter's getConnection blocks.
		PooledConnection held = pool.getConnection();
		final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread waiter = new Thread() {
			public void run() {
				try {
					pool.getConnection();
				} catch (Throwable t) {
					errors.add(t);
				}
			}
		};
		waiter.setDaemon(true);
		waiter.start();
		// The pause lets the waiter start waiting before the pool closes; close must then wake it
		// with IllegalStateException instead of leaving it blocked.
		Thread.sleep(200);
		pool.close();
		waiter.join();

		assertEquals(1, errors.size());
		assertTrue(errors.get(0) instanceof IllegalStateException);
		// Returning held to the closed pool must not throw, or the test fails.
		held.close();
	}
}
