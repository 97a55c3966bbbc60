/*
 * Uploads the Goods1 rows held by DB_err to the datvirtva table of a SQL Server database over
 * jTDS, off the main thread, and then checks the server total against the local one.
 * doInBackground reads connection settings and keys from the "My_settings" preferences and picks a
 * key_mt: a new one when DB_err's k_srv is not positive, otherwise the one stored with that server
 * id. In one transaction it archives the key_rl's rows and inserts or updates each local row, and
 * it lets DB_err update local state before committing. A second, auto-commit connection then sums
 * raod on the server. The resulting message, empty on success, goes to ret_proc in onPostExecute.
 */
package app.ge.mgs.distribucc.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ge.mgs.distribucc.db.DB_err;
import app.ge.mgs.distribucc.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucc.ob.Goods1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Datv_atvirtva extends AsyncTask<String, Void, String> {

    private final Context mContext;
    /**
     * Receives the result string; onPostExecute uses it without a null check, so it must be
     * assigned before the task finishes.
     */
    public Ret_SQL_s_req ret_proc = null;
    /**
     * Static and shared, so every row of a run gets the same day-only date string, with no time
     * part.
     */
    protected static final SimpleDateFormat dt_format = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Static and reassigned by every constructor, so all instances read the preferences of the
     * last context given.
     */
    protected static SharedPreferences pref;
    protected static SharedPreferences.Editor edit1;
 
    /**
     * Stays 1 when the lookup finds no row, for example when k_srv points at an id missing on the
     * server.
     */
    int mt_key1 = 1;

    /**
     * raodSumLocal is filled by the validation loop and raodSumServer by the second connection;
     * both are compared after commit.
     */
    double raodSumLocal = 0;
    double raodSumServer = 0;

    public Datv_atvirtva(Context context) {
        this.mContext = context;
        pref = mContext.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
    }

    @Override
    protected String doInBackground(String... args) {
        // Missing settings fall back to empty strings, except key_rl ("2") and key_sk ("1").
        String USERNAME = pref.getString("srv_user", "");
        String PASSWORD = pref.getString("srv_pass", "");
        String key_rl = pref.getString("key_rl", "2");
        String PATH_TO_DB = pref.getString("srv_baza", "");
        String CONN_URL = "jdbc:jtds:sqlserver://" +
                pref.getString("srv_IP", "") + ":" +
                pref.getString("srv_port", "") + ":/" +
                pref.getString("srv_baza", "") + ";";
        DB_err db_err = new DB_err(mContext);
        // An empty list ends the task with a message before any connection is opened.
        ArrayList<Goods1> raods = db_err.get_datvirtva();
        long k_srv = db_err.get_k_srv();
        String key_sk = pref.getString("key_sk", "1");
        Date date_s = new Date();
        String date_send = dt_format.format(date_s);
        if (raods.size() == 0) {
            return "ჩანაწერები ვერ მოინახა";
        }

        String retMess = "";
        String pozition = "";
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                con = DriverManager.getConnection(CONN_URL, USERNAME, PASSWORD);
                // With auto-commit off, the archive, inserts and updates are committed or rolled
                // back together.
                con.setAutoCommit(false);
                if (con != null) {
                    pozition = "ზედნადების დამატება ";
                    if (k_srv <= 0) {
                        // A current maximum of 41 gives key_mt 42; on an empty table MAX is NULL,
                        // getInt reads 0, and key_mt becomes 1.
                        ps = con.prepareStatement("SELECT max(key_mt) mt1 FROM " + PATH_TO_DB + ".dbo.datvirtva;");
                        ps.setEscapeProcessing(true);
                        rs = ps.executeQuery();
                        while (rs.next()) {
                            mt_key1 = rs.getInt(1) + 1;
                        }
                    } else {
                        // Reuses the key_mt already stored for the server row whose id DB_err
                        // returned.
                        ps = con.prepareStatement("SELECT key_mt FROM " + PATH_TO_DB + ".dbo.datvirtva WHERE ID=" + k_srv + ";");
                        ps.setEscapeProcessing(true);
                        rs = ps.executeQuery();
                        while (rs.next()) {
                            mt_key1 = rs.getInt(1);
                        }
                    }
                    // Archives every row of this key_rl (arx 1) before the rows are written, so
                    // rows no longer held locally drop out of the sum check.
                    ps.close();
                    ps = con.prepareStatement("UPDATE " + PATH_TO_DB + ".dbo.datvirtva SET arx=1 WHERE key_rl=?;");
                    ps.setString(1, key_rl);
                    ps.setEscapeProcessing(true);
                    ps.execute();
                    if (ps != null) {
                        ps.close();
                    }
                    pozition = "ზედნადების დამატება 2 ";
                    for (Goods1 g1 : raods) {
                        String sql;
                        // A key_srv of zero or less marks a row that has no server id yet.
                        if (g1.getKey_srv() <= 0) {
                            // new row: insert and read back the generated id
                            sql = "INSERT INTO " + PATH_TO_DB
                                    + ".dbo.datvirtva (key_mt,key_sk,key_rl,date,key_p,PRICE,raod,STATUS,arx) Values (?,?,?,?,?,?,?,?,?); Select SCOPE_IDENTITY();";
                        } else {
                            sql = "UPDATE " + PATH_TO_DB
                                    + ".dbo.datvirtva SET key_mt=?,key_sk=?,key_rl=?,date=?,key_p=?,PRICE=?,raod=?,STATUS=?,arx=? WHERE id=?;";
                        }
                        ps.close();
                        ps = con.prepareStatement(sql);
                        ps.setInt(1, mt_key1);
                        ps.setString(2, key_sk);
                        ps.setString(3, key_rl);
                        ps.setString(4, date_send);
                        ps.setLong(5, g1.getKey_p());
                        ps.setDouble(6, g1.getPrice());
                        ps.setDouble(7, g1.getRaod());
                        ps.setInt(8, g1.getStatus1());
                        // arx is written as 0, so the rows sent now stay active after the
                        // archiving step above.
                        ps.setInt(9, 0);
                        if (g1.getKey_srv() <= 0) {
                            // The insert batch ends in SELECT SCOPE_IDENTITY(), so it is read as a
                            // query and the new id is stored on the Goods1 for the check below and
                            // for DB_err.
                            rs = ps.executeQuery();
                            if (rs.next()) {
                                g1.setKey_srv(rs.getLong(1));
                            }
                        } else {
                            ps.setLong(10, g1.getKey_srv());
                            ps.executeUpdate();
                        }
                    }
                    pozition = "ზედნადების დამატება 2 ";
                    // Totals the local raod and requires that every row now has a server id; a
                    // zero id means the insert returned no identity.
                    for (Goods1 g1 : raods) {
                        raodSumLocal += g1.getRaod();
                        if (g1.getKey_srv() == 0) {
                            con.rollback();
                            // Thrown as an SQLException, so the catch below returns it as the
                            // message; finally still closes the statement and connection.
                            throw new SQLException("შეცდომა დატვირთვის მონაცემების დამატებისას!");
                        }
                    }
                    pozition = "ზედნადების დამატება 2 ";
                }
                // Runs before commit, so a failed local update leaves the server unchanged. The
                // RuntimeException is not caught by the SQLException handler and leaves
                // doInBackground after finally closes the connection.
                if (!db_err.upd_datv_post_SQl_srv_send(raods)) {
                    con.rollback();
                    throw new RuntimeException("შეცდომა მონაცემების განახლებისას");
                }
                con.commit();
            } catch (SQLException s_ex_s) {
                try {
                    if (con != null) {
                        con.rollback();
                    }
                } catch (SQLException sql_ex_r) {
                    sql_ex_r.printStackTrace();
                }
                // The message carries code 10 and the last stage reached.
                retMess = s_ex_s.getMessage() + " 10 " + pozition;
                s_ex_s.printStackTrace();
            } finally {
                try {
                    if (ps != null) {
                        ps.close();
                    }
                    if (con != null) {
                        con.close();
                    }

                } catch (SQLException e) {
                    // A close failure sets a message with code 11, so even a committed upload
                    // returns early and skips the sum check.
                    retMess = e.getMessage() + " 11 " + pozition;
                    e.printStackTrace();
                }
            }
            // A failed upload was rolled back and has nothing to check.
            if (retMess.length() > 0) {
                return retMess;
            }
            try {
                // Opens a fresh connection; con, ps and rs are reused from the upload.
                con = DriverManager.getConnection(CONN_URL, USERNAME, PASSWORD);
                con.setAutoCommit(true);
                if (con != null) {
                    // compare the server-side total with the local total
                    ps = con.prepareStatement("SELECT SUM(raod) as smraod FROM " + PATH_TO_DB + ".dbo.datvirtva WHERE key_mt=? AND key_sk=? AND key_rl=? AND arx=0;");
                    ps.setInt(1, mt_key1);
                    ps.setString(2, key_sk);
                    ps.setString(3, key_rl);
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        // SUM over no rows is NULL, which getDouble reads as 0.
                        raodSumServer = rs.getDouble(1);
                    }
                    // Tolerance for double rounding: a local 10.00 against a server 10.03 passes,
                    // against 10.05 it gives the error. By then the data is already committed.
                    if (Math.abs(raodSumLocal - raodSumServer) > 0.04) {
                        retMess = "შეცდომა დატვირთვის მონაცემების დამატებისას!";
                    }
                }
            } catch (SQLException s_ex_s) {
                retMess = s_ex_s.getMessage() + " 10 " + pozition;
                s_ex_s.printStackTrace();
            } finally {
                try {
                    if (ps != null)
                        ps.close();
                    if (con != null)
                        con.close();
                } catch (SQLException e) {
                    // Here a close failure replaces the message without any code or stage text.
                    retMess = e.getMessage();
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException cnf_ex_s) {
            // Code 12 means the jTDS driver class could not be loaded.
            retMess = cnf_ex_s.getMessage() + " 12 " + pozition;
            cnf_ex_s.printStackTrace();
        }
        // An empty string signals that the upload and the sum check succeeded.
        return retMess;
    }

    @Override
    protected void onPostExecute(String result) {
        // Return with listener
        ret_proc.Return_SQL_s_req(result);
    }
}
