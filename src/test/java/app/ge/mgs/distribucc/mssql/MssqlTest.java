/*
 * Runs the three server tasks, AsyncRequest, AsyncInsert and Datv_atvirtva, against the baza.dbo
 * tables reached through StandIns.baza(), then checks both sides. Local tables are read through
 * one(...) and server tables through server(...). Each task hands its outcome to ret_proc, and run
 * waits for that callback. An empty string means success, and any other text is the task's
 * message. emptyServer clears the server tables before each test so that each test seeds exactly
 * what it needs.
 */
package app.ge.mgs.distribucc.mssql;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ge.mgs.distribucc.AppTest;

import org.junit.Before;
import org.junit.Test;

import java.sql.ResultSet;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MssqlTest extends AppTest {

    private String result;

    @Before
    public void emptyServer() throws Exception {
        useStandIns();
        // All fifteen server tables are cleared in one batch.
        StringBuilder sql = new StringBuilder();
        for (String t : new String[]{"klients", "valebi", "pr_jg", "goods_dg", "price_sab", "momc_kt2", "region", "mxare", "mtavari",
                "goods", "zedds", "qseli", "db_zedds", "db_qseli", "datvirtva"}) {
            sql.append("DELETE FROM baza.dbo.").append(t).append(';');
        }
        StandIns.sql(StandIns.baza(), sql.toString());
    }

    private String run(AsyncTask<String, Void, String> task) throws InterruptedException {
        // result is reset before each run, because a non-null value is what ends the wait.
        result = null;
        task.execute();
        waitFor(() -> result != null);
        return result;
    }

    private String request() throws InterruptedException {
        AsyncRequest task = new AsyncRequest(context);
        task.ret_proc = r -> result = r;
        return run(task);
    }

    private String insert() throws InterruptedException {
        AsyncInsert task = new AsyncInsert(context);
        task.ret_proc = r -> result = r;
        return run(task);
    }

    private String load() throws InterruptedException {
        Datv_atvirtva task = new Datv_atvirtva(context);
        task.ret_proc = r -> result = r;
        return run(task);
    }

    private static String server(String sql) throws Exception {
        // try-with-resources closes the connection. The method returns the first column of the
        // first row, or null when there are no rows.
        try (java.sql.Connection c = StandIns.baza()) {
            ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Three clients share these lists: 20010 and 20011 under key_rl 2 and 30010 under 3. Each has
     * a valebi row, and the lists add one group, price, client type, region and area.
     */
    private static final String SHARED_LISTS = "INSERT INTO baza.dbo.valebi VALUES (20010,1,25.5,2,0,0),(30010,1,9,3,0,0),(20011,1,7,0,3,0);"
            + "INSERT INTO baza.dbo.klients (key_m,key_kl,name_m,name_kl,misam,key_rl,key_rg,key_kt2) VALUES "
            + "(20010,'01001','shop','LLC','street',2,1,1),(30010,'03003','other','o','s',3,1,1),(20011,'04004','third','t','s',2,1,1);"
            + "INSERT INTO baza.dbo.pr_jg VALUES (4,'drinks',1,1); INSERT INTO baza.dbo.goods_dg VALUES (5,'main',0,1);"
            + "INSERT INTO baza.dbo.price_sab VALUES (9,'01001',1,1.1,1,1); INSERT INTO baza.dbo.momc_kt2 VALUES (2,'shop','shop');"
            + "INSERT INTO baza.dbo.region VALUES (6,7,'batumi',1); INSERT INTO baza.dbo.mxare VALUES (7,'adjara');";

    @Test
    public void requestBringsTheVansDataIntoTheLocalDatabase() throws Exception {
        // This stale local client must be gone after the request.
        db.execSQL("INSERT INTO klients (_id,sn) VALUES (5,'stale')");
        StandIns.sql(StandIns.baza(), SHARED_LISTS
                + "INSERT INTO baza.dbo.mtavari (zd_id,key_rl,date,zd_nom,name_rl,real_tp,car_nom1,car_nom2,drv1_SN,drv2_SN,misam,key_sk,"
                + "drv1_nm,drv2_nm,drv2_ucxo) VALUES (8,2,DATE '2026-12-01','ST-8','van',1,'AA-001-AA','','01001001001','','depot',3,'driver','',1);"
                + "INSERT INTO baza.dbo.goods (key_p,BAR_CODE,W_NAME,PRICE,ert_kd,ert,dbg_tp) VALUES (1,'486','water',1.2,1,'pc',0);"
                + "INSERT INTO baza.dbo.qseli (ID,key_rl,key_p,raod,nsh1,prise1,prise2) VALUES (0,2,1,50,1,1,1.2),(0,2,1,5,-1,1,1.2),(0,3,1,500,1,1,1.2)");

        assertEquals("", request());
        // Only 20010 comes through. 30010 is under key_rl 3, and 20011 is not expected either,
        // even though its server row has key_rl 2.
        assertEquals("20010:01001", one("SELECT group_concat(_id||':'||sn) FROM klients"));
        assertEquals("25.5", one("SELECT vali FROM klients_vl WHERE key_m=20010"));
        assertEquals("drinks|main|batumi|adjara", one("SELECT a.name||'|'||b.name||'|'||c.name||'|'||d.name FROM pr_jg a,goods_dg b,region c,mxare d "
                + "WHERE a._id=4 AND b._id=5 AND c._id=6 AND d._id=7"));
        assertEquals("ST-8", one("SELECT W_NUMBER FROM st_zedd WHERE _id=1"));
        // Both stock lines read 45, which is 50 less the 5 on the nsh1 -1 row. The 500 row filed
        // under key_rl 3 shows up as datvirtva stock.
        assertEquals("45,45", one("SELECT group_concat(CAST(QUANTITY AS INT)) FROM t_qseli WHERE Zd_id=0 AND STATUS=1"));
        assertEquals("500", one("SELECT CAST(nashti AS INT) FROM datvirtva WHERE key_p=1 AND STATUS=1"));
        assertEquals("water", one("SELECT W_NAME FROM goods WHERE _id=1"));
        SharedPreferences pref = context.getSharedPreferences("My_settings", 0);
        // The car number, key_sk and second-driver flag come from the mtavari row, where drv2_ucxo
        // 1 gives mdz_ucxo2 true.
        assertEquals("AA-001-AA", pref.getString("car", ""));
        assertEquals("3", pref.getString("key_sk", ""));
        assertTrue(pref.getBoolean("mdz_ucxo2", false));
    }

    @Test
    public void officeRequestBringsOnlySharedListsAndClients() throws Exception {
        // With key_rl 0 the request brings the shared lists and clients but no st_zedd header.
        settings().putString("key_rl", "0").commit();
        StandIns.sql(StandIns.baza(), SHARED_LISTS);
        assertEquals("", request());
        // Only 20011 comes through, and it is stored with key_rl 3, although its server klients
        // row has 2.
        assertEquals("20011", one("SELECT group_concat(_id) FROM klients"));
        assertEquals("3", one("SELECT key_rl FROM klients"));
        assertEquals("batumi", one("SELECT name FROM region WHERE _id=6"));
        assertEquals("0", one("SELECT COUNT(*) FROM st_zedd"));
    }

    @Test
    public void requestWithAWrongPasswordGivesTheServersMessage() throws Exception {
        settings().putString("srv_pass", "wrong").commit();
        // The message is compared in lower case, so any capitalization in the server's text
        // passes.
        assertTrue(request().toLowerCase().contains("password"));
    }

    @Test
    public void insertSendsClientsThenWaybillsAndChecksTheTotals() throws Exception {
        StandIns.sql(StandIns.baza(), "INSERT INTO baza.dbo.klients (key_m,key_kl,name_m,key_rl) VALUES (20010,'01001','old',2);"
                + "INSERT INTO baza.dbo.zedds (ID,key_rl,tanxa,arx,srv_rd1) VALUES (4,2,1,0,1);"
                + "INSERT INTO baza.dbo.qseli (ID,Zd_Id,key_rl,key_p,raod,tanxa_2,srv_rd1) VALUES (10,6,2,1,1,1,1)");
        // 20010 is an edited client (srv_rd1 2) and 20020 a new one (srv_rd1 1), and the waybill
        // to send belongs to 20020.
        db.execSQL("INSERT INTO klients (_id,sn,name,srv_rd1) VALUES (20010,'01001','new name',2),(20020,'02002','new client',1)");
        db.execSQL("INSERT INTO t_zedd (_id,key_m,tanxa,W_NUMBER,date,STATUS,srv_rd1) VALUES (1,20020,10,'N-1','2026-12-05',1,1)");
        db.execSQL("INSERT INTO t_qseli (_id,Zd_id,key_p,QUANTITY,AMOUNT,PRICE,STATUS,srv_rd1) VALUES (1,1,1,2,4,2,1,1),(2,1,1,3,6,2,1,1)");

        assertEquals("", insert());
        // The new client gets server number 20021 and the local waybill moves to it, while 20010
        // is updated in place with its new name.
        assertEquals("02002", server("SELECT key_kl FROM baza.dbo.klients WHERE key_m=20021"));
        assertEquals("new name|2", server("SELECT name_m||'|'||srv_rd1 FROM baza.dbo.klients WHERE key_m=20010"));
        assertEquals("20021", one("SELECT key_m FROM t_zedd WHERE _id=1"));
        // The waybill is stored as ID 8 under the new client, and both of its lines get IDs above
        // the existing 10.
        assertEquals("8|20021|1", server("SELECT ID||'|'||key_m||'|'||srv_rd1 FROM baza.dbo.zedds WHERE W_NUMBER='N-1'"));
        assertEquals("2", server("SELECT COUNT(*) FROM baza.dbo.qseli WHERE Zd_Id=8 AND ID>10"));
        // Afterwards the waybill is marked 2 and every client 0.
        assertEquals("2", one("SELECT srv_rd1 FROM t_zedd WHERE _id=1"));
        assertEquals("0", one("SELECT MAX(srv_rd1) FROM klients"));

        // A second run finds nothing left to send and returns its message instead of "".
        assertEquals("ასატვირთი ჩანაწერები არ არის", insert());
    }

    @Test
    public void insertReportsAClientTheServerDoesNotHold() throws Exception {
        db.execSQL("INSERT INTO klients (_id,sn,srv_rd1) VALUES (20015,'05005',0)");
        db.execSQL("INSERT INTO t_zedd (_id,key_m,tanxa,date,srv_rd1) VALUES (1,20015,3,'2026-12-05',1)");
        db.execSQL("INSERT INTO t_qseli (_id,Zd_id,key_p,QUANTITY,AMOUNT,srv_rd1) VALUES (1,1,1,1,3,1)");
        // The waybill points at a client the server does not hold, so the message names 20015.
        assertTrue(insert().contains("20015"));

        db.execSQL("UPDATE klients SET srv_rd1=2 WHERE _id=20015");
        // Once marked as edited, the client still fails and is named. Its srv_rd1 stays 2, so
        // nothing is marked as sent when the upload fails.
        assertTrue(insert().contains("რედაქტირება 20015"));
        assertEquals("2", one("SELECT srv_rd1 FROM klients WHERE _id=20015"));
    }

    @Test
    public void loadRowsAreSentUnderOneNumberAndUpdatedLater() throws Exception {
        // With no rows to load, the task returns a message instead of "".
        assertEquals("ჩანაწერები ვერ მოინახა", load());
        settings().putString("key_sk", "3").commit();
        db.execSQL("INSERT INTO datvirtva (key_p,PRICE,raod,STATUS,key_srv) VALUES (1,2,5,1,0),(2,3,2.5,1,0)");
        // An earlier load with key_mt 6, under another key_sk, sits on the server, so the new load
        // is expected to take 7.
        StandIns.sql(StandIns.baza(), "INSERT INTO baza.dbo.datvirtva (key_mt,key_sk,key_rl,key_p,raod,arx) VALUES (6,'1','5',1,1,0)");

        assertEquals("", load());
        // Both rows go under one key_mt with key_sk 3 and key_rl 2, and 5 plus 2.5 gives 7.500.
        assertEquals("7.500|7", server("SELECT SUM(raod)||'|'||MAX(key_mt) FROM baza.dbo.datvirtva WHERE key_sk='3' AND key_rl='2'"));
        // The local row keeps the server ID it was given, so the matching server row can be read
        // back.
        String id = one("SELECT key_srv FROM datvirtva WHERE key_p=1");
        assertEquals("5", server("SELECT CAST(raod AS INT) FROM baza.dbo.datvirtva WHERE ID=" + id));

        db.execSQL("UPDATE datvirtva SET raod=7 WHERE key_p=1");
        // Changing 5 to 7 updates the server rows in place, giving a total of 9.5 under a single
        // key_mt.
        assertEquals("", load());
        assertEquals("9.500|1", server("SELECT SUM(raod)||'|'||COUNT(DISTINCT key_mt) FROM baza.dbo.datvirtva WHERE key_sk='3'"));

        // a product taken off the load no longer counts at the office
        db.execSQL("DELETE FROM datvirtva WHERE key_p=2");
        assertEquals("", load());
        // Only rows with arx 0 are summed, so the removed product's 2.5 no longer counts and 7
        // remains.
        assertEquals("7.000", server("SELECT SUM(raod) FROM baza.dbo.datvirtva WHERE key_sk='3' AND arx=0"));
    }
}
