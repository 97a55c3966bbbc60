/*
 * Pulls reference and route data from a SQL Server database over jTDS on a background thread and
 * hands it to the local store. The connection settings and the route key come from the
 * "My_settings" preferences. doInBackground fills the instance lists and the header object, copies
 * the header values into those same preferences, and passes everything to DB_Satransp
 * (save_momc_kt2 first, then chamot). The resulting string goes to onPostExecute, which forwards
 * it to ret_proc. Every text column passes through str_conv, which uses the GeoT table built in
 * the constructor.
 */
package app.ge.mgs.distribucc.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ge.mgs.distribucc.db.DB_Satransp;
import app.ge.mgs.distribucc.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucc.ob.Cur_zedd_ob;
import app.ge.mgs.distribucc.ob.Goods1;
import app.ge.mgs.distribucc.ob.Klient_ob;
import app.ge.mgs.distribucc.ob.List_1_ob;
import app.ge.mgs.distribucc.ob.List_2_ob;
import app.ge.mgs.distribucc.ob.List_dc_2;
import app.ge.mgs.distribucc.ob.Region_ob;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Result convention: an empty string means every step succeeded, and any other value is the
 * collected error text. The caller reads that text through ret_proc.
 */
public class AsyncRequest extends AsyncTask<String, Void, String> {

    /**
     * Static, so each new instance replaces it in its constructor, and all instances share the
     * last assignment.
     */
    protected static SharedPreferences pref;
    /**
     * Static editor that doInBackground opens and commits for the route header values. Instances
     * share it.
     */
    protected static SharedPreferences.Editor edit1;
    private final Context mContext;
    /**
     * Must be assigned before the task finishes, because onPostExecute calls it without a null
     * check.
     */
    public Ret_SQL_s_req ret_proc = null;
    /**
     * Route header: filled from the last mtavari row read, given the qseli goods list, then passed
     * to chamot.
     */
    Cur_zedd_ob mt_mon = new Cur_zedd_ob();
    ArrayList<Klient_ob> klient_obs = new ArrayList<>();
    /**
     * Lookup table for str_conv, built in the constructor. Only indexes 192 to 228 are ever read.
     */
    int[] GeoT = new int[229];
    /**
     * Full goods catalog. It is filled only when the route key is not "0".
     */
    ArrayList<Goods1> goods_all = new ArrayList<>();
    /**
     * Goods lines for the header key, loaded only when real_tp is 1 or 4.
     */
    ArrayList<Goods1> sk_nashti = new ArrayList<>();
    ArrayList<List_2_ob> goods_dgs = new ArrayList<>();
    ArrayList<List_2_ob> momc_kt2s = new ArrayList<>();
    ArrayList<List_dc_2> price_sabs = new ArrayList<>();
    ArrayList<Region_ob> Regions = new ArrayList<>();
    ArrayList<List_1_ob> mxareObs = new ArrayList<>();

    ArrayList<List_2_ob> goods_pjs = new ArrayList<>();
    /**
     * Static formatter, shared by all instances, that writes the header date into the "st_ch_date"
     * preference.
     */
    protected final static SimpleDateFormat geo_format = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

    /**
     * Binds the static preferences to this context and builds GeoT, so str_conv can be used as
     * soon as the object exists.
     */
    public AsyncRequest(Context context) {
        this.mContext = context;
        pref = mContext.getSharedPreferences("My_settings", 0);
        // Every index from 1 up maps to itself first, so indexes not overwritten below come back
        // unchanged. For example, GeoT[199] stays 199.
        for (int i = 1; i < GeoT.length; i++)
            GeoT[i] = i;

        // Indexes 192 to 228 are overwritten with the consecutive values 4304 to 4336. Indexes
        // 199, 206, 213 and 226 are skipped, so they keep the identity value from the loop above.
        GeoT[192] = 4304;
        GeoT[193] = 4305;
        GeoT[194] = 4306;
        GeoT[195] = 4307;
        GeoT[196] = 4308;
        GeoT[197] = 4309;
        GeoT[198] = 4310;
        GeoT[200] = 4311;
        GeoT[201] = 4312;
        GeoT[202] = 4313;
        GeoT[203] = 4314;
        GeoT[204] = 4315;
        GeoT[205] = 4316;
        GeoT[207] = 4317;
        GeoT[208] = 4318;
        GeoT[209] = 4319;
        GeoT[210] = 4320;
        GeoT[211] = 4321;
        GeoT[212] = 4322;
        GeoT[214] = 4323;
        GeoT[215] = 4324;
        GeoT[216] = 4325;
        GeoT[217] = 4326;
        GeoT[218] = 4327;
        GeoT[219] = 4328;
        GeoT[220] = 4329;
        GeoT[221] = 4330;
        GeoT[222] = 4331;
        GeoT[223] = 4332;
        GeoT[224] = 4333;
        GeoT[225] = 4334;
        GeoT[227] = 4335;
        GeoT[228] = 4336;
    }

    /**
     * Runs the queries in a fixed order on one connection. The catalog queries always run. The
     * route-specific part runs only when key_rl is not "0". The "0" case saves at once inside the
     * try block and returns. The other case falls through to the save at the end, which runs only
     * if no error text was collected.
     */
    protected String doInBackground(String... params) {
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement preparedStatement;
        String connectionUrl;
        String mssqlPass;
        String mssqlUser;
        String mssqlBZ;
        String key_m1;
        // Accumulates error messages, each followed by "\n". It stays empty on success, and the
        // closing save logic depends on that.
        String tables = "";
        ArrayList<Goods1> list = new ArrayList<>();

        try {
            // Loads the jTDS driver class. If it is missing, the outer catch records the message
            // and the method skips straight to returning it.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            mssqlUser = pref.getString("srv_user", "");
            mssqlPass = pref.getString("srv_pass", "");
            mssqlBZ = pref.getString("srv_baza", "");
            // Builds a URL of the form host:port:/database; from the stored settings. The database
            // name is also put before ".dbo." in every query below.
            connectionUrl = "jdbc:jtds:sqlserver://" + pref.getString("srv_IP", "") + ":" + pref.getString("srv_port", "") + ":/" + mssqlBZ + ";";
            // Route key, "2" when the preference is absent. It is bound as the key_rl parameter,
            // and the value "0" switches both the client key_rl column and the branch taken
            // further down.
            key_m1 = pref.getString("key_rl", "2");//ძირითადი საბუთის მხარეობიექტი
            try {
                con = DriverManager.getConnection(connectionUrl, mssqlUser, mssqlPass);
                // With a null connection nothing is queried, tables stays empty, and the save at
                // the end runs with empty lists.
                if (con != null) {
                    // Client rows are inner-joined with the non-archived valebi rows for the route
                    // key, so only clients with such a row are returned. A client with several
                    // matching rows appears once per row.
                    preparedStatement = con.prepareStatement("SELECT a.key_m,a.key_kl,a.name_m,a.name_kl,a.misam,a.mobile,a.tel2,a.city," +
                            "b.key_dg,b.vali1,a.key_rl,a.key_rg,a.key_kt2,b.key_rl2,a.shen_my,a.shen_srv,a.fasd,a.inv_sia,a.sab_fasi,a.sb_price " +
                            "FROM " + mssqlBZ + ".dbo.klients AS a " +
                            "INNER JOIN (SELECT * FROM " + mssqlBZ + ".dbo.valebi WHERE arx=0 AND key_rl=?) AS b ON a.key_m=b.key_m ");
                    preparedStatement.setEscapeProcessing(true);
                    preparedStatement.setString(1, key_m1);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        Klient_ob klient_ob = new Klient_ob();
                        klient_ob.setID(rs.getLong(1));
                        klient_ob.setSn(rs.getString(2));
                        klient_ob.setName_ob(str_conv(rs.getString(3)));
                        klient_ob.setName_rs(str_conv(rs.getString(4)));
                        klient_ob.setAdrress(str_conv(rs.getString(5)));
                        klient_ob.setMobile1(str_conv(rs.getString(6)));
                        klient_ob.setTel2(str_conv(rs.getString(7)));
                        klient_ob.setCity1(str_conv(rs.getString(8)));
                        klient_ob.setKey_dg(rs.getInt(9));
                        klient_ob.setVali(rs.getDouble(10));
                        // When the route key is "0", the client's key_rl comes from b.key_rl2
                        // (column 14). Otherwise it comes from a.key_rl (column 11).
                        if (new Integer(key_m1) == 0) {
                            klient_ob.setKey_rl(rs.getInt(14));
                        } else klient_ob.setKey_rl(rs.getInt(11));
                        klient_ob.setKey_rg(rs.getInt(12));
                        klient_ob.setKey_kt2(rs.getInt(13));
                        klient_ob.setShen_my(str_conv(rs.getString(15)));
                        klient_ob.setShen_srv(str_conv(rs.getString(16)));
                        klient_ob.setFasd(rs.getDouble(17));
                        // If reading columns 18, 20 or 19 throws, each is caught separately and
                        // gets a default ("" or 0), so the rest of the client row is still kept.
                        try {
                            klient_ob.setInv_sia(rs.getString(18));
                        } catch (Exception e) {
                            klient_ob.setInv_sia("");
                        }
                        try {
                            klient_ob.setSb_price(rs.getInt(20));
                        } catch (Exception e) {
                            klient_ob.setSb_price(0);
                        }
                        try {
                            klient_ob.setSab_fasi(rs.getInt(19));
                        } catch (Exception e) {
                            klient_ob.setSab_fasi(0);
                        }
                        klient_obs.add(klient_ob);
                    }
                    //produqciis jgufebi
                    preparedStatement = con.prepareStatement("SELECT key_pj,NAME,enb1 FROM " + mssqlBZ + ".dbo.pr_jg WHERE dlt1=1 AND key_pj>0");
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        List_2_ob list_2_obs = new List_2_ob();
                        list_2_obs.setID(rs.getInt(1));
                        list_2_obs.setName(str_conv(rs.getString(2)));
                        list_2_obs.setEnb1(rs.getInt(3));
                        this.goods_pjs.add(list_2_obs);
                    }
                    //ugrupoebi
                    preparedStatement = con.prepareStatement("SELECT key_dg,NAME,enb1 FROM " + mssqlBZ + ".dbo.goods_dg WHERE dlt1=1 AND key_dg>0");
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        List_2_ob list_2_obs1 = new List_2_ob();
                        list_2_obs1.setID(rs.getInt(1));
                        list_2_obs1.setName(str_conv(rs.getString(2)));
                        list_2_obs1.setEnb1(rs.getInt(3));
                        this.goods_dgs.add(list_2_obs1);
                    }
                    //sabazro fasebi
                    preparedStatement = con.prepareStatement("SELECT key_ps,key_kl,key_p,price,k_price FROM " + mssqlBZ + ".dbo.price_sab WHERE key_p>0 AND enb1=1");
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        List_dc_2 list_dc_2 = new List_dc_2();
                        list_dc_2.setID(rs.getInt(1));
                        list_dc_2.setName(str_conv(rs.getString(2)));
                        list_dc_2.setKey_p(rs.getInt(3));
                        list_dc_2.setPrice(rs.getDouble(4));
                        list_dc_2.setK_price(rs.getDouble(5));
                        list_dc_2.setEnb1(0);
                        this.price_sabs.add(list_dc_2);
                    }

                    preparedStatement = con.prepareStatement("SELECT kat2,name_eng,name FROM " + mssqlBZ + ".dbo.momc_kt2 WHERE kat2>0");
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        List_2_ob list_2_ob = new List_2_ob();
                        list_2_ob.setID(rs.getInt(1));
                        list_2_ob.setName_eng(str_conv(rs.getString(2)));
                        list_2_ob.setName(str_conv(rs.getString(3)));
                        this.momc_kt2s.add(list_2_ob);
                    }
                    //regionebi
                    preparedStatement = con.prepareStatement("SELECT key_rg,key_mx,name,enb1 FROM " + mssqlBZ + ".dbo.region");
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        Region_ob list_2_ob = new Region_ob();
                        list_2_ob.setKey_rg(rs.getInt(1));
                        list_2_ob.setKey_mx(rs.getInt(2));
                        list_2_ob.setName(str_conv(rs.getString(3)));
                        list_2_ob.setEnb1(rs.getInt(4));
                        this.Regions.add(list_2_ob);
                    }
                    //monicipalitet
                    preparedStatement = con.prepareStatement("SELECT key_mx,name FROM " + mssqlBZ + ".dbo.mxare");
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        List_1_ob mxare_ob = new List_1_ob();
                        mxare_ob.setID(rs.getInt(1));
                        mxare_ob.setName(str_conv(rs.getString(2)));
                        this.mxareObs.add(mxare_ob);
                    }
                    //avtomobilis monacemebi
                    if (new Integer(key_m1) != 0) {
                        preparedStatement = con.prepareStatement("SELECT zd_id,date,zd_nom,rsge,name_rl,real_tp," +
                                "car_nom1,car_nom2,drv1_SN,drv2_SN,misam,key_sk,drv1_nm,drv2_nm,drv1_ucxo,drv2_ucxo,car1_ucxo,car2_ucxo,av_gad," +
                                "dabr_kont,dabr_shenax,obieqt,datv_viz,datv_tp,k_rg,fasd_neb,nash_knt,gad_neb,as_fasi_vz1 " +
                                "FROM " + mssqlBZ + ".dbo.mtavari WHERE arx=0 AND key_rl=?");
                        preparedStatement.setEscapeProcessing(true);
                        preparedStatement.setString(1, key_m1);
                        rs = preparedStatement.executeQuery();

                        // Opens the shared editor. Nothing written here is visible through the
                        // preferences until the commit below.
                        edit1 = pref.edit();
                        int real_tp = 0;
                        String car2 = "";
                        String md2 = "";
                        String md2_name = "";

                        boolean car1_ucxo_st = false;
                        boolean car2_ucxo_st = false;
                        boolean md1_ucxo_st = false;
                        boolean md2_ucxo_st = false;
                        // Each row overwrites mt_mon and the local variables, so with several
                        // non-archived rows the last one read wins for every field.
                        while (rs.next()) {
                            this.mt_mon.setId1(rs.getLong(1));
                            // These columns are trimmed before str_conv, which trims again. The
                            // trim is called on the raw value.
                            this.mt_mon.setZd_nom1(str_conv(rs.getString(3).trim()));
                            this.mt_mon.setRsge(rs.getLong(4));
                            this.mt_mon.setComment(str_conv(rs.getString(5).trim()));
                            real_tp = rs.getInt(6);
                            this.mt_mon.setCar1(str_conv(rs.getString(7).trim()));
                            car2 = str_conv(rs.getString(8).trim());
                            this.mt_mon.setDr_sn1(str_conv(rs.getString(9).trim()));
                            this.mt_mon.setDr_nm1(str_conv(rs.getString(13).trim()));
                            md2 = str_conv(rs.getString(10).trim());
                            md2_name = str_conv(rs.getString(14).trim());
                            this.mt_mon.setAddress(str_conv(rs.getString(11).trim()));
                            this.mt_mon.setKey_m(rs.getInt(12));
                            this.mt_mon.setDate1(rs.getDate(2));
                            md1_ucxo_st = (rs.getInt(15) != 0);
                            md2_ucxo_st = (rs.getInt(16) != 0);
                            car1_ucxo_st = (rs.getInt(17) != 0);
                            car2_ucxo_st = (rs.getInt(18) != 0);
                            // Flags 19 to 29 are put one after another inside a single try block.
                            // If one getInt throws, the later flags are skipped, while the earlier
                            // ones stay in the editor and are committed below.
                            try {
                                edit1.putBoolean("avt_gadaxda", rs.getInt(19) != 0);
                                edit1.putBoolean("dabr_knt", rs.getInt(20) != 0);
                                edit1.putBoolean("dbr_shenax", rs.getInt(21) != 0);
                                edit1.putBoolean("obieqtis_tipi", rs.getInt(22) != 0);
                                edit1.putBoolean("datv_viz", rs.getInt(23) != 0);
                                edit1.putBoolean("datv_tp", rs.getInt(24) != 0);
                                edit1.putBoolean("region_add_address", rs.getInt(25) != 0);
                                edit1.putBoolean("fasd_neb", rs.getInt(26) != 0);
                                edit1.putBoolean("nash_kntx", rs.getInt(27) != 0);
                                edit1.putBoolean("gad_neb", rs.getInt(28) != 0);
                                edit1.putBoolean("as_fasi_vz1", rs.getInt(29) != 0);
                            } catch (Exception e) {
                            }
                        }

                        // Copies the header values into preferences for other parts of the app.
                        // The second driver and car come from locals, because mt_mon has no
                        // setters used for them here.
                        edit1.putString("mdg_tin", this.mt_mon.getDr_sn1());
                        edit1.putString("car", this.mt_mon.getCar1().trim());
                        edit1.putString("mdg_tin2", md2.trim());
                        edit1.putString("car2", car2.trim());
                        edit1.putString("st_ch_nomeri", this.mt_mon.getZd_nom1().trim());
                        // Formats the header date as day.month.year, for example 05.03.2024.
                        edit1.putString("st_ch_date", geo_format.format(this.mt_mon.getDate1()));
                        edit1.putInt("rlz_type", real_tp);
                        edit1.putString("key_sk", String.valueOf(this.mt_mon.getKey_m()));
                        edit1.putString("misam_st", this.mt_mon.getAddress().trim());
                        edit1.putString("mdg_name", this.mt_mon.getDr_nm1());
                        edit1.putString("mdg_name2", md2_name);

                        edit1.putBoolean("car_ucxo", car1_ucxo_st);
                        edit1.putBoolean("car2_ucxo", car2_ucxo_st);
                        edit1.putBoolean("mdz_ucxo", md1_ucxo_st);
                        edit1.putBoolean("mdz_ucxo2", md2_ucxo_st);
                        // commit writes synchronously on this background thread, so the values are
                        // stored before the result is returned.
                        edit1.commit();

                        // Each non-archived qseli line with ID=0 is joined to the total of
                        // raod*nsh1 for its key_p. For example, lines (raod 3, nsh1 1) and (raod
                        // 2, nsh1 -1) for the same product both get raod 1. Every line of that
                        // product carries the same total.
                        preparedStatement = con.prepareStatement("SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 " +
                                "FROM " + mssqlBZ + ".dbo.qseli AS a " +
                                "INNER JOIN (SELECT key_p,SUM(raod*nsh1) AS raod FROM " + mssqlBZ + ".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b " +
                                "ON a.key_p=b.key_p WHERE a.arx=0 AND a.key_rl=? AND ID=0");
                        preparedStatement.setEscapeProcessing(true);

                        // When real_tp is 1, the lines are looked up by the route key. Otherwise
                        // they are looked up by the key_sk value read from the header row (column
                        // 12).
                        if (real_tp == 1) {//ausad
                            preparedStatement.setString(1, key_m1);
                            preparedStatement.setString(2, key_m1);
                        } else {
                            preparedStatement.setString(1, String.valueOf(this.mt_mon.getKey_m()));
                            preparedStatement.setString(2, String.valueOf(this.mt_mon.getKey_m()));
                        }
                        rs = preparedStatement.executeQuery();
                        Goods1 goods1;
                        while (rs.next()) {
                            goods1 = new Goods1();
                            goods1.setKey_srv(rs.getLong(1));
                            goods1.setKey_p(rs.getInt(2));
                            goods1.setNashti(rs.getDouble(3));
                            goods1.setPric_mn(rs.getDouble(4));
                            goods1.setPrice(rs.getDouble(5));
                            list.add(goods1);
                        }
                        // The list is always attached to the header, even when it is empty.
                        this.mt_mon.setGoods_list(list);  //kombo dabruneba da vozvrati ucvleli raodenobis

                        // When real_tp is 1 or 4, the same aggregate query runs again with the
                        // header key, and the rows go to sk_nashti instead of the header.
                        if ((real_tp == 1) || (real_tp == 4)) {
                            preparedStatement = con.prepareStatement("SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 " +
                                    "FROM " + mssqlBZ + ".dbo.qseli AS a " +
                                    "INNER JOIN (SELECT key_p,SUM(raod*nsh1) AS raod FROM " + mssqlBZ + ".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b " +
                                    "ON a.key_p=b.key_p WHERE a.arx=0 AND a.key_rl=? AND ID=0");

                            preparedStatement.setEscapeProcessing(true);
                            preparedStatement.setString(1, String.valueOf(this.mt_mon.getKey_m()));
                            preparedStatement.setString(2, String.valueOf(this.mt_mon.getKey_m()));
                            rs = preparedStatement.executeQuery();
                            while (rs.next()) {
                                Goods1 goods_nash = new Goods1();
                                goods_nash.setKey_srv(rs.getLong(1));
                                goods_nash.setKey_p(rs.getInt(2));
                                goods_nash.setNashti(rs.getDouble(3));
                                goods_nash.setPric_mn(rs.getDouble(4));
                                goods_nash.setPrice(rs.getDouble(5));
                                this.sk_nashti.add(goods_nash);
                            }
                        }

                        // Catalog of every product with key_p above 0. Columns are read by
                        // position, so the order of the SELECT list must match the getter indexes.
                        preparedStatement = con.prepareStatement("SELECT key_p,BAR_CODE,W_NAME,PRICE,ert_kd,ert,dbg_tp,A_ID,promo,dlt1,PRICE_sb,key_dg,key_pj,cona,kuti,k_price,kt_knt,sak_raod,k_prise_sb,fasd_ak FROM " + mssqlBZ + ".dbo.goods WHERE key_p>0");
                        preparedStatement.setEscapeProcessing(true);
                        rs = preparedStatement.executeQuery();


                        while (rs.next()) {
                            goods1 = new Goods1();
                            goods1.setKey_p(rs.getLong(1));
                            goods1.setBar_code(str_conv(rs.getString(2)));
                            goods1.setW_name(str_conv(rs.getString(3)));
                            goods1.setPrice(rs.getDouble(4));
                            goods1.setErt_id(rs.getInt(5));
                            goods1.setErteuli(str_conv(rs.getString(6)));
                            goods1.setVat_type(rs.getInt(7));
                            // The excise value is always set to 0 here, whatever the database
                            // holds.
                            goods1.setAqcizi(0);
                            // Column 11 is read in its own try block, so a failure there gives 0
                            // but keeps the product.
                            try {
                                goods1.setPrise_sb(rs.getDouble(11));
                            } catch (Exception e) {
                                goods1.setPrise_sb(0);
                            }
                            goods1.setKey_dg(rs.getInt(12));
                            goods1.setKey_pj(rs.getInt(13));
                            goods1.setCona(rs.getDouble(14));
                            goods1.setKuti(rs.getDouble(15));
                            goods1.setK_Price(rs.getDouble(16));
                            goods1.setKt_knt(rs.getInt(17));
                            goods1.setSak_raod(rs.getDouble(18));
                            goods1.setK_prise_sb(rs.getDouble(19));
                            goods1.setFasd_ak(rs.getInt(20));
                            this.goods_all.add(goods1);
                        }
                    } else {//გამოთხოვა როცა გადამამუშავებელა
                        // Save for route key "0": momc_kt2, regions and municipalities first. The
                        // client and goods data are saved only if that call returns an empty
                        // string.
                        DB_Satransp db_satranspote = new DB_Satransp(mContext);
                        tables = db_satranspote.save_momc_kt2(this.momc_kt2s, this.Regions, this.mxareObs);
                        if (tables.length() == 0)
                            tables = db_satranspote.chamot(this.mt_mon, this.klient_obs, this.goods_all, this.goods_pjs, this.goods_dgs, this.sk_nashti, this.price_sabs);
                        // Returning inside the try still runs the finally block, so the connection
                        // is closed before the result leaves the method.
                        return tables;
                    }
                }
            } catch (SQLException e) {
                // An SQL error stops the remaining queries. Its message makes tables non-empty, so
                // the save at the end is skipped and the message is returned.
                tables = e.getMessage() + "\n";
                e.printStackTrace();
            } finally {
                // Only the last ResultSet assigned to rs is closed explicitly. Closing the
                // connection follows.
                try {
                    if (rs != null) rs.close();
                    if (con != null) con.close();
                } catch (SQLException e) {
                    // A failure while closing is returned with the message appended above.
                    tables = tables + e.getMessage() + "\n";
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            // A missing driver class lands here. The message is appended, and the method returns
            // it without saving anything.
            tables = tables + e.getMessage() + "\n";
            e.printStackTrace();
        }

        // Reached when the key is not "0", when the connection was null, or after an error. The
        // data is saved only if no error text was collected.
        if (tables.length() == 0) {
            DB_Satransp db_satranspote = new DB_Satransp(mContext);
            // As in the key "0" branch, a non-empty result from the first save is returned as the
            // error, and chamot is not called.
            String sts = db_satranspote.save_momc_kt2(this.momc_kt2s, this.Regions, this.mxareObs);
            if (sts.length() > 0) {
                return sts;
            } else {
                tables = db_satranspote.chamot(this.mt_mon, this.klient_obs, this.goods_all, this.goods_pjs, this.goods_dgs, this.sk_nashti, this.price_sabs);
                return tables;
            }
        } else {
            return tables;
        }
    }

    /**
     * Runs on the main thread with the string from doInBackground and passes it to the callback
     * unchanged.
     */
    protected void onPostExecute(String result) {
        this.ret_proc.Return_SQL_s_req(result);
    }

    /**
     * Uses the fixed shift of 848 for every database text column in this class.
     */
    protected String str_conv(String a) {
        return str_conv(a, 848);
    }

    /**
     * Null becomes "", and the text is trimmed. Each character code then has mc subtracted, and if
     * the result lies between 192 and 228 the character is replaced with GeoT at that index. With
     * mc 848, code 1040 gives 192 and becomes 4304. Code 1047 gives 199 and becomes 199. Code 65
     * gives -783, which is out of range, so 'A' is unchanged.
     */
    protected String str_conv(String txt, int mc) {
        if (txt == null) txt = "";
        txt = txt.trim();
        char[] uni = txt.toCharArray();
        for (int i = 0; i < uni.length; i++) {
            int asci = uni[i];
            asci -= mc;
            // The upper bound comes from GeoT.length, so the check also keeps the index inside the
            // table.
            if (asci > 191 && asci < GeoT.length) {
                uni[i] = (char) GeoT[asci];
            }
        }
        return new String(uni);
    }
}
