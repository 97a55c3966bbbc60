package app.ge.mgs.distribucc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.ge.mgs.distribucc.ob.Cur_zedd_ob;
import app.ge.mgs.distribucc.ob.Goods1;
import app.ge.mgs.distribucc.ob.Klient_ob;

import java.util.ArrayList;

/**
 * What the web service and the load upload exchange with the local database: the waybills and
 * clients to send, the temporary waybills received, the load rows and the clearing of local data.
 */
public class DB_err extends DB_DAO {

    public DB_err(Context context) {
        super(context);
    }

    /** The waybills not yet sent (srv_rd1 1), each with its lines. */
    public ArrayList<Cur_zedd_ob> get_data() {
        ArrayList<Cur_zedd_ob> list = zedds(1);
        for (Goods1 g : qseli(1)) {
            for (Cur_zedd_ob z : list) {
                if (z.getId1() == g.getKey_srv()) z.getGoods_list().add(g);
            }
        }
        return list;
    }

    /** Clients whose srv_rd1 shares a bit with fl: 1 made here, 2 edited here, 3 both. */
    public ArrayList<Klient_ob> get_Klients(int fl) {
        return klients("(IFNULL(srv_rd1,0) & CAST(? AS INTEGER))<>0", String.valueOf(fl));
    }

    /**
     * Stores the temporary waybills of the server (matched by key_srv) and their lines (a line's
     * id is its waybill's key_srv). Returns the number of waybills stored, 0 on an error.
     */
    public long cham_Ws(ArrayList<Cur_zedd_ob> zedds, ArrayList<Goods1> goods) {
        long stored = 0;
        db.beginTransaction();
        try {
            for (Cur_zedd_ob z : zedds) {
                ContentValues args = new ContentValues();
                args.put("key_srv", z.getkey_srv());
                args.put("rsge", z.getRsge());
                args.put("key_dg", z.getKey_dg());
                args.put("promo", z.getPromo());
                args.put("key_m", z.getKey_m());
                args.put("STATUS", z.getStatus1());
                args.put("type1", z.getType3());
                args.put("FULL_AMOUNT", z.getTanxit1());
                args.put("tanxa", z.getTanxa1());
                args.put("date", dt_format.format(z.getDate1()));
                args.put("nsh1", 1);
                args.put("flg_tmp", 1);
                args.put("srv_rd1", 0);
                String[] key = {String.valueOf(z.getkey_srv())};
                long id;
                Cursor c = db.rawQuery("SELECT _id FROM t_zedd WHERE flg_tmp=1 AND key_srv=?", key);
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                    db.update("t_zedd", args, "_id=" + id, null);
                } else {
                    id = db.insertOrThrow("t_zedd", null, args);
                }
                c.close();
                for (Goods1 g : goods) {
                    if (g.getId() != z.getkey_srv()) continue;
                    ContentValues line = new ContentValues();
                    line.put("Zd_id", id);
                    line.put("key_srv", g.getKey_srv());
                    line.put("rsge", g.getRsge());
                    line.put("key_p", g.getKey_p());
                    line.put("QUANTITY", g.getRaod());
                    line.put("AMOUNT", g.getTanxit());
                    line.put("PRICE", g.getPrice());
                    line.put("STATUS", 1);
                    line.put("nsh1", 1);
                    line.put("flg_tmp", 1);
                    line.put("srv_rd1", 0);
                    if (db.update("t_qseli", line, "Zd_id=" + id + " AND key_srv=?", new String[]{String.valueOf(g.getKey_srv())}) == 0)
                        db.insertOrThrow("t_qseli", null, line);
                }
                stored++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            stored = 0;
        } finally {
            db.endTransaction();
        }
        return stored;
    }

    /** The live load rows to send: those with a quantity, or sent before. */
    public ArrayList<Goods1> get_datvirtva() {
        ArrayList<Goods1> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT key_p,IFNULL(PRICE,0),IFNULL(raod,0),IFNULL(STATUS,0),IFNULL(key_srv,0) FROM datvirtva " +
                "WHERE STATUS>-3 AND (raod<>0 OR key_srv>0) ORDER BY key_p", null);
        while (c.moveToNext()) {
            Goods1 g = new Goods1();
            g.setKey_p(c.getLong(0));
            g.setPrice(c.getDouble(1));
            g.setRaod(c.getDouble(2));
            g.setStatus1(c.getInt(3));
            g.setKey_srv(c.getLong(4));
            list.add(g);
        }
        c.close();
        return list;
    }

    /** The server row the live load rows were sent under before; 0 when never sent. */
    public long get_k_srv() {
        Cursor c = db.rawQuery("SELECT IFNULL(MAX(key_srv),0) FROM datvirtva WHERE STATUS>-3", null);
        long k = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return k;
    }

    /** Writes back the server ids that the rows got; false when a row is not found. */
    public boolean upd_datv_post_SQl_srv_send(ArrayList<Goods1> rows) {
        for (Goods1 g : rows) {
            ContentValues args = new ContentValues();
            args.put("key_srv", g.getKey_srv());
            if (db.update("datvirtva", args, "key_p=" + g.getKey_p(), null) == 0) return false;
        }
        return true;
    }

    /** Clears 1 the debts, 2 the clients with their debts, 3 every table. */
    public boolean clear_bz1(int vl_db) {
        try {
            if (vl_db == 3) {
                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')", null);
                while (c.moveToNext()) db.delete(c.getString(0), null, null);
                c.close();
            } else if (vl_db == 1 || vl_db == 2) {
                db.delete("klients_vl", null, null);
                if (vl_db == 2) db.delete("klients", null, null);
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
