/*
 * Loads lists of objects into the local SQLite tables and keeps their rows in step. save_saq
 * stores a header and its goods, plus documents with their clients and lines. chamot reloads
 * goods, balances, clients, client debts, groups and special prices; nsht_gaaxleba refreshes only
 * the header, goods and balance rows; save_momc_kt2 upserts region and client-type lists. Each
 * write tries an update by key and inserts when no row was touched, stopping with an error code or
 * text at the first write that reports zero or less. save_saq and chamot first reset all t_qseli
 * and t_zedd rows outside any transaction, then write new rows inside one transaction.
 */
package app.ge.mgs.distribucc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.ge.mgs.distribucc.ob.Cur_zedd_ob;
import app.ge.mgs.distribucc.ob.Goods1;
import app.ge.mgs.distribucc.ob.Klient_ob;
import app.ge.mgs.distribucc.ob.List_1_ob;
import app.ge.mgs.distribucc.ob.List_2_ob;
import app.ge.mgs.distribucc.ob.List_dc_2;
import app.ge.mgs.distribucc.ob.Region_ob;

import java.util.ArrayList;

/**
 * Every method works through the db handle, pref and dt_format inherited from DB_DAO; none of them
 * opens or closes the database itself.
 */
public class DB_Satransp extends DB_DAO {

    public DB_Satransp(Context context) {
        super(context);
    }

    /**
     * Returns true only when no t_zedd row has STATUS>=0, nonzero nsh1, rsge 0 and full_amount
     * above zero. A single matching row gives false, and the cursor is closed on both branches.
     */
    public boolean autv_qvez_raod_fl(){
        Cursor cur = db.query("t_zedd", new String[] {"_id"}, "STATUS>=0 AND nsh1!=0 AND rsge=0 AND full_amount>0", null, null, null, null);
        if (cur.moveToFirst()) {
            cur.close();
            return false;
        }else{
            cur.close();
            return true;
        }
    }

    /**
     * Returns the number formed by the leading digits, e.g. "17 rest" gives 17. A string starting
     * with a non-digit, or an empty one, gives 0; more than ten digits overflow and throw
     * NumberFormatException.
     */
    private int pirv_cifri(String stro){
        char[] ch=stro.toCharArray();
        String pr = "";
        for (char ch1: ch)
        {
            if(!Character.isDigit(ch1))
                break;
            else
                pr=pr+ch1;
        }
        if(pr.length()==0)
            return 0;
        return new Integer(pr);
    }

    /**
     * Saves the header goods and its documents and returns the last write result, or a negative
     * code: -5 bar code over 30 chars, -4 name over 100, -2 goods insert failed, -3 header not
     * saved, -7 header line, -10 document, -8 document line, -1 an exception while writing them.
     */
    public long save_saq(Cur_zedd_ob zedd_ob, ArrayList<Cur_zedd_ob> mass1){

        // These goods objects are saved by bar code in step 1 and receive their goods row id
        // through setKey_p. That id later becomes key_p on the header's t_qseli lines.
        ArrayList<Goods1> Goods1_l=zedd_ob.getGoods_list();
        ContentValues args;
        Integer da,db_ps;

        // da and db_ps are both 0. da is written as dlt on clients found or created, and db_ps as
        // Zd_id, so header lines carry document id 0 while documents are numbered from 1.
        db_ps=0;da=db_ps;
        // marks found clients as not deleted
        ContentValues args_dlt = new ContentValues();
        args_dlt.put("dlt", da);
        //1. saqonlis shenaxvebi --------------------------------------
        //Counter qleient ids ...
        int i_rl=2;
        // key_rl from the preferences selects a block of 10000 client ids. A value that fails to
        // parse is logged and leaves the default 2.
        try {
            i_rl=new Integer(pref.getString("key_rl", "2"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Worked example with i_rl 2: the block runs from kl_id 20010 up to but not including
        // i_end 30000, and i_id starts at 20010.
        long i_end=(i_rl+1)*10000,i_id=10+i_rl*10000,kl_id=10+i_rl*10000;
        // i_id becomes one past the highest client id in the whole table, then is raised to the
        // block start if lower. A maximum of 20500 gives 20501, and a maximum of 150 gives 20010.
        Cursor c2 = db.rawQuery("SELECT MAX(_id) as mid FROM klients", new String[0]);
        if (c2.moveToFirst()) {
            i_id=c2.getLong(0)+1;
        }
        c2.close();
        if(i_id<kl_id)
            i_id=kl_id;

        // When the highest id already reaches the block end, the next id comes from the highest id
        // below i_end. With block 20010..29999 and a top id of 35000: a block maximum of 21000
        // gives kl_id 21001, 150 keeps 20010, and 29999 gives 30000, which hits i_end so kl_id
        // falls back to i_id 35001.
        if(i_end<=i_id){
            long i_id1;
            c2 = db.rawQuery("SELECT MAX(_id) as mid FROM klients WHERE _id<"+i_end, new String[0]);
            if (c2.moveToFirst()) {
                i_id1=c2.getLong(0)+1;
            }else
                i_id1=10+i_rl*10000;
            c2.close();
            if(i_id1>=kl_id)
                kl_id=i_id1;
            if(kl_id>=i_end)
                kl_id=i_id;
        }else
            kl_id=i_id;
        //----------------------------------------------------------

        for (Goods1 sn:Goods1_l ){
            // Length checks come before each write, so an over-long bar code or name returns -5 or
            // -4 while goods earlier in the list are already saved.
            args = new ContentValues();
            String bc=sn.getBar_code().trim();
            String nm=sn.getW_name().trim();
            if(bc.length()>30)
                return -5;
            if(nm.length()>100)
                return -4;
            args.put("BAR_CODE", bc);
            args.put("W_NAME",nm);
            args.put("price1", sn.getPrice());
            args.put("UNIT_ID", sn.getErt_id());
            // Only unit id 99 keeps its unit text; any other unit stores an empty UNIT_TXT.
            if(sn.getErt_id()==99)
                args.put("UNIT_TXT", sn.getErteuli());
            else
                args.put("UNIT_TXT", "");
            args.put("dgg",  sn.getVat_type());
            args.put("key_aq",  sn.getAqcizi());

            long new_id=-1;
            // When several goods rows share the bar code, the last one read supplies new_id, and
            // the update below changes every one of them. With no match new_id stays -1, which
            // selects the insert.
            Cursor cuor = db.query("goods", new String[] {"_id"}, "BAR_CODE=?", new String[] {sn.getBar_code().trim()}, null, null, null);
            if (cuor.moveToFirst()) {
                do {
                    new_id=cuor.getLong(0);
                } while (cuor.moveToNext());
            }
            cuor.close();

            // insert returns -1 on failure, which the next check turns into -2.
            if (new_id<0)
                new_id= db.insert("goods", null, args);
            else
                db.update("goods", args, "BAR_CODE=?", new String[] {sn.getBar_code().trim()});

            if (new_id<0)
                return -2;
            else
                sn.setKey_p(new_id);
        }
//-----------------------------------------------------------------------
        // 2. Klientebi ....
        for (Cur_zedd_ob tdo:mass1
             ) {
// klienti gadaveba qleientze ......
            String comm=tdo.getComment().trim(),sn;
            // knt_ob is the client id for this document. It comes from the number after "ობ:" in
            // the comment, or else from a client with the same tin and address, or else it is a
            // fresh id from the block.
            long knt_ob=0;
            String comm1="ობ:";
            int idx=comm.indexOf(comm1);
            if(idx>=0){
                idx+=3;
                // Skips the three characters of "ობ:" so parsing starts at the digits; without
                // digits right after it the client is looked up as below.
                int ii=pirv_cifri(comm.substring(idx));
                if(ii>0)
                    knt_ob=ii;
            }

            int trp=0;boolean is_newid=false;
            sn=tdo.getBuyer_tin().trim();
            String nm1=tdo.getAddress().trim();

            // An id taken from the comment is reused only when its row matches both tin and
            // address, and that row is marked dlt 0. An id with no row becomes a new client under
            // that same id. A row that does not match falls through to the lookup by tin and
            // address.
            if(knt_ob>0){
                Cursor cors = db.query("klients", new String[]{"sn", "misam", "dlt"}, "_id=" + knt_ob, null, null, null, null);
                if (!cors.moveToFirst()) {
                    is_newid=true;
                } else {
                    if(cors.getString(0).trim().equals(sn)&&cors.getString(1).trim().equals(nm1))
                    {
                        db.update("klients", args_dlt, "_id=?", new String[]{String.valueOf(knt_ob)});
                        trp=1;
                    }
                }
                cors.close();
            }

            if(trp==0&&(!is_newid)){
                Cursor cors = db.query("klients", new String[] {"_id"}, "sn=? AND misam=?", new String[] {sn,nm1}, null, null, null);
                if (cors.moveToFirst()) {
                    knt_ob=cors.getLong(0);
                    db.update("klients", args_dlt, "_id=?", new String[]{String.valueOf(knt_ob)});
                }else{
                    is_newid=true;
                    // Fresh ids are handed out from kl_id and counted upward. When counting
                    // reaches i_end while i_id lies above it, kl_id jumps to i_id, one past the
                    // table's highest id.
                    knt_ob=kl_id;
                    kl_id=kl_id+1;
                    if(kl_id>=i_end&&kl_id<i_id)
                        kl_id=i_id;
                }
                cors.close();
            }

            // The new client row is inserted with the chosen _id set explicitly, and the result of
            // the insert is not checked.
            if(is_newid) {
                args = new ContentValues();
                args.put("_id", knt_ob);
                args.put("sn", tdo.getBuyer_tin().trim());
                args.put("name", tdo.getBuyer_nm().trim());
                args.put("misam", tdo.getAddress().trim());
                args.put("name_rs", tdo.getBuyer_nm().trim());
                args.put("dlt", da);
                db.insert("klients", null, args);
            }
            // key_m on the document keeps the client id, and is written to its t_zedd row in the
            // transaction below.
            tdo.setKey_m(knt_ob);
//  Komponentebi
            for (Goods1 sn1:tdo.getGoods_list() ){
                // Each document goods takes the id of a goods row with the same bar code, the last
                // match winning. With no match, its key_p is left as it was.
                Cursor cors1 = db.query("goods", new String[] {"_id"}, "BAR_CODE=?", new String[] {sn1.getBar_code().trim()}, null, null, null);
                if (cors1.moveToFirst()) {
                    do{
                        sn1.setKey_p(cors1.getLong(0));
                    }while (cors1.moveToNext());
                }
                cors1.close();
            }
        }
// 3.1 Qseli -------------------------------
        args = new ContentValues();
        // All t_qseli and t_zedd rows are reset here to STATUS -3, rsge -1 and zeroed flags. These
        // updates run before beginTransaction, so they stay even when the later writes roll back.
        args.put("nsh1", 0);
        args.put("Zd_id", db_ps);
        args.put("STATUS", -3);
        args.put("rsge", -1);
        args.put("key_srv", 0);
        args.put("srv_rd1", 0);
        args.put("flg_tmp", 0);
        db.update("t_qseli", args, null, null);
// 3.2 Zedd -------------------------------
          args = new ContentValues();
          args.put("nsh1", -1);
          args.put("STATUS", -3);
          args.put("rsge", -1);
          args.put("key_srv", 0);
          args.put("srv_rd1", 0);
          args.put("flg_tmp", 0);
          db.update("t_zedd", args, null, null);

        // TRANSACTIONI DA BLOKI ---------------------------------
        db.beginTransaction();
        // kkt carries the result of the latest t_qseli or t_zedd write and becomes the method's
        // return value.
        long kkt=-1;
        try {
            // u numbers t_qseli rows in one sequence across header lines and every document's
            // lines. For example, 3 header goods and one document with 2 goods give ids 1-3 with
            // Zd_id 0 and ids 4-5 with Zd_id 1.
            int u=1;
            ArrayList<Goods1> listA1 = zedd_ob.getGoods_list();
//           ROMELSAC UNDA DAAKLISHEROS..
            args = new ContentValues();
            args.put("_id", 1);
            args.put("rsge", zedd_ob.getRsge());
            args.put("date", dt_format.format(zedd_ob.getDate1()));
            args.put("STATUS", zedd_ob.getStatus1());
            args.put("W_NUMBER", zedd_ob.getZd_nom1());
            args.put("FULL_AMOUNT", zedd_ob.getTanxit1());
            args.put("car", zedd_ob.getCar1());
            args.put("dr_sn", zedd_ob.getDr_sn1());
            args.put("dr_nm", zedd_ob.getDr_nm1());
            args.put("nsh1", 1);
            // st_zedd holds a single header row with _id 1. That row is updated, or inserted when
            // it is absent, in which case the positive rowid counts as success.
            long updCount = db.update("st_zedd", args, "_id=1", null);
            if (updCount == 0) {
                updCount = db.insert("st_zedd", null, args);
            }
//---------------------------------------------------------
            if(updCount>0) {
                for (Goods1 sn : listA1) {
                    args = new ContentValues();
                    args.put("_id", u);
                    args.put("key_p", sn.getKey_p());
                    args.put("Zd_id", db_ps);
                    args.put("nsh1", 1);
                    args.put("STATUS", 1);
                    args.put("QUANTITY", sn.getRaod());
                    args.put("PRICE", sn.getPrice());
                    args.put("AMOUNT", sn.getTanxit());
                    args.put("rsge", sn.getRsge());
                    args.put("flg_tmp", 1);
                    kkt = db.update("t_qseli", args, "_id=" + u, null);
                    if (kkt == 0)
                        kkt = db.insert("t_qseli", null, args);
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back every write since beginTransaction. The earlier goods, client and
                    // reset writes are kept.
                    if (kkt <= 0) {
                        return  -7;
                    }
                    u++;
                }
                int uzrd = 1, st_nom;
                for (Cur_zedd_ob tdo : mass1
                        ) {
                    args = new ContentValues();
                    args.put("_id", uzrd);
                    args.put("key_m", tdo.getKey_m());
                    args.put("rsge", tdo.getRsge());
                    args.put("date", dt_format.format(tdo.getDate1()));
                    args.put("type1", 6);
                    // st_nom becomes nsh1 on this document's lines: -1 when the document status is
                    // zero or more, 0 when it is negative.
                    if(tdo.getStatus1()>=0)
                        st_nom=-1;
                    else
                        st_nom=0;
                    args.put("STATUS", tdo.getStatus1());
                    args.put("W_NUMBER", tdo.getZd_nom1());
                    args.put("FULL_AMOUNT", tdo.getTanxit1());
                    args.put("tanxa", 0);
                    args.put("nsh1", 1);
                    args.put("key_dg", 1);
                    args.put("flg_tmp", 1);
//---------------------------------------------------------
                    kkt = db.update("t_zedd", args, "_id=" + uzrd, null);
                    if (kkt == 0) {
                        kkt = db.insert("t_zedd", null, args);
                    }
                    if (kkt <= 0) {
                        return  -10;
                    }

                    for (Goods1 snA : tdo.getGoods_list()
                            ) {
                        args = new ContentValues();
                        args.put("_id", u);
                        args.put("key_p", snA.getKey_p());
                        args.put("Zd_id", uzrd);
                        args.put("nsh1", st_nom);
                        args.put("STATUS", 1);
                        args.put("QUANTITY", snA.getRaod());
                        args.put("PRICE", snA.getPrice());
                        args.put("AMOUNT", snA.getTanxit());
                        args.put("rsge", snA.getRsge());
                        args.put("flg_tmp", 1);
//---------------------------------------------------------
                        kkt = db.update("t_qseli", args, "_id=" + u, null);
                        if (kkt == 0)
                            kkt = db.insert("t_qseli", null, args);
                        if (kkt <= 0) {
                            return  -8;
                        }
                        u++;
                    }
                    uzrd++;
                }
            } else
                return -3;
            // Reached only after the header row and every line and document were written; a failed
            // header save returns -3 instead.
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            kkt=-1;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        // kkt holds the last write result, a row count of 1 or a rowid. With no goods and no
        // documents it stays -1, and an exception, which rolls the writes back, also gives -1.
        return  kkt;
    }

    /**
     * Returns "" after a committed load, a fixed error text from the first write that reports zero
     * or less, or the message of a caught exception. A null message is returned as null.
     */
    public String chamot(Cur_zedd_ob zedd_ob, ArrayList<Klient_ob> mass, ArrayList<Goods1> listA,
                              ArrayList<List_2_ob> listA2, ArrayList<List_2_ob> listA3,
                              ArrayList<Goods1> listA4, ArrayList<List_dc_2> sabr_list){
        String szmn1="";
        // These marks run before the transaction. Group rows not rewritten in this load keep dlt1
        // 0, datvirtva rows not rewritten keep status -3, and price_sab rows not rewritten stay
        // cleared.
        db.execSQL("UPDATE pr_jg SET dlt1=0;");
        db.execSQL("UPDATE goods_dg SET dlt1=0;");
        db.execSQL("UPDATE datvirtva SET status=-3;");
        db.execSQL("UPDATE price_sab SET key_kl='',key_p=0,price=0,k_price=0 WHERE _id>0");
//----------------------------------------------------------------------------------
        ContentValues args;
        Integer db_ps;

        db_ps=0;
// Qseli -------------------------------
        args = new ContentValues();
        args.put("nsh1", 0);
        args.put("Zd_id", db_ps);
        args.put("STATUS", -3);
        args.put("rsge", -1);
        args.put("key_srv", 0);
        args.put("srv_rd1", 0);
        args.put("flg_tmp", 0);
        db.update("t_qseli", args, null, null);
// Zedd -------------------------------
        args = new ContentValues();
        args.put("nsh1", -1);
        args.put("STATUS", -3);
        args.put("rsge", -1);
        args.put("key_srv", 0);
        args.put("srv_rd1", 0);
        args.put("flg_tmp", 0);
        db.update("t_zedd", args, null, null);
//-------------------------
        db.update("db_qseli", args, null, null);
        db.update("db_zedd", args, null, null);

        args = new ContentValues();
        args.put("price_t", 0);
        args.put("raod_t", 0);
        args.put("price_db", 0);
        args.put("raod_db", 0);
        args.put("tanxit_db", 0);
        db.update("goods", args, null, null);

        args = new ContentValues();
        args.put("dlt", -1);
        args.put("srv_rd1", 0);
        // Every client is set to dlt -1. Clients rewritten from mass get dlt 0, and those still at
        // -1 are deleted after a successful commit.
        db.update("klients", args, null, null);

        args = new ContentValues();
        args.put("key_m", 0);
        args.put("key_dg", 0);
        args.put("vali", 0);
        args.put("arx", -1);
        // klients_vl rows are kept but zeroed and marked arx -1, so the debt loop below can
        // overwrite them in id order.
        db.update("klients_vl", args, null, null);
        // idx6 is the klients_vl row that the next client's debt overwrites, starting from the
        // lowest existing id.
        long idx6=1;
        Cursor c2 = db.rawQuery("SELECT MIN(_id) as mid FROM klients_vl", new String[0]);
        if (c2.moveToFirst())
        {
            idx6 = c2.getLong(0);
        }
        c2.close();
//---------------------------------------------------------------------------------




        db.beginTransaction();
        try {
            long updCount;
// st_ZEDD -------------------------------
            if(zedd_ob.getId1()!=0) {
                args = new ContentValues();
                args.put("_id", 1);
                args.put("rsge", zedd_ob.getRsge());
                args.put("date", dt_format.format(zedd_ob.getDate1()));
                args.put("STATUS", zedd_ob.getStatus1());
                args.put("W_NUMBER", zedd_ob.getZd_nom1());
                args.put("FULL_AMOUNT", zedd_ob.getTanxit1());
                args.put("car", zedd_ob.getCar1());
                args.put("dr_sn", zedd_ob.getDr_sn1());
                args.put("dr_nm", zedd_ob.getDr_nm1());
                args.put("nsh1", 1);
                updCount = db.update("st_zedd", args, "_id=1", null);
                if (updCount == 0) {
                    updCount = db.insert("st_zedd", null, args);
                }
                if (updCount <= 0) {
                    return "შეცდომა ძირითად ცხრილში შენახვისას";
                }
            }
//------------------------- Goods1 -------------
            for (Goods1 snA: listA
                 ) {
                args = new ContentValues();
                // Goods are keyed here by their key_p id rather than by bar code, and a zero
                // key_dg or key_pj is stored as 1.
                args.put("_id", snA.getKey_p());
                args.put("BAR_CODE", snA.getBar_code());
                args.put("W_NAME", snA.getW_name());
                args.put("UNIT_ID", snA.getErt_id());
                args.put("UNIT_TXT", snA.getErteuli());
                args.put("price1", snA.getPrice());
                args.put("dgg", snA.getVat_type());
                args.put("key_aq", snA.getAqcizi());
                args.put("enb1", 1);
                if (snA.getKey_dg()==0)
                        args.put("key_dg", 1);
                else
                    args.put("key_dg", snA.getKey_dg());
                if (snA.getKey_pj()==0)
                        args.put("key_pj",1);
                else
                    args.put("key_pj", snA.getKey_pj());

                args.put("cona", snA.getCona());
                args.put("k_price", snA.getK_Price());
                args.put("kuti", snA.getKuti());
                args.put("sak_raod", snA.getSak_raod());
                args.put("kt_knt", snA.getKt_knt());
                args.put("k_prise_sb", snA.getK_prise_sb());
                args.put("prise_sb", snA.getPrise_sb());
                args.put("fasd_ak", snA.getFasd_ak());


                updCount = db.update("goods", args, "_id=" + snA.getKey_p(), null);
                if (updCount == 0) {
                    updCount = db.insert("goods", null, args);
                }
                if (updCount <= 0) {
                    return "შეცდომა საქონლის რეგისტრაციისას";
                }
            }
//------------------------- t_qseli nashti -------------
            int uz=1;
            for (Goods1 sn1 : zedd_ob.getGoods_list()) {
                args = new ContentValues();
                ContentValues args1 = new ContentValues();
                args.put("_id", uz);
                args.put("key_p", sn1.getKey_p());
                args.put("Zd_id",0);
                args.put("nsh1", 1);
                args.put("STATUS",1);
                args.put("QUANTITY", sn1.getNashti());
                args.put("PRICE", sn1.getPrice());
                args.put("AMOUNT", sn1.getTanxit());
                args.put("rsge", sn1.getRsge());
                args.put("key_srv", sn1.getKey_srv());
                args.put("flg_tmp", 1);
// goods prices
                args1.put("price1", sn1.getPrice());
                args1.put("pric_mn", sn1.getPric_mn());
                db.update("goods", args1, "_id=" + sn1.getKey_p(), null);
//--------------------------
                updCount = db.update("t_qseli", args, "_id="+uz, null);
                if (updCount == 0) {
                    updCount = db.insert("t_qseli", null, args);
                }
                if (updCount <= 0) {
                    return "შეცდომა საქონლის ნაშთის განახლებისას";
                }
                uz=uz+1;
            }
//-----------------------------------------------
// t_  DatVirtva -----------------------------------
            if(listA4.size()>0) {
                for (Goods1 sn1 : listA4) {
                    args = new ContentValues();
                    args.put("key_p", sn1.getKey_p());
                    args.put("STATUS", 1);
                    args.put("raod", 0);
                    args.put("nashti", sn1.getNashti());
                    args.put("PRICE", sn1.getPrice());
                    args.put("key_srv", 0);
                    updCount = db.update("datvirtva", args, "key_p=" + sn1.getKey_p(), null);
                    if (updCount == 0) {
                        updCount = db.insert("datvirtva", null, args);
                    }
                    if (updCount <= 0) {
                        return "შეცდომა საწყობის საქონლის ნაშთის განახლებისას";
                    }
                }
            }
//------------------------- Klients -------------
            long idx=-1;
            for (Klient_ob snA1: mass
                 ) {
                // A client with id -1 skips the klients write but still gets a klients_vl row with
                // key_m -1.
                if(-1!=snA1.getID()) {
                    args = new ContentValues();
                    args.put("_id", snA1.getID());
                    args.put("sn", snA1.getSn().trim());
                    args.put("name", snA1.getName_ob().trim());
                    args.put("misam", snA1.getAdrress().trim());
                    args.put("name_rs", snA1.getName_rs().trim());
                    args.put("city", snA1.getCity1().trim());
                    args.put("tel2", snA1.getTel2().trim());
                    args.put("mobile", snA1.getMobile1().trim());
                    args.put("srv_rd1", 0);
                    args.put("key_rg", snA1.getKey_rg());
                    args.put("key_kt2", snA1.getKey_kt2());
                    args.put("key_rl", snA1.getKey_rl());
                    args.put("shen_my", snA1.getShen_my().trim());
                    args.put("shen_srv", snA1.getShen_srv().trim());
                    try {
                        args.put("inv_sia", snA1.getInv_sia().trim());
                    }catch (Exception e){
                        args.put("inv_sia", "");
                    }
                    try {
                        args.put("sab_fasi", snA1.getSab_fasi());
                    }catch (Exception e){
                        args.put("sab_fasi",0);
                    }
                    try {
                        args.put("sb_price", snA1.getSb_price());
                    }catch (Exception e){
                        args.put("sb_price",0);
                    }
                    args.put("fasd", snA1.getFasd());
                    args.put("dlt", 0);
                    updCount = db.update("klients", args, "_id=" + snA1.getID(), null);
                    if (updCount == 0) {
                        updCount = db.insert("klients", null, args);
                    }
                    if (updCount <= 0) {
                        return "შეცდომა ობიექტების განახლებისას";
                    }
                }
// KLients_vl ---
                args = new ContentValues();
                args.put("key_m", snA1.getID());
                args.put("key_dg", snA1.getKey_dg());
                args.put("vali", snA1.getVali());
                args.put("arx", 0);
                // Debts overwrite klients_vl rows while idx6 walks up by one. When no row at idx6
                // exists, the insert's rowid plus one becomes the next idx6. Example with rows
                // 1..3: the first three clients overwrite them, leaving idx6 at 4; the fourth
                // inserts rowid 4, and idx6 becomes 5.
                updCount = db.update("klients_vl", args, "_id=" + idx6, null);
                if (updCount == 0) {
                    updCount = db.insert("klients_vl", null, args);
                    if(idx<0)
                        idx=updCount;
                    if(idx<idx6+1)
                        idx6=updCount+1;
                }else {
                    idx6++;
                    updCount=-1;
                }
                // Only a failed insert can pass this check. Its -1 result sets idx6 to 0, since
                // idx is always below idx6+1 when it is computed, and so returns the error text.
                if(idx6<=0&&updCount<0){
                    return "შეცდომა ობიექტების ვალების განახლებისას";
                }
            }
//------------------------- pr_jg -------------
            for (List_2_ob snA1: listA2
                    ) {
                args = new ContentValues();
                args.put("_id", snA1.getID());
                args.put("name", snA1.getName());
                // dlt1 1 marks groups seen in this load. enb1 is written only when the incoming
                // value is 0; otherwise the stored value is left as it is.
                args.put("dlt1", 1);
                if (snA1.getEnb1()==0)
                    args.put("enb1", 0);

                updCount = db.update("pr_jg", args, "_id=" + snA1.getID(), null);
                if (updCount == 0) {
                    updCount = db.insert("pr_jg", null, args);
                }
                if (updCount <= 0) {
                    return "შეცდომა საქონლის ჯგუფების განახლებისას";
                }
            }
//----------------==========================
            for (List_2_ob snA1: listA3
                    ) {
                args = new ContentValues();
                args.put("_id", snA1.getID());
                args.put("name", snA1.getName());
                args.put("dlt1", 1);
                if (snA1.getEnb1()==0)
                    args.put("enb1", 0);
                updCount = db.update("goods_dg", args, "_id=" + snA1.getID(), null);
                if (updCount == 0) {
                    updCount = db.insert("goods_dg", null, args);
                }
                if (updCount <= 0) {
                    return "შეცდომა საქონლის დაჯგუფების განახლებისას";
                }
            }
//----------------==========================
            for (List_dc_2 snA1: sabr_list
            ) {
                args = new ContentValues();
                // price_sab rows are keyed by key_ps, and key_kl stores the list object's name
                // field.
                args.put("key_ps", snA1.getID());
                args.put("key_kl",snA1.getName());
                args.put("key_p", snA1.getKey_p());
                args.put("key_m",0);
                args.put("price", snA1.getPrice());
                args.put("k_price", snA1.getK_price());
                updCount = db.update("price_sab", args, "key_ps=" + snA1.getID(), null);
                if (updCount == 0) {
                    updCount = db.insert("price_sab", null, args);
                }
                if (updCount <= 0) {
                    return "შეცდომა საქონლის დაჯგუფების განახლებისას";
                }
            }
//-----------------==========================
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            // Any exception aborts the remaining loops; endTransaction in finally then rolls back
            // everything written since beginTransaction.
            szmn1=e.getMessage();
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
        // Removes clients still at dlt -1, only after the transaction committed; an exception or an
        // error return inside the try skips it.
        if ("".equals(szmn1))
            db.delete("klients", "dlt<0", null);
        return szmn1;
    }

    /**
     * Upserts mxare, region and momc_kt2 rows by id without a transaction, so rows written before
     * a failing one stay. Returns "" on success or a fixed error text at the first write that
     * reports zero or less.
     */
    public String save_momc_kt2(ArrayList<List_2_ob> list_2_s, ArrayList<Region_ob> region_s, ArrayList<List_1_ob> listA){
        ContentValues args;
        long updCount;
// Mxareebis gatvla
        for (List_1_ob aki1:listA
             ) {
            args = new ContentValues();
            args.put("_id", aki1.getID());
            args.put("name", aki1.getName());
            if(aki1.getEnb1()==0)
                args.put("enb1", 0);
            updCount = db.update("mxare", args, "_id="+aki1.getID(), null);
            if (updCount == 0) {
                updCount = db.insert("mxare", null, args);
            }
            if (updCount <= 0) {
                return "შეცდომა რეგიონების სიის განახლებისას";
            }
        }
// Regionebis gatvla
        for (Region_ob aki1:region_s
             ) {
            args = new ContentValues();
            // Region rows are keyed by key_rg and keep their mxare link in key_mx.
            args.put("_id", aki1.getKey_rg());
            args.put("name", aki1.getName());
            args.put("key_mx", aki1.getKey_mx());
            if(aki1.getEnb1()==0)
                args.put("enb1", 0);
            updCount = db.update("region", args, "_id="+aki1.getKey_rg(), null);
            if (updCount == 0) {
                updCount = db.insert("region", null, args);
            }
            if (updCount <= 0) {
                return "შეცდომა რეგიონების სიის განახლებისას";
            }
        }
// კლიენტების ტიპების განახლება...
        for (List_2_ob kt2_:list_2_s
             ) {
            args = new ContentValues();
            args.put("_id", kt2_.getID());
            args.put("name", kt2_.getName());
            args.put("Name_eng", kt2_.getName_eng());
            updCount = db.update("momc_kt2", args, "_id="+kt2_.getID(), null);
            if (updCount == 0) {
                updCount = db.insert("momc_kt2", null, args);
            }
            if (updCount <= 0) {
                return "შეცდომა კლიენტთა ტიპების განახლებისას";
            }
        }
        return "";
    }
    /**
     * Refreshes the header, goods and balance rows. Unlike chamot, it resets only balance rows and
     * leaves client, group and document tables as they are. Returns "" after a commit, a fixed
     * error text, or an exception's message.
     */
    public String nsht_gaaxleba(Cur_zedd_ob zedd_ob, ArrayList<Goods1> listA, ArrayList<Goods1> listA4){
        ContentValues args;
        Integer db_ps;
        db_ps=0;
// Qseli -------------------------------
        args = new ContentValues();
        args.put("nsh1", 0);
        args.put("Zd_id", db_ps);
        args.put("STATUS", -3);
        args.put("rsge", -1);
        args.put("key_srv", 0);
        args.put("srv_rd1", 0);
        args.put("flg_tmp", 0);
        // Only t_qseli rows with Zd_id 0 are reset, so document lines keep their status.
        db.update("t_qseli", args, "Zd_id=0", null);

// idmx1-ის მნიშვნელობა ...
        long idmx1=1;
        // idmx1 is one past the highest t_qseli id whose status is above -3. For example, if
        // active lines end at id 12, balance rows are written from 13 upward over reset rows, or
        // inserted when no row has that id.
        Cursor c2 = db.rawQuery("SELECT max(_id) idmx1 FROM t_qseli WHERE status>-3", new String[0]);
        if (c2.moveToFirst())
        {
            idmx1 = c2.getLong(0)+1;
        }
        c2.close();
//---------------------------------------------------------------------------------
        db.beginTransaction();
        try {
            long updCount;
// st_ZEDD -------------------------------
            if (zedd_ob.getId1() != 0) {
                args = new ContentValues();
                args.put("_id", 1);
                args.put("rsge", zedd_ob.getRsge());
                args.put("date", dt_format.format(zedd_ob.getDate1()));
                args.put("STATUS", zedd_ob.getStatus1());
                args.put("W_NUMBER", zedd_ob.getZd_nom1());
                args.put("FULL_AMOUNT", zedd_ob.getTanxit1());
                args.put("car", zedd_ob.getCar1());
                args.put("dr_sn", zedd_ob.getDr_sn1());
                args.put("dr_nm", zedd_ob.getDr_nm1());
                args.put("nsh1", 1);
                updCount = db.update("st_zedd", args, "_id=1", null);
                if (updCount == 0) {
                    updCount = db.insert("st_zedd", null, args);
                }
                if (updCount <= 0) {
                    return "შეცდომა ძირითად ცხრილში შენახვისას";
                }
            }
//------------------------- Goods1 -------------
            for (Goods1 snA : listA
            ) {
                args = new ContentValues();
                args.put("_id", snA.getKey_p());
                args.put("BAR_CODE", snA.getBar_code());
                args.put("W_NAME", snA.getW_name());
                args.put("UNIT_ID", snA.getErt_id());
                args.put("UNIT_TXT", snA.getErteuli());
                args.put("price1", snA.getPrice());
                args.put("dgg", snA.getVat_type());
                args.put("key_aq", snA.getAqcizi());
                args.put("enb1", 1);
                if (snA.getKey_dg() == 0)
                    args.put("key_dg", 1);
                else
                    args.put("key_dg", snA.getKey_dg());
                if (snA.getKey_pj() == 0)
                    args.put("key_pj", 1);
                else
                    args.put("key_pj", snA.getKey_pj());
                args.put("cona", snA.getCona());
                args.put("k_price", snA.getK_Price());
                args.put("kuti", snA.getKuti());

                updCount = db.update("goods", args, "_id=" + snA.getKey_p(), null);
                if (updCount == 0) {
                    updCount = db.insert("goods", null, args);
                }
                if (updCount <= 0) {
                    return "შეცდომა საქონლის რეგისტრაციისას";
                }
            }
//------------------------- t_qseli nashti -------------
            for (Goods1 sn1 : zedd_ob.getGoods_list()) {
                // The result of this price update is not checked, so a key_p with no goods row
                // does not stop the refresh.
                ContentValues args1 = new ContentValues();
                args1.put("price1", sn1.getPrice());
                db.update("goods", args1, "_id=" + sn1.getKey_p(), null);
                args = new ContentValues();
                args.put("key_p", sn1.getKey_p());
                args.put("Zd_id", 0);
                args.put("nsh1", 1);
                args.put("STATUS", 1);
                args.put("QUANTITY", sn1.getNashti());
                args.put("PRICE", sn1.getPrice());
                args.put("AMOUNT", sn1.getTanxit());
                args.put("rsge", sn1.getRsge());
                args.put("key_srv", sn1.getKey_srv());
                args.put("flg_tmp", 1);
//--------------------------
                updCount = db.update("t_qseli", args, "_id=" + idmx1, null);
                if (updCount == 0) {
                    updCount = db.insert("t_qseli", null, args);
                }
                if (updCount <= 0) {
                    return "შეცდომა საქონლის ნაშთის განახლებისას";
                }
                idmx1++;
            }
//-----------------------------------------------
// t_  DatVirtva -----------------------------------
            if (listA4.size() > 0) {
                for (Goods1 sn1 : listA4) {
                    args = new ContentValues();
                    args.put("key_p", sn1.getKey_p());
                    args.put("STATUS", 1);
                    args.put("raod", 0);
                    args.put("nashti", sn1.getNashti());
                    args.put("PRICE", sn1.getPrice());
                    args.put("key_srv", 0);
                    updCount = db.update("datvirtva", args, "key_p=" + sn1.getKey_p(), null);
                    if (updCount == 0) {
                        updCount = db.insert("datvirtva", null, args);
                    }
                    if (updCount <= 0) {
                        return "შეცდომა საწყობის საქონლის ნაშთის განახლებისას";
                    }
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            // The exception's message is returned from the catch, and endTransaction still runs in
            // finally and rolls the writes back.
            String szmn1=e.getMessage();
            e.printStackTrace();
            return szmn1;
        }
        finally {
            db.endTransaction();
        }
        return "";
    }
}
