/*
 * Calls each MGS_WS request against office data put in through StandIns.sql and checks what
 * reaches the listener given to setReturn, an error text and a result. The call helper uses a
 * fresh MGS_WS per request and runs the main looper until the listener fires, and rows flattens
 * report rows to key_rl:tanxit/tanxa/vali. Later tests also fill the local database or the
 * baza.dbo tables, to check where downloads land and that saved rows come back through get_Debt.
 */
package app.ge.mgs.distribucc;

import app.ge.mgs.distribucc.ob.List_mk_ob;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.function.Consumer;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;

public class MgsWsTest extends AppTest {

    @Before
    public void officeData() throws Exception {
        useStandIns();
        StandIns.sql(StandIns.mgs(), "DELETE FROM users; DELETE FROM momcod; DELETE FROM saqoneli; DELETE FROM zedd; DELETE FROM qseli;"
                + "INSERT INTO users VALUES ('demo:206322102','demo123',2);"
                + "INSERT INTO momcod (key_m,key_kl,name,misam) VALUES (40,'01001','shop a','x'),(41,'01001','shop b','y');"
                + "INSERT INTO saqoneli VALUES (1,'486','water'),(2,'487','juice');"
                + "INSERT INTO zedd (key_zd,key_mk,key_rl,date,oper,tanxa,tanxa_2,rsge,tmp) VALUES (1,40,2,DATE '2026-12-01',1,10,30,0,0),"
                + "(2,41,3,DATE '2026-12-02',1,0,8,0,0),(3,40,2,DATE '2026-12-03',1,0,5,77,1);"
                + "INSERT INTO qseli (key_zd,key_p,raod,prise2,tanxa_2,nashti) VALUES (1,1,10,2,20,5),(1,2,5,2,10,0),(2,1,4,2,8,1),(3,1,2,2.5,5,0)");
    }

    /** Makes the call as a caller makes it; answers the listener's error text and result. */
    private Object[] call(Consumer<MGS_WS> request) throws InterruptedException {
        // A one-slot array lets the lambda hand back the reply, since a lambda may capture only
        // effectively final locals; got[0] stays null until the listener runs, which is what
        // waitFor polls.
        Object[][] got = new Object[1][];
        MGS_WS ws = new MGS_WS(context);
        ws.setReturn((procedure, id, mess_err, res) -> got[0] = new Object[]{mess_err, res});
        request.accept(ws);
        waitFor(() -> got[0] != null);
        return got[0];
    }

    @SuppressWarnings("unchecked")
    private String rows(Object[] reply) {
        StringBuilder sb = new StringBuilder();
        for (List_mk_ob ob : (ArrayList<List_mk_ob>) reply[1]) {
            sb.append(ob.getKey_rl()).append(':').append(ob.getTanxit()).append('/').append(ob.getTanxa()).append('/').append(ob.getVali()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void debtsOfAClientsShopsAndTheErrorTexts() throws Exception {
        // Shop 40 gives 30 - 10 = 20 from the tanxa_2 and tanxa of zedd row 1, and shop 41 gives 8
        // - 0 = 8; row 3 of shop 40, with tmp 1, adds nothing to the 20.
        Object[] reply = call(ws -> ws.get_Debt("01001"));
        assertEquals("", reply[0]);
        @SuppressWarnings("unchecked") ArrayList<List_mk_ob> debts = (ArrayList<List_mk_ob>) reply[1];
        assertEquals("40 shop a 20.0, 41 shop b 8.0", debts.get(0).getID() + " " + debts.get(0).getName() + " " + debts.get(0).getVali()
                + ", " + debts.get(1).getID() + " " + debts.get(1).getName() + " " + debts.get(1).getVali());
        assertEquals("ჩანაწერი ვერ მოიძებნა", call(ws -> ws.get_Debt("99999"))[0]);

        // A wrong password, and then port 1 where nothing answers, each reach the listener as
        // their own error text rather than as a thrown exception.
        settings().putString("rs_ps", "wrong").commit();
        assertEquals("შეცდომა: მომხმარებელი ან პაროლი არასწორია", call(ws -> ws.get_Debt("01001"))[0]);
        settings().putString("srv_ws_port", "1").commit();
        assertEquals("შეცდომა დაკავშირებისას", call(ws -> ws.get_Debt("01001"))[0]);
    }

    @Test
    public void turnoverOfAProduct() throws Exception {
        // Product 1 is grouped by the key_rl of its zedd row: row 2 (key_rl 3) gives 4 units for 8
        // and row 1 (key_rl 2) gives 10 for 20; row 3, with tmp 1, would have made key_rl 2 read
        // 12/25.
        Object[] reply = call(ws -> ws.Get_Brunva(1));
        assertEquals("3:4.0/8.0/8.0 2:10.0/20.0/20.0", rows(reply));
        assertEquals("water", ((ArrayList<List_mk_ob>) reply[1]).get(0).getName());
        assertEquals("შეცდომა: ჩანაწერი ვერ მოიძებნა", call(ws -> ws.Get_Brunva(9))[0]);
    }

    @Test
    public void turnoverOfAShop() throws Exception {
        // The lines of zedd row 1 for shop 40 add up to 10 + 5 = 15 units and 20 + 10 = 30, and 20
        // is that row's tanxa_2 of 30 minus its tanxa of 10.
        assertEquals("2:15.0/30.0/20.0", rows(call(ws -> ws.Get_Brunva_mk(40))));
    }

    @Test
    public void turnoverOfAProductAtAShop() throws Exception {
        // At shop 41, product 1 appears only in zedd row 2; product 2 has no line there, so the
        // not-found text comes back.
        assertEquals("3:4.0/8.0/8.0", rows(call(ws -> ws.Get_Brunva_sq(1, 41, 0))));
        assertEquals("ჩანაწერი ვერ მოიძებნა", call(ws -> ws.Get_Brunva_sq(2, 41, 0))[0]);
    }

    @Test
    public void turnoverOfAProductFoundByBarCodeForAClient() throws Exception {
        assertEquals("3:4.0/8.0/8.0 2:10.0/20.0/20.0", rows(call(ws -> ws.Get_Brunva_sq_sh(0, "486", "01001"))));
    }

    @Test
    public void salesLinesOfAProduct() throws Exception {
        @SuppressWarnings("unchecked") ArrayList<List_mk_ob> lines = (ArrayList<List_mk_ob>) call(ws -> ws.Get_Brunva_sq_srl(1))[1];
        assertEquals(2, lines.size());
        // The first line comes from zedd row 2: misam joins shop name and client code with '-',
        // and key_rl 3, raod 4, prise2 2 and nashti 1 fill key_rl, tanxit, tanxa and vali.
        assertEquals("shop b-01001 3 4.0 2.0 1.0 02.12.2026", lines.get(0).getMisam() + " " + lines.get(0).getKey_rl() + " "
                + lines.get(0).getTanxit() + " " + lines.get(0).getTanxa() + " " + lines.get(0).getVali() + " " + lines.get(0).getDate1());
        assertEquals("486", lines.get(0).getSN());
        assertEquals("შეცდომა: საქონელი ვერ მოიძებნა", call(ws -> ws.Get_Brunva_sq_srl(9))[0]);
    }

    @Test
    public void temporaryWaybillsAreStoredLocally() throws Exception {
        Object[] reply = call(MGS_WS::Get_tmps_zedds);
        // Only zedd row 3 has tmp 1; it is stored in t_zedd under key_srv 3, with tanxa_2 5 as
        // FULL_AMOUNT, key_mk 40 as key_m and rsge 77, and its qseli line with raod 2 becomes a
        // t_qseli row linked by Zd_id.
        assertEquals("ჩამოტვირთვა დასრულდა", reply[1]);
        assertEquals("5|40|77", one("SELECT CAST(FULL_AMOUNT AS INT)||'|'||key_m||'|'||rsge FROM t_zedd WHERE key_srv=3"));
        assertEquals("2", one("SELECT CAST(b.QUANTITY AS INT) FROM t_zedd a JOIN t_qseli b ON b.Zd_id=a._id WHERE a.key_srv=3"));
        settings().putString("key_rl", "9").commit();
        assertEquals("ჩანაწერი ვერ მოიძებნა", call(MGS_WS::Get_tmps_zedds)[0]);
    }

    @Test
    public void unsentWaybillsAndClientsAreSaved() throws Exception {
        db.execSQL("INSERT INTO klients (_id,sn,name,misam,key_rg,srv_rd1) VALUES (20020,'05005','new shop','z',1,1)");
        db.execSQL("INSERT INTO t_zedd (_id,key_m,FULL_AMOUNT,tanxa,date,srv_rd1) VALUES (1,20020,24,2,'2026-12-05',1)");
        db.execSQL("INSERT INTO t_qseli (_id,Zd_id,key_p,QUANTITY,PRICE,AMOUNT,srv_rd1) VALUES (1,1,1,5,2,10,1),(2,1,2,7,2,14,1)");
        assertEquals("", call(MGS_WS::Save_Data)[1]);
        @SuppressWarnings("unchecked") ArrayList<List_mk_ob> debts = (ArrayList<List_mk_ob>) call(ws -> ws.get_Debt("05005"))[1];
        assertEquals("new shop 22.0", debts.get(0).getName() + " " + debts.get(0).getVali());
    }

    private void vanData() throws Exception {
        StringBuilder sql = new StringBuilder();
        for (String t : new String[]{"klients", "valebi", "pr_jg", "goods_dg", "price_sab", "momc_kt2", "region", "mxare", "mtavari", "goods", "qseli"}) {
            sql.append("DELETE FROM baza.dbo.").append(t).append(';');
        }
        StandIns.sql(StandIns.baza(), sql + "INSERT INTO baza.dbo.klients (key_m,key_kl,name_m,name_kl,misam,mobile,tel2,city,key_rl,key_rg,"
                + "shen_my,shen_srv,inv_sia) VALUES (20010,'01001','shop','LLC','street','','','',2,1,'','','');"
                + "INSERT INTO baza.dbo.valebi VALUES (20010,1,25.5,2,0,0); INSERT INTO baza.dbo.pr_jg VALUES (4,'drinks',1,1);"
                + "INSERT INTO baza.dbo.goods_dg VALUES (5,'main',1,1); INSERT INTO baza.dbo.region VALUES (6,7,'batumi',1);"
                + "INSERT INTO baza.dbo.mxare VALUES (7,'adjara'); INSERT INTO baza.dbo.momc_kt2 VALUES (2,'shop','shop');"
                + "INSERT INTO baza.dbo.mtavari (zd_id,key_rl,date,zd_nom,name_rl,real_tp,car_nom1,drv1_SN,misam,key_sk,drv1_nm) "
                + "VALUES (8,2,DATE '2026-12-01','ST-8','van',1,'AA-001-AA','01001001001','depot',3,'driver');"
                + "INSERT INTO baza.dbo.goods (key_p,BAR_CODE,W_NAME,PRICE,ert_kd,ert,dbg_tp) VALUES (1,'486','water',1.2,1,'pc',0);"
                + "INSERT INTO baza.dbo.qseli (ID,key_rl,key_p,raod,prise1,prise2) VALUES (0,2,1,50,1,1.2),(0,3,1,500,1,1.2)");
    }

    @Test
    public void vanDataIsStoredAsTheServerRequestStoresIt() throws Exception {
        vanData();
        assertEquals("ჩამოტვირთვა დასრულდა", call(MGS_WS::Get_And_Data)[1]);
        assertEquals("20010:25.5", one("SELECT group_concat(key_m||':'||vali) FROM klients_vl WHERE arx=0"));
        assertEquals("drinks|main|batumi|adjara|ST-8", one("SELECT a.name||'|'||b.name||'|'||c.name||'|'||d.name||'|'||e.W_NUMBER "
                + "FROM pr_jg a,goods_dg b,region c,mxare d,st_zedd e WHERE a._id=4 AND b._id=5 AND c._id=6 AND d._id=7 AND e._id=1"));
        // t_qseli takes the 50 of the key_rl 2 qseli row, matching the key_rl 2 in settings, while
        // the nashti of datvirtva shows 500, the figure of the key_rl 3 row.
        assertEquals("50|500|water", one("SELECT CAST(a.QUANTITY AS INT)||'|'||CAST(b.nashti AS INT)||'|'||c.W_NAME FROM t_qseli a,datvirtva b,goods c "
                + "WHERE a.Zd_id=0 AND a.STATUS=1 AND b.STATUS=1 AND c._id=1"));

        settings().putString("key_rl", "3").commit();
        assertEquals("", call(ws -> ws.Get_And_Data(0, 1))[0]);
        // The only baza client has key_rl 2, so with key_rl 3 in settings klients ends empty, and
        // still no error comes back.
        assertEquals("0", one("SELECT COUNT(*) FROM klients"));
        settings().putString("rs_us", "nobody").commit();
        assertEquals("შეცდომა: მომხმარებელი ან პაროლი არასწორია", call(MGS_WS::Get_And_Data)[0]);
    }

    @Test
    public void stockIsRefreshed() throws Exception {
        vanData();
        db.execSQL("INSERT INTO t_qseli (_id,Zd_id,key_p,QUANTITY,STATUS) VALUES (1,0,1,7,1),(2,0,2,3,1)");
        assertEquals("ნაშთები განახლდა", call(MGS_WS::Upd_Data)[1]);
        // Row 1, product 1, now holds the 50 of the key_rl 2 qseli row, and row 2, whose product 2
        // has no baza goods or qseli row, is gone.
        assertEquals("1:50", one("SELECT group_concat(_id||':'||CAST(QUANTITY AS INT)) FROM t_qseli WHERE Zd_id=0 AND STATUS=1"));
        assertEquals("1.2", one("SELECT price1 FROM goods WHERE _id=1"));
    }
}
