package stubs;

import com.sun.net.httpserver.HttpServer;
import org.h2.tools.Server;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Executors;

/**
 * Stand-ins of the servers that the app talks to, on loopback, started once per JVM: one H2 TCP
 * server with the office's SQL Server database "baza" (MSSQLServer mode, reached through the jTDS
 * stand-in driver, user distrib), the web service's database "mgs" and the revenue service's "rs",
 * and one HTTP server with the office's web service at /MGSService/MyData.asmx and the revenue
 * service's waybill web service at /WayBillService/WayBillService.asmx. Each database starts with
 * its tables (stubs/data/*-schema.sql).
 */
public final class StandIns {

    public static final String HOST = "127.0.0.1";
    public static int h2Port, httpPort;
    private static Server h2;
    private static String bazaUrl;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (h2 != null) return;
        h2 = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
        h2Port = h2.getPort();
        bazaUrl = "jdbc:h2:tcp://" + HOST + ":" + h2Port + "/mem:baza";
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        http.createContext("/MGSService/MyData.asmx", new MgsService());
        http.createContext("/WayBillService/WayBillService.asmx", new RsGeService());
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        httpPort = http.getAddress().getPort();
        script(mgs(), "mgs-schema.sql");
        script(rs(), "rs-schema.sql");
        script(DriverManager.getConnection(bazaUrl + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", "sa", ""), "baza-schema.sql");
    }

    /** Loads demo data into every stand-in (for the start command). */
    public static void demo() throws SQLException {
        script(mgs(), "mgs-demo.sql");
        script(baza(), "baza-demo.sql");
        script(rs(), "rs-demo.sql");
    }

    /** The office SQL Server's database, as its administrator. */
    public static Connection baza() throws SQLException {
        return DriverManager.getConnection(bazaUrl + ";MODE=MSSQLServer", "sa", "");
    }

    public static Connection mgs() throws SQLException {
        return DriverManager.getConnection("jdbc:h2:tcp://" + HOST + ":" + h2Port + "/mem:mgs;DB_CLOSE_DELAY=-1", "sa", "");
    }

    public static Connection rs() throws SQLException {
        return DriverManager.getConnection("jdbc:h2:tcp://" + HOST + ":" + h2Port + "/mem:rs;DB_CLOSE_DELAY=-1", "sa", "");
    }

    /** Runs SQL statements separated by ; on the connection, then closes it. */
    public static void sql(Connection c, String statements) throws SQLException {
        try (Connection con = c; Statement s = con.createStatement()) {
            for (String one : statements.split(";")) {
                if (!one.trim().isEmpty()) s.execute(one);
            }
        }
    }

    private static void script(Connection c, String resource) throws SQLException {
        sql(c, "RUNSCRIPT FROM 'classpath:/" + resource + "' CHARSET 'UTF-8'");
    }
}
