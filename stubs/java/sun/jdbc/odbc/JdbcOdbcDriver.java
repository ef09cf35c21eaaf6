package sun.jdbc.odbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the JDBC-ODBC bridge, which left Java with version 8, and Access's ODBC driver. It accepts
 * "jdbc:odbc:" URLs, takes the DBQ= file and hands on to the UCanAccess driver, without user or password.
 * Its statements accept Access's spelling of a type length with a space, "Text (20)".
 */
public class JdbcOdbcDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static final Pattern LENGTH = Pattern.compile("(?i)\\b(TEXT|CHAR|VARCHAR)\\s+\\(");

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Matcher file = Pattern.compile("DBQ=([^;]*)").matcher(url);
		if (!file.find())
			throw new SQLException("No DBQ= file in " + url);
		Connection con = DriverManager.getConnection("jdbc:ucanaccess://" + file.group(1).trim());
		return (Connection) wrap(con, Connection.class);
	}

	/**
	 * A proxy whose String arguments lose the space before a type length; the statements it makes are wrapped too.
	 */
	static Object wrap(Object target, Class<?> type) {
		return Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (args != null)
				for (int a = 0; a < args.length; a++)
					if (args[a] instanceof String)
						args[a] = LENGTH.matcher((String) args[a]).replaceAll("$1(");
			try {
				Object result = method.invoke(target, args);
				if (method.getName().equals("createStatement"))
					return wrap(result, java.sql.Statement.class);
				return result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:odbc:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
