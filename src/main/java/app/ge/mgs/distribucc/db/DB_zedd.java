package app.ge.mgs.distribucc.db;

import android.content.Context;
import android.database.Cursor;

import app.ge.mgs.distribucc.ob.Cur_zedd_ob;
import app.ge.mgs.distribucc.ob.Goods1;
import app.ge.mgs.distribucc.ob.Klient_ob;

import java.util.ArrayList;

/**
 * The local side of AsyncInsert's upload: the clients, waybills and lines to send, the server ids
 * of new clients, the marks of what was sent and the checks of the server's data after the upload.
 * klients.srv_rd1 is 1 for a client made here, 2 for one edited here (3 for both); t_zedd and
 * t_qseli rows are 1 while unsent and 2 once sent in the last upload.
 */
public class DB_zedd extends DB_DAO {

    private static final String[] KLIENT_REFS = {"t_zedd", "db_zedd", "sh_zedd", "zedd", "klients_vl", "price_sab", "dabr_kont_zd"};

    public DB_zedd(Context context) {
        super(context);
    }

    /** 1: the clients made here and not yet on the server; 2: the ones edited here. */
    public ArrayList<Klient_ob> getKlients(int vrt) {
        return klients(vrt == 1 ? "srv_rd1%2=1" : "srv_rd1>=2 AND srv_rd1%2=0");
    }

    /** 1: the next free client id in key_rl's block of 10000 (from its 10th id on); 2: after all clients. */
    public long getMax_id_rl(long key_rl, int vrt) {
        Cursor c;
        if (vrt == 1) {
            c = db.rawQuery("SELECT MAX(_id) FROM klients WHERE _id BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)",
                    new String[]{String.valueOf(key_rl * 10000), String.valueOf(key_rl * 10000 + 9999)});
        } else {
            c = db.rawQuery("SELECT MAX(_id) FROM klients", null);
        }
        long max = c.moveToFirst() ? c.getLong(0) + 1 : 1;
        c.close();
        return vrt == 1 ? Math.max(max, key_rl * 10000 + 10) : max;
    }

    /**
     * Gives each new client the next server id from new_key_m on, or from max_key_m on once
     * key_m_limit is passed, and moves every local reference to it. "" when done, else the error.
     */
    public String upd_klient_ids(ArrayList<Klient_ob> klients, long new_key_m, long max_key_m, long key_m_limit) {
        long next = new_key_m;
        db.beginTransaction();
        try {
            for (Klient_ob k : klients) {
                if (next > key_m_limit && next < max_key_m) next = max_key_m;
                String[] ids = {String.valueOf(next), String.valueOf(k.getID())};
                db.execSQL("UPDATE klients SET _id=? WHERE _id=?", ids);
                for (String table : KLIENT_REFS) {
                    db.execSQL("UPDATE " + table + " SET key_m=? WHERE key_m=?", ids);
                }
                next++;
            }
            db.setTransactionSuccessful();
            return "";
        } catch (Exception e) {
            return e.getMessage();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks as sent 1: the clients; 2: the waybills and lines (the last upload's marks are cleared);
     * 0 puts the waybills and lines marked by 2 back to unsent, after a failed commit.
     */
    public boolean upd_post_SQl_srv_send(int vrt) {
        try {
            if (vrt == 1) {
                db.execSQL("UPDATE klients SET srv_rd1=0 WHERE srv_rd1>0");
            } else if (vrt == 0) {
                for (String table : new String[]{"t_zedd", "t_qseli"}) {
                    db.execSQL("UPDATE " + table + " SET srv_rd1=1 WHERE srv_rd1=2");
                }
            } else {
                for (String table : new String[]{"t_zedd", "t_qseli"}) {
                    db.execSQL("UPDATE " + table + " SET srv_rd1=0 WHERE srv_rd1=2");
                    db.execSQL("UPDATE " + table + " SET srv_rd1=2 WHERE srv_rd1=1");
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ArrayList<Cur_zedd_ob> getZedds(int srv_rd1) {
        return zedds(srv_rd1);
    }

    public ArrayList<Goods1> get_saqon_srv(int srv_rd1) {
        return qseli(srv_rd1);
    }

    /** Checks that the server holds each sent client under its local tax number. */
    public String atv_kl_shem(ArrayList<Klient_ob> server, ArrayList<Klient_ob> added, ArrayList<Klient_ob> edited) {
        ArrayList<Klient_ob> sent = new ArrayList<>(added);
        sent.addAll(edited);
        for (Klient_ob k : sent) {
            String sn = null;
            for (Klient_ob s : server) {
                if (s.getID() == k.getID()) sn = s.getSn();
            }
            if (sn == null) return "კლიენტი " + k.getID() + " სერვერზე ვერ მოიძებნა";
            if (!sn.trim().equals(k.getSn().trim())) return "კლიენტის " + k.getID() + " საიდენტიფიკაციო კოდი სერვერზე განსხვავდება";
        }
        return "";
    }

    /**
     * Checks the server's totals of the uploaded waybills (lines' amounts, waybill amounts counted
     * once per line, quantities, waybills with lines) and their clients' tax numbers against the
     * local data of the same waybills.
     */
    public String atv_shem(double sum_tanxa_2, double sum_tanxa, double sum_raod, int sum_all, ArrayList<Klient_ob> klients) {
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(t2),0),IFNULL(SUM(t),0),IFNULL(SUM(r),0),COUNT(id) FROM (SELECT a._id id," +
                "SUM(b.AMOUNT) t2,SUM(a.tanxa) t,SUM(b.QUANTITY) r FROM t_zedd a INNER JOIN t_qseli b ON a._id=b.Zd_id " +
                "WHERE a.srv_rd1>0 AND b.srv_rd1>0 GROUP BY a._id)", null);
        c.moveToFirst();
        boolean same = Math.abs(c.getDouble(0) - sum_tanxa_2) <= 0.04 && Math.abs(c.getDouble(1) - sum_tanxa) <= 0.04
                && Math.abs(c.getDouble(2) - sum_raod) <= 0.04 && c.getInt(3) == sum_all;
        String local = c.getInt(3) + " / " + c.getDouble(0);
        c.close();
        if (!same) return "ატვირთული ზედნადებების ჯამები არ ემთხვევა: სერვერზე " + sum_all + " / " + sum_tanxa_2 + ", ადგილზე " + local;
        for (Klient_ob k : klients) {
            ArrayList<Klient_ob> here = klients("_id=CAST(? AS INTEGER)", String.valueOf(k.getID()));
            String sn = here.isEmpty() ? "" : here.get(0).getSn();
            if (!sn.trim().equals(k.getSn().trim())) return "კლიენტის " + k.getID() + " საიდენტიფიკაციო კოდი სერვერზე განსხვავდება";
        }
        return "";
    }
}
