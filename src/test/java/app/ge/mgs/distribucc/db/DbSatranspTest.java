/*
 * Exercises DB_Satransp's writes of downloaded data into the local schema, and the DBH helper's
 * create and upgrade path. The static helpers build goods lines, waybill documents and a one-row
 * price list that several tests share. Each test calls one DB_Satransp method and reads the tables
 * back through one(...). upgradeFrom70 swaps the database file for a hand-built version-70 file,
 * so the last test can check that opening it through DBH brings the schema to version 77.
 */
package app.ge.mgs.distribucc.db;

import android.database.sqlite.SQLiteDatabase;

import app.ge.mgs.distribucc.AppTest;
import app.ge.mgs.distribucc.ob.Cur_zedd_ob;
import app.ge.mgs.distribucc.ob.Goods1;
import app.ge.mgs.distribucc.ob.Klient_ob;
import app.ge.mgs.distribucc.ob.List_1_ob;
import app.ge.mgs.distribucc.ob.List_2_ob;
import app.ge.mgs.distribucc.ob.List_dc_2;
import app.ge.mgs.distribucc.ob.Region_ob;

import org.junit.Test;

import java.util.ArrayList;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class DbSatranspTest extends AppTest {

    /**
     * raod and nashti both get qty, and tanxit gets qty times price; for example, qty 5 at price 2
     * gives 10.
     */
    private static Goods1 goods(long key_p, String bar_code, double qty, double price) {
        Goods1 g = new Goods1();
        g.setKey_p(key_p);
        g.setBar_code(bar_code);
        g.setW_name("goods " + bar_code);
        g.setRaod(qty);
        g.setNashti(qty);
        g.setPrice(price);
        g.setTanxit(qty * price);
        return g;
    }

    /**
     * Lines are added to the document's own goods list, and tanxit1 is 10 for every document.
     */
    private static Cur_zedd_ob document(String tin, String address, String comment, Goods1... lines) {
        Cur_zedd_ob d = new Cur_zedd_ob();
        d.setBuyer_tin(tin);
        d.setBuyer_nm("buyer " + tin);
        d.setAddress(address);
        d.setComment(comment);
        d.setTanxit1(10);
        for (Goods1 g : lines) d.getGoods_list().add(g);
        return d;
    }

    /**
     * Product 3 at 1.2, under price id 9, is used both by the full download and by the upgrade
     * check.
     */
    private static ArrayList<List_dc_2> prices() {
        List_dc_2 price = new List_dc_2();
        price.setID(9);
        price.setKey_p(3);
        price.setPrice(1.2);
        ArrayList<List_dc_2> prices = new ArrayList<>();
        prices.add(price);
        return prices;
    }

    @Test
    public void receivedWaybillIsStoredWithItsGoodsAndNewClients() {
        // With key_rl 2 and client 20015 already stored, the new client is expected to get the
        // next id, 20016.
        settings().putString("key_rl", "2").commit();
        db.execSQL("INSERT INTO klients (_id,sn,misam) VALUES (20015,'01001','old street')");
        // The header's lines go to stock with Zd_id 0, while each document becomes a waybill with
        // its own line.
        Cur_zedd_ob header = document("", "", "", goods(0, "111", 5, 2), goods(0, "222", 3, 4));
        ArrayList<Cur_zedd_ob> docs = new ArrayList<>();
        // The first comment carries 20015, an existing client with the same tax number, so that
        // client is reused. The second carries no number and gets a new client.
        docs.add(document("01001", "old street", "ობ:20015", goods(0, "111", 2, 2)));
        docs.add(document("02002", "new street", "ობ: ", goods(0, "222", 1, 4)));

        assertTrue(new DB_Satransp(context).save_saq(header, docs) > 0);
        // Barcodes 111 and 222 appear twice each, yet goods holds one row per barcode.
        assertEquals("2", one("SELECT COUNT(*) FROM goods"));
        assertEquals(20015, docs.get(0).getKey_m());
        assertEquals(20016, docs.get(1).getKey_m());
        assertEquals("new street", one("SELECT misam FROM klients WHERE _id=20016"));
        assertEquals("20016", one("SELECT key_m FROM t_zedd WHERE _id=2"));
        assertEquals("2", one("SELECT COUNT(*) FROM t_qseli WHERE Zd_id=0"));
        // The waybill line points at the goods row made for barcode 222.
        assertEquals(one("SELECT _id FROM goods WHERE BAR_CODE='222'"), one("SELECT key_p FROM t_qseli WHERE Zd_id=2"));

        // A 31-character barcode makes save_saq return -5.
        Cur_zedd_ob bad = document("", "", "", goods(0, "1234567890123456789012345678901", 1, 1));
        assertEquals(-5, new DB_Satransp(context).save_saq(bad, new ArrayList<Cur_zedd_ob>()));
        // A waybill without a date also makes the save fail, with a negative result.
        docs.get(1).setDate1(null);
        assertTrue(new DB_Satransp(context).save_saq(header, docs) < 0);
    }

    @Test
    public void fullDownloadReplacesClientsGoodsAndStock() {
        // The gone client is not in the download and must vanish, which shows the client table is
        // replaced.
        db.execSQL("INSERT INTO klients (_id,sn,name) VALUES (5,'gone','gone')");
        Cur_zedd_ob header = new Cur_zedd_ob();
        header.setId1(77);
        header.setZd_nom1("ST-1");
        header.getGoods_list().add(goods(3, "", 8, 1.5));
        Klient_ob k = new Klient_ob();
        k.setID(20010);
        k.setSn("01001");
        k.setVali(12);
        ArrayList<Klient_ob> klients = new ArrayList<>();
        klients.add(k);
        ArrayList<Goods1> all = new ArrayList<>();
        all.add(goods(3, "333", 0, 1.5));
        ArrayList<Goods1> loads = new ArrayList<>();
        loads.add(goods(3, "", 20, 1.5));
        List_2_ob group = new List_2_ob();
        group.setID(4);
        group.setName("group");
        ArrayList<List_2_ob> groups = new ArrayList<>();
        groups.add(group);
        ArrayList<List_dc_2> prices = prices();
        DB_Satransp satransp = new DB_Satransp(context);

        // The empty string means success. Each table below is filled from one argument: clients
        // and debts, the header as st_zedd plus stock lines, loads as datvirtva, groups, and
        // prices with the price id stored as key_ps.
        assertEquals("", satransp.chamot(header, klients, all, groups, groups, loads, prices));
        assertEquals("01001", one("SELECT group_concat(sn) FROM klients"));
        assertEquals("12", one("SELECT CAST(vali AS INT) FROM klients_vl WHERE key_m=20010"));
        assertEquals("ST-1", one("SELECT W_NUMBER FROM st_zedd WHERE _id=1"));
        assertEquals("8", one("SELECT CAST(QUANTITY AS INT) FROM t_qseli WHERE Zd_id=0 AND key_p=3"));
        assertEquals("20", one("SELECT CAST(nashti AS INT) FROM datvirtva WHERE key_p=3 AND STATUS=1"));
        assertEquals("group", one("SELECT name FROM goods_dg WHERE _id=4"));
        assertEquals("9", one("SELECT key_ps FROM price_sab WHERE key_p=3"));

        // A client with a null name makes chamot return a message. The client table still holds
        // the 01001 row rather than being left empty.
        k.setName_ob(null);
        String error = satransp.chamot(header, klients, all, groups, groups, loads, prices);
        assertNotNull(error);
        assertFalse(error.isEmpty());
        assertEquals("01001", one("SELECT group_concat(sn) FROM klients"));
    }

    @Test
    public void regionsAndClientTypesAreUpserted() {
        List_1_ob mxare = new List_1_ob();
        mxare.setID(2);
        mxare.setName("imereti");
        Region_ob region = new Region_ob();
        region.setKey_rg(1);
        region.setKey_mx(2);
        region.setName("kutaisi");
        region.setEnb1(0);
        List_2_ob type = new List_2_ob();
        type.setID(1);
        type.setName("market");
        type.setName_eng("market");
        ArrayList<List_1_ob> mxares = new ArrayList<>();
        mxares.add(mxare);
        ArrayList<Region_ob> regions = new ArrayList<>();
        regions.add(region);
        ArrayList<List_2_ob> types = new ArrayList<>();
        types.add(type);

        // Region 1 already exists from the schema (see the helper test), so its name, key_mx and
        // enb1 are replaced in place.
        assertEquals("", new DB_Satransp(context).save_momc_kt2(types, regions, mxares));
        assertEquals("kutaisi|2|0", one("SELECT name||'|'||key_mx||'|'||enb1 FROM region WHERE _id=1"));
        assertEquals("imereti", one("SELECT name FROM mxare WHERE _id=2"));
        assertEquals("market", one("SELECT name FROM momc_kt2 WHERE _id=1"));
    }

    @Test
    public void stockRefreshAppendsLinesAfterTheLiveOnes() {
        // Row 1 is a stock line (Zd_id 0) and row 2 belongs to waybill 1.
        db.execSQL("INSERT INTO t_qseli (_id,Zd_id,key_p,QUANTITY,STATUS) VALUES (1,0,3,5,1),(2,1,3,1,1)");
        db.execSQL("INSERT INTO goods (_id,BAR_CODE,price1) VALUES (3,'333',1)");
        Cur_zedd_ob header = new Cur_zedd_ob();
        header.getGoods_list().add(goods(3, "", 9, 2.5));

        assertEquals("", new DB_Satransp(context).nsht_gaaxleba(header, new ArrayList<Goods1>(), new ArrayList<Goods1>()));
        // The old stock line is marked STATUS -3 rather than deleted, and the waybill line is
        // untouched. The new stock line takes id 3, and the product's price1 follows the header's
        // 2.5.
        assertEquals("-3", one("SELECT STATUS FROM t_qseli WHERE _id=1"));
        assertEquals("1", one("SELECT STATUS FROM t_qseli WHERE _id=2"));
        assertEquals("9", one("SELECT CAST(QUANTITY AS INT) FROM t_qseli WHERE _id=3 AND Zd_id=0"));
        assertEquals("2.5", one("SELECT price1 FROM goods WHERE _id=3"));
    }

    @Test
    public void unregisteredWaybillsWithAmountsBlockTheFlag() {
        DB_Satransp satransp = new DB_Satransp(context);
        db.execSQL("INSERT INTO t_zedd (_id,STATUS,nsh1,rsge,FULL_AMOUNT) VALUES (1,1,1,55,10),(2,1,1,0,0)");
        // With only rows that have an rsge value of 55 or no amount, the flag is allowed. A STATUS
        // 0 row with amount 10 and no rsge value turns it off.
        assertTrue(satransp.autv_qvez_raod_fl());
        db.execSQL("INSERT INTO t_zedd (_id,STATUS,nsh1,rsge,FULL_AMOUNT) VALUES (3,0,1,0,10)");
        assertFalse(satransp.autv_qvez_raod_fl());
    }

    /** Makes MyDB2 a version-70 file holding the given tables, then opens it through the helper. */
    private void upgradeFrom70(Consumer<SQLiteDatabase> tables) throws Exception {
        // The helper is closed first so its open handle is released before the file is deleted.
        // resetHelper then makes the next getHelper open the new file afresh.
        DBH.getHelper(context).close();
        context.deleteDatabase("MyDB2");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("MyDB2"), null);
        tables.accept(old);
        // The version is set before close so the helper finds 70 as the old version and upgrades
        // from there.
        old.setVersion(70);
        old.close();
        resetHelper();
        db = DBH.getHelper(context).getWritableDatabase();
    }

    @Test
    public void helperMakesTheSchemaAndUpgradesAnOlderFile() throws Exception {
        // A fresh schema already carries region 1.
        assertEquals("ქ. ქუთაისი", one("SELECT name FROM region WHERE _id=1"));
        upgradeFrom70(old -> {
            old.execSQL("CREATE TABLE klients (_id int primary key,sn NCHAR(15),name NCHAR(100))");
            old.execSQL("CREATE TABLE goods (_id integer primary key autoincrement,BAR_CODE NCHAR(30),price1 money)");
            old.execSQL("INSERT INTO klients (_id,sn) VALUES (1,'01001')");
        });
        // Opening through the helper raised the file from 70 to 77.
        assertEquals(77, db.getVersion());
        db.execSQL("UPDATE klients SET inv_sia='x',key_rl=2 WHERE _id=1");
        // inv_sia and key_rl are columns the upgrade adds to klients, and the UPDATE fails if
        // either is absent.
        assertEquals("01001x", one("SELECT sn||inv_sia FROM klients"));
        // goods is empty, so the UNION ALL branch supplies the 0. The query still needs cona to
        // exist, because SQLite compiles the whole statement first.
        assertEquals("0", one("SELECT cona FROM goods UNION ALL SELECT 0 LIMIT 1"));
        assertEquals("0", one("SELECT COUNT(*) FROM datvirtva"));
        assertEquals("0", one("SELECT COUNT(promo) FROM sh_zedd"));

        // a file from before price_sab takes the download's prices
        upgradeFrom70(old -> {
            // onCreate builds the current schema on the raw file, and dropping price_sab leaves a
            // version-70 file that lacks only that table.
            DBH.getHelper(context).onCreate(old);
            old.execSQL("DROP TABLE price_sab");
        });
        // A download carrying only prices must bring back price_sab and store price 9 at 1.2.
        assertEquals("", new DB_Satransp(context).chamot(document("", "", ""), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), prices()));
        assertEquals("1.2", one("SELECT price FROM price_sab WHERE key_ps=9"));
    }
}
