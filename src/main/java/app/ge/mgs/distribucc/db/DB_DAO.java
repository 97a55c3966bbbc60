/*
 * Holds the writable database, the preferences and a date format for the subclasses, plus three
 * readers that turn rows of klients, t_zedd and t_qseli into objects. Each reader runs one
 * rawQuery and wraps nullable columns in IFNULL so that the getters see "" or 0, never null. It
 * copies each row into a new object by column position and closes the cursor. zedds and qseli take
 * the same srv_rd1 mark, so a caller can attach lines to waybills by matching a line's key_srv to
 * a waybill's id.
 */
package app.ge.mgs.distribucc.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ge.mgs.distribucc.ob.Cur_zedd_ob;
import app.ge.mgs.distribucc.ob.Goods1;
import app.ge.mgs.distribucc.ob.Klient_ob;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the database classes: the open app database (through DBH.getHelper), the "My_settings"
 * preferences and the yyyy-MM-dd format of the stored dates, with the readers that several
 * subclasses share.
 */
public class DB_DAO {

    protected final SQLiteDatabase db;
    protected final SharedPreferences pref;
    /**
     * Locale.ENGLISH keeps the formatted digits Latin whatever the device locale.
     */
    protected final SimpleDateFormat dt_format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public DB_DAO(Context context) {
        // Opened once per object; subclasses query db directly.
        db = DBH.getHelper(context).getWritableDatabase();
        pref = context.getSharedPreferences("My_settings", 0);
    }

    /** Clients that match the condition, in id order. */
    protected ArrayList<Klient_ob> klients(String where, String... args) {
        ArrayList<Klient_ob> list = new ArrayList<>();
        // where is pasted in as SQL and args bind its ? placeholders in order, for example
        // klients("_id=CAST(? AS INTEGER)", "5"). The column positions 0 to 14 must stay in step
        // with the getters below.
        Cursor c = db.rawQuery("SELECT _id,IFNULL(sn,''),IFNULL(name,''),IFNULL(name_rs,''),IFNULL(misam,''),IFNULL(mobile,'')," +
                "IFNULL(tel2,''),IFNULL(city,''),IFNULL(key_rg,0),IFNULL(key_kt2,0),IFNULL(key_rl,0),IFNULL(shen_my,'')," +
                "IFNULL(shen_srv,''),IFNULL(inv_sia,''),IFNULL(fasd,0) FROM klients WHERE " + where + " ORDER BY _id", args);
        while (c.moveToNext()) {
            Klient_ob k = new Klient_ob();
            k.setID(c.getLong(0));
            k.setSn(c.getString(1));
            k.setName_ob(c.getString(2));
            k.setName_rs(c.getString(3));
            k.setAdrress(c.getString(4));
            k.setMobile1(c.getString(5));
            k.setTel2(c.getString(6));
            k.setCity1(c.getString(7));
            k.setKey_rg(c.getInt(8));
            k.setKey_kt2(c.getInt(9));
            k.setKey_rl(c.getInt(10));
            k.setShen_my(c.getString(11));
            k.setShen_srv(c.getString(12));
            k.setInv_sia(c.getString(13));
            k.setFasd(c.getDouble(14));
            list.add(k);
        }
        c.close();
        return list;
    }

    /** Waybills (t_zedd) whose srv_rd1 is the given mark, with the buyer's tax number. */
    protected ArrayList<Cur_zedd_ob> zedds(int srv_rd1) {
        ArrayList<Cur_zedd_ob> list = new ArrayList<>();
        // The LEFT JOIN keeps waybills whose client row is missing, and their buyer tax number
        // becomes "". CAST lets the bound string compare equal to the integer column.
        Cursor c = db.rawQuery("SELECT a._id,IFNULL(a.key_m,0),IFNULL(a.rsge,0),a.date,IFNULL(a.type1,0),IFNULL(a.STATUS,0),IFNULL(a.W_NUMBER,'')," +
                "IFNULL(a.FULL_AMOUNT,0),IFNULL(a.tanxa,0),IFNULL(a.key_srv,0),IFNULL(a.key_dg,0),IFNULL(a.promo,0),IFNULL(b.sn,'') " +
                "FROM t_zedd a LEFT JOIN klients b ON a.key_m=b._id WHERE a.srv_rd1=CAST(? AS INTEGER) ORDER BY a._id",
                new String[]{String.valueOf(srv_rd1)});
        while (c.moveToNext()) {
            Cur_zedd_ob z = new Cur_zedd_ob();
            z.setId1(c.getLong(0));
            z.setKey_m(c.getLong(1));
            z.setRsge(c.getLong(2));
            if (c.getString(3) != null) {
                // This overload returns null instead of throwing on text it cannot parse, and the
                // object then keeps its default date.
                Date d = dt_format.parse(c.getString(3), new ParsePosition(0));
                if (d != null) z.setDate1(d);
            }
            z.setType3(c.getInt(4));
            z.setStatus1(c.getInt(5));
            z.setZd_nom1(c.getString(6));
            z.setTanxit1(c.getDouble(7));
            z.setTanxa1(c.getDouble(8));
            z.setkey_srv(c.getLong(9));
            z.setKey_dg(c.getInt(10));
            z.setPromo(c.getInt(11));
            z.setBuyer_tin(c.getString(12));
            list.add(z);
        }
        c.close();
        return list;
    }

    /** Lines (t_qseli) of those waybills with the same mark; key_srv carries the waybill's local id. */
    protected ArrayList<Goods1> qseli(int srv_rd1) {
        ArrayList<Goods1> list = new ArrayList<>();
        // A line is returned only when both it and its waybill carry the mark.
        Cursor c = db.rawQuery("SELECT _id,Zd_id,IFNULL(key_p,0),IFNULL(rsge,0),IFNULL(QUANTITY,0),IFNULL(PRICE,0),IFNULL(AMOUNT,0)," +
                "IFNULL(STATUS,0) FROM t_qseli WHERE srv_rd1=CAST(? AS INTEGER) AND Zd_id IN " +
                "(SELECT _id FROM t_zedd WHERE srv_rd1=CAST(? AS INTEGER)) ORDER BY _id",
                new String[]{String.valueOf(srv_rd1), String.valueOf(srv_rd1)});
        while (c.moveToNext()) {
            Goods1 g = new Goods1();
            g.setId(c.getLong(0));
            // key_srv takes the local waybill id (Zd_id) here, not a server id.
            g.setKey_srv(c.getLong(1));
            g.setKey_p(c.getLong(2));
            g.setRsge(c.getLong(3));
            g.setRaod(c.getDouble(4));
            g.setPrice(c.getDouble(5));
            g.setTanxit(c.getDouble(6));
            g.setStatus1(c.getInt(7));
            list.add(g);
        }
        c.close();
        return list;
    }
}
