package org.ixvevel.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Fixed-size pool of PooledConnection wrappers kept as a stack: pool_[0..count_-1] hold idle
 * locked instances, and the top is handed out first.
 */
public class ConnectionPool {

	private PooledConnection[] pool_;
	private int count_ = 0;
	private int initialCount_ = 0;
	private boolean isOpen = true;
	private String url_ = null; // just for information purposes.
	public static final int THREAD_WAIT_MILLIS = 500;

	/** closes all connection (actually done by PooledConnection.destroy()) and
	 * sets pool closed flag so no further getConnection() requests go through
	 * calling constructor to open it again will not work. must create a new
	 * instance.
	 */
	public void close(){
		isOpen = false;
							// Lock on the array itself, so close() and getConnection() see a
							// consistent count_; the field must never be reassigned while the pool
							// is in use.
							synchronized(pool_){
								// Connections currently checked out are not in the array and are
								// not destroyed here; they are destroyed later when they come
								// back, since isOpen is already false.
								if(count_<=0)return;
								PooledConnection pc;
								// we have all of them repooled so we call pc.destroy() on each:
								for(int i=0; i<count_; i++){
									pc = pool_[i];
									pc.destroy(); // this actually closes each sockect.
									pc = null;
									pool_[i] = null;
								}
							}
					}

					protected void finalize()throws Throwable{
						pool_ = null;
					}

					/** Returns the next PooledConnection instance from the pool instead of a
					 * plain Connection.
					 * @return PooledConnection
					 */
					public PooledConnection getConnection(){
						PooledConnection returnValue = null;

						// Polls every THREAD_WAIT_MILLIS until an instance is repooled, with no
						// timeout; an interrupt is logged and the wait continues. The open flag is
						// checked on each pass, so a waiting caller also sees close().
						do{
							if(!isOpen)throw new IllegalStateException("Pool is closed!");
							synchronized(pool_){
								if(count_>0){
									count_--;
									returnValue = pool_[count_];
									pool_[count_] = null;
								}
							}
							if(returnValue==null){
								// pause until another thread repools an instance
								try{
									Thread.sleep(THREAD_WAIT_MILLIS);
								}catch(InterruptedException ie){
									System.err.println("Interrupted?!?");
									ie.printStackTrace(System.err);
								}
							}
						}while(returnValue==null);
						// Instances sit locked while pooled, so unlocking here is what makes the
						// wrapper usable by the caller.
						returnValue.unlock();

						return returnValue;
					}

					public String getJdbcUrl(){
						return url_;
					}

					/** returns this pool's open flag.
					 * @return boolean
					 */
					public boolean isOpen(){
						return isOpen;
					}

					/** this method should only be called by PooledConnection instances
					 * (otherwise the order of the connection will be lost and other bad thigs to happen)
					 * This is how Instances "come back".
					 * @param pooledConnection PooledConnection
					 */
					protected void takeInstance(PooledConnection pooledConnection){
						if(isOpen){
							pooledConnection.lock(); // each time the app gets an instance, after retrieval it calls unlock()
							// Returning more instances than the pool was built with overflows the
							// array with an ArrayIndexOutOfBoundsException.
							synchronized(pool_){
								pool_[count_] = pooledConnection;
								count_++;
							}
						}else
							pooledConnection.destroy();
					}

					private ConnectionPool(){}

					/** Creates a fixed size connection pool.
					 * @param url String
					 * @param user String
					 * @param pass String
					 * @param count int
					 * @throws SQLException
					 */
					public ConnectionPool(String url, String user, String pass, int count) throws SQLException{
						// A count of zero yields a pool whose getConnection() waits forever. A
						// SQLException part way through closes the connections already opened.
						pool_ = new PooledConnection[count];
						url_ = url;
						for(int i=0; i<count; i++){
							Connection c;
							try{
								c = DriverManager.getConnection(url, user, pass);
							}catch(SQLException sqle){
								for(int j=0; j<i; j++)pool_[j].destroy();
								throw sqle;
							}
							PooledConnection wrapper = new PooledConnection(c, this);
							// Locked before pooling, so a wrapper cannot be used until
							// getConnection() unlocks it.
							wrapper.lock();
							pool_[i] = wrapper;
						}
						count_ = count;
						initialCount_ = count;
					}
				}
