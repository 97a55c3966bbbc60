package stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the office's SOAP web service (/MGSService/MyData.asmx). It keeps the office's
 * FoxPro-style tables in the H2 database "mgs" and answers from them.
 */
class MgsService extends SoapService {

    @Override
    protected String answer(String method, String body) throws Exception {
        try (Connection c = StandIns.mgs()) {
            switch (method) {
                case "Get_SQL":
                    return get_sql(c, param(body, "su"), param(body, "sp"), param(body, "Sql_txt"));
                case "Save_Inv":
                    if (!user(c, param(body, "su"), param(body, "sp"))) return "მომხმარებელი ან პაროლი არასწორია";
                    return save_inv(c, Integer.parseInt(param(body, "inv_id")), param(body, "inv_nom"), Integer.parseInt(param(body, "inv_gr")),
                            Integer.parseInt(param(body, "key_m")), Integer.parseInt(param(body, "key_md")),
                            Integer.parseInt(param(body, "key_mn")), Integer.parseInt(param(body, "atv_rs1")));
                default:
                    throw new IllegalArgumentException("unknown method " + method);
            }
        }
    }

    /** Runs the FoxPro query; the rows come as Objects/Object with lower-case column names. */
    private static String get_sql(Connection c, String su, String sp, String sql) throws SQLException {
        if (!user(c, su, sp)) return "<Objects></Objects>";
        FoxPro.install(c);
        try (ResultSet rs = c.createStatement().executeQuery(FoxPro.translate(sql))) {
            return "<Objects>" + rows(rs, "Object", false) + "</Objects>";
        }
    }

    /** Stores the inventory's number and group, and moves it to the given shop when it stands elsewhere. */
    private static String save_inv(Connection c, int key_i, String inv_nom, int key_gr, int key_m, int key_md, int key_mn, int atv)
            throws SQLException {
        if (!exists(c, "SELECT 1 FROM invent_gr WHERE key_gr=?", key_gr)) return "ინვენტარის ტიპი ვერ მოიძებნა";
        if (!exists(c, "SELECT 1 FROM momcod WHERE key_m=?", key_m)) return "ობიექტი " + key_m + " ვერ მოიძებნა";
        try (PreparedStatement ps = c.prepareStatement("MERGE INTO inv_sia (key_i,inv_nom,key_gr,upd_vl) KEY(key_i) VALUES (?,?,?,1)")) {
            ps.setInt(1, key_i);
            ps.setString(2, inv_nom);
            ps.setInt(3, key_gr);
            ps.executeUpdate();
        }
        int place = 0;
        try (PreparedStatement ps = c.prepareStatement("SELECT key_m FROM (SELECT key_m,SUM(rd1) rd1 FROM (SELECT key_mk key_m,1 rd1 FROM inv_baza " +
                "WHERE key_i=? UNION ALL SELECT key_gm,-1 FROM inv_baza WHERE key_i=?) GROUP BY key_m) WHERE rd1=1")) {
            ps.setInt(1, key_i);
            ps.setInt(2, key_i);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) place = rs.getInt(1);
        }
        if (place != key_m) {
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO inv_baza (key_i,key_gm,key_mk,key_md,key_mn,date,atv_rs1) " +
                    "VALUES (?,?,?,?,?,CURRENT_DATE,?)")) {
                ps.setInt(1, key_i);
                ps.setInt(2, place);
                ps.setInt(3, key_m);
                ps.setInt(4, key_md);
                ps.setInt(5, key_mn);
                ps.setInt(6, atv);
                ps.executeUpdate();
            }
        }
        return "";
    }

    private static boolean exists(Connection c, String sql, int key) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, key);
            return ps.executeQuery().next();
        }
    }
}
