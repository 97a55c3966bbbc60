/*
 * Runs a settings screen whose values live in the "My_settings" SharedPreferences file and are
 * mirrored in static fields of the activity. onCreate loads every preference into those statics
 * through updateView, then shows one of six page fragments in a single container via
 * switchContent. Each page fills its views from the statics in set_params and writes edits back to
 * both the preferences and the statics. Some pages call the RsGe_my client through cl_rs, and its
 * replies come back into onRsGeReturn. Saving the account page also posts a registration string
 * from a background task whose reply is handled by rt_regg. pref must be assigned and updateView
 * must run before any page builds its view, because every page reads those values during
 * onCreateView.
 */
package app.ge.mgs.distribucc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import app.ge.mgs.distribucc.db.DB_err;
import app.ge.mgs.distribucc.interf.RsGe_Listener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Hosts the page fragments and receives RsGe_my replies as its RsGe_Listener, which is passed to
 * the client with setReturn in onCreate.
 */
public class Settings_my extends FragmentActivity implements RsGe_Listener{
    
    /**
     * Static copies of preference values, shared by the nested static fragments without passing
     * arguments; updateView fills them and the page handlers overwrite them as the user edits.
     */
    static String p_key_rl, p_txt_misam, p_mdz_tin, p_mdz_nm, p_car, p_rs_us1, p_rs_ps1,
            p_mdz_tin2, p_mdz_nm2, p_car2;
    /**
     * p_rl_type is written as 1, 0 or 3 by the main page's save button, and set_params treats any
     * value other than 1 or 0 as the third option; vrt0 records the last action code passed to
     * cl_rs.
     */
    static  int  p_rl_type, vrt0;
    static boolean p_sw_gadaxda, p_dabr_knt, p_dbr_date1, p_dbr_shenax, p_shemos_flg2,
            p_obieqtis_tipi, p_nulid_datv, p_saert_pris, p_mdz_ucxo, p_car_ucxo, p_mdz_ucxo2,
            p_car2_ucxo, p_inv_chamow, p_fasdakleba,
            p_sw_dg, p_sw_jg, p_sw_srv, p_sw_srv_ws, p_region_add_address, p_sh_price,
            p_sw_prs_cnt8, p_nulovani,  p_invent, p_sn_shem, p_dz_saqon, p_promo;
    /**
     * Page instances created once in onCreate and reused by switchContent, so a page keeps its
     * field values across switches while its view is rebuilt each time it is shown.
     */
    private Fragm_mtav mFragm_mtav;
    private Fragm_dam mFragm_dam ;
    private Fragm_Flags mFragm_Flags ;
    private Fragm_Sett_rs mFragmSett_rs;
    private Fragm_Cars mFragm_Cars;
    private Fragm_SQL_Clear mFragm_SQL_Clear;
    /**
     * The page last shown; onRsGeReturn compares it with mFragm_Cars to decide whether to refresh
     * that page after a name lookup.
     */
    private Fragment cur_Fragment;
    private DB_err mDB_err;
    SharedPreferences pref;
    SharedPreferences.Editor m_editor;
    RsGe_my mRsGe_my;
    FragmentManager fragmentManager;

    /**
     * Maps an action code to one RsGe_my request: 0 checks the service user, 1 looks up the name
     * for p_mdz_tin, 2 fetches waybill units; any other code only sets vrt0 and sends nothing.
     */
    public void cl_rs(int act_type){
        vrt0 = act_type;

        switch (act_type){
            case 0:
                mRsGe_my.chek_service_user();
                break;
            case 1:
                mRsGe_my.get_name_from_tin(p_mdz_tin);
                break;
            case 2:
                mRsGe_my.get_waybill_units();
                break;
        }
    }

    /**
     * Builds a query-style string "rs=<user>&imei1=...&imei2=...&devid=...&andvers=..." and posts
     * it through SendDataMGS, whose reply goes to rt_regg. Each part is built in its own try
     * block, so a failure drops only that part and the rest is still sent.
     */
    public void registrcia(){
        String flp_di = "rs_us_rg1",
                code_key;
        pref.getString(flp_di, "dauregistrirebeli");
        String devise_ID, android_ver;

        code_key = "";
        try {
            // The fallback is used only when no "rs_us" value has been saved yet.
            code_key = "rs=" + pref.getString("rs_us", "s22:12345678910");
        } catch (Exception e) {
        }
        try {
            int cnt = 1;
            // Parameters are numbered from 1 in list order. With two IDs this gives
            // "&imei1=A&imei2=B" and cnt ends at 3.
            for (String temp : getIMEI(this)){
                code_key += "&imei" + cnt + "=" + temp;
                cnt++;
            }
            // only one device id found: the second one is sent as "-"
            if (cnt == 2) {
                code_key += "&imei2=-";
            }
        } catch (Exception e) {
        }
        try {
            devise_ID = "&devid=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            code_key += devise_ID;
        } catch (Exception e) {
        }
        try {
            // Appends manufacturer, model, release and SDK level, then the name of the public
            // field at index SDK_INT in Build.VERSION_CODES. If that index is out of range, the
            // catch drops the whole andvers part.
            android_ver = "&andvers=" + Build.MANUFACTURER
                    + " MOD: " + Build.MODEL + " " + "REL: " + Build.VERSION.RELEASE
                    + " SDK: " + Build.VERSION.SDK_INT
                    + " - " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
            code_key += android_ver;
        } catch (Exception e) {
        }

        // AsyncTask runs doInBackground off the main thread and then onPostExecute on the main
        // thread, where rt_regg can show a toast.
        SendDataMGS task_start = new SendDataMGS();
        task_start.execute(code_key);
    }

    /**
     * Returns zero, one or two device identifiers. Below API 23 it reads the single getDeviceId
     * value; from API 23 it reads up to two per-slot values with getDeviceId(i). If getting the
     * TelephonyManager throws, it returns the empty list.
     */
    public ArrayList<String> getIMEI(FragmentActivity activity) {
        TelephonyManager telephonyManager;
        ArrayList<String> arrayList = new ArrayList<String>();
        try {

            telephonyManager = ((TelephonyManager) (activity.getSystemService(Context.TELEPHONY_SERVICE)));
            // The early return keeps older devices from reaching the per-slot overload in the loop
            // below.
            if (android.os.Build.VERSION.SDK_INT < 23 ) {
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                arrayList.add(telephonyManager.getDeviceId());
                return arrayList;
            }
        } catch (Exception ignored) {
            return arrayList;
        }
        // A slot whose lookup throws is skipped, so a failure on slot 0 can still leave slot 1's
        // value as the list's first entry.
        for (int i = 0; i < 2; i++) {
            try {
                arrayList.add(telephonyManager.getDeviceId(i));
            } catch (Exception ignored) {
            }
        }
        return arrayList;
    }

    /**
     * Reloads every static field from preferences, using the given default when a key is absent.
     * Most flags default to false; nulid_datv, prs_cnt8 and sn_shem default to true, and rlz_type
     * defaults to 1. A single try wraps all reads, so an exception stops the loading of the fields
     * after it.
     */
    public void updateView()
    {
        try {
            p_rl_type = pref.getInt("rlz_type", 1);
            p_key_rl = pref.getString("key_rl", "2");
            p_rs_us1 = pref.getString("rs_us", "s22:12345678910" );
            p_rs_ps1 = pref.getString("rs_ps", "123456");
            p_mdz_tin = pref.getString("mdg_tin", "");
            p_mdz_tin2 = pref.getString("mdg_tin2", "");
            p_mdz_nm = pref.getString("mdg_name", "");
            p_mdz_nm2 = pref.getString("mdg_name2", "");
            p_car = pref.getString("car", "");
            p_car_ucxo = pref.getBoolean("car_ucxo", false);
            p_car2_ucxo = pref.getBoolean("car2_ucxo", false);
            p_mdz_ucxo2 = pref.getBoolean("mdz_ucxo2", false);
            p_mdz_ucxo = pref.getBoolean("mdz_ucxo", false);
            p_car2 = pref.getString("car2", "");
            p_txt_misam = pref.getString("misam_st", "");
            p_sw_gadaxda = pref.getBoolean("avt_gadaxda", false);
            p_dabr_knt = pref.getBoolean("dabr_knt", false);
            p_dbr_date1 = pref.getBoolean("dbr_date1", false);
            p_dbr_shenax = pref.getBoolean("dbr_shenax", false);
            p_shemos_flg2 = pref.getBoolean("shemos_flg2", false);
            p_obieqtis_tipi = pref.getBoolean("obieqtis_tipi", false);
            p_nulid_datv = pref.getBoolean("nulid_datv", true );
            p_invent = pref.getBoolean("invent", false);
            p_inv_chamow = pref.getBoolean("inv_chamow", false);
            p_promo = pref.getBoolean("promo", false);
            p_dz_saqon = pref.getBoolean("db_dz_saqon", false);
            p_sh_price = pref.getBoolean("db_sh_price", false);
            p_sw_dg = pref.getBoolean("saq_dg", false);
            p_sw_jg = pref.getBoolean("saq_jg", false);
            p_sw_srv = pref.getBoolean("serv", false );
            p_sw_srv_ws = pref.getBoolean("WS_SQL", false );
            p_sw_prs_cnt8 = pref.getBoolean("prs_cnt8", true);
            p_nulovani = pref.getBoolean("nulovani", false);
            p_fasdakleba = pref.getBoolean("fasdakleba", false);
            p_region_add_address = pref.getBoolean("region_add_address", false);
            p_saert_pris = pref.getBoolean("saert_pris", false);
            p_sn_shem = pref.getBoolean("sn_shem", true);

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_mtavari);

        // Must come before updateView and before any fragment is created, because the fragments
        // read mActivity.pref in onCreateView.
        pref = getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        updateView();

        // setReturn routes the client's replies to onRsGeReturn on this activity.
        mRsGe_my = new RsGe_my(this);
        mRsGe_my.setReturn(this);
        mDB_err = new DB_err(this);
        fragmentManager = getSupportFragmentManager();

        // Each page fragment is created once per activity instance, on both paths, and reused on
        // every switchContent call, so each one keeps its own state across switches.
        mFragmSett_rs = new Fragm_Sett_rs();
        mFragm_Cars = new Fragm_Cars();
        mFragm_Flags = new Fragm_Flags();
        mFragm_dam = new Fragm_dam();
        mFragm_SQL_Clear = new Fragm_SQL_Clear();

        // On recreation the FragmentManager restores the shown fragments itself. The title and
        // cur_Fragment are recovered from the tag saved under "content", and the restored main
        // fragment is kept.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("content")) {
                String cur_content = savedInstanceState.getString("content");

                // Only the "rsge", "cars" and "flags" tags restore a title and cur_Fragment here.
                // Each one is applied only if the FragmentManager actually restored a fragment
                // with that tag.
                if (cur_content.equals("rsge")) {
                    if (fragmentManager.findFragmentByTag("rsge") != null){
                        setFragmentTitle("rs.ge-ს პარამეტრები");
                        cur_Fragment = fragmentManager.findFragmentByTag("rsge");
                    }
                } else if (cur_content.equals("cars")) {
                    if (fragmentManager.findFragmentByTag("cars") != null){
                        setFragmentTitle("მძღოლი, მანქანა");
                        cur_Fragment = fragmentManager.findFragmentByTag("cars");
                    }
                } else if (cur_content.equals( "flags")) {
                    if (fragmentManager.findFragmentByTag("flags") != null){
                        setFragmentTitle("სხვადასხვა");
                        cur_Fragment = fragmentManager.findFragmentByTag("flags");
                    }
                }
            }
            // When a fragment tagged "mtavari" is found, it becomes mFragm_mtav and overrides any
            // cur_Fragment chosen just above.
            if (fragmentManager.findFragmentByTag( "mtavari" ) != null){
                mFragm_mtav = (Fragm_mtav) fragmentManager.findFragmentByTag("mtavari");
                cur_Fragment = mFragm_mtav;
            }
        } else {
            // A fresh start creates the main page and shows it as position 0 with no back-stack
            // entry.
            mFragm_mtav = new Fragm_mtav();

            setFragmentTitle("პარამეტრები");
            switchContent(0);
        }

    }

    /**
     * Passes the clear level straight to DB_err.clear_bz1 (1, 2 or 3 from Fragm_SQL_Clear) and
     * reports its boolean result in a long toast.
     */
    private void clear_db(int vl_db){
        if (mDB_err.clear_bz1(vl_db)) {
            Toast.makeText(this, "ჩანაწერები გასუფთავდა!", Toast.LENGTH_LONG).show();
        } else{Toast.makeText(this, "ჩანაწერების გასუფთავება ვერ მოხერხდა!", Toast.LENGTH_LONG).show();}
    }

    /**
     * Shows the page for positions 0 to 5. Any other position still empties the back stack but
     * commits no transaction, so cur_Fragment is left unchanged.
     */
    public void switchContent(int position) {
        Fragment fragment = null;
        String tag = "";

        switch (position) {
            case 0:
                fragment = mFragm_mtav;tag = Fragm_mtav.ITEM_ID;
                break;
            case 1:
                fragment = mFragmSett_rs; tag = Fragm_Sett_rs.ITEM_ID;
                break;
            case 2:
                fragment = mFragm_Cars; tag = Fragm_Cars.ITEM_ID;
                break;
            case 3:
                fragment =mFragm_Flags; tag = Fragm_Flags.ITEM_ID;
                break;
            case 4:
                fragment =  mFragm_dam; tag = Fragm_dam.ITEM_ID;
                break;
            case 5:
                fragment = mFragm_SQL_Clear;
                tag = Fragm_SQL_Clear.ITEM_ID;
                break;
            default:
                break;
        }
        // Pops every back-stack entry synchronously so at most one sub page is ever stacked. For
        // example, main, then cars, then switchContent(3) pops cars, replaces with flags and
        // stacks only flags, so Back returns to main rather than cars.
        while (fragmentManager.popBackStackImmediate()) {
            ;
        }
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag);
            // The main page is never stacked, so Back from any sub page returns to it, and Back
            // from the main page leaves the activity.
            if (!(fragment instanceof Fragm_mtav)) {
                ft.addToBackStack(tag);
            }
            ft.commit();
            cur_Fragment = fragment;
        }

    }

    /**
     * Sets the window title and the action bar title together. It relies on the theme providing an
     * action bar, since getActionBar returns null when there is none.
     */
    protected void setFragmentTitle(String ttl) {
        setTitle(ttl);
        getActionBar().setTitle(ttl);
    }

    /**
     * The text parameter carries the message for every method type. obj_ret is used only by
     * get_waybill_units.
     */
    @Override
    public void onRsGeReturn(String method_type, int code_er, String text, Object obj_ret){
        // Dispatches on the method name reported by RsGe_my. Names not listed are ignored.
        switch (method_type){
            case "chek_service_user":
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                break;
            // code_er 0 stores the first driver's name and code_er 2 stores the second's. Any
            // other code stores nothing, but the editor is still committed and the steps below
            // still run.
            case "get_name_from_tin":
                this.m_editor = this.pref.edit();
                if(code_er == 0){
                    p_mdz_nm = text;
                    this.m_editor.putString("mdg_name", text );
                } if(code_er == 2){
                    p_mdz_nm2 = text;
                    this.m_editor.putString("mdg_name2", text );
                }
                this.m_editor.commit();
                // In any mode other than 1, a reply whose code is not 2 triggers the lookup for
                // p_mdz_tin2 through the two-argument overload. A reply with code 2 therefore ends
                // the chain.
                if(p_rl_type != 1 && code_er != 2){
                    mRsGe_my.get_name_from_tin(2, p_mdz_tin2);
                } if (cur_Fragment == mFragm_Cars) {
                    mFragm_Cars.set_params();
                }
                break;
            case "get_waybill_units":
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                // obj_ret is cast to Boolean here. When it is true, the waybill-units reply is
                // followed by a request for error codes, whose text arrives in the next case.
                if((Boolean)obj_ret) mRsGe_my.get_error_codes();
                break;
            case "get_error_codes":
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * Interprets the registration reply: "registred" changes nothing, "blacklist" stores a true
     * "blacklist" preference, and any other text shows a failure toast. That includes the empty
     * string from a non-200 response and the exception messages from SendDataMGS.
     */
    private void rt_regg(String ret) {

        if (ret.equals("registred")) {
            // already registered, nothing to do
        } else if (ret.equals("blacklist")) {
            // Opens the same preferences file and mode as onCreate, so this local pref refers to
            // the same stored values as the field it shadows.
            SharedPreferences pref = getSharedPreferences("My_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor m_editor = pref.edit();
            m_editor.putBoolean("blacklist", true);
            m_editor.commit();

        } else {
            Toast.makeText(getApplicationContext(), "რეგისტრაცია არ განხორციელდა", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Main page: shows a summary of key values, navigation buttons to the five sub pages, a
     * three-way mode choice saved with a button, and a key field that is saved on every edit.
     */
    public static class Fragm_mtav extends Fragment implements View.OnClickListener {

        public static final String ITEM_ID = "mtavari";
        EditText  key_rl1;
        Button bt_rsge, bt_car, bt_flags, bt_flag_add, bt_sv_mt, bt_SQL_clear;
        RadioGroup rg_my;
        RadioButton rb_dis, rb_pris, rb_kombi;
        Settings_my mActivity;
        SharedPreferences pref;
        SharedPreferences.Editor m_editor;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_mtav_fr, null);

            mActivity = (Settings_my)getActivity();
            // Borrows the activity's preferences. This is valid because the fragment only builds
            // its view after the activity's onCreate has set pref.
            pref = mActivity.pref;

            key_rl1 = (EditText) view.findViewById(R.id.t_st_dist_kd);
            bt_rsge = (Button) view.findViewById(R.id.bt_rsge);
            bt_car = (Button) view.findViewById(R.id.bt_car);
            bt_flags = (Button) view.findViewById(R.id.bt_flags);
            bt_flag_add = (Button) view.findViewById(R.id.bt_flag_dam);
            bt_SQL_clear = (Button) view.findViewById(R.id.bt_SQL_Clear);
            rg_my = (RadioGroup) view.findViewById(R.id.RG_My);
            rb_dis = (RadioButton) view.findViewById(R.id.rb_distrib);
            rb_pris = (RadioButton) view.findViewById(R.id.rb_priseil);
            rb_kombi = (RadioButton) view.findViewById(R.id.rb_kombi);

            bt_sv_mt = (Button) view.findViewById(R.id.bt_save_stmt);

            bt_rsge.setOnClickListener(this);
            bt_car.setOnClickListener(this);
            bt_flags.setOnClickListener(this);
            bt_flag_add.setOnClickListener(this);
            bt_SQL_clear.setOnClickListener(this);
            bt_sv_mt.setOnClickListener(this);
            // The watcher is attached before set_params fills the field, so that setText fires
            // afterTextChanged and writes the loaded value back unchanged.
            key_rl1.addTextChangedListener(generalTextWatcher);

            set_params();

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("პარამეტრები");
        }

        /**
         * Commits "key_rl" after each keystroke. Only the preference is written; p_key_rl keeps
         * its loaded value until updateView runs again.
         */
        private final TextWatcher generalTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    m_editor = pref.edit();
                    m_editor.putString("key_rl", key_rl1.getText().toString());
                    m_editor.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        };

        /**
         * Fills the views from the statics. Mode 1 checks rb_dis, mode 0 checks rb_pris, and any
         * other value checks rb_kombi. When p_sw_srv is true, all three radios and the save button
         * are disabled.
         */
        public void set_params(){
            key_rl1.setText(p_key_rl);
            bt_rsge.setText("rs.ge-ს მომხ: " + p_rs_us1);
            bt_car.setText("მანქანის ნომერი: "+ p_car);
            bt_flags.setText("სხვა პარამეტრები");
            bt_flag_add.setText("დამატებითი პარამ.");
            bt_SQL_clear.setText("მონაცემთა გასუფთავება");
            if(p_rl_type == 1){
                rb_dis.setChecked(true);
                rb_pris.setChecked(false);
                rb_kombi.setChecked(false);
            }else if(p_rl_type == 0){
                rb_pris.setChecked(true);
                rb_dis.setChecked(false);
                rb_kombi.setChecked(false);
            }else{
                rb_kombi.setChecked(true);
                rb_pris.setChecked(false);
                rb_dis.setChecked(false);
            }
            rb_pris.setEnabled(!p_sw_srv);
            rb_dis.setEnabled(!p_sw_srv);
            rb_kombi.setEnabled(!p_sw_srv);
            bt_sv_mt.setEnabled(!p_sw_srv);

        }

        @Override
        public void onClick(View v) {
            String t_title = "პარამეტრები";

            switch (v.getId()) {
                default:
                    break;
                // Saves the mode from the checked radio: rb_distrib gives 1, rb_kombi gives 3, and
                // anything else, including no selection, gives 0.
                case R.id.bt_save_stmt:
                    if(rg_my.getCheckedRadioButtonId() == R.id.rb_distrib){p_rl_type = 1;
                    }else if(rg_my.getCheckedRadioButtonId() == R.id.rb_kombi){
                        p_rl_type = 3;}
                    else{p_rl_type = 0;}
                    m_editor = pref.edit();
                    m_editor.putInt("rlz_type", p_rl_type);
                    m_editor.commit();
                    break;
                // Each navigation button sets a provisional title and switches page. The new
                // page's onResume then replaces that title with its own.
                case R.id.bt_rsge:
                    t_title = "rs.ge";
                    mActivity.setFragmentTitle(t_title);
                    mActivity.switchContent(1);
                    break;
                case R.id.bt_car:
                    t_title = "ტრანსპორტი";
                    mActivity.setFragmentTitle(t_title);
                    mActivity.switchContent(2);
                    break;
                case R.id.bt_flags:
                    t_title = "სხვა";
                    mActivity.setFragmentTitle(t_title);
                    mActivity.switchContent(3);
                    break;
                case R.id.bt_flag_dam:
                    t_title = "დამატებითი";
                    mActivity.setFragmentTitle(t_title);
                    mActivity.switchContent(4);
                    break;
                case R.id.bt_SQL_Clear:
                    t_title = "ბაზის გასუფთავება";
                    mActivity.setFragmentTitle(t_title);
                    mActivity.switchContent(5);
                    break;
            }
       }
    }

    /**
     * Account page: edits the stored user and password. It can either save and register, or
     * request waybill units without saving.
     */
    public static class Fragm_Sett_rs extends Fragment implements View.OnClickListener{

        public static final String ITEM_ID = "rsge";
        EditText rs_user1, rs_pass1;
        Button bt_ok1, bt_rsge_units;
        Settings_my mActivity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_rs_user_fr, null);

            mActivity = (Settings_my)getActivity();
            rs_user1 = (EditText) view.findViewById(R.id.t_rs_user1);
            rs_pass1 = (EditText) view.findViewById(R.id.t_rs_pass1);
            bt_ok1 = (Button) view.findViewById(R.id.bt_rsge_ok1);
            bt_rsge_units = (Button) view.findViewById(R.id.bt_rsge_units);
            bt_ok1.setOnClickListener(this);
            bt_rsge_units.setOnClickListener(this);

            set_params();

            return view;
        }

        public void set_params(){
            rs_user1.setText(p_rs_us1);
            rs_pass1.setText(p_rs_ps1);
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("rs.ge-ს პარამეტრები");
        }

        @Override
        public void onClick(View v) {

            // Both buttons first copy the trimmed texts into the statics, so the units request
            // uses the typed values even though the units branch does not persist them.
            p_rs_us1 = rs_user1.getText().toString().trim();
            p_rs_ps1 = rs_pass1.getText().toString().trim();
            if(v.getId() == R.id.bt_rsge_units){ mActivity.cl_rs(2); return;}

            // Commits the credentials before calling registrcia, because registrcia reads "rs_us"
            // from preferences rather than from the static.
            SharedPreferences.Editor m_editor = mActivity.pref.edit();
            m_editor.putString("rs_us", p_rs_us1);
            m_editor.putString("rs_ps", p_rs_ps1);
            m_editor.commit();
            mActivity.registrcia();
            mActivity.cl_rs(0);
        }
    }

    /**
     * Driver and car page. Its layout and field set depend on p_rl_type at the moment the view is
     * built: mode 1 uses one driver, and every other mode adds a second driver and car.
     */
    public static class Fragm_Cars extends Fragment implements View.OnClickListener
            ,CompoundButton.OnCheckedChangeListener{

        public static final String ITEM_ID = "cars";
        EditText txt_misam, mdz_tin, car, mdz_tin2, car2, mdz_nm, mdz_nm2;
        Button bt_click;
        Switch mdz_ucxo, car_ucxo, mdz_ucxo2, car2_ucxo;
        Settings_my mActivity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view;

            mActivity = (Settings_my)getActivity();

            // In mode 1 the second-driver fields are never assigned. set_params and onClick only
            // touch them behind the p_rl_type != 1 check, so the mode must not change while this
            // view is shown.
            if(p_rl_type == 1){
                view = inflater.inflate(R.layout.sett_cars_d_fr, null);
                ImageButton bt_call_rsge = (ImageButton) view.findViewById(R.id.bt_call_rsge);
                bt_call_rsge.setVisibility(View.GONE);
            }else{
                view = inflater.inflate(R.layout.sett_cars_p_fr, null);
                mdz_tin2 = (EditText) view.findViewById(R.id.t_st_mdzg2);
                mdz_nm2 = (EditText) view.findViewById(R.id.tv_st_mdz_name2);
                car2 = (EditText) view.findViewById(R.id.t_st_car2);
                mdz_ucxo2 = (Switch) view.findViewById(R.id.sw_mdz_ucxo2);
                car2_ucxo = (Switch) view.findViewById(R.id.sw_car2_ucxo);
                mdz_ucxo2.setOnCheckedChangeListener(this);
                car2_ucxo.setOnCheckedChangeListener(this);
            }

            txt_misam = (EditText) view.findViewById(R.id.t_st_adress);
            mdz_tin = (EditText) view.findViewById(R.id.t_st_mdzg);
            mdz_nm = (EditText) view.findViewById(R.id.tv_st_mdz_name);
            mdz_ucxo = (Switch) view.findViewById(R.id.sw_mdz_ucxo);
            car_ucxo = (Switch) view.findViewById(R.id.sw_car_ucxo);

            car = (EditText) view.findViewById(R.id.t_st_car);
            bt_click = (Button) view.findViewById(R.id.bt_rsge_ok);

            bt_click.setOnClickListener(this);
            mdz_ucxo.setOnCheckedChangeListener(this);
            car_ucxo.setOnCheckedChangeListener(this);
            set_params();

            return view;
        }
        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("მძღოლი, მანქანა");
        }

        /**
         * Fills both driver sections from the statics. Each name field is editable only while its
         * ucxo switch is on, and otherwise shows the looked-up name.
         */
        public void set_params(){
            txt_misam.setText(p_txt_misam);
            mdz_tin.setText(p_mdz_tin);
            mdz_nm.setText(p_mdz_nm);
            car.setText(p_car);
            mdz_ucxo.setChecked(p_mdz_ucxo);
            car_ucxo.setChecked(p_car_ucxo);
            mdz_ucxo.setOnCheckedChangeListener(this);
            car_ucxo.setOnCheckedChangeListener(this);
            mdz_nm.setEnabled(p_mdz_ucxo);
            if(p_rl_type != 1) {
                mdz_tin2.setText(p_mdz_tin2);
                mdz_nm2.setText(p_mdz_nm2);
                car2.setText(p_car2);
                mdz_ucxo2.setChecked(p_mdz_ucxo2);
                car2_ucxo.setChecked(p_car2_ucxo);
                mdz_nm2.setEnabled(p_mdz_ucxo2);
            }
        }

        @Override
        public void onClick(View v) {
            // A driver number must have exactly 11 characters unless its ucxo switch is on. For
            // example, a 10-character entry with the switch off shows a toast and nothing is
            // saved; with the switch on, any length passes.
            if(mdz_tin.getText().toString().length() != 11 && !p_mdz_ucxo){
                Toast.makeText(mActivity, "არასწორი პირადი ნომერი", Toast.LENGTH_LONG).show();
                return;
            }
            if(p_rl_type != 1 && mdz_tin2.getText().toString().length() != 11 && !p_mdz_ucxo2){
                Toast.makeText(mActivity, "არასწორი პირადი ნომერი", Toast.LENGTH_LONG).show();
                return;
            }
            SharedPreferences.Editor m_editor = mActivity.pref.edit();
            if(p_rl_type != 1){
                p_mdz_tin2 = mdz_tin2.getText().toString();
                p_car2 = car2.getText().toString();
                m_editor.putString("mdg_tin2", p_mdz_tin2 );
                m_editor.putString("car2", p_car2);
                // The switch booleans come from the statics, which onCheckedChanged keeps equal to
                // the switches, rather than from reading the Switch views here.
                m_editor.putBoolean("car2_ucxo", p_car2_ucxo);
                m_editor.putBoolean("mdz_ucxo2", p_mdz_ucxo2 );
            }
            p_txt_misam = txt_misam.getText().toString();
            p_mdz_tin = mdz_tin.getText().toString();
            p_car = car.getText().toString();
            m_editor.putString("misam_st", p_txt_misam );
            m_editor.putString("mdg_tin", p_mdz_tin);
            m_editor.putString("car", p_car);
            m_editor.putBoolean("car_ucxo", p_car_ucxo);
            m_editor.putBoolean("mdz_ucxo", p_mdz_ucxo );
            m_editor.commit();

            // After saving, requests the first driver's name. onRsGeReturn stores the reply and,
            // outside mode 1, chains the second lookup.
            mActivity.cl_rs(1);
        }

        /**
         * Switch changes only update the statics and name-field enablement. They reach preferences
         * only when the save button is pressed.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                default: break;

                case R.id.sw_mdz_ucxo:
                    p_mdz_ucxo = isChecked;
                    mdz_nm.setEnabled(p_mdz_ucxo);
                    break;
                case R.id.sw_car_ucxo:
                    p_car_ucxo = isChecked;
                    break;
                case R.id.sw_mdz_ucxo2:
                    p_mdz_ucxo2 = isChecked;
                    mdz_nm2.setEnabled(p_mdz_ucxo2);
                    break;
                case R.id.sw_car2_ucxo:
                    p_car2_ucxo = isChecked;
                    break;
            }
        }
    }

    /**
     * Flags page: each switch change is committed to preferences at once, and the page's statics
     * are then reloaded from preferences.
     */
    public static class Fragm_Flags extends Fragment
            implements CompoundButton.OnCheckedChangeListener{

        public static final String ITEM_ID = "flags";
        Switch sw_gadaxda, sw_dg, sw_jg, sw_srv, sw_sr_WS, sw_prs_cnt8, sw_nulovani,
                sw_fasdakleba, sw_region_add_address, sw_saert_pris, sw_sn_shem;
        Settings_my mActivity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_flags, null);

            mActivity = (Settings_my)getActivity();

            sw_gadaxda = (Switch) view.findViewById(R.id.sw_gadaxda);
            sw_dg = (Switch) view.findViewById(R.id.sw_dg);
            sw_jg = (Switch) view.findViewById(R.id.sw_jg);
            sw_srv = (Switch) view.findViewById(R.id.sw_srv);
            sw_sr_WS = (Switch) view.findViewById(R.id.sw_sr_WS);
            sw_prs_cnt8 = (Switch) view.findViewById(R.id.sw_prs_cnt8);
            sw_nulovani = (Switch) view.findViewById(R.id.sw_nulovani);
            sw_fasdakleba = (Switch) view.findViewById(R.id.sw_fasdakleba);
            sw_region_add_address = (Switch) view.findViewById(R.id.sw_region_addr);
            sw_saert_pris = (Switch) view.findViewById(R.id.sw_saert_pris);
            sw_sn_shem = (Switch) view.findViewById(R.id.sw_sn_shem);

            sw_gadaxda.setOnCheckedChangeListener(this);
            sw_dg.setOnCheckedChangeListener(this);
            sw_jg.setOnCheckedChangeListener(this);
            sw_srv.setOnCheckedChangeListener(this);
            sw_nulovani.setOnCheckedChangeListener(this);
            sw_fasdakleba.setOnCheckedChangeListener(this);
            sw_region_add_address.setOnCheckedChangeListener(this);
            sw_saert_pris.setOnCheckedChangeListener(this);
            sw_sn_shem.setOnCheckedChangeListener(this);
            sw_sr_WS.setOnCheckedChangeListener(this);
            sw_prs_cnt8.setOnCheckedChangeListener(this);
            set_params();

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("სხვადასხვა");
        }

        public void set_params(){
            sw_gadaxda.setChecked(p_sw_gadaxda);
            sw_dg.setChecked(p_sw_dg);
            sw_jg.setChecked(p_sw_jg);
            // The WS switch is usable only while the server switch is on; the handler below keeps
            // this in step when the server switch changes.
            sw_srv.setChecked(p_sw_srv);
            sw_sr_WS.setChecked(p_sw_srv_ws);
            sw_prs_cnt8.setChecked(p_sw_prs_cnt8);
            sw_sr_WS.setEnabled(p_sw_srv);
            // This flag is shown inverted: a checked switch means p_nulovani is false, and the
            // handler stores !isChecked to match.
            sw_nulovani.setChecked(!p_nulovani);
            sw_fasdakleba.setChecked(p_fasdakleba);
            sw_region_add_address.setChecked(p_region_add_address);
            sw_saert_pris.setChecked(p_saert_pris);
            sw_sn_shem.setChecked(p_sn_shem);
        }

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            // Because listeners are attached before set_params, every setChecked that changes a
            // switch state also lands here and writes back the value it was given.
            SharedPreferences pref = mActivity.pref;
            SharedPreferences.Editor m_editor = pref.edit();
            switch (v.getId()){
                case R.id.sw_gadaxda:
                    m_editor.putBoolean("avt_gadaxda", isChecked);
                    break;
                case R.id.sw_dg:
                    m_editor.putBoolean("saq_dg", isChecked);
                    break;
                case R.id.sw_jg:
                    m_editor.putBoolean("saq_jg", isChecked);
                    break;
                case R.id.sw_srv:
                    m_editor.putBoolean("serv", isChecked);
                    sw_sr_WS.setEnabled(isChecked);
                    break;
                case R.id.sw_sr_WS:
                    m_editor.putBoolean("WS_SQL", isChecked);
                    break;
                case R.id.sw_prs_cnt8:
                    m_editor.putBoolean("prs_cnt8", isChecked);
                    break;
                case R.id.sw_nulovani:
                    m_editor.putBoolean("nulovani", !isChecked);
                    break;
                case R.id.sw_fasdakleba:
                    m_editor.putBoolean("fasdakleba", isChecked);
                    break;
                case R.id.sw_region_addr:
                    m_editor.putBoolean("region_add_address", isChecked);
                    break;
                case R.id.sw_saert_pris:
                    m_editor.putBoolean("saert_pris", isChecked);
                    break;
                case R.id.sw_sn_shem:
                    m_editor.putBoolean("sn_shem", isChecked);
                    break;

            }
            // commit writes synchronously, so the reads below already see the new value.
            m_editor.commit();

            // Reloads every flag this page owns, with the same defaults as updateView, so the
            // statics match what was just stored.
            p_sw_gadaxda = pref.getBoolean("avt_gadaxda", false);
            p_sw_dg = pref.getBoolean("saq_dg", false);
            p_sw_jg = pref.getBoolean("saq_jg", false);
            p_sw_srv = pref.getBoolean("serv", false);
            p_sw_srv_ws = pref.getBoolean("WS_SQL", false);
            p_sw_prs_cnt8= pref.getBoolean("prs_cnt8", true);
            p_nulovani = pref.getBoolean("nulovani", false);
            p_fasdakleba = pref.getBoolean("fasdakleba", false);
            p_region_add_address = pref.getBoolean("region_add_address", false);
            p_saert_pris = pref.getBoolean("saert_pris", false);
            p_sn_shem = pref.getBoolean("sn_shem", true);
        }

    }

    /**
     * Additional-options page: it works like the flags page, committing each toggle immediately
     * and then refreshing its statics from preferences.
     */
    public static class Fragm_dam extends Fragment
            implements CompoundButton.OnCheckedChangeListener{

        public static final String ITEM_ID = "dam";
        Switch sw_dabr_knt, sw_dbr_date1, sw_dbr_shenax, sw_shemos_flg2,
                sw_obieqtis_tipi, sw_nulid_datv, sw_invent, sw_inv_chamow, sw_promo,
                sw_dz_saqon, sw_dz_price;
        Settings_my mActivity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_dam, null);

            mActivity = (Settings_my)getActivity();

            sw_dabr_knt = (Switch) view.findViewById(R.id.sw_dabr_knt);
            sw_dabr_knt.setOnCheckedChangeListener(this);
            sw_promo = (Switch) view.findViewById(R.id.sw_promo);
            sw_dz_saqon = (Switch) view.findViewById(R.id.sw_dz_saqon);
            sw_dbr_date1 = (Switch) view.findViewById(R.id.sw_dbr_date1);
            sw_dbr_shenax = (Switch) view.findViewById(R.id.sw_dbr_shenax);
            sw_shemos_flg2 = (Switch) view.findViewById(R.id.sw_shemos_flg2);
            sw_obieqtis_tipi = (Switch) view.findViewById(R.id.sw_obieqtis_tipi);
            sw_nulid_datv = (Switch) view.findViewById(R.id.sw_nulid_datv);
            sw_invent = (Switch) view.findViewById(R.id.sw_invent);
            sw_inv_chamow = (Switch) view.findViewById(R.id.sw_inv_chamow);

            sw_promo.setOnCheckedChangeListener(this);
            sw_dbr_date1.setOnCheckedChangeListener(this);
            sw_dbr_shenax.setOnCheckedChangeListener(this);
            sw_shemos_flg2.setOnCheckedChangeListener(this);
            sw_obieqtis_tipi.setOnCheckedChangeListener(this);
            sw_nulid_datv.setOnCheckedChangeListener(this);
            sw_invent.setOnCheckedChangeListener(this);
            sw_inv_chamow.setOnCheckedChangeListener(this);
            sw_dz_saqon.setOnCheckedChangeListener(this);
            set_params();

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("სხვადასხვა");
        }

        /**
         * Sets each switch from its static. A switch whose state changes here also triggers
         * onCheckedChanged for that switch.
         */
        public void set_params(){
            sw_dabr_knt.setChecked(p_dabr_knt);
            sw_dbr_date1.setChecked(p_dbr_date1);
            sw_dbr_shenax.setChecked(p_dbr_shenax);
            sw_shemos_flg2.setChecked(p_shemos_flg2);
            sw_obieqtis_tipi.setChecked(p_obieqtis_tipi);
            sw_nulid_datv.setChecked(p_nulid_datv);
            sw_invent.setChecked(p_invent);
            sw_inv_chamow.setChecked(p_inv_chamow);
            sw_promo.setChecked(p_promo);
            sw_dz_saqon.setChecked(p_dz_saqon);
        }

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            SharedPreferences pref = mActivity.pref;
            SharedPreferences.Editor m_editor = pref.edit();
            switch (v.getId()){
                case R.id.sw_dabr_knt: m_editor.putBoolean("dabr_knt", isChecked); break;
                case R.id.sw_dbr_date1: m_editor.putBoolean("dbr_date1", isChecked); break;
                case R.id.sw_dbr_shenax: m_editor.putBoolean("dbr_shenax", isChecked); break;
                case R.id.sw_shemos_flg2: m_editor.putBoolean("shemos_flg2", isChecked); break;
                case R.id.sw_obieqtis_tipi: m_editor.putBoolean("obieqtis_tipi", isChecked); break;
                case R.id.sw_nulid_datv: m_editor.putBoolean("nulid_datv", isChecked); break;
                case R.id.sw_invent: m_editor.putBoolean("invent", isChecked); break;
                case R.id.sw_inv_chamow: m_editor.putBoolean("inv_chamow", isChecked); break;
                case R.id.sw_promo: m_editor.putBoolean("promo", isChecked); break;
                case R.id.sw_sh_price: m_editor.putBoolean("db_dz_saqon", isChecked); break;
                case R.id.sw_dz_saqon: m_editor.putBoolean("db_dz_saqon", isChecked); break;
            }

            // Commits synchronously, so the reloads below read the value just written.
            m_editor.commit();

            // Reloads this page's statics with the same defaults as updateView; nulid_datv is the
            // only one that defaults to true.
            p_dabr_knt = pref.getBoolean("dabr_knt", false );
            p_dbr_date1 = pref.getBoolean("dbr_date1", false );
            p_dbr_shenax = pref.getBoolean("dbr_shenax", false);
            p_shemos_flg2 = pref.getBoolean("shemos_flg2", false);
            p_obieqtis_tipi = pref.getBoolean("obieqtis_tipi", false);
            p_nulid_datv = pref.getBoolean("nulid_datv", true );
            p_invent = pref.getBoolean("invent", false);
            p_inv_chamow = pref.getBoolean("inv_chamow", false);
            p_promo = pref.getBoolean("promo", false);
            p_dz_saqon = pref.getBoolean("db_dz_saqon", false);
            p_sh_price = pref.getBoolean("db_sh_price", false);

        }
    }

    /**
     * Data-clearing page: each of the three buttons asks for confirmation, and on confirm it
     * clears data at a level from 1 to 3 through the activity.
     */
    public static class Fragm_SQL_Clear extends Fragment  implements View.OnClickListener{

        public static final String ITEM_ID = "SQL_Clear";
        Button bt_cl_all, bt_cl_vl, bt_cl_klients;
        Settings_my mActivity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_sql_clear, null);

            mActivity = (Settings_my)getActivity();
            bt_cl_vl = (Button) view.findViewById(R.id.bt_cl_vl);
            bt_cl_klients = (Button) view.findViewById(R.id.bt_cl_klients);
            bt_cl_all = (Button) view.findViewById(R.id.bt_cl_all);
            bt_cl_vl.setOnClickListener(this);
            bt_cl_klients.setOnClickListener(this);
            bt_cl_all.setOnClickListener(this);

            return view;
        }

        /**
         * Remembers which button opened the dialog, because one dialog listener serves all three
         * buttons. It is -1 until the first click.
         */
        int bt_id3 = -1;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts: bt_cl_all clears level 3, bt_cl_klients level 2
                // and bt_cl_vl level 1. The negative button just closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    switch (bt_id3){
                        default:
                            break;
                        case R.id.bt_cl_all:
                            mActivity.clear_db(3);
                            break;
                        case R.id.bt_cl_klients:
                            mActivity.clear_db(2);
                            break;
                        case R.id.bt_cl_vl:
                            mActivity.clear_db(1);
                            break;
                    }
                }
            }
        };

        /**
         * Both dialog buttons share dialogClickListener, which tells them apart by the which
         * argument.
         */
        public void satr_dialog(String dLog_ms, String bt1_nm, String bt2_nm){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(dLog_ms)
                    .setPositiveButton(bt1_nm, dialogClickListener)
                    .setNegativeButton(bt2_nm, dialogClickListener)
                    .show();
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("ბაზის გასუფთავება");
        }

        @Override
        public void onClick(View v) {
            // The id must be stored before the dialog is shown, since the listener reads it when
            // the user answers.
            bt_id3 = v.getId();
            satr_dialog("დაადასტურეთ არჩევანი", "დადასტურება", "უარყოფა");
        }
    }

    /**
     * A non-static inner class, so onPostExecute can call the activity's private rt_regg. It posts
     * one string and returns the reply text or an error description.
     */
    class SendDataMGS extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Holds the result returned by doInBackground. It is null when an API 19+ check fails, ""
         * for a non-200 reply, or "<type>:<message>" after an exception.
         */
        String txt_err=null;

        @Override
        protected String doInBackground(String... params) {

            try {

                // Only the first parameter is sent; execute is called with exactly one string, the
                // registration query.
                String txt_sql = params[0];

                URL url = null;
                try {
                    url = new URL("https://www.vendor.example/my.php");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // The length header counts the default-charset bytes of the string, while the
                    // body below is written as UTF-8.
                    conn.setRequestProperty("Content-Length", "" + txt_sql.getBytes().length);
                    conn.getOutputStream().write((android.os.Build.VERSION.SDK_INT < 19) ? null : txt_sql.getBytes(StandardCharsets.UTF_8));
                    conn.connect();

                    final int responseCode = conn.getResponseCode();

                    ByteArrayOutputStream byteBuilder = new ByteArrayOutputStream();
                    // Only HTTP 200 reads the body; any other status leaves "", which rt_regg
                    // reports with a failure toast.
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        InputStream in = conn.getInputStream();
                        // Reads in 8 KB chunks until read returns -1, collecting every chunk in
                        // byteBuilder.
                        byte[] buffer = new byte[1024 * 8];
                        int bytesRead = 0;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            byteBuilder.write(buffer, 0, bytesRead);
                        }
                        byte[] bytes = byteBuilder.toByteArray();
                        txt_err = null;
                        // Below API 19 txt_err stays null, so onPostExecute skips rt_regg
                        // entirely.
                        if (android.os.Build.VERSION.SDK_INT >= 19)
                            txt_err = new String(bytes, StandardCharsets.UTF_8);

                    } else {
                        txt_err = "";
                    }

                } catch (MalformedURLException ex) {
                    txt_err = "MalformedURLException:" + ex.getMessage();
                } catch (IOException ex) {
                    txt_err = "IOException:" + ex.getMessage();
                } catch (Exception ex) {
                    txt_err = "Exception:" + ex.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                txt_err = e.getMessage();
            }

            return txt_err;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means no usable reply was decoded, so no registration outcome is
            // handled.
            if(result != null) rt_regg(result);
        }
    }

}
