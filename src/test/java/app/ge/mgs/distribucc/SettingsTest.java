/*
 * Drives the Settings_my screen under Robolectric and checks what each page writes to the
 * My_settings preferences and the local tables. Each test opens the activity through open(), acts
 * on views with click and type, and then reads the preference file, one(...) queries or the latest
 * toast. click follows every press with idle so posted UI work has run before the next assertion.
 * Work that finishes later than the click is awaited with waitFor. The seed in prepare gives the
 * pages known users, taxpayers, units and error codes to fetch.
 */
package app.ge.mgs.distribucc;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {

    private Settings_my screen;
    private SharedPreferences pref;

    @Before
    public void prepare() throws Exception {
        useStandIns();
        // The DELETEs run before the INSERTs so each test starts from the same rows, which keeps
        // counts fixed, such as the single error code behind the count in the units toast.
        StandIns.sql(StandIns.rs(), "DELETE FROM users; DELETE FROM taxpayers; DELETE FROM units; DELETE FROM error_codes;"
                + "INSERT INTO users VALUES ('demo:206322102','demo123');"
                + "INSERT INTO taxpayers VALUES ('01001001001','A & B <one>'),('02002002002','driver two');"
                + "INSERT INTO units VALUES (1,'pc'),(2,'kg'); INSERT INTO error_codes VALUES (-1,'quantity <= 0 & more',1)");
        // Mode 0 is Context.MODE_PRIVATE. This is the file the screen writes, so the asserts on
        // pref see its changes without reopening anything.
        pref = context.getSharedPreferences("My_settings", 0);
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible. Calling open again
        // builds a fresh instance, which is how tests show that a value survives reopening.
        screen = Robolectric.buildActivity(Settings_my.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked. Asking for the wrong view type fails with ClassCastException at
        // the caller, and an id not on the screen gives null.
        return (T) screen.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // idle lets fragment transactions, dialogs and handler posts queued by the click run
        // before the caller looks at the screen.
        idle();
    }

    private void type(int id, String text) {
        // No idle follows, so only listeners that react to the text change see the new value at
        // once.
        this.<EditText>view(id).setText(text);
    }

    @Test
    public void mainScreenKeepsTheRoleAndTheVansNumber() {
        open();
        assertEquals("2", this.<EditText>view(R.id.t_st_dist_kd).getText().toString());
        type(R.id.t_st_dist_kd, "5");
        // The role number is expected in the preference straight after typing, with no save click
        // in between.
        assertEquals("5", pref.getString("key_rl", ""));
        click(R.id.rb_kombi);
        click(R.id.bt_save_stmt);
        // Choosing rb_kombi and saving stores 3. The default 1 passed to getInt would show if
        // nothing had been saved.
        assertEquals(3, pref.getInt("rlz_type", 1));
        // A new instance must restore the radio button from the stored type, not carry it over
        // from the old one.
        open();
        assertTrue(this.<android.widget.RadioButton>view(R.id.rb_kombi).isChecked());
    }

    @Test
    public void rsUserIsSavedRegisteredAndChecked() throws Exception {
        open();
        click(R.id.bt_rsge);
        // The spaces around the user name are typed on purpose, because the stored rs_us value is
        // expected without them.
        type(R.id.t_rs_user1, " demo:206322102 ");
        type(R.id.t_rs_pass1, "demo123");
        click(R.id.bt_rsge_ok1);
        assertEquals("demo:206322102", pref.getString("rs_us", ""));
        // showedToast asks whether a text was shown at any point, so both toasts must appear, in
        // either order, and polling covers a check that ends after the click.
        waitFor(() -> ShadowToast.showedToast("rs.ge-ს მომხმარებელი დადასტურდა") && ShadowToast.showedToast("რეგისტრაცია არ განხორციელდა"));

        type(R.id.t_rs_pass1, "wrong");
        click(R.id.bt_rsge_ok1);
        // Earlier toasts stay recorded, so waiting for this different text is what separates the
        // rejected password from the accepted one.
        waitFor(() -> ShadowToast.showedToast("rs.ge-ს მომხმარებელი ან პაროლი არასწორია"));
    }

    @Test
    public void unitsAndThenErrorCodesAreStored() throws Exception {
        open();
        click(R.id.bt_rsge);
        click(R.id.bt_rsge_units);
        // The 1 matches the single error_codes row seeded in prepare. The units are expected to be
        // stored by the time this toast appears.
        waitFor(() -> ShadowToast.showedToast("შეცდომის კოდები ჩამოიტვირთა: 1"));
        assertEquals("pc,kg", one("SELECT group_concat(NAME) FROM ert_txts"));
        // The text containing <, = and & comes back unchanged, so these characters survive both
        // the download and the local insert.
        assertEquals("quantity <= 0 & more", one("SELECT text1 FROM errors WHERE _id=-1"));

        // With a wrong password the units fetch fails, and the count staying at 2 shows that a
        // failed download leaves the stored units in place.
        type(R.id.t_rs_pass1, "wrong");
        click(R.id.bt_rsge_units);
        waitFor(() -> ShadowToast.showedToast("ერთეულები ვერ ჩამოიტვირთა"));
        assertEquals("2", one("SELECT COUNT(*) FROM ert_txts"));
    }

    @Test
    public void oneDriverIsCheckedAndNamed() throws Exception {
        open();
        click(R.id.bt_car);
        assertEquals(View.GONE, view(R.id.bt_call_rsge).getVisibility());
        // Ten digits is one short of the eleven-digit numbers seeded in taxpayers. The refusal
        // toast is read right after the click, so the check happens before any lookup is awaited.
        type(R.id.t_st_mdzg, "0100100100");
        click(R.id.bt_rsge_ok);
        assertEquals("არასწორი პირადი ნომერი", ShadowToast.getTextOfLatestToast());

        type(R.id.t_st_mdzg, "01001001001");
        type(R.id.t_st_car, "AA-001-AA");
        click(R.id.bt_rsge_ok);
        assertEquals("AA-001-AA", pref.getString("car", ""));
        // The name arrives later, from the seeded taxpayers row, so the test polls the preference
        // before checking the field shows the same text with & and <> intact.
        waitFor(() -> pref.getString("mdg_name", "").equals("A & B <one>"));
        assertEquals("A & B <one>", this.<EditText>view(R.id.tv_st_mdz_name).getText().toString());
    }

    @Test
    public void twoDriversAreCheckedAndNamedInTurn() throws Exception {
        // rlz_type is written before open so the screen starts under that role, where the second
        // driver fields are used.
        settings().putInt("rlz_type", 0).commit();
        open();
        click(R.id.bt_car);
        type(R.id.t_st_mdzg, "01001001001");
        type(R.id.t_st_mdzg2, "0200");
        click(R.id.bt_rsge_ok);
        // One bad second number blocks the whole save, even though the first number is valid.
        assertEquals("არასწორი პირადი ნომერი", ShadowToast.getTextOfLatestToast());

        type(R.id.t_st_mdzg2, "02002002002");
        click(R.id.bt_rsge_ok);
        // Only the second name is awaited, and the first is asserted right after it, so both names
        // are expected to be in place together.
        waitFor(() -> pref.getString("mdg_name2", "").equals("driver two"));
        assertEquals("A & B <one>", pref.getString("mdg_name", ""));
        assertEquals("driver two", this.<EditText>view(R.id.tv_st_mdz_name2).getText().toString());
    }

    @Test
    public void buttonLabelsAreDrawnAsWritten() {
        open();
        // The 0 entry stands for the main screen itself, which needs no click and no back press.
        // The other entries are page buttons.
        for (int page : new int[]{0, R.id.bt_rsge, R.id.bt_car, R.id.bt_SQL_Clear}) {
            if (page != 0) click(page);
            // getTouchables returns only visible views that take touches, so buttons that are
            // hidden are not checked.
            for (View button : screen.getWindow().getDecorView().getTouchables()) {
                // The button's label is the failure message, naming the button drawn in capitals.
                if (button instanceof Button) assertFalse(((Button) button).getText().toString(), ((Button) button).isAllCaps());
            }
            // Going back before the next page keeps one page on screen at a time, and idle lets
            // the pop finish.
            if (page != 0) screen.onBackPressed();
            idle();
        }
    }

    @Test
    public void eachPageOpensAfterTheScreenIsRecreated() {
        ActivityController<Settings_my> controller = Robolectric.buildActivity(Settings_my.class).setup();
        // recreate tears the activity down and builds it again, so each page must still open from
        // the new instance's buttons.
        controller.recreate();
        screen = controller.get();
        // buttons and tags are paired by index. Each button must show the fragment registered
        // under the tag at the same position.
        int[] buttons = {R.id.bt_rsge, R.id.bt_car, R.id.bt_flags, R.id.bt_flag_dam, R.id.bt_SQL_Clear};
        String[] tags = {"rsge", "cars", "flags", "dam", "SQL_Clear"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Fragment page = screen.getSupportFragmentManager().findFragmentByTag(tags[i]);
            // Checking isVisible, not only that the fragment exists, catches a fragment that was
            // added but never shown.
            assertTrue(tags[i], page != null && page.isVisible());
            screen.onBackPressed();
            idle();
        }
    }

    /**
     * Reads each switch before clicking it, leaves the page, opens it again and expects every
     * switch to hold the opposite value. Each switch must therefore be stored when it changes and
     * read back when the page is built.
     */
    private void flipAndReopen(int button, int... switches) {
        open();
        click(button);
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            before[i] = this.<Switch>view(switches[i]).isChecked();
            click(switches[i]);
        }
        screen.onBackPressed();
        idle();
        click(button);
        for (int i = 0; i < switches.length; i++) {
            // The resource entry name labels the failure, so the switch that lost its value is
            // named.
            assertNotEquals(screen.getResources().getResourceEntryName(switches[i]), before[i], this.<Switch>view(switches[i]).isChecked());
        }
    }

    @Test
    public void eachFlagIsKeptAcrossReopening() {
        flipAndReopen(R.id.bt_flags, R.id.sw_gadaxda, R.id.sw_dg, R.id.sw_jg, R.id.sw_srv, R.id.sw_sr_WS, R.id.sw_prs_cnt8,
                R.id.sw_nulovani, R.id.sw_fasdakleba, R.id.sw_region_addr, R.id.sw_saert_pris, R.id.sw_sn_shem);
        // After one flip from the defaults, saert_pris and nulovani read true and sn_shem reads
        // false. The defaults passed here are the opposite values, so a key that was never written
        // also fails.
        assertTrue(pref.getBoolean("saert_pris", false) && !pref.getBoolean("sn_shem", true) && pref.getBoolean("nulovani", false));
        // set_params shows the statics, so they must hold what was stored
        assertTrue(Settings_my.p_saert_pris && !Settings_my.p_sn_shem && Settings_my.p_nulovani);
        flipAndReopen(R.id.bt_flag_dam, R.id.sw_dabr_knt, R.id.sw_dbr_date1, R.id.sw_dbr_shenax, R.id.sw_shemos_flg2, R.id.sw_obieqtis_tipi,
                R.id.sw_nulid_datv, R.id.sw_invent, R.id.sw_inv_chamow, R.id.sw_promo, R.id.sw_dz_saqon);
        assertTrue(pref.getBoolean("db_dz_saqon", false) && !pref.getBoolean("nulid_datv", true));
    }

    /**
     * answer is one of AlertDialog's BUTTON_ constants. getLatestAlertDialog returns the most
     * recent dialog, which is the one this click opened.
     */
    private void confirm(int button, int answer) {
        click(button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        idle();
    }

    @Test
    public void clearingAsksFirstThenClearsDebtsClientsOrAll() {
        db.execSQL("INSERT INTO klients (_id,sn) VALUES (1,'01001')");
        db.execSQL("INSERT INTO klients_vl (key_m,vali) VALUES (1,5)");
        open();
        click(R.id.bt_SQL_Clear);
        // Cancelling keeps the debt row, so the clear only runs after the positive answer.
        confirm(R.id.bt_cl_vl, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", one("SELECT COUNT(*) FROM klients_vl"));
        confirm(R.id.bt_cl_vl, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ჩანაწერები გასუფთავდა!", ShadowToast.getTextOfLatestToast());
        // Clearing debts empties klients_vl but keeps the client row.
        assertEquals("0|1", one("SELECT (SELECT COUNT(*) FROM klients_vl)||'|'||COUNT(*) FROM klients"));
        confirm(R.id.bt_cl_klients, AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", one("SELECT COUNT(*) FROM klients"));
        confirm(R.id.bt_cl_all, AlertDialog.BUTTON_POSITIVE);
        // region starts with rows from the schema, so an empty region table shows the full clear
        // reached tables beyond the clients.
        assertEquals("0", one("SELECT COUNT(*) FROM region"));
    }
}
