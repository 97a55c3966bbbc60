/*
 * Checks DB_zedd, which picks local clients and waybills by their srv_rd1 send state, marks them
 * as sent, renumbers new clients with given ids and compares local data with lists passed in. Each
 * test seeds with SQL and reads back through one(...).
 */
package app.ge.mgs.distribucc.db;

import app.ge.mgs.distribucc.AppTest;
import app.ge.mgs.distribucc.ob.Klient_ob;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DbZeddTest extends AppTest {

    private static Klient_ob klient(long id, String sn) {
        Klient_ob k = new Klient_ob();
        k.setID(id);
        k.setSn(sn);
        return k;
    }

    @Test
    public void newAndEditedClientsAreToldApartAndMarkedSent() {
        // getKlients(1) returns the rows with srv_rd1 1 and 3, with id 3 second. getKlients(2)
        // returns one row.
        db.execSQL("INSERT INTO klients (_id,sn,srv_rd1) VALUES (1,'a',1),(2,'b',2),(3,'c',3),(4,'d',0)");
        DB_zedd z = new DB_zedd(context);
        assertEquals(2, z.getKlients(1).size());
        assertEquals(3, z.getKlients(1).get(1).getID());
        assertEquals(1, z.getKlients(2).size());
        assertTrue(z.upd_post_SQl_srv_send(1));
        // After marking with 1, neither list has rows left.
        assertEquals(0, z.getKlients(1).size() + z.getKlients(2).size());
    }

    @Test
    public void nextClientIdStaysInsideTheBlockOrFollowsAll() {
        DB_zedd z = new DB_zedd(context);
        // On an empty table, mode 1 gives 20010 for role 2 and mode 2 gives 1. After 20044 and
        // 35000 are stored, mode 1 gives 20045 and ignores 35000, while mode 2 follows the highest
        // id overall to 35001.
        assertEquals(20010, z.getMax_id_rl(2, 1));
        assertEquals(1, z.getMax_id_rl(2, 2));
        db.execSQL("INSERT INTO klients (_id) VALUES (20044),(35000)");
        assertEquals(20045, z.getMax_id_rl(2, 1));
        assertEquals(35001, z.getMax_id_rl(2, 2));
    }

    @Test
    public void newClientsTakeServerIdsAndTheirWaybillsFollow() {
        db.execSQL("INSERT INTO klients (_id,sn,srv_rd1) VALUES (20010,'a',1),(20011,'b',1)");
        db.execSQL("INSERT INTO t_zedd (_id,key_m) VALUES (1,20010),(2,20011)");
        db.execSQL("INSERT INTO klients_vl (key_m,vali) VALUES (20011,4)");
        DB_zedd z = new DB_zedd(context);

        // The two new clients are renumbered in list order to 29999 and 40000. Their waybills,
        // their debt row and the client rows follow.
        assertEquals("", z.upd_klient_ids(z.getKlients(1), 29999, 40000, 29999));
        assertEquals("29999", one("SELECT key_m FROM t_zedd WHERE _id=1"));
        assertEquals("40000", one("SELECT key_m FROM t_zedd WHERE _id=2"));
        assertEquals("40000", one("SELECT key_m FROM klients_vl"));
        assertEquals("b", one("SELECT sn FROM klients WHERE _id=40000"));
    }

    @Test
    public void waybillsToSendCarryTheirLinesUntilMarkedSent() {
        db.execSQL("INSERT INTO t_zedd (_id,key_m,tanxa,srv_rd1) VALUES (3,1,10,1),(4,1,5,0)");
        db.execSQL("INSERT INTO t_qseli (_id,Zd_id,QUANTITY,AMOUNT,srv_rd1) VALUES (1,3,2,10,1),(2,4,1,5,1),(3,0,7,7,1)");
        DB_zedd z = new DB_zedd(context);
        assertEquals(1, z.getZedds(1).size());
        assertEquals(1, z.get_saqon_srv(1).size());
        assertEquals(3, z.get_saqon_srv(1).get(0).getKey_srv());

        // Mode 2 moves waybill 3 from the to-send list to the sent list.
        assertTrue(z.upd_post_SQl_srv_send(2));
        assertEquals(0, z.getZedds(1).size());
        assertEquals(1, z.getZedds(2).size());
    }

    @Test
    public void clientCheckFindsMissingAndChangedTaxNumbers() {
        DB_zedd z = new DB_zedd(context);
        ArrayList<Klient_ob> server = new ArrayList<>();
        server.add(klient(20010, "01001 "));
        ArrayList<Klient_ob> sent = new ArrayList<>();
        sent.add(klient(20010, "01001"));
        ArrayList<Klient_ob> none = new ArrayList<>();
        // The server's "01001 " with a trailing space matches "01001", so trailing blanks do not
        // count.
        assertEquals("", z.atv_kl_shem(server, sent, none));

        sent.add(klient(20011, "02002"));
        // A client in the third list that the server list lacks is named in the message.
        assertTrue(z.atv_kl_shem(server, none, sent).contains("20011"));
        server.get(0).setSn("09009");
        // A changed tax number gets the client named.
        assertTrue(z.atv_kl_shem(server, sent, none).contains("20010"));
    }

    @Test
    public void uploadCheckComparesTotalsAndClients() {
        db.execSQL("INSERT INTO klients (_id,sn) VALUES (7,'01001')");
        db.execSQL("INSERT INTO t_zedd (_id,key_m,tanxa,srv_rd1) VALUES (1,7,10,2),(2,7,3,2),(3,7,99,0)");
        db.execSQL("INSERT INTO t_qseli (_id,Zd_id,QUANTITY,AMOUNT,srv_rd1) VALUES (1,1,2,4,2),(2,1,3,6,2),(3,2,1,3,2)");
        DB_zedd z = new DB_zedd(context);
        ArrayList<Klient_ob> klients = new ArrayList<>();
        klients.add(klient(7, "01001"));

        // 13 is 10 plus 3, the tanxa of the two srv_rd1 2 waybills, and waybill 3 with 99 is left
        // out. Lowering the 13 or the 2 produces a message.
        assertEquals("", z.atv_shem(13, 23, 6, 2, klients));
        assertTrue(z.atv_shem(13, 23, 6, 1, klients).length() > 0);
        assertTrue(z.atv_shem(12, 23, 6, 2, klients).length() > 0);
        klients.get(0).setSn("");
        // A client with an empty tax number is named in the message.
        assertTrue(z.atv_shem(13, 23, 6, 2, klients).contains("7"));
    }
}
