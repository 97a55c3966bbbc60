/*
 * Builds SOAP 1.2 request envelopes for a fixed set of web methods, posts each on a background
 * AsyncTask to an HTTP endpoint whose host and port come from SharedPreferences, and routes the
 * reply text to a parser chosen by the method name kept in mFuncID. Parsers pull values out of the
 * reply with plain string searches rather than an XML parser, turn text through the GeoT/GeoTb
 * tables, store some results through DB_Satransp or DB_err, and report every outcome to the one
 * MGS_Listener given to setReturn. mFuncID and vrt1 are read only when a reply arrives, so they
 * describe the most recently sent request. str_index1 and end_index1 are cursors shared by the
 * list scanners, and each scan resets its cursor before starting.
 */
package app.ge.mgs.distribucc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import app.ge.mgs.distribucc.db.DB_Satransp;
import app.ge.mgs.distribucc.db.DB_err;
import app.ge.mgs.distribucc.interf.MGS_Listener;
import app.ge.mgs.distribucc.ob.Cur_zedd_ob;
import app.ge.mgs.distribucc.ob.Goods1;
import app.ge.mgs.distribucc.ob.Invent_ob;
import app.ge.mgs.distribucc.ob.Klient_ob;
import app.ge.mgs.distribucc.ob.List_1_ob;
import app.ge.mgs.distribucc.ob.List_2_ob;
import app.ge.mgs.distribucc.ob.List_4_ob;
import app.ge.mgs.distribucc.ob.List_dc_2;
import app.ge.mgs.distribucc.ob.List_mk_ob;
import app.ge.mgs.distribucc.ob.Region_ob;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

/**
 * Credentials, preferences, symbols and twoDForm are static, so every construction refreshes them
 * for all instances; the conversion tables and cursors belong to each instance.
 */
public class MGS_WS {

    /**
     * Formats numbers with exactly two decimals and a '.' separator, for example 3.456 gives
     * "3.46" and 1.5 gives "1.50"; it is rebuilt by every constructor call from the shared
     * symbols.
     */
    protected static DecimalFormat twoDForm;

    private final Context mContext;

    private final static String XMLHEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>";
    private final static String XMLFOOT = "</soap12:Body></soap12:Envelope>";
    /**
     * Reassigned by each constructor; besides the credentials it supplies the server address, the
     * port and key_rl at the moment a request is built or sent.
     */
    private static SharedPreferences pref;
    /**
     * The two credential strings are read once in the constructor from "rs_us" and "rs_ps" and
     * pasted into every request, so a changed preference only takes effect for an instance built
     * afterwards. SendError receives the message of an IOException thrown while writing a request
     * body.
     */
    private static String p_rs_us1, p_rs_ps1, SendError = "";

    /**
     * str_index1 is the forward cursor of GetValueByTagNameList and end_index1 the backward cursor
     * of GetValueByTagNameListLast; both keep their value between scans, so each loop sets them
     * before its first call.
     */
    private int str_index1, end_index1;
    /**
     * Set by SendXML; the background task appends it to the SOAPAction header, onPostExecute
     * switches on it to pick the parser, and every listener call passes it back.
     */
    private String mFuncID;
    /**
     * Static variant number set by Get_SQL (and to 1 by Get_Brunva_mk); get_sql_ret switches on it
     * and returns it to the listener as the second argument.
     */
    private static int vrt1;

    /**
     * Null until setReturn is called; every reply path calls it, so it must be set before the
     * first request returns.
     */
    private MGS_Listener mMGS_Listener;
    /**
     * Source of the rows serialised by Save_Data and target of the rows stored by
     * get_tmp_zedds_rt.
     */
    private final DB_err mDB_err;

    /**
     * Must run before any conversion, since str_conv and str_convb only work once the tables are
     * filled here.
     */
    public MGS_WS(Context context) {
        mContext = context;
        // Mode 0 is Context.MODE_PRIVATE.
        pref = context.getSharedPreferences("My_settings", 0);
        p_rs_us1 = pref.getString("rs_us", "s22:12345678910");
        p_rs_ps1 = pref.getString("rs_ps", "123456");
        mDB_err = new DB_err(context);
        // symbols is static and shared, so setting '.' here changes it for every DecimalFormat
        // built from it; doing it before building twoDForm keeps the separator independent of the
        // device locale.
        symbols.setDecimalSeparator('.');
        twoDForm = new DecimalFormat("0.00", symbols);

        // GeoTb holds 33 legacy codes, one per position 0 to 32; str_convb maps Unicode value 4304
        // + k to GeoTb[k] plus the offset. Some codes between 192 and 228 are absent here and in
        // GeoT below.
        GeoTb[0] = 192;
        GeoTb[1] = 193;
        GeoTb[2] = 194;
        GeoTb[3] = 195;
        GeoTb[4] = 196;
        GeoTb[5] = 197;
        GeoTb[6] = 198;
        GeoTb[7] = 200;
        GeoTb[8] = 201;
        GeoTb[9] = 202;
        GeoTb[10] = 203;
        GeoTb[11] = 204;
        GeoTb[12] = 205;
        GeoTb[13] = 207;
        GeoTb[14] = 208;
        GeoTb[15] = 209;
        GeoTb[16] = 210;
        GeoTb[17] = 211;
        GeoTb[18] = 212;
        GeoTb[19] = 214;
        GeoTb[20] = 215;
        GeoTb[21] = 216;
        GeoTb[22] = 217;
        GeoTb[23] = 218;
        GeoTb[24] = 219;
        GeoTb[25] = 220;
        GeoTb[26] = 221;
        GeoTb[27] = 222;
        GeoTb[28] = 223;
        GeoTb[29] = 224;
        GeoTb[30] = 225;
        GeoTb[31] = 227;
        GeoTb[32] = 228;
        // Identity fill, so any index not overwritten below maps to itself; index 0 is already 0
        // from array initialisation.
        for (int i = 1; i < GeoT.length; i++) {
            GeoT[i] = i;
        }

        // Each index set here is a code listed in GeoTb, with consecutive values from 4304, so
        // GeoT[GeoTb[k]] equals 4304 + k and the two tables invert each other, e.g. GeoTb[7] = 200
        // and GeoT[200] = 4311.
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
     * Static fields are initialised when the class loads, so symbols exists before any constructor
     * body runs.
     */
    protected static DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
    /**
     * Day.month.four-digit-year pattern; one static instance is shared by all parsers through
     * geo_str_to_date.
     */
    protected static final SimpleDateFormat geo_format = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    /**
     * Instance field initialisers run before the constructor body, so both arrays exist,
     * zero-filled, when the constructor fills them; GeoT covers indices 0 to 228.
     */
    int[] GeoT = new int[229], GeoTb = new int[33];

    /**
     * Uses offset 848 for the common case; str_convb has the same default, so the two round-trip.
     */
    protected String str_conv(String i_text) {
        return str_conv(i_text, 848);
    }

    // Converts legacy single-byte coded letters (shifted by i_st) to Georgian Unicode letters
    protected String str_conv(String i_text, int i_st) {
        // A null input gives "" rather than an exception; the result is also trimmed of
        // surrounding whitespace.
        if (i_text == null) {
            i_text = "";
        }
        char[] char_inputString = i_text.trim().toCharArray();
        for (int i = 0; i < char_inputString.length; i++) {
            // Worked example with offset 848: char 1040 gives i_i 192, which is in range, so it
            // becomes GeoT[192] = 4304; char 65 gives -783 and is left as it is.
            int i_i = char_inputString[i] - i_st;
            // Only shifted values 192 to 228 are looked up, which keeps the index inside GeoT.
            if ((i_i > 191) && (i_i < GeoT.length)) {
                char_inputString[i] = (char) GeoT[i_i];
            }
        }
        return new String(char_inputString);
    }

    protected String str_convb(String i_text) {
        return str_convb(i_text, 848);
    }

    // Converts Georgian Unicode letters back to the legacy coding shifted by i_st
    protected String str_convb(String i_text, int i_st) {
        if (i_text == null) {
            i_text = "";
        }
        char[] char_inputString = i_text.trim().toCharArray();
        for (int i = 0; i < char_inputString.length; i++) {
            // Worked example with offset 848: char 4311 gives i_i 7, so it becomes GeoTb[7] + 848
            // = 1048; chars outside 4304 to 4336 stay unchanged.
            int i_i = char_inputString[i] - 4304;
            if ((i_i >= 0) && (i_i < GeoTb.length)) {
                char_inputString[i] = (char) (GeoTb[i_i] + i_st);
            }
        }
        return new String(char_inputString);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one for all replies still
     * pending.
     */
    public void setReturn(MGS_Listener returnvl) {
        mMGS_Listener = returnvl;
    }

    /**
     * Uses the ParsePosition overload, which returns null on text it cannot parse instead of
     * throwing, so callers may store a null date.
     */
    public Date geo_str_to_date(String datestr) {
        return geo_format.parse(datestr, new ParsePosition(0));
    }

    /**
     * mFuncID is stored before the task starts because the task reads it for the SOAPAction header
     * and again when routing the reply; a new AsyncTask is created each time since one instance
     * can execute only once.
     */
    private void SendXML(String xmltxt, String pFunctionID) {
        mFuncID = pFunctionID;
        new MGS_Async().execute(xmltxt);
    }

    /**
     * klida goes into the sn element unchanged; the reply is read from the rt_Objects element by
     * get_Debt_ret.
     */
    public void get_Debt(String klida){
        String xmltxt = MGS_WS.XMLHEAD+"<Get_Debt xmlns=\"http://tempuri.org/\"><rs_us>"+p_rs_us1+"</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><sn>"+klida+"</sn></Get_Debt>" + MGS_WS.XMLFOOT;
        SendXML(xmltxt,"Get_Debt");
    }

    /**
     * Sends key_rl and flg_cham1 from the arguments, while the no-argument overload takes key_rl
     * from preferences and sends no flag; both replies go to Get_And_Data_ret.
     */
    public void Get_And_Data(int key_rl_0, int flg_cham1) {
            String xmltxt = MGS_WS.XMLHEAD + "<Get_And_Data xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps>"
                    + "<key_rl>" + key_rl_0
                    + "</key_rl><flg_cham1>" + flg_cham1
                    + "</flg_cham1></Get_And_Data>" + MGS_WS.XMLFOOT;
            SendXML(xmltxt, "Get_And_Data");
    }

    /**
     * The reply goes to get_Brunva_ret, which expects a header before a SIA list of MIMD rows.
     */
    public void Get_Brunva(long id1) {
        String xmltxt = MGS_WS.XMLHEAD + "<Get_Brunva xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><ID>" + id1 + "</ID></Get_Brunva>" + MGS_WS.XMLFOOT;
        SendXML(xmltxt, "Get_Brunva");
    }

    /**
     * Serialises every row from DB_err.get_data with its goods, plus the clients from
     * get_Klients(3), into data > data > zedds/klients and posts it; the reply's Save_DataResult
     * text goes to the listener without parsing.
     */
    public void Save_Data() {
        String goods_s, ggoods_s = "", zeddss = "";
        for (Cur_zedd_ob zddri : mDB_err.get_data()) {
            // Cleared per row so goods from one row are not carried into the next.
            ggoods_s = "";
            for (Goods1 godsi : zddri.getGoods_list()) {
                goods_s = XML_add_el("id", String.valueOf(godsi.getId())) + XML_add_el("key_p", String.valueOf(godsi.getKey_p())) +
                        XML_add_el("price", String.valueOf(godsi.getPrice())) + XML_add_el("raod", String.valueOf(godsi.getRaod())) +
                        XML_add_el("tanxit", String.valueOf(godsi.getTanxit())) + XML_add_el("status1", String.valueOf(godsi.getStatus1())) + XML_add_el("key_srv", String.valueOf(godsi.getKey_srv()));
                // Each goods line is wrapped in goods and, after the loop, the set is wrapped in
                // goods_list ahead of the row's own fields.
                ggoods_s += XML_add_el("goods", goods_s);
            }
            ggoods_s = XML_add_el("goods_list", ggoods_s);
            ggoods_s += XML_add_el("id", String.valueOf(zddri.getId1()))
                    + XML_add_el("key_m", String.valueOf(zddri.getKey_m())) + XML_add_el("rsge", String.valueOf(zddri.getRsge()))
                    + XML_add_el("date", String.valueOf(zddri.getDate1())) + XML_add_el("type", String.valueOf(zddri.getType3()))
                    + XML_add_el("status", String.valueOf(zddri.getStatus1()));
            // If reading or trimming the number throws, an empty zedd_nom is written so the batch
            // is still built.
            try {
                ggoods_s += XML_add_el("zedd_nom", zddri.getZd_nom1().trim());
            } catch (Exception ex) {
                ggoods_s += XML_add_el("zedd_nom", "");
            }
            ggoods_s += XML_add_el("tanxit", String.valueOf(zddri.getTanxit1())) +
                    XML_add_el("tin", zddri.getBuyer_tin().trim()) + XML_add_el("Tanxa", String.valueOf(zddri.getTanxa1())) + XML_add_el("key_dg", String.valueOf(zddri.getKey_dg())) +
                    XML_add_el("key_srv", String.valueOf(zddri.getkey_srv())) + XML_add_el("key_gz", String.valueOf(zddri.getPar_id()));
            // Each finished row is wrapped in zedd; after the loop all rows are wrapped in zedds.
            zeddss += XML_add_el("zedd", ggoods_s);
        }
        zeddss = XML_add_el("zedds", zeddss);


        String klient_s;
        String klients_s = "";
        // Each client becomes one klient element holding the fields below.
        for (Klient_ob srwi : mDB_err.get_Klients(3)) {
            klient_s = XML_add_el("key_m", String.valueOf(srwi.getID())) + XML_add_el("key_rg", String.valueOf(srwi.getKey_rg())) +
                    XML_add_el("kat2", String.valueOf(srwi.getKey_kt2())) + XML_add_el("key_rl", String.valueOf(srwi.getKey_rl())) +
                    XML_add_el("key_kl", srwi.getSn().trim()) + XML_add_el("name_m", srwi.getName_ob().trim()) +
                    XML_add_el("name_kl", srwi.getName_rs().trim()) + XML_add_el("misam", srwi.getAdrress().trim());
            // Like zedd_nom, mobile and tel2 fall back to empty elements when reading or trimming
            // throws.
            try {
                klient_s += XML_add_el("mobile", srwi.getMobile1().trim());
            } catch (Exception ex) {
                klient_s += XML_add_el("mobile", "");
            }
            try {
                klient_s += XML_add_el("tel2", srwi.getTel2().trim());
            } catch (Exception ex) {
                klient_s += XML_add_el("tel2", "");
            }
            klients_s += XML_add_el("klient", klient_s);
        }
        klients_s = XML_add_el("klients", klients_s);
        // Rows and clients end up side by side inside one data element, which is wrapped again by
        // the data element of the request.
        zeddss = XML_add_el("data",zeddss+klients_s);
        SendXML(MGS_WS.XMLHEAD + "<Save_Data xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><data>" + zeddss + "</data></Save_Data>" + MGS_WS.XMLFOOT, "Save_Data");
    }

    /**
     * Also sets the shared vrt1 to 1, which stays in effect until the next Get_SQL; the reply
     * itself goes to get_Brunva_ret.
     */
    public void Get_Brunva_mk(long rg1) {
        vrt1 = 1;
        SendXML(MGS_WS.XMLHEAD + "<Get_Brunva_mk xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><ID>" + rg1 + "</ID></Get_Brunva_mk>" + MGS_WS.XMLFOOT, "Get_Brunva_mk");
    }

    /**
     * Sends both ids and the variant vrt as VRT_1; the reply goes to get_Brunva_ret.
     */
    public void Get_Brunva_sq(long rg1, long mk1,int vrt) {
        SendXML(MGS_WS.XMLHEAD + "<Get_Brunva_sq xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><ID_P>" + rg1 + "</ID_P><ID_M>" + mk1 + "</ID_M><VRT_1>" + vrt + "</VRT_1></Get_Brunva_sq>" + MGS_WS.XMLFOOT, "Get_Brunva_sq");
    }

    /**
     * The reply goes to get_Brunva_ret_sr, which reads BAR_KOD in the header and per-row fields
     * that differ from get_Brunva_ret.
     */
    public void Get_Brunva_sq_srl(int zddr_id_e2) {
        SendXML(MGS_WS.XMLHEAD + "<Get_Brunva_sq_srl xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><ID_P>" + zddr_id_e2 + "</ID_P></Get_Brunva_sq_srl>" + MGS_WS.XMLFOOT, "Get_Brunva_sq_srl");
    }

    /**
     * b_code and b_name are sent unchanged as BAR_CODE and KEY_KL.
     */
    public void Get_Brunva_sq_sh(long rg1, String b_code, String b_name) {
        SendXML(MGS_WS.XMLHEAD + "<Get_Brunva_sq_sh xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><ID_P>" + rg1 + "</ID_P><BAR_CODE>" + b_code + "</BAR_CODE><KEY_KL>" + b_name + "</KEY_KL></Get_Brunva_sq_sh>" + MGS_WS.XMLFOOT, "Get_Brunva_sq_sh");
    }

    /**
     * key_rl comes from preferences and is sent empty when unset; the reply is stored by
     * get_tmp_zedds_rt through DB_err.cham_Ws.
     */
    public void Get_tmps_zedds() {
        SendXML(MGS_WS.XMLHEAD + "<Get_tmps_zedds xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><key_rl>" + pref.getString("key_rl", "") + "</key_rl></Get_tmps_zedds>" + MGS_WS.XMLFOOT, "Get_tmps_zedds");
    }

    public void Get_And_Data() {
        SendXML(MGS_WS.XMLHEAD + "<Get_And_Data xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><key_rl>" + pref.getString("key_rl", "") + "</key_rl></Get_And_Data>" + MGS_WS.XMLFOOT, "Get_And_Data");
    }



    /**
     * The reply is read from rt_Objects and applied by Upd_Nashti.
     */
    public void Upd_Data() {
        SendXML(MGS_WS.XMLHEAD + "<Upd_Data xmlns=\"http://tempuri.org/\"><rs_us>" + p_rs_us1 + "</rs_us><rs_ps>" + p_rs_ps1 + "</rs_ps><key_rl>" + pref.getString("key_rl", "") + "</key_rl></Upd_Data>" + MGS_WS.XMLFOOT, "Upd_Data");
    }

    /**
     * Uses su and sp for the credentials instead of rs_us and rs_ps; vrt_1 is saved first so
     * get_sql_ret knows how to read the reply, and sql_txt is sent unchanged.
     */
    public void Get_SQL(int vrt_1, String sql_txt) {
        vrt1=vrt_1;
        SendXML(MGS_WS.XMLHEAD + "<Get_SQL xmlns=\"http://tempuri.org/\"><su>" + p_rs_us1 + "</su><sp>" + p_rs_ps1 + "</sp><Sql_txt>"+sql_txt+"</Sql_txt></Get_SQL>" + MGS_WS.XMLFOOT, "Get_SQL");
    }

    /**
     * inv_name is turned back to the legacy coding by str_convb; mind the mapping of arguments to
     * elements: doc_id goes to key_m, key_m to key_md, key_kl to key_mn and vrt2 to atv_rs1.
     */
    public void Save_Inv(int key_i,int doc_id,String inv_name,int key_gr,int key_m,int key_kl,int vrt2) {
        String xmltxt = MGS_WS.XMLHEAD + "<Save_Inv xmlns=\"http://tempuri.org/\"><su>" + p_rs_us1 + "</su><sp>" + p_rs_ps1 + "</sp>" +
                "<inv_id>"+key_i+"</inv_id>"+
                "<inv_gr>" + key_gr + "</inv_gr>"+
                "<inv_nom>" + str_convb(inv_name)+"</inv_nom>"+
                "<key_m>" + doc_id + "</key_m>"+
                "<key_md>"+key_m+"</key_md>"+
                "<key_mn>"+key_kl+"</key_mn>"+
                "<atv_rs1>"+vrt2+"</atv_rs1>"+
                "</Save_Inv>" + MGS_WS.XMLFOOT;
        SendXML(xmltxt, "Save_Inv");
    }


    // Stores what the reply brings as AsyncRequest stores it: the shared lists and clients, and for a van its header, stock and goods
    private void Get_And_Data_ret(String xml) {
        // Collects the MXARE rows and is handed to save_momc_kt2 together with the categories and
        // regions.
        ArrayList<List_1_ob> And_list_ob = new ArrayList<>();
        // status_ok has already told the listener about the failure, so nothing is stored.
        if (!status_ok(xml)) return;
        ArrayList<Klient_ob> klients = new ArrayList<>();
        // Each KLIENT row is read inside the KLIENTS section only.
        String value = GetValueByTagName(xml, "KLIENTS");
        for (String r : sia(value, "KLIENT")) {
            Klient_ob k = new Klient_ob();
            // A client whose KEY_M is missing or not a number throws here and is skipped; the
            // fields read through num default to 0 instead, so an empty KEY_DG gives 0 rather than
            // dropping the client.
            try {
                k.setID(new Long(GetValueByTagName(r, "KEY_M")));
                k.setSn(GetValueByTagName(r, "KEY_KL"));
                k.setName_ob(str_conv(GetValueByTagName(r, "NAME_M")));
                k.setName_rs(str_conv(GetValueByTagName(r, "NAME_KL")));
                k.setAdrress(str_conv(GetValueByTagName(r, "MISAM")));
                k.setMobile1(str_conv(GetValueByTagName(r, "MOBILE")));
                k.setTel2(str_conv(GetValueByTagName(r, "TEL2")));
                k.setCity1(str_conv(GetValueByTagName(r, "CITY")));
                k.setKey_dg(new Integer(num(r, "KEY_DG")));
                k.setVali(new Double(num(r, "VALI1")));
                k.setKey_rl(new Integer(num(r, "KEY_RL")));
                k.setKey_rg(new Integer(num(r, "KEY_RG")));
                k.setKey_kt2(new Integer(num(r, "KEY_KT2")));
                k.setShen_my(str_conv(GetValueByTagName(r, "SHEN_MY")));
                k.setShen_srv(str_conv(GetValueByTagName(r, "SHEN_SRV")));
                k.setFasd(new Double(num(r, "FASD")));
                k.setInv_sia(GetValueByTagName(r, "INV_SIA"));
                k.setSab_fasi(new Integer(num(r, "SAB_FASI")));
                k.setSb_price(new Integer(num(r, "SB_PRICE")));
                klients.add(k);
            } catch (Exception ex) {
            }
        }
        // Three id/name lists read by one helper, each with its own section, row and key tag, e.g.
        // section PR_JG, rows JG, id from KEY_PJ.
        ArrayList<List_2_ob> pr_jg = list_2(xml, "PR_JG", "JG", "KEY_PJ"), goods_dg = list_2(xml, "GOODS_DG", "DG", "KEY_DG"),
                momc_kt2 = list_2(xml, "MOMC_KT2", "KT", "KAT2");
        ArrayList<List_dc_2> prices = new ArrayList<>();
        // Unlike clients, a price row with any empty number fails to parse and is left out.
        for (String r : sia(GetValueByTagName(xml, "PRICE_SAB"), "PS")) {
            List_dc_2 ps = new List_dc_2();
            try {
                ps.setID(new Integer(GetValueByTagName(r, "KEY_PS")));
                ps.setName(str_conv(GetValueByTagName(r, "KEY_KL")));
                ps.setKey_p(new Integer(GetValueByTagName(r, "KEY_P")));
                ps.setPrice(new Double(GetValueByTagName(r, "PRICE")));
                ps.setK_price(new Double(GetValueByTagName(r, "K_PRICE")));
                prices.add(ps);
            } catch (Exception ex) {
            }
        }
        // A region row is kept only if KEY_RG, KEY_MX and ENB1 all parse.
        ArrayList<Region_ob> regions = new ArrayList<>();
        for (String r : sia(GetValueByTagName(xml, "REGIONS"), "RG")) {
            Region_ob rg = new Region_ob();
            try {
                rg.setKey_rg(new Integer(GetValueByTagName(r, "KEY_RG")));
                rg.setKey_mx(new Integer(GetValueByTagName(r, "KEY_MX")));
                rg.setName(str_conv(GetValueByTagName(r, "NAME")));
                rg.setEnb1(new Integer(GetValueByTagName(r, "ENB1")));
                regions.add(rg);
            } catch (Exception ex) {
            }
        }
        // MXARE rows give only an id and a converted name.
        for (String r : sia(GetValueByTagName(xml, "MXARE"), "MX")) {
            List_1_ob mx = new List_1_ob();
            try {
                mx.setID(new Integer(GetValueByTagName(r, "KEY_MX")));
                mx.setName(str_conv(GetValueByTagName(r, "NAME")));
                And_list_ob.add(mx);
            } catch (Exception ex) {
            }
        }
        // The SK_NASHTI text is parsed later by read_nashti, separately from the NASHTI lines of
        // the header.
        value = GetValueByTagName(xml, "SK_NASHTI");
        DB_Satransp satransp = new DB_Satransp(mContext);
        // An empty status string means success; chamot runs only after save_momc_kt2 succeeded,
        // and either error string is what gets reported.
        String sts = satransp.save_momc_kt2(momc_kt2, regions, And_list_ob);
        if (sts.length() == 0) {
            sts = satransp.chamot(read_mtavari(xml), klients, read_goods(xml), pr_jg, goods_dg, read_nashti(value), prices);
        }
        // With an empty sts the listener gets the done text as its value, otherwise sts as the
        // error.
        stored(sts, "ჩამოტვირთვა დასრულდა");
    }

    // Tells the listener the reply's error when its STATUS is not 1
    private boolean status_ok(String xml) {
        // Only the exact text "1" passes; a missing STATUS reads as "" and counts as a failure.
        if (GetValueByTagName(xml, "STATUS").equals("1")) return true;
        mMGS_Listener.onMGSReturn(mFuncID, 0, "შეცდომა: " + GetValueByTagName(xml, "ERR_MSG"), null);
        return false;
    }

    // Tells the listener how storing went: "" with the done text, or the error
    private void stored(String sts, String done) {
        // An empty string means success; any other text is the error message.
        if (sts.length() == 0) {
            mMGS_Listener.onMGSReturn(mFuncID, 0, "", done);
        } else {
            mMGS_Listener.onMGSReturn(mFuncID, 0, sts, null);
        }
    }

    // A number of the reply, 0 where it is empty (NULL at the office), as AsyncRequest reads it
    private String num(String xml, String tag) {
        // An empty element such as <KEY_DG></KEY_DG> and an absent tag both read as "", which
        // becomes "0" so the caller's number constructor does not throw.
        String v = GetValueByTagName(xml, tag);
        return v.length() == 0 ? "0" : v;
    }

    // The rows named row in xml
    private ArrayList<String> sia(String xml, String row) {
        ArrayList<String> rows = new ArrayList<>();
        // Resets the shared cursor; a row whose content is empty ends the scan, so rows after it
        // are not returned.
        str_index1 = 0;
        for (String r = GetValueByTagNameList(xml, row); r.length() > 0; r = GetValueByTagNameList(xml, row)) {
            rows.add(r);
        }
        return rows;
    }

    /**
     * Reads one id/name list: the id from the given key tag, NAME and NAME_ENG converted, and ENB1
     * only when present, otherwise the object keeps its own value; a row whose id does not parse
     * is skipped.
     */
    private ArrayList<List_2_ob> list_2(String xml, String section, String row, String key) {
        ArrayList<List_2_ob> list = new ArrayList<>();
        for (String r : sia(GetValueByTagName(xml, section), row)) {
            List_2_ob ob = new List_2_ob();
            try {
                ob.setID(new Integer(GetValueByTagName(r, key)));
                ob.setName(str_conv(GetValueByTagName(r, "NAME")));
                ob.setName_eng(str_conv(GetValueByTagName(r, "NAME_ENG")));
                if (GetValueByTagName(r, "ENB1").length() > 0) ob.setEnb1(new Integer(GetValueByTagName(r, "ENB1")));
                list.add(ob);
            } catch (Exception ex) {
            }
        }
        return list;
    }

    // The van's header (MTAVARI) with its stock lines (NASHTI)
    private Cur_zedd_ob read_mtavari(String xml) {
        Cur_zedd_ob mt = new Cur_zedd_ob();
        String head = GetValueByTagName(xml, "MTAVARI");
        // Fields are set in order, so the first one that throws leaves the rest unset; a bad DATE
        // does not throw but gives a null date.
        try {
            mt.setDate1(geo_str_to_date(GetValueByTagName(head, "DATE")));
            mt.setZd_nom1(str_conv(GetValueByTagName(head, "ZD_NOM")));
            mt.setCar1(str_conv(GetValueByTagName(head, "CAR_NOM1")));
            mt.setDr_sn1(str_conv(GetValueByTagName(head, "DRV1_SN")));
            mt.setDr_nm1(str_conv(GetValueByTagName(head, "DRV1_NM")));
            mt.setAddress(str_conv(GetValueByTagName(head, "MISAM")));
            mt.setRsge(new Long(GetValueByTagName(head, "RSGE")));
            mt.setKey_m(new Long(GetValueByTagName(head, "KEY_SK")));
            mt.setId1(new Long(GetValueByTagName(head, "ZD_ID")));
        } catch (Exception ex) {
        }
        // The search for "<NASHTI>" cannot match "<SK_NASHTI>" because of the leading "<", so the
        // header lines and the warehouse stock stay apart.
        mt.setGoods_list(read_nashti(GetValueByTagName(xml, "NASHTI")));
        return mt;
    }

    /**
     * Reads N rows: KEY_SCH into key_srv, RAOD into nashti, PRISE1 into pric_mn and PRISE2 into
     * price; a row with any unparsable value is dropped.
     */
    private ArrayList<Goods1> read_nashti(String xml) {
        ArrayList<Goods1> list = new ArrayList<>();
        for (String r : sia(xml, "N")) {
            Goods1 g = new Goods1();
            try {
                g.setKey_srv(new Long(GetValueByTagName(r, "KEY_SCH")));
                g.setKey_p(new Long(GetValueByTagName(r, "KEY_P")));
                g.setNashti(new Double(GetValueByTagName(r, "RAOD")));
                g.setPric_mn(new Double(GetValueByTagName(r, "PRISE1")));
                g.setPrice(new Double(GetValueByTagName(r, "PRISE2")));
                list.add(g);
            } catch (Exception ex) {
            }
        }
        return list;
    }

    /**
     * Reads G rows from GOODS; "<GOODS>" does not match "<GOODS_DG>". Every numeric tag must parse
     * or the whole row is dropped, since none of them default to 0.
     */
    private ArrayList<Goods1> read_goods(String xml) {
        ArrayList<Goods1> list = new ArrayList<>();
        for (String r : sia(GetValueByTagName(xml, "GOODS"), "G")) {
            Goods1 g = new Goods1();
            try {
                g.setKey_p(new Long(GetValueByTagName(r, "KEY_P")));
                g.setBar_code(str_conv(GetValueByTagName(r, "BAR_CODE")));
                g.setW_name(str_conv(GetValueByTagName(r, "W_NAME")));
                g.setPrice(new Double(GetValueByTagName(r, "PRICE")));
                g.setErt_id(new Integer(GetValueByTagName(r, "ERT_KD")));
                g.setErteuli(str_conv(GetValueByTagName(r, "ERT")));
                g.setVat_type(new Integer(GetValueByTagName(r, "DBG_TP")));
                g.setPrise_sb(new Double(GetValueByTagName(r, "PRICE_SB")));
                g.setKey_dg(new Integer(GetValueByTagName(r, "KEY_DG")));
                g.setKey_pj(new Integer(GetValueByTagName(r, "KEY_PJ")));
                g.setCona(new Double(GetValueByTagName(r, "CONA")));
                g.setKuti(new Double(GetValueByTagName(r, "KUTI")));
                g.setK_Price(new Double(GetValueByTagName(r, "K_PRICE")));
                g.setKt_knt(new Integer(GetValueByTagName(r, "KT_KNT")));
                g.setSak_raod(new Double(GetValueByTagName(r, "SAK_RAOD")));
                g.setK_prise_sb(new Double(GetValueByTagName(r, "K_PRISE_SB")));
                g.setFasd_ak(new Integer(GetValueByTagName(r, "FASD_AK")));
                list.add(g);
            } catch (Exception ex) {
            }
        }
        return list;
    }

    /**
     * Takes the Objects list from the full reply, then keeps only the text before "<Objects>" so
     * Status and Err_msg come from the header; a positive Status with at least one parsed Object
     * gives the list, otherwise a fixed message or the error is reported.
     */
    private void get_Debt_ret(String xml) {
        ArrayList<List_mk_ob> list_ob = new ArrayList<>();
        List_mk_ob mk_ob;
        String value = GetValueByTagName(xml, "Objects");
        xml = txt_sub1(xml);
        // An empty or non-numeric Status throws here and no listener call is made.
        Integer status = new Integer(GetValueByTagName(xml, "Status"));
        if (status>0) {
        str_index1 = 0;
        if (value.length() > 0) {
            // Forward scan, so objects keep their document order.
            for (String simi = GetValueByTagNameList(value, "Object"); simi.length() > 0; simi = GetValueByTagNameList(value, "Object")) {
                mk_ob = new List_mk_ob();
                try {
                    mk_ob.setID(new Long(GetValueByTagName(simi, "ID")));
                    mk_ob.setName(GetValueByTagName(simi, "Name"));
                    mk_ob.setVali(new Double(GetValueByTagName(simi, "Debt")));
                    list_ob.add(mk_ob);
                } catch (Exception ex) {
                }
            }
        if (list_ob.size()>0){
            mMGS_Listener.onMGSReturn(mFuncID, 0, "", list_ob);
        }else{
            mMGS_Listener.onMGSReturn(mFuncID, 0, "ჩანაწერი ვერ მოიძებნა", null);
        }
        }else{
            mMGS_Listener.onMGSReturn(mFuncID, 0, "ჩანაწერი ვერ მოიძებნა", null);
        }
        }else{
            mMGS_Listener.onMGSReturn(mFuncID, 0, "შეცდომა: "+GetValueByTagName(xml, "Err_msg"), null);
        }
    }

    /**
     * Reads ID, BAR_KOD and NAME from the header before "<SIA>" and copies them into every row;
     * rows come from MIMD elements, with misam built as NAME_M, "-" and KEY_KL, e.g. "A" and "7"
     * give "A-7".
     */
    private void get_Brunva_ret_sr(String xml) {
        ArrayList<List_mk_ob> list_ob = new ArrayList<>();
        List_mk_ob mk_ob;
        String value = GetValueByTagName(xml, "SIA"),
                ID = txt_sub2(xml);
        Integer status = new Integer(GetValueByTagName(ID, "STATUS"));
        if (status>0) {
            long brend_id = new Long(GetValueByTagName(ID, "ID"));
            String sn = GetValueByTagName(ID, "BAR_KOD");
            String prod_name = GetValueByTagName(ID, "NAME");
            str_index1 = 0;
            if (value.length() > 0) {
                // The backward scan starts at the end of the list, so rows come out in reverse
                // document order.
                end_index1 = value.length();
                str_index1 = 0;
                for (String simi = GetValueByTagNameListLast(value, "MIMD"); simi.length() > 0; simi = GetValueByTagNameListLast(value, "MIMD")) {
                    mk_ob = new List_mk_ob();
                    try {
                        mk_ob.setID(brend_id);
                        mk_ob.setName(prod_name);
                        mk_ob.setSN(sn);
                        mk_ob.setMisam(GetValueByTagName(simi, "NAME_M") + "-" + GetValueByTagName(simi, "KEY_KL"));
                        mk_ob.setKey_rl(new Integer(GetValueByTagName(simi, "KEY_RL")));
                        mk_ob.setTanxit(new Double(GetValueByTagName(simi, "RAOD")));
                        mk_ob.setTanxa(new Double(GetValueByTagName(simi, "PRISE")));
                        mk_ob.setVali(new Double(GetValueByTagName(simi, "NASHTI")));
                        mk_ob.setDate1(GetValueByTagName(simi, "DATE"));
                        list_ob.add(mk_ob);
                    } catch (Exception ex) {
                    }
                }
                if (list_ob.size() > 0) {
                    mMGS_Listener.onMGSReturn(mFuncID, 0, "", list_ob);
                } else {
                    mMGS_Listener.onMGSReturn(mFuncID, 0, "ჩანაწერი ვერ მოიძებნა", null);
                }
            } else {
                mMGS_Listener.onMGSReturn(mFuncID, 0, "ჩანაწერი ვერ მოიძებნა", null);
            }
        }else{
            mMGS_Listener.onMGSReturn(mFuncID, 0, "შეცდომა: "+GetValueByTagName(ID, "Err_msg"), null);
        }


    }

    /**
     * Reads goods lines from GOODS_SIA and rows from SIA, each with a backward scan, then hands
     * both lists to DB_err.cham_Ws; a positive result means stored, and nothing is stored unless
     * at least one SIA row parsed.
     */
    private void get_tmp_zedds_rt(String xml) {
        ArrayList<Cur_zedd_ob> list_zedds = new ArrayList<>();
        ArrayList<Goods1> goods_list = new ArrayList<>();
        Cur_zedd_ob zd;
        Goods1 good;
        String value = GetValueByTagName(xml, "SIA"),
                value_l = GetValueByTagName(xml, "GOODS_SIA"),
                ID = txt_sub2(xml);
        Integer status = new Integer(GetValueByTagName(ID, "STATUS"));
        if (status>0) {
            str_index1 = 0;
            if (value.length() > 0) {

                // The goods scan runs first with the cursor at the end of GOODS_SIA; the cursor is
                // set again before the SIA scan below.
                end_index1 = value_l.length();
                str_index1 = 0;
                for (String l = GetValueByTagNameListLast(value_l, "goods"); l.length() > 0; l = GetValueByTagNameListLast(value_l, "goods")) {
                    good = new Goods1();
                    try {
                        good.setKey_srv(new Long(GetValueByTagName(l, "key_chq")));
                        good.setId(new Long(GetValueByTagName(l, "key_zd")));
                        good.setRsge(new Long(GetValueByTagName(l, "rsge")));
                        good.setKey_p(new Integer(GetValueByTagName(l, "key_p")));
                        good.setRaod(new Double(GetValueByTagName(l, "raod")));
                        good.setTanxit(new Double(GetValueByTagName(l, "tanxa_2")));
                        good.setPrice(new Double(GetValueByTagName(l, "prise2")));
                        goods_list.add(good);
                    } catch (Exception ex) {
                    }
                }
                end_index1 = value.length();
                str_index1 = 0;
                for (String simi = GetValueByTagNameListLast(value, "MIMD"); simi.length() > 0; simi = GetValueByTagNameListLast(value, "MIMD")) {
                    zd = new Cur_zedd_ob();
                    try {
                        zd.setkey_srv(new Long(GetValueByTagName(simi, "key_zd")));
                        zd.setRsge(new Long(GetValueByTagName(simi, "rsge")));
                        zd.setKey_dg(new Integer(GetValueByTagName(simi, "key_dg")));
                        zd.setPromo(new Integer(GetValueByTagName(simi, "promo")));
                        zd.setKey_m(new Integer(GetValueByTagName(simi, "key_m")));
                        zd.setStatus1(new Integer(GetValueByTagName(simi, "stat_rs")));
                        // Unset key_rl counts as "1" here, giving type 6; any other value gives
                        // type 2.
                        if ("1".equals(pref.getString("key_rl", "1"))) {
                            zd.setType3(6);
                        } else {
                            zd.setType3(2);
                        }
                        zd.setTanxit1(new Double(GetValueByTagName(simi, "tanxa_2")));
                        zd.setTanxa1(new Double(GetValueByTagName(simi, "tanxa")));
                        zd.setDate1(geo_str_to_date(GetValueByTagName(simi, "date")));
                        list_zedds.add(zd);
                    } catch (Exception ex) {
                    }
                }
                if (list_zedds.size() > 0) {
                    Long status_1 = mDB_err.cham_Ws(list_zedds, goods_list);

                    if (status_1>0){
                        mMGS_Listener.onMGSReturn(mFuncID, 0, "", "ჩამოტვირთვა დასრულდა");
                    }else{
                        mMGS_Listener.onMGSReturn(mFuncID, 0, "შეცდომა მონაცემების დამუშავებისას", null);
                    }
                } else {
                    mMGS_Listener.onMGSReturn(mFuncID, 0, "ჩანაწერი ვერ მოიძებნა", null);
                }
            } else {
                mMGS_Listener.onMGSReturn(mFuncID, 0, "ჩანაწერი ვერ მოიძებნა", null);
            }
        }else{
            mMGS_Listener.onMGSReturn(mFuncID, 0, "შეცდომა: "+GetValueByTagName(ID, "ERR_MSG"), null);
        }
    }

    /**
     * Shared by Get_Brunva, Get_Brunva_mk, Get_Brunva_sq and Get_Brunva_sq_sh: header id, SN and
     * name are copied into each MIMD row, read in reverse document order; an empty list or empty
     * SIA gives a fixed message, a non-positive STATUS the ERR_MSG.
     */
    private void get_Brunva_ret(String xml) {
        ArrayList<List_mk_ob> list_ob = new ArrayList<>();
        List_mk_ob mk_ob;
        String value = GetValueByTagName(xml, "SIA"),
                ID = txt_sub2(xml);
        Integer status = new Integer(GetValueByTagName(ID, "STATUS"));
        if (status>0) {
            long brend_id = new Long(GetValueByTagName(ID, "ID"));
            String sn = GetValueByTagName(ID, "SN");
            String prod_name = GetValueByTagName(ID, "NAME");
            str_index1 = 0;
            if (value.length() > 0) {
                end_index1 = value.length();
                str_index1 = 0;
                for (String simi = GetValueByTagNameListLast(value, "MIMD"); simi.length() > 0; simi = GetValueByTagNameListLast(value, "MIMD")) {
                    mk_ob = new List_mk_ob();
                    try {
                        mk_ob.setID(brend_id);
                        mk_ob.setName(prod_name);
                        mk_ob.setSN(sn);
                        mk_ob.setKey_rl(new Integer(GetValueByTagName(simi, "KEY_RL")));
                        mk_ob.setTanxit(new Double(GetValueByTagName(simi, "TANXA1")));
                        mk_ob.setTanxa(new Double(GetValueByTagName(simi, "TANXA")));
                        mk_ob.setVali(new Double(GetValueByTagName(simi, "VALI")));
                        mk_ob.setDate1(GetValueByTagName(simi, "DATE"));
                        list_ob.add(mk_ob);
                    } catch (Exception ex) {
                    }
                }
                if (list_ob.size() > 0) {
                    mMGS_Listener.onMGSReturn(mFuncID, 0, "", list_ob);
                } else {
                    mMGS_Listener.onMGSReturn(mFuncID, 0, "ჩანაწერი ვერ მოიძებნა", null);
                }
            } else {
                mMGS_Listener.onMGSReturn(mFuncID, 0, "ჩანაწერი ვერ მოიძებნა", null);
            }
        }else{
            mMGS_Listener.onMGSReturn(mFuncID, 0, "შეცდომა: "+GetValueByTagName(ID, "ERR_MSG"), null);
        }


    }

    // Returns the content of the last element named txte before end_index1 and moves end_index1 back past it
    private String GetValueByTagNameListLast(String txtb, String txte){

        int tgB=-1,
                tgE = -1;
        String returnvl = "";
        try {
            // Both tags are searched backwards from the cursor. Worked example on
            // "<M>a</M><M>b</M>" (length 16): open at 8, close at 12, value "b", cursor 8 - 1 = 7;
            // then open 0, close 4, value "a", cursor clamped to 0; then no closing tag starts at
            // or before 0, so "" ends the scan.
            tgB = txtb.lastIndexOf("<" + txte + ">", end_index1);
            tgE = txtb.lastIndexOf("</" + txte + ">", end_index1);
            if ((tgE > -1) && (tgB > -1)) {
                // Moves the cursor to just before the open tag found, so the next call can only
                // find earlier elements.
                end_index1 = tgB - txte.length();
                if (end_index1<0){
                    end_index1 = 0;
                }
                returnvl = txtb.substring(txtb.indexOf('>', tgB) + 1, txtb.lastIndexOf('<', tgE));
            }
        }catch(Exception ex){}
        return returnvl;
    }

    /**
     * Matches the open tag by prefix only, so it also accepts an opening tag carrying attributes,
     * and the content starts after the first '>' following it; the first element whose name begins
     * with txte wins.
     */
    private String GetValueByTagNameHeader(String txtb, String txte){

        int tgB=txtb.indexOf("<" + txte),
                tgE = txtb.indexOf("</" + txte + ">");
        String returnvl = "";
        if ((tgE > -1) && (tgB > -1)) {
            returnvl = txtb.substring(txtb.indexOf('>', tgB) + 1, txtb.lastIndexOf('<', tgE));
        }
        return returnvl;
    }

    /**
     * Returns the content between the first exact open tag and the first closing tag of that name,
     * or "" if either is missing; any exception is also turned into "". It is not nesting-aware,
     * e.g. "<A><B>1</B></A>" with "B" gives "1".
     */
    private String GetValueByTagName(String txtb, String txte){

        int tgB=-1,
                tgE = -1;
        String returnvl = "";
        try {
            tgB = txtb.indexOf("<" + txte + ">");
        tgE = txtb.indexOf("</" + txte + ">");
        if ((tgE > -1) && (tgB > -1)) {
            returnvl = txtb.substring(txtb.indexOf('>', tgB) + 1, txtb.lastIndexOf('<', tgE));
        }
        }catch(Exception ex){}
        return returnvl;
    }

    // Returns the content of the next element named txte after str_index1 and moves str_index1 past it
    private String GetValueByTagNameList(String txtb, String txte){

        int tgB=-1,
                tgE = -1;
        String returnvl = "";
        try {
            // Both tags are searched from the cursor, so elements already read are skipped.
            tgB = txtb.indexOf("<" + txte + ">", str_index1);
        tgE = txtb.indexOf("</" + txte + ">", str_index1);
        if ((tgE > -1) && (tgB > -1)) {
            // The cursor lands inside the closing tag just found. Example on "<M>a</M><M>b</M>":
            // first value "a", cursor 5; next value "b", cursor 13; the third call finds nothing
            // and returns "".
            str_index1 = tgE + txte.length();
            returnvl = txtb.substring(txtb.indexOf('>', tgB) + 1, txtb.lastIndexOf('<', tgE));
        }
    }catch(Exception ex){}
        return returnvl;
    }

    /**
     * Header text of a Get_Debt reply: everything before "<Objects>".
     */
    private String txt_sub1(String xml){
        return xml.substring(0,xml.indexOf("<Objects>"));
    }

    /**
     * Header text before "<SIA>", so header tags like STATUS are never taken from a row; empty
     * input gives "".
     */
    private String txt_sub2(String xml){
        if (xml.length()>0){
            return xml.substring(0,xml.indexOf("<SIA>"));
        }else{
            return "";
        }
    }



    /**
     * For example XML_add_el("id", "5") gives "<id>5</id>"; the value is inserted as given.
     */
    private String XML_add_el(String txte, String value){
        return "<" + txte + ">" + value + "</" + txte + ">";
    }

    /**
     * Reads a Get_SQL reply according to vrt1 and returns vrt1 as the listener's second argument:
     * 1, 85 and 86 give id/name lists, 5 an id list, 83 formatted four-line items, 3, 82 and the
     * default single objects, and -1 no listener call.
     */
    private void get_sql_ret(String xml) {
        ArrayList<List_4_ob> list_4_obs = new ArrayList<>();
        ArrayList<List_1_ob> list_1_obs = new ArrayList<>();
        List_1_ob mk_1;
        List_mk_ob mk_ob;
        List_4_ob  list_4_ob;
        String value = "";

        Invent_ob inv_ob;

        switch (vrt1){
            case 1:
            case 85:
            case 86:
                try {
                    // Backward scan over Object rows, so the list is in reverse document order;
                    // "<Object>" does not match "<Objects>".
                    end_index1 = xml.length();
                    str_index1 = 0;
                    if (xml.length() > 0) {
                        for (String simi = GetValueByTagNameListLast(xml, "Object"); simi.length() > 0; simi = GetValueByTagNameListLast(xml,  "Object")) {
                            mk_1 = new List_1_ob();
                            try {
                                mk_1.setID(new Integer(GetValueByTagName(simi, "id")));
                                mk_1.setName(str_conv(GetValueByTagName(simi, "name")));
                                list_1_obs.add(mk_1);
                            } catch (Exception ex) {
                            }
                        }
                        if (list_1_obs.size() > 0) {
                            mMGS_Listener.onMGSReturn(mFuncID, vrt1, "",list_1_obs);
                        } else {
                            mMGS_Listener.onMGSReturn(mFuncID, vrt1, "ჩანაწერი ვერ მოიძებნა", null);
                        }
                    } else {
                        mMGS_Listener.onMGSReturn(mFuncID, vrt1, "ჩანაწერი ვერ მოიძებნა", null);
                    }
                } catch (Exception ex) {
                    mMGS_Listener.onMGSReturn(mFuncID, vrt1, ex.getMessage(), null);
                }
                break;
            case 3:
                try {
                    mk_ob = new List_mk_ob();
                    // Single-object variants read the first matching tags anywhere in the reply.
                    mk_ob.setID(new Integer(GetValueByTagName(xml, "key_mk")));
                    mk_ob.setEnb1(new Integer(GetValueByTagName(xml, "key_p")));
                    mk_ob.setDate1(GetValueByTagName(xml, "date"));
                    mk_ob.setTanxa(new Double(GetValueByTagName(xml, "prise2")));
                    mMGS_Listener.onMGSReturn(mFuncID, vrt1, "", mk_ob);
                } catch (Exception ex) {
                    mMGS_Listener.onMGSReturn(mFuncID, vrt1, "შემოსავალი ვერ მოინახა", null);
                }
                break;
            case 5:
                try {
                    ArrayList<List_1_ob> list_ob = new ArrayList<>();
                    List_1_ob ls_1;
                    end_index1 = xml.length();
                    str_index1 = 0;
                    if (xml.length() > 0) {
                        for (String simi = GetValueByTagNameListLast(xml, "Object"); simi.length() > 0; simi = GetValueByTagNameListLast(xml, "Object")) {
                            ls_1 = new List_1_ob();
                            try {
                                ls_1.setID(new Integer(GetValueByTagName(simi, "id")));
                                list_ob.add(ls_1);
                            } catch (Exception ex) {
                            }
                        }
                        if (list_ob.size() > 0) {
                            mMGS_Listener.onMGSReturn(mFuncID, vrt1, "",list_ob);
                        } else {
                            mMGS_Listener.onMGSReturn(mFuncID, vrt1, "ჩანაწერი ვერ მოიძებნა", null);
                        }
                    } else {
                        mMGS_Listener.onMGSReturn(mFuncID, vrt1, "ჩანაწერი ვერ მოიძებნა", null);
                    }
                } catch (Exception ex) {
                    mMGS_Listener.onMGSReturn(mFuncID, vrt1, ex.getMessage(), null);
                }
                break;
            case 82:
                try {
                    try {
                        inv_ob = new Invent_ob();
                        inv_ob.setId(new Integer(GetValueByTagName(xml, "key_i")));
                        inv_ob.setKey_m(new Integer(GetValueByTagName(xml, "key_m")));
                        inv_ob.setKey_gr(new Integer(GetValueByTagName(xml, "key_gr")));
                        inv_ob.setKey_gro(inv_ob.getKey_gr());
                        inv_ob.setName(str_conv(GetValueByTagName(xml, "name")));
                        // The address is "city. misam" when city is present, e.g. "X" and "Y" give
                        // "X. Y", otherwise just misam.
                        value = GetValueByTagName(xml, "city");
                        if (value.length() != 0) {
                            value += ". " + GetValueByTagName(xml, "misam");
                        } else {
                            value = GetValueByTagName(xml, "misam");
                        }
                        inv_ob.setMisam(str_conv(value));
                        inv_ob.setKey_kl(GetValueByTagName(xml, "key_kl"));
                        // Key text is key_m, " - " and key_kl, e.g. "12 - 7".
                        inv_ob.setKey_ID(inv_ob.getKey_m() + " - " + inv_ob.getKey_kl());
                        inv_ob.setInv_nom(str_conv(GetValueByTagName(xml, "inv_nom")));
                        // Inv_nomo gets the same value as Inv_nom, as Key_gro does from Key_gr
                        // above.
                        inv_ob.setInv_nomo(inv_ob.getInv_nom());
                        inv_ob.setName_gr(str_conv(GetValueByTagName(xml, "name_gr")));
                        inv_ob.setUpd_vl(new Integer(GetValueByTagName(xml, "upd_vl")));
                        mMGS_Listener.onMGSReturn(mFuncID, vrt1, "", inv_ob);
                    } catch (Exception ex) {
                        mMGS_Listener.onMGSReturn(mFuncID, vrt1, "შემოსავალი ვერ მოინახა", null);
                    }
                } catch (Exception ex) {
                    mMGS_Listener.onMGSReturn(mFuncID, vrt1, "საქონელი ვერ მოინახა", null);
                }
                break;
            case 83:
                try {
                    list_4_obs = new ArrayList<>();
                    end_index1 = xml.length();
                    str_index1=0;
                    if (xml.length() > 0) {
                        for (String simi = GetValueByTagNameListLast(xml, "Object"); simi.length() > 0; simi = GetValueByTagNameListLast(xml, "Object")) {
                            list_4_ob = new List_4_ob();
                            try {
                                list_4_ob.setID(new Integer(GetValueByTagName(simi, "key_mk")));
                                // First line is the id and trimmed key_kl joined by " - "; the
                                // third line joins name_rg and misam the same way as city and
                                // misam above.
                                list_4_ob.setTxt_1(list_4_ob.getID() + " - " + GetValueByTagName(simi, "key_kl").trim());
                                list_4_ob.setTxt_2(str_conv(GetValueByTagName(simi, "name").trim()));
                                value = GetValueByTagName(simi, "name_rg");
                                if (value.length() != 0) {
                                    value += ". " + GetValueByTagName(simi, "misam");
                                } else {
                                    value = GetValueByTagName(simi, "misam");
                                }
                                list_4_ob.setTxt_3(str_conv(value));
                                // The fourth line is a fixed label with key_rl, then "  -  " and
                                // the date.
                                String vrt_n = "რეალიზატორი: " + GetValueByTagName(simi, "key_rl");
                                list_4_ob.setTxt_4(vrt_n + "  -  " + GetValueByTagName(simi, "date"));
                                try {
                                    list_4_ob.setEnb1(1);
                                    list_4_obs.add(list_4_ob);
                                } catch (Exception ex) {
                                }
                            } catch (Exception ex) {
                            }
                        }
                        if (list_4_obs.size() > 0) {
                            mMGS_Listener.onMGSReturn(mFuncID, vrt1, "", list_4_obs);
                        } else {
                            mMGS_Listener.onMGSReturn(mFuncID, vrt1, "ჩანაწერი ვერ მოიძებნა", null);
                        }
                    } else {
                        mMGS_Listener.onMGSReturn(mFuncID, vrt1, "ჩანაწერი ვერ მოიძებნა", null);
                    }
                } catch (Exception ex) {
                    mMGS_Listener.onMGSReturn(mFuncID, vrt1, "საქონელი ვერ მოინახა", null);
                }
                break;
            // Variant -1 reads nothing and calls no listener.
            case -1:
                break;
            // Any other variant gives an object with date and prise2 only.
            default:
                try {
                    mk_ob = new List_mk_ob();
                    mk_ob.setDate1(GetValueByTagName(xml, "date"));
                    mk_ob.setTanxa(new Double(GetValueByTagName(xml, "prise2")));
                    mMGS_Listener.onMGSReturn(mFuncID, vrt1, "", mk_ob);
                } catch (Exception ex) {
                    mMGS_Listener.onMGSReturn(mFuncID, vrt1, "აღწერა ვერ მოინახა", null);
                }
        }
    }

    // Refreshes the van's stock, goods and warehouse stock from the reply
    private void Upd_Nashti(String xml) {
        // On a failed status nothing is read or stored.
        if (!status_ok(xml)) return;
        // Passes the header with its stock lines, the goods list and the SK_NASHTI stock to
        // nsht_gaaxleba in that order; its returned status text is reported through stored.
        String sts = new DB_Satransp(mContext).nsht_gaaxleba(read_mtavari(xml), read_goods(xml), read_nashti(GetValueByTagName(xml, "SK_NASHTI")));
        stored(sts, "ნაშთები განახლდა");
    }

    /**
     * Inner class, so it reads the outer mFuncID and pref; doInBackground runs off the main thread
     * and onPostExecute on it, where all parsing and listener calls happen.
     */
    public class MGS_Async extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... xmltxt) {
            String s = "";
            String ServerIP = pref.getString("srv_IP", ""),
                    uri_w = "http://" + ServerIP + ":" + pref.getString("srv_ws_port", "1222") + "/MGSService/MyData.asmx";
            try {
                URL url = new URL(uri_w);
                URLConnection connection = url.openConnection();
                // Waits up to 30000 ms for reply data before the read fails.
                connection.setReadTimeout(30000);
                connection.setDoOutput(true); // This sets request method to POST.
                byte[] bdata_tmp = new byte[0];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bdata_tmp = xmltxt[0].getBytes(StandardCharsets.UTF_8);
                }
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // The length is the UTF-8 byte count, not the character count, since a converted
                // letter takes more than one byte.
                connection.setRequestProperty("Content-Length", String.valueOf(bdata_tmp.length));
                connection.setRequestProperty("Host", ServerIP);
                // The action is the same namespace plus method name used on the body element.
                String web_method_1 = "http://tempuri.org/" + mFuncID;
                connection.setRequestProperty("SOAPAction", web_method_1);
                OutputStream os = null;
                try {
                    os = connection.getOutputStream();
                    os.write(bdata_tmp);
                } catch (IOException e) {
                    // A failed write is only recorded; the response read below still runs.
                    SendError = e.getMessage();
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // An error status from the server makes getInputStream throw, which ends in the
                // catch below with an empty result.
                InputStream inputStream = connection.getInputStream();
                Scanner sc = new Scanner(inputStream);
                while (sc.hasNextLine()) {
                    // Lines are joined with no separator, so line breaks in the reply are dropped.
                    s += sc.nextLine();
                }
                sc.close();
            } catch (IOException e) {
                // Any IOException gives "", which onPostExecute reports as a connection error.
                s = "";
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String txtb) {
        // A reply of fewer than 3 non-blank characters, including the empty string from a failure,
        // is reported as a connection error.
        if (txtb.trim().length()<3){
            mMGS_Listener.onMGSReturn(mFuncID, 0, "შეცდომა დაკავშირებისას", null);
        }else{
            if (txtb.length() > 0) {
                // Every method name sent by this class has a case; each picks the result element
                // and the parser for its reply.
                switch (mFuncID) {
                    case "Save_Inv":
                        // The Save_Inv and Save_Data results are passed to the listener as raw
                        // text.
                        txtb = GetValueByTagName(txtb, "Save_InvResult");
                        mMGS_Listener.onMGSReturn(mFuncID, 0, "", txtb);
                    break;
                    case "Save_Data":
                        txtb = GetValueByTagName(txtb, "Save_DataResult");
                        mMGS_Listener.onMGSReturn(mFuncID, 0, "", txtb);
                    break;
                    case "Get_And_Data":
                        // BRUNVA is the result element read for Get_And_Data, all Get_Brunva
                        // variants and Get_tmps_zedds.
                        Get_And_Data_ret(GetValueByTagNameHeader(txtb, "BRUNVA"));
                    break;
                    case "Get_Debt":
                        // Get_Debt and Upd_Data replies are read from the element named
                        // rt_Objects.
                        get_Debt_ret(GetValueByTagNameHeader(txtb, "rt_Objects"));
                    break;
                    case "Upd_Data":
                        Upd_Nashti(GetValueByTagNameHeader(txtb, "rt_Objects"));
                    break;
                    case "Get_Brunva":
                        get_Brunva_ret(GetValueByTagNameHeader(txtb, "BRUNVA"));
                    break;
                    case "Get_Brunva_mk":
                        get_Brunva_ret(GetValueByTagNameHeader(txtb, "BRUNVA"));
                    break;
                    case "Get_Brunva_sq":
                        get_Brunva_ret(GetValueByTagNameHeader(txtb, "BRUNVA"));
                    break;
                    case "Get_Brunva_sq_srl":
                        get_Brunva_ret_sr(GetValueByTagNameHeader(txtb, "BRUNVA"));
                    break;
                    case "Get_Brunva_sq_sh":
                        get_Brunva_ret(GetValueByTagNameHeader(txtb, "BRUNVA"));
                    break;
                    case "Get_tmps_zedds":
                        get_tmp_zedds_rt(GetValueByTagNameHeader(txtb, "BRUNVA"));
                    break;
                    case "Get_SQL":
                        // Get_SQL replies come from the Objects element and are split by vrt1 in
                        // get_sql_ret.
                        get_sql_ret(GetValueByTagNameHeader(txtb, "Objects"));
                    break;
                }
            }
        }
        }
    }
}
