/*
 * Gives each Robolectric test its own local database: before each test it clears the static
 * instance field of DBH by reflection and opens a writable database, and after each test it closes
 * the helper and clears the field again. Subclasses call useStandIns to point the stored settings
 * at the StandIns ports, waitFor or idle to run the main looper while replies arrive, and one to
 * read back a single value.
 */
package app.ge.mgs.distribucc;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.ge.mgs.distribucc.db.DBH;

import stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: a fresh database and settings for each test, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;
    protected SQLiteDatabase db;

    @Before
    public void openDatabase() throws Exception {
        // Nulling the field first means no helper kept from an earlier test is reused for this
        // one.
        resetHelper();
        context = RuntimeEnvironment.getApplication();
        db = DBH.getHelper(context).getWritableDatabase();
    }

    @After
    public void closeDatabase() throws Exception {
        DBH.getHelper(context).close();
        resetHelper();
    }

    protected static void resetHelper() throws Exception {
        Field instance = DBH.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the target object, which is allowed because the field is static; the
        // second null is the value stored.
        instance.set(null, null);
    }

    /** Starts the stand-ins of stubs/ and points the app's settings at them. */
    protected void useStandIns() throws Exception {
        StandIns.start();
        // commit writes synchronously, so the settings are in place before a test's first request
        // reads them.
        settings().putString("srv_IP", StandIns.HOST).putString("srv_ws_port", String.valueOf(StandIns.httpPort))
                .putString("srv_port", String.valueOf(StandIns.h2Port)).putString("srv_baza", "baza")
                .putString("srv_user", "distrib").putString("srv_pass", "distrib-pass")
                .putString("rs_url", "http://" + StandIns.HOST + ":" + StandIns.httpPort + "/WayBillService/WayBillService.asmx")
                .putString("rs_us", "demo:206322102").putString("rs_ps", "demo123").putString("key_rl", "2").commit();
    }

    protected SharedPreferences.Editor settings() {
        return context.getSharedPreferences("My_settings", 0).edit();
    }

    /** Runs the main looper until the condition holds, as the phone's main thread would. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // After 20000 ms the assert fails the test with "timed out" instead of polling forever.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first column of the first row of a query. */
    protected String one(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        // Gives null when the query finds no row.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }
}
