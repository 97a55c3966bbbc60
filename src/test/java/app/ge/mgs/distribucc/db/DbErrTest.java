/*
 * Checks DB_err against the local tables directly. The tests cover which waybills, lines and
 * clients get_data and get_Klients choose, how cham_Ws stores temporary waybills, how load rows
 * are read and given server ids, and what each clear_bz1 level removes. Each test seeds rows with
 * SQL through db and checks the results with one(...) queries.
 */
package app.ge.mgs.distribucc.db;

import app.ge.mgs.distribucc.AppTest;
import app.ge.mgs.distribucc.ob.Cur_zedd_ob;
import app.ge.mgs.distribucc.ob.Goods1;
import app.ge.mgs.distribucc.ob.Klient_ob;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DbErrTest extends AppTest {

    @Test
    public void getDataBringsUnsentWaybillsWithLinesAndChangedClients() {
        db.execSQL("INSERT INTO klients (_id,sn,name,misam,srv_rd1) VALUES (20010,'01001','A','addr',1),(20011,'02002','B','b',2),(20012,'03003','C','c',0)");
        db.execSQL("INSERT INTO t_zedd (_id,key_m,date,STATUS,W_NUMBER,tanxa,srv_rd1) VALUES (1,20011,'2026-12-01',1,'N1',12.5,1),(2,20010,'2026-12-01',1,'N2',3,0)");
        db.execSQL("INSERT INTO t_qseli (_id,Zd_id,key_p,QUANTITY,PRICE,AMOUNT,STATUS,srv_rd1) VALUES (5,1,7,2,6.25,12.5,1,1),(6,2,7,1,3,3,1,1),(7,0,7,9,1,9,1,1)");
        DB_err err = new DB_err(context);

        ArrayList<Cur_zedd_ob> data = err.get_data();
        assertEquals(1, data.size());
        // The buyer's tax number comes from the client row reached through key_m 20011.
        assertEquals("02002", data.get(0).getBuyer_tin());
        assertEquals(1, data.get(0).getGoods_list().size());
        assertEquals(5, data.get(0).getGoods_list().get(0).getId());
        assertEquals(2.0, data.get(0).getGoods_list().get(0).getRaod(), 0);

        ArrayList<Klient_ob> klients = err.get_Klients(3);
        // Mode 3 brings the clients with srv_rd1 1 and 2, with 20010 first, and leaves out 20012,
        // which has 0. Mode 2 brings only one of them.
        assertEquals(2, klients.size());
        assertEquals(20010, klients.get(0).getID());
        assertEquals(1, err.get_Klients(2).size());
    }

    @Test
    public void chamWsStoresTemporaryWaybillsOnceAndRefusesNone() {
        Cur_zedd_ob z = new Cur_zedd_ob();
        z.setkey_srv(900);
        z.setKey_m(20010);
        z.setTanxit1(40);
        Goods1 line = new Goods1();
        line.setId(900);
        line.setKey_srv(31);
        line.setKey_p(7);
        line.setRaod(4);
        Goods1 other = new Goods1();
        other.setId(901);
        ArrayList<Cur_zedd_ob> zedds = new ArrayList<>();
        zedds.add(z);
        ArrayList<Goods1> goods = new ArrayList<>();
        goods.add(line);
        goods.add(other);
        DB_err err = new DB_err(context);

        assertEquals(1, err.cham_Ws(zedds, goods));
        assertEquals(1, err.cham_Ws(zedds, goods));
        assertEquals("1", one("SELECT COUNT(*) FROM t_zedd WHERE key_srv=900 AND flg_tmp=1"));
        assertEquals("1", one("SELECT COUNT(*) FROM t_qseli"));
        assertEquals("4", one("SELECT CAST(b.QUANTITY AS INT) FROM t_zedd a JOIN t_qseli b ON b.Zd_id=a._id WHERE b.key_srv=31"));
        // An empty header list stores nothing and returns 0.
        assertEquals(0, err.cham_Ws(new ArrayList<Cur_zedd_ob>(), goods));
    }

    @Test
    public void loadRowsAreReadAndGetTheirServerIds() {
        db.execSQL("INSERT INTO datvirtva (key_p,PRICE,raod,STATUS,key_srv) VALUES (1,2,5,1,0),(2,2,0,1,0),(3,2,0,1,44),(4,2,6,-3,50)");
        DB_err err = new DB_err(context);
        // Two of the four rows come back, with key_p 1 first.
        ArrayList<Goods1> rows = err.get_datvirtva();
        assertEquals(2, rows.size());
        // 44 is the highest key_srv once the STATUS -3 row is set aside, so its 50 does not count.
        assertEquals(44, err.get_k_srv());

        rows.get(0).setKey_srv(45);
        // Rows are matched by key_p, so setting key_srv on the object that was read and sending it
        // back writes 45 to the key_p 1 row.
        assertTrue(err.upd_datv_post_SQl_srv_send(rows));
        assertEquals("45", one("SELECT key_srv FROM datvirtva WHERE key_p=1"));

        Goods1 missing = new Goods1();
        missing.setKey_p(99);
        rows.add(missing);
        // A single row whose key_p matches nothing makes the whole call return false.
        assertFalse(err.upd_datv_post_SQl_srv_send(rows));
    }

    @Test
    public void clearRemovesDebtsClientsOrAll() {
        db.execSQL("INSERT INTO klients (_id,sn) VALUES (1,'1')");
        db.execSQL("INSERT INTO klients_vl (key_m,vali) VALUES (1,5)");
        DB_err err = new DB_err(context);

        // Level 1 clears only debts, 2 clears clients, and 3 clears everything including regions.
        // Any other level returns false.
        assertTrue(err.clear_bz1(1));
        assertEquals("0", one("SELECT COUNT(*) FROM klients_vl"));
        assertEquals("1", one("SELECT COUNT(*) FROM klients"));
        assertTrue(err.clear_bz1(2));
        assertEquals("0", one("SELECT COUNT(*) FROM klients"));
        assertTrue(err.clear_bz1(3));
        assertEquals("0", one("SELECT COUNT(*) FROM region"));
        assertFalse(err.clear_bz1(4));
    }
}
