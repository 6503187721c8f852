/*
 * Wraps one real JDBC Connection owned by a ConnectionPool and forwards each Connection call to it
 * after pCheckLock. The locked_ flag marks an instance sitting in the pool: takeInstance calls
 * lock() when the instance comes back and the pool's getConnection calls unlock() before handing
 * it out, so any use of a repooled wrapper throws RuntimeException("locked!"). close() and
 * repool() return the wrapper to the pool instead of closing the real connection; destroy() is the
 * method here that closes it, and it also detaches the pool.
 */
package org.ixvevel.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class PooledConnection implements Connection {

  /**
   * The wrapped driver connection; set to null by destroy().
   */
  private Connection c = null;
  /**
   * Owning pool; a non-null value tells finalize() the instance was never destroyed.
   */
  private ConnectionPool p = null;
  /**
   * True while the pool holds the instance; the pool's constructor and takeInstance set it, and
   * the pool's getConnection clears it.
   */
  private boolean locked_ = false;

  public void clearWarnings() throws SQLException {
    pCheckLock();
    c.clearWarnings();
  }

  /** Closes a PooledConnection instance calling instance.repool().
   * @throws SQLException
   */
  public void close() throws SQLException {
    // A second close() on the same wrapper throws "locked!", because the first one relocked it
    // through takeInstance.
    pCheckLock();
    // With autocommit off, pending work is committed before the instance is reused. A failing
    // connection is repooled all the same, and the exception still reaches the caller.
    try{
      if(!c.getAutoCommit())c.commit();
    }finally{
      repool();
    }
  }

  public void commit() throws SQLException {
    pCheckLock();
    c.commit();
  }

  public Statement createStatement() throws SQLException {
    pCheckLock();
    return c.createStatement();
  }

  public Statement createStatement(int resultSetType,
                                   int resultSetConcurrency) throws SQLException {
    pCheckLock();
    return c.createStatement(resultSetType, resultSetConcurrency);
  }

  /**
   * Skips pCheckLock, so the pool can destroy a locked instance. A SQLException on close is
   * printed and ignored so both references are still cleared.
   */
  protected void destroy(){
    try{
		 // With c already null a repeated destroy() closes nothing.
		 if(c!=null && !c.isClosed()){
			 c.close();
		 }
    }catch(SQLException sqle){
    	System.err.println(new StringBuffer("Something happened while closing a wrapped connection:").append(sqle.toString()).toString());
    	sqle.printStackTrace(System.err);
    	System.err.println("Does not mind. destroying anyway.");
    }
    c = null;
    p = null;
  }

  /**
   * locked_ is cleared first because takeInstance calls lock(), which throws on an instance that
   * is already locked. The RuntimeException serves only as a report, since an exception thrown
   * from finalize is ignored by the runtime.
   */
  protected void finalize()throws Throwable{
    super.finalize();
    if(p!=null){
      locked_ = false;
      p.takeInstance(this);
      throw new RuntimeException("Hey! a lost PooledConnection! Instance has been repooled.");
    }else if(c!=null){
    	if(!c.isClosed())c.close();
    	c = null;
    }
    // otherwise, nothing to do, c and p already closed and set to null!
  }

  public boolean getAutoCommit() throws SQLException {
    pCheckLock();
    return c.getAutoCommit();
  }

  public String getCatalog() throws SQLException {
    pCheckLock();
    return c.getCatalog();
  }

  /** Takes another connection from the owning pool.
   * @return PooledConnection
   */
  public PooledConnection getConnection() {
    pCheckLock();
    return p.getConnection();
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    pCheckLock();
    return c.getMetaData();
  }

  public int getTransactionIsolation() throws SQLException {
    pCheckLock();
    return c.getTransactionIsolation();
  }

  public Map getTypeMap() throws SQLException {
    pCheckLock();
    return c.getTypeMap();
  }

  public SQLWarning getWarnings() throws SQLException {
    pCheckLock();
    return c.getWarnings();
  }

  public boolean isClosed() throws SQLException {
    pCheckLock();
    return c.isClosed();
  }

  public boolean isReadOnly() throws SQLException {
    pCheckLock();
    return c.isReadOnly();
  }

  /**
   * Throws if already locked, so one instance cannot be repooled twice; takeInstance calls this
   * before it touches the pool array.
   */
  protected void lock(){
    pCheckLock();
    locked_ = true;
  }

  public String nativeSQL(String sql) throws SQLException {
    pCheckLock();
    return c.nativeSQL(sql);
  }

  /**
   * Each forwarding method calls this first; the exception is unchecked, not a SQLException.
   */
  private void pCheckLock(){
    if(locked_)throw new RuntimeException("locked!");
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    pCheckLock();
    return c.prepareCall(sql);
  }

  public CallableStatement prepareCall(String sql, int resultSetType,
                                       int resultSetConcurrency) throws SQLException {
    pCheckLock();
    return c.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    pCheckLock();
    return c.prepareStatement(sql);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType,
                                            int resultSetConcurrency) throws SQLException {
    pCheckLock();
    return c.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  /**
   * Unlike close(), returns the instance without committing pending work.
   */
  public void repool(){
    pCheckLock();
    p.takeInstance(this);
  }

  public void rollback() throws SQLException {
    pCheckLock();
    c.rollback();
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    pCheckLock();
    c.setAutoCommit(autoCommit);
  }

  public void setCatalog(String catalog) throws SQLException {
    pCheckLock();
    c.setCatalog(catalog);
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    pCheckLock();
    c.setReadOnly(readOnly);
  }

  public void setTransactionIsolation(int level) throws SQLException {
    pCheckLock();
    c.setTransactionIsolation(level);
  }

  public void setTypeMap(Map map) throws SQLException {
    pCheckLock();
    c.setTypeMap(map);
  }

  /**
   * The pool calls this on each instance it hands out; calling it on an unlocked instance throws.
   */
  protected void unlock(){
    if(!locked_)throw new RuntimeException("calling unlock() although instance is not locked!");
    locked_ = false;
  }

  private PooledConnection(){}

  /**
   * Leaves the instance unlocked; the pool's constructor locks it right after wrapping.
   */
  protected PooledConnection(Connection c, ConnectionPool p){
    this.c = c;
    this.p = p;
  }

	public void abort(Executor executor) throws SQLException {
		pCheckLock();
		c.abort(executor);
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		pCheckLock();
		return c.createArrayOf(typeName, elements);
	}

	public Blob createBlob() throws SQLException {
		pCheckLock();
		return c.createBlob();
	}

	public Clob createClob() throws SQLException {
		pCheckLock();
		return c.createClob();
	}

	public NClob createNClob() throws SQLException {
		pCheckLock();
		return c.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		pCheckLock();
		return c.createSQLXML();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		pCheckLock();
		return c.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		pCheckLock();
		return c.createStruct(typeName, attributes);
	}

	public int getHoldability() throws SQLException {
		pCheckLock();
		return c.getHoldability();
	}

	public Properties getClientInfo() throws SQLException {
		pCheckLock();
		return c.getClientInfo();
	}

	public String getClientInfo(String name) throws SQLException {
		pCheckLock();
		return c.getClientInfo(name);
	}

	public int getNetworkTimeout() throws SQLException {
		pCheckLock();
		return c.getNetworkTimeout();
	}

	public String getSchema() throws SQLException {
		pCheckLock();
		return c.getSchema();
	}

	public boolean isValid(int seconds) throws SQLException {
		pCheckLock();
		return c.isValid(seconds);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		pCheckLock();
		return c.isWrapperFor(iface);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		pCheckLock();
		return c.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		pCheckLock();
		return c.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		pCheckLock();
		return c.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		pCheckLock();
		return c.prepareStatement(sql, columnNames);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		pCheckLock();
		return c.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public Savepoint setSavepoint() throws SQLException {
		pCheckLock();
		return c.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		pCheckLock();
		return c.setSavepoint(name);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		pCheckLock();
		c.releaseSavepoint(savepoint);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		pCheckLock();
		c.rollback(savepoint);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		pCheckLock();
		c.setClientInfo(properties);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		pCheckLock();
		c.setClientInfo(name, value);
	}

	public void setHoldability(int holdability) throws SQLException {
		pCheckLock();
		c.setHoldability(holdability);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		pCheckLock();
		c.setNetworkTimeout(executor, milliseconds);
	}

	public void setSchema(String schema) throws SQLException {
		pCheckLock();
		c.setSchema(schema);
	}

	/**
	 * Whatever c.unwrap returns is not checked by pCheckLock, so calls on it are not stopped when
	 * this wrapper is repooled.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		pCheckLock();
		return c.unwrap(iface);
	}
}
