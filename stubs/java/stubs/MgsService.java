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

    private static final String WRONG_USER = "მომხმარებელი ან პაროლი არასწორია";

    @Override
    protected String answer(String method, String body) throws Exception {
        try (Connection c = StandIns.mgs()) {
            switch (method) {
                case "Get_SQL":
                    return get_sql(c, param(body, "su"), param(body, "sp"), param(body, "Sql_txt"));
                case "Save_Inv":
                    if (!user(c, param(body, "su"), param(body, "sp"))) return WRONG_USER;
                    return save_inv(c, Integer.parseInt(param(body, "inv_id")), param(body, "inv_nom"), Integer.parseInt(param(body, "inv_gr")),
                            Integer.parseInt(param(body, "key_m")), Integer.parseInt(param(body, "key_md")),
                            Integer.parseInt(param(body, "key_mn")), Integer.parseInt(param(body, "atv_rs1")));
                default:
                    return answer_rs(c, method, body);
            }
        }
    }

    /** The calls signed in with rs_us and rs_ps; each reports STATUS 0 and its error, under the name its parser reads, for a wrong user. */
    private static String answer_rs(Connection c, String method, String body) throws Exception {
        Integer user = user_rl(c, param(body, "rs_us"), param(body, "rs_ps"));
        String refused = el("STATUS", 0) + el("ERR_MSG", WRONG_USER);
        long id = param(body, "ID").isEmpty() ? 0 : Long.parseLong(param(body, "ID"));
        long id_p = param(body, "ID_P").isEmpty() ? 0 : Long.parseLong(param(body, "ID_P"));
        switch (method) {
            case "Get_Debt":
                if (user == null) return "<rt_Objects><Status>0</Status><Err_msg>" + escape(WRONG_USER) + "</Err_msg><Objects></Objects></rt_Objects>";
                return "<rt_Objects><Status>1</Status><Err_msg></Err_msg><Objects>" + rows(query(c, "SELECT m.key_m \"ID\",m.name \"Name\","
                        + "(SELECT IFNULL(SUM(tanxa_2-tanxa),0) FROM zedd WHERE key_mk=m.key_m AND tmp=0) \"Debt\" FROM momcod m WHERE TRIM(m.key_kl)=? "
                        + "ORDER BY m.key_m", param(body, "sn").trim()), "Object", null) + "</Objects></rt_Objects>";
            case "Get_Brunva":
                return brunva(c, user == null ? null : product(c, "key_p=?", id), "key_p=?", "TRUE", "z.key_rl", id);
            case "Get_Brunva_mk":
                return brunva(c, user == null ? null : header(c, "SELECT key_m ID,key_kl SN,name NAME FROM momcod WHERE key_m=?", id),
                        "TRUE", "z.key_mk=?", "z.key_rl", id);
            case "Get_Brunva_sq":
                return brunva(c, user == null ? null : product(c, "key_p=?", id_p), "key_p=?", "z.key_mk=?",
                        "1".equals(param(body, "VRT_1")) ? "z.key_rl,z.key_zd" : "z.key_rl", id_p, Long.parseLong(param(body, "ID_M")));
            case "Get_Brunva_sq_sh":
                String found = user == null ? null : product(c, "key_p=? OR TRIM(bar_kod)=?", id_p, param(body, "BAR_CODE").trim());
                return brunva(c, found, "key_p=?", "TRIM(m.key_kl)=?", "z.key_rl", found == null ? 0 : Long.parseLong(param(found, "ID")),
                        param(body, "KEY_KL").trim());
            case "Get_Brunva_sq_srl":
                String head = user == null ? null : product(c, "key_p=?", id_p);
                if (head == null) return "<BRUNVA>" + el("STATUS", 0) + el("Err_msg", user == null ? WRONG_USER : "საქონელი ვერ მოიძებნა") + "<SIA></SIA></BRUNVA>";
                return "<BRUNVA>" + el("STATUS", 1) + head.replace("<SN>", "<BAR_KOD>").replace("</SN>", "</BAR_KOD>") + "<SIA>" + rows(query(c, "SELECT m.name NAME_M,"
                        + "m.key_kl KEY_KL,z.key_rl KEY_RL,q.raod RAOD,q.prise2 PRISE,q.nashti NASHTI,FORMATDATETIME(z.date,'dd.MM.yyyy') \"DATE\" "
                        + "FROM qseli q JOIN zedd z ON q.key_zd=z.key_zd JOIN momcod m ON m.key_m=z.key_mk WHERE q.key_p=? AND z.tmp=0 "
                        + "ORDER BY z.date,q.key_chq", id_p), "MIMD", true) + "</SIA></BRUNVA>";
            case "Get_tmps_zedds":
                if (user == null) return "<BRUNVA>" + refused + "<SIA></SIA></BRUNVA>";
                String rl = param(body, "key_rl");
                return "<BRUNVA>" + el("STATUS", 1) + el("ERR_MSG", "") + "<SIA>" + rows(query(c, "SELECT key_zd,rsge,key_dg,promo,key_mk key_m,"
                        + "stat_rs,tanxa_2,tanxa,FORMATDATETIME(date,'dd.MM.yyyy') \"date\" FROM zedd WHERE tmp=1 AND key_rl=? ORDER BY key_zd", rl), "MIMD", false)
                        + "</SIA><GOODS_SIA>" + rows(query(c, "SELECT q.key_chq,q.key_zd,z.rsge,q.key_p,q.raod,q.tanxa_2,q.prise2 FROM qseli q "
                        + "JOIN zedd z ON q.key_zd=z.key_zd WHERE z.tmp=1 AND z.key_rl=? ORDER BY q.key_chq", rl), "goods", false) + "</GOODS_SIA></BRUNVA>";
            case "Save_Data":
                if (user == null) return WRONG_USER;
                return save_data(c, user, param(body, "data"));
            case "Get_And_Data":
            case "Upd_Data":
                String data = user == null ? refused : office_data(Integer.parseInt(param(body, "key_rl")), method.equals("Get_And_Data"));
                return method.equals("Upd_Data") ? "<rt_Objects>" + data + "</rt_Objects>" : "<BRUNVA>" + data + "</BRUNVA>";
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    /**
     * The van's data from the office's SQL Server database (the same that AsyncRequest reads): with
     * all, the clients and the shared lists; for a van (key_rl not 0) its header, stock and goods.
     */
    private static String office_data(int key_rl, boolean all) throws SQLException {
        try (Connection c = StandIns.baza()) {
            StringBuilder sb = new StringBuilder(el("STATUS", 1) + el("ERR_MSG", ""));
            if (all) {
                sb.append(section(c, "KLIENTS", "KLIENT", "SELECT a.key_m,a.key_kl,a.name_m,a.name_kl,a.misam,a.mobile,a.tel2,a.city,b.key_dg,b.vali1,"
                        + "CASE WHEN ?=0 THEN b.key_rl2 ELSE a.key_rl END key_rl,a.key_rg,a.key_kt2,a.shen_my,a.shen_srv,a.fasd,a.inv_sia,a.sab_fasi,"
                        + "a.sb_price FROM dbo.klients a JOIN (SELECT * FROM dbo.valebi WHERE arx=0 AND key_rl=?) b ON a.key_m=b.key_m", key_rl, key_rl));
                sb.append(section(c, "PR_JG", "JG", "SELECT key_pj,name,enb1 FROM dbo.pr_jg WHERE dlt1=1 AND key_pj>0"));
                sb.append(section(c, "GOODS_DG", "DG", "SELECT key_dg,name,enb1 FROM dbo.goods_dg WHERE dlt1=1 AND key_dg>0"));
                sb.append(section(c, "PRICE_SAB", "PS", "SELECT key_ps,key_kl,key_p,price,k_price FROM dbo.price_sab WHERE key_p>0 AND enb1=1"));
                sb.append(section(c, "MOMC_KT2", "KT", "SELECT kat2,name_eng,name FROM dbo.momc_kt2 WHERE kat2>0"));
                sb.append(section(c, "REGIONS", "RG", "SELECT key_rg,key_mx,name,enb1 FROM dbo.region"));
                sb.append(section(c, "MXARE", "MX", "SELECT key_mx,name FROM dbo.mxare"));
            }
            if (key_rl != 0) {
                String head = header(c, "SELECT zd_id,FORMATDATETIME(date,'dd.MM.yyyy') \"DATE\",zd_nom,rsge,car_nom1,drv1_SN,drv1_nm,misam,key_sk,real_tp "
                        + "FROM dbo.mtavari WHERE arx=0 AND key_rl=?", key_rl);
                int real_tp = head == null ? 0 : Integer.parseInt(param(head, "REAL_TP"));
                int key_sk = head == null ? 0 : Integer.parseInt(param(head, "KEY_SK"));
                String stock = "SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM dbo.qseli a JOIN (SELECT key_p,SUM(raod*nsh1) raod FROM dbo.qseli "
                        + "WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) b ON a.key_p=b.key_p WHERE a.arx=0 AND a.key_rl=? AND a.ID=0";
                int van = real_tp == 1 ? key_rl : key_sk;
                sb.append("<MTAVARI>").append(head == null ? "" : head).append("</MTAVARI>");
                sb.append(section(c, "NASHTI", "N", stock, van, van));
                sb.append(real_tp == 1 || real_tp == 4 ? section(c, "SK_NASHTI", "N", stock, key_sk, key_sk) : "<SK_NASHTI></SK_NASHTI>");
                sb.append(section(c, "GOODS", "G", "SELECT key_p,bar_code,w_name,price,ert_kd,ert,dbg_tp,price_sb,key_dg,key_pj,cona,kuti,k_price,"
                        + "kt_knt,sak_raod,k_prise_sb,fasd_ak FROM dbo.goods WHERE key_p>0"));
            }
            return sb.toString();
        }
    }

    private static String section(Connection c, String tag, String row, String sql, Object... params) throws SQLException {
        return "<" + tag + ">" + rows(query(c, sql, params), row, true) + "</" + tag + ">";
    }

    /** The product's header (ID, SN, NAME), null when there is none. */
    private static String product(Connection c, String where, Object... params) throws SQLException {
        return header(c, "SELECT key_p ID,bar_kod SN,name NAME FROM saqoneli WHERE " + where, params);
    }

    private static String header(Connection c, String sql, Object... params) throws SQLException {
        String row = rows(query(c, sql, params), "H", true);
        return row.isEmpty() ? null : row.substring(3, row.indexOf("</H>"));
    }

    /**
     * Turnover of the header's product or client, per realizator (or per waybill): quantity
     * (TANXA1), amount of the lines (TANXA), what the waybills still owe (VALI) and the last date.
     */
    private static String brunva(Connection c, String head, String lines, String zedds, String group, Object... params) throws SQLException {
        if (head == null) return "<BRUNVA>" + el("STATUS", 0) + el("ERR_MSG", "ჩანაწერი ვერ მოიძებნა") + "<SIA></SIA></BRUNVA>";
        return "<BRUNVA>" + el("STATUS", 1) + head + "<SIA>" + rows(query(c, "SELECT MAX(z.key_rl) KEY_RL,SUM(l.raod) TANXA1,SUM(l.tanxa_2) TANXA,"
                + "SUM(z.tanxa_2-z.tanxa) VALI,FORMATDATETIME(MAX(z.date),'dd.MM.yyyy') \"DATE\" FROM zedd z JOIN (SELECT key_zd,SUM(raod) raod,"
                + "SUM(tanxa_2) tanxa_2 FROM qseli WHERE " + lines + " GROUP BY key_zd) l ON l.key_zd=z.key_zd JOIN momcod m ON m.key_m=z.key_mk "
                + "WHERE z.tmp=0 AND " + zedds + " GROUP BY " + group + " ORDER BY " + group, params), "MIMD", true) + "</SIA></BRUNVA>";
    }

    /** Stores the clients and the waybills with their lines that the van sends. */
    private static String save_data(Connection c, int key_rl, String data) throws SQLException {
        for (String k : list(data, "klient")) {
            update(c, "MERGE INTO momcod (key_m,key_kl,name,misam,key_rg,key_rl) KEY(key_m) VALUES (?,?,?,?,?,?)", Long.parseLong(param(k, "key_m")),
                    param(k, "key_kl"), param(k, "name_m"), param(k, "misam"), Integer.parseInt(param(k, "key_rg")), key_rl);
        }
        for (String z : list(data, "zedd")) {
            String own = z.replaceAll("(?s)<goods_list>.*?</goods_list>", "");  // the waybill's own fields, not its lines
            ResultSet rs = query(c, "SELECT IFNULL(MAX(key_zd),0)+1 FROM zedd");
            rs.next();
            long key_zd = rs.getLong(1);
            update(c, "INSERT INTO zedd (key_zd,key_mk,key_rl,date,oper,tanxa,tanxa_2,rsge,key_dg) VALUES (?,?,?,CURRENT_DATE,1,?,?,?,?)", key_zd,
                    Long.parseLong(param(own, "key_m")), key_rl, Double.parseDouble(param(own, "Tanxa")), Double.parseDouble(param(own, "tanxit")),
                    Long.parseLong(param(own, "rsge")), Integer.parseInt(param(own, "key_dg")));
            for (String g : list(z, "goods")) {
                update(c, "INSERT INTO qseli (key_zd,key_p,raod,prise2,tanxa_2) VALUES (?,?,?,?,?)", key_zd, Long.parseLong(param(g, "key_p")),
                        Double.parseDouble(param(g, "raod")), Double.parseDouble(param(g, "price")), Double.parseDouble(param(g, "tanxit")));
            }
        }
        return "";
    }

    private static java.util.List<String> list(String xml, String tag) {
        java.util.List<String> found = new java.util.ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", java.util.regex.Pattern.DOTALL).matcher(xml);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    /** The user's realizator number, null when the service doesn't know the user. */
    private static Integer user_rl(Connection c, String su, String sp) throws SQLException {
        ResultSet rs = query(c, "SELECT key_rl FROM users WHERE su=? AND sp=?", su, sp);
        return rs.next() ? rs.getInt(1) : null;
    }

    private static ResultSet query(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps.executeQuery();
    }

    private static void update(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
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
