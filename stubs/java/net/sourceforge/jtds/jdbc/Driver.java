/*
 * Unlike jTDS, which speaks TDS to SQL Server, connect opens an H2 TCP connection and wraps it in
 * a proxy, and of the given properties it passes on only user and password, so any other jTDS
 * connection property is ignored.
 */
package net.sourceforge.jtds.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the jTDS driver, on the test and start class path only: it turns the app's
 * jdbc:jtds:sqlserver://HOST:PORT:/DB; into a connection to the H2 server of stubs.StandIns, whose
 * database DB runs in MSSQLServer mode, and runs "INSERT ...; Select SCOPE_IDENTITY();" as the one
 * query it is, answering the new row's id.
 */
public class Driver implements java.sql.Driver {

    private static final String PREFIX = "jdbc:jtds:sqlserver://";
    private static final String SCOPE_IDENTITY = "; Select SCOPE_IDENTITY();";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        // jTDS falls back to port 1433 when the URL names none; here host, port and database must
        // all appear, since they are taken by position from the split.
        String[] server = url.substring(PREFIX.length()).split("[:/;]+");
        Connection h2 = DriverManager.getConnection("jdbc:h2:tcp://" + server[0] + ":" + server[1] + "/mem:" + server[2]
                + ";MODE=MSSQLServer;IFEXISTS=TRUE", info.getProperty("user"), info.getProperty("password"));
        return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
            if (method.getName().equals("prepareStatement") && ((String) args[0]).endsWith(SCOPE_IDENTITY)) {
                return scopeIdentity(h2.prepareStatement(((String) args[0]).replace(SCOPE_IDENTITY, ""), Statement.RETURN_GENERATED_KEYS));
            }
            return invoke(h2, method, args);
        });
    }

    /** A statement whose executeQuery runs the insert and answers the generated id. */
    private static PreparedStatement scopeIdentity(PreparedStatement insert) {
        return (PreparedStatement) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{PreparedStatement.class}, (proxy, method, args) -> {
            if (method.getName().equals("executeQuery") && args == null) {
                insert.executeUpdate();
                return insert.getGeneratedKeys();
            }
            return invoke(insert, method, args);
        });
    }

    private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 3;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getLogger("net.sourceforge.jtds");
    }
}
