/*
 * Drives the Inventari screen under Robolectric against office data put in through StandIns.sql,
 * including three momcod rows for client 01001 and inventory item 5 placed at momcod 40 by
 * inv_baza. Each test first waits until the save button is enabled, then looks up, picks, scans or
 * saves through the screen's own views and checks the texts, spinners, dialogs and toasts that
 * follow.
 */
package app.ge.mgs.distribucc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InventariTest extends AppTest {

    private Inventari screen;

    @Before
    public void openScreen() throws Exception {
        useStandIns();
        // Each table is emptied before the inserts, so the counts asserted below see only these
        // rows.
        StandIns.sql(StandIns.mgs(), "DELETE FROM users; DELETE FROM region; DELETE FROM momcod; DELETE FROM zedd; DELETE FROM invent_gr;"
                + "DELETE FROM tanamsh; DELETE FROM manq; DELETE FROM inv_sia; DELETE FROM inv_baza;"
                + "INSERT INTO users (su,sp) VALUES ('demo:206322102','demo123'); INSERT INTO region VALUES (3,'batumi');"
                + "INSERT INTO momcod VALUES (40,'01001','shop a','street 1',3,2,0),(41,'01001','shop b','street 2',0,2,0),(42,'01001','office','x',0,2,1);"
                + "INSERT INTO zedd (key_zd,key_mk,key_rl,date,oper) VALUES (1,40,2,DATE '2026-12-01',1),(2,41,2,DATE '2026-12-03',12),(3,42,2,DATE '2026-12-03',1);"
                + "INSERT INTO invent_gr VALUES (1,1,'fridge'),(2,1,'shelf'),(3,2,'other');"
                + "INSERT INTO tanamsh VALUES (7,7,'driver','01001001001',TRUE,TRUE),(8,7,'short','123',TRUE,TRUE);"
                + "INSERT INTO manq VALUES (9,'AA-001-AA',TRUE,TRUE),(10,'BB-002-BB',FALSE,TRUE);"
                + "INSERT INTO inv_sia VALUES (5,'INV-5',2,0); INSERT INTO inv_baza (key_i,key_gm,key_mk) VALUES (5,0,40)");
        // setup() runs the activity through create, start and resume, so whatever loading it
        // starts is already under way when a test begins.
        screen = Robolectric.buildActivity(Inventari.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private void waitForLists() throws InterruptedException {
        // An enabled save button is the sign used here that the lists have finished loading.
        waitFor(() -> this.<View>view(R.id.bt_save).isEnabled());
    }

    private void find(String number) throws InterruptedException {
        ((EditText) view(R.id.edit_0)).setText(number);
        // ibt_0 starts a lookup of the number typed into edit_0; the wait ends once txt_0 holds
        // text, the view that is filled with the found item's shop.
        this.<View>view(R.id.ibt_0).performClick();
        waitFor(() -> ((TextView) view(R.id.txt_0)).getText().length() > 0);
    }

    @Test
    public void listsLoadThenTheFormIsEnabled() throws Exception {
        assertFalse(this.<View>view(R.id.edit_0).isEnabled());
        waitForLists();
        // Two of the three invent_gr rows are offered; the one left out, other, is the only row
        // with 2 in its second column.
        assertEquals(2, ((Spinner) view(R.id.sp_inv_gr)).getAdapter().getCount());
        assertEquals("shelf", ((Spinner) view(R.id.sp_inv_gr)).getSelectedItem().toString());
        // Only one of the two tanamsh rows and one of the two manq rows is offered; the tanamsh
        // rows differ in the length of their codes, the manq rows in their third column.
        assertEquals(1, ((Spinner) view(R.id.sp_inv_drv)).getAdapter().getCount());
        assertEquals(1, ((Spinner) view(R.id.sp_inv_cars)).getAdapter().getCount());
        assertTrue(this.<View>view(R.id.edit_0).isEnabled() && this.<View>view(R.id.ibt_2).isEnabled());
    }

    @Test
    public void inventoryIsFoundByItsNumber() throws Exception {
        waitForLists();
        // Item 5 leads through inv_baza to momcod 40, and that row's region value 3 leads to
        // batumi, which the address line puts before street 1.
        find("5");
        assertEquals("INV-5", ((EditText) view(R.id.edit_1)).getText().toString());
        assertEquals("40 - 01001", ((TextView) view(R.id.txt_0)).getText().toString());
        assertEquals("shop a", ((TextView) view(R.id.txt_1)).getText().toString());
        assertEquals("batumi. street 1", ((TextView) view(R.id.txt_2)).getText().toString());
        assertEquals("shelf", ((Spinner) view(R.id.sp_inv_gr)).getSelectedItem().toString());
    }

    @Test
    public void shopsOfAClientAreListedAndOneIsPicked() throws Exception {
        waitForLists();
        ((EditText) view(R.id.edit_2)).setText("01001");
        // Client 01001 has three momcod rows but the dialog lists two; the missing one is office,
        // the only row with 1 in its last column.
        this.<View>view(R.id.ibt_2).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ობიექტი მითითებული არ არის", ShadowToast.getTextOfLatestToast());

        this.<View>view(R.id.ibt_2).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 here is shop a, momcod 40, while item 0 is shop b, momcod 41, as the result of
        // the save test shows.
        shadowOf(second).clickOnItem(1);
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("40 - 01001", ((TextView) view(R.id.txt_0)).getText().toString());
        assertEquals("shop a", ((TextView) view(R.id.txt_1)).getText().toString());
    }

    @Test
    public void scannedNumberFillsTheNumberField() throws Exception {
        waitForLists();
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With an activity and a SCAN intent filter registered, the scan intent resolves in the
        // package manager when ibt_1 is pressed.
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(scanner, filter);

        ((ImageButton) view(R.id.ibt_1)).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The test answers as the scanner would, with RESULT_OK and SCAN_RESULT, and the screen
        // copies that text into edit_1.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "INV-77"));
        assertEquals("INV-77", ((EditText) view(R.id.edit_1)).getText().toString());
    }

    @Test
    public void savedInventoryComesBackInItsNewShop() throws Exception {
        waitForLists();
        find("5");
        ((EditText) view(R.id.edit_1)).setText("");
        ((Button) view(R.id.bt_save)).performClick();
        assertEquals("მიუთითედ ინვენტარის ნომერი", ShadowToast.getTextOfLatestToast());

        ((EditText) view(R.id.edit_2)).setText("01001");
        this.<View>view(R.id.ibt_2).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) view(R.id.edit_1)).setText("ინვ-9");
        ((Spinner) view(R.id.sp_inv_gr)).setSelection(1);
        ((TextView) view(R.id.txt_0)).setText("");
        ((Button) view(R.id.bt_save)).performClick();
        // txt_0 was emptied just before saving, so text appearing there again marks that the saved
        // item has been read back.
        waitFor(() -> ((TextView) view(R.id.txt_0)).getText().length() > 0);

        assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
        assertEquals("ინვ-9", ((EditText) view(R.id.edit_1)).getText().toString());
        // The item returns at momcod 41 with the new number and group fridge, so number, place and
        // group were all stored and read back.
        assertEquals("41 - 01001", ((TextView) view(R.id.txt_0)).getText().toString());
        assertEquals("fridge", ((Spinner) view(R.id.sp_inv_gr)).getSelectedItem().toString());
    }
}
