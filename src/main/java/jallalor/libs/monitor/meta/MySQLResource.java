/*
 * Checks a MySQL server by opening and then closing one JDBC connection, built from the inherited
 * host, port, user name and password plus this class's database name. isNormal hands off to
 * getConnection. That method returns OK when the connection opens and FAIL|message when any
 * exception is thrown. getSystemResourceDesc reports host/database, which the monitor uses as the
 * result key.
 */
package jallalor.libs.monitor.meta;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class MySQLResource extends AbstractSystemResource {

	private static final Logger LOG = Logger.getLogger(MySQLResource.class);

	private String database = "";	// 数据库名, jdbc:mysql://IP/database

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}
	
	public MySQLResource(String database) {
		this.database = database;
	}

	public MySQLResource() {}
	
	@Override
	public String isNormal() {
		return getConnection();
	}

	/**
	 * MySQL 获取连接是否正常
	 * @return
	 */
	private String getConnection() {
		String rst = OK;
		Connection conn = null;
		StringBuilder url = new StringBuilder();
		url.append("jdbc:mysql://").append(getHost()).append(":").append(getPort()).append("/").append(database)
				.append("?").append("user=").append(getUserName()).append("&password=").append(getPassword());
		try {
			Class.forName("com.mysql.jdbc.Driver");
			conn = DriverManager.getConnection(url.toString());
		} catch (Exception e) {
			LOG.error(e, e);
			rst = FAIL + "|" + e.getMessage();
		} finally {
			// Closing in finally means a successful probe never leaves the connection open; a
			// failure to close is only logged and does not change the result.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					LOG.error(e, e);
				}
			}
		}
		return rst;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("MySQLResource [userName=").append(this.getUserName()).append(", password=")
				.append(this.getPassword()).append(", host=").append(this.getHost()).append(", port=")
				.append(this.getPort()).append(", database=").append(database).append("]").toString();
	}

	@Override
	public String getSystemResourceDesc() {
		return new StringBuilder().append(this.getHost()).append("/").append(this.getDatabase()).toString();
	}
	
}
