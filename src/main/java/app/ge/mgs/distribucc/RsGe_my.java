/*
 * Sends SOAP 1.2 requests for four web methods of the waybill service on a background task and
 * hands each parsed reply to the registered listener on the main thread. send wraps the method
 * element, the stored user and password and the given parameters in the envelope. The task posts
 * it and returns the whole reply body, or null on any exception. onPostExecute picks out the
 * method's Result element and turns it into a code and a text. For units and error codes, store
 * first replaces the rows of a local table. setReturn must run before the first reply arrives,
 * because every reply is passed to that listener.
 */
package app.ge.mgs.distribucc;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.ge.mgs.distribucc.db.DBH;
import app.ge.mgs.distribucc.interf.RsGe_Listener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SOAP client of the revenue service's waybill web service, signed in with the rs.ge user and
 * password that Settings_my holds (the "rs_us" and "rs_ps" settings). The service's address is
 * the "rs_url" setting. Each reply reaches the listener as onRsGeReturn(method, code, text, object).
 */
public class RsGe_my {

    /**
     * The method element goes between this head and XMLFOOT.
     */
    private final static String XMLHEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>";
    private final static String XMLFOOT = "</soap12:Body></soap12:Envelope>";
    /**
     * Used only when the "rs_url" preference is absent.
     */
    private final static String RS_URL = "https://services.rs.ge/WayBillService/WayBillService.asmx";

    private final Context mContext;
    /**
     * Set by setReturn and read by every onPostExecute.
     */
    private RsGe_Listener mRsGe_Listener;

    public RsGe_my(Context context) {
        mContext = context;
    }

    public void setReturn(RsGe_Listener returnvl) {
        mRsGe_Listener = returnvl;
    }

    /** Code 0 when the service knows the user and password, 1 when it refuses them. */
    public void chek_service_user() {
        send("chek_service_user", 0, "");
    }

    public void get_name_from_tin(String tin) {
        // The reply to this overload always carries code 0.
        get_name_from_tin(0, tin);
    }

    /** The reply carries the given code and the taxpayer's name, "" when the service names none. */
    public void get_name_from_tin(int code, String tin) {
        // The code is only echoed back in the reply, so callers can tell concurrent name requests
        // apart.
        send("get_name_from_tin", code, "<tin>" + tin + "</tin>");
    }

    /** Stores the units in ert_txts; the reply's object is true when they came. */
    public void get_waybill_units() {
        send("get_waybill_units", 0, "");
    }

    /** Stores the error codes in errors. */
    public void get_error_codes() {
        send("get_error_codes", 0, "");
    }

    private void send(String method, int code, String params) {
        // Example: get_name_from_tin with tin 123 produces the method element holding su, sp and
        // then tin 123, in that order. The method's namespace matches the SOAPAction prefix set in
        // the task.
        String xmltxt = XMLHEAD + "<" + method + " xmlns=\"http://tempuri.org/\"><su>" + Settings_my.p_rs_us1 + "</su><sp>"
                + Settings_my.p_rs_ps1 + "</sp>" + params + "</" + method + ">" + XMLFOOT;
        // A new task for each request, since an AsyncTask instance can execute only once.
        new RsGe_Async(method, code).execute(xmltxt);
    }

    private static String tag(String xml, String name) {
        // Non-greedy and DOTALL, so the first element spans line breaks but stops at its own
        // closing tag; an element written with attributes does not match, and a missing one yields
        // "".
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** An element's text with the XML entities decoded. */
    private static String unescape(String text) {
        // &amp; is replaced last so "&amp;lt;" becomes "&lt;" and not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Replaces the rows of table with the elements named row of the reply; returns their count. */
    private int store(String xml, String row, String table, String[] columns, String[] tags) {
        SQLiteDatabase db = DBH.getHelper(mContext).getWritableDatabase();
        Matcher m = Pattern.compile("<" + row + ">(.*?)</" + row + ">", Pattern.DOTALL).matcher(xml);
        int count = 0;
        // The delete and the inserts share one transaction, so readers never see the table half
        // replaced.
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            while (m.find()) {
                ContentValues args = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    // columns and tags are paired by index, for example _id takes the text of ID
                    // and NAME the text of NAME; tags must be at least as long as columns.
                    args.put(columns[i], unescape(tag(m.group(1), tags[i])).trim());
                }
                // A rejected row, such as a duplicate _id, throws; endTransaction then rolls back
                // the delete too, and the exception leaves store.
                db.insertOrThrow(table, null, args);
                count++;
            }
            // With no rows found the delete is rolled back, so an empty or unparsable reply keeps
            // the earlier data.
            if (count > 0) db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    private class RsGe_Async extends AsyncTask<String, Void, String> {
        private final String method;
        private final int code;

        RsGe_Async(String method, int code) {
            this.method = method;
            this.code = code;
        }

        @Override
        protected String doInBackground(String... xmltxt) {
            try {
                String uri = mContext.getSharedPreferences("My_settings", 0).getString("rs_url", RS_URL);
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                // Reads wait at most 30000 ms.
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
                conn.setRequestProperty("SOAPAction", "http://tempuri.org/" + method);
                OutputStream os = conn.getOutputStream();
                os.write(xmltxt[0].getBytes(StandardCharsets.UTF_8));
                os.close();
                // For an HTTP error status this throws, and the catch turns it into null.
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the body in 8192-byte chunks until end of stream.
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                in.close();
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                // null marks a failed exchange; onPostExecute maps it to the failure code of each
                // method.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String xml) {
            // null only when the exchange failed; "" when the reply has no Result element.
            String result = xml == null ? null : tag(xml, method + "Result");
            switch (method) {
                case "chek_service_user":
                    if (result == null) {
                        // -1 tells a connection failure apart from refused credentials (1).
                        mRsGe_Listener.onRsGeReturn(method, -1, "შეცდომა დაკავშირებისას", null);
                    } else if (result.trim().equals("true")) {
                        mRsGe_Listener.onRsGeReturn(method, 0, "rs.ge-ს მომხმარებელი დადასტურდა", null);
                    } else {
                        mRsGe_Listener.onRsGeReturn(method, 1, "rs.ge-ს მომხმარებელი ან პაროლი არასწორია", null);
                    }
                    break;
                case "get_name_from_tin":
                    // A failed exchange and an unknown number both give the text "".
                    mRsGe_Listener.onRsGeReturn(method, code, result == null ? "" : unescape(result).trim(), null);
                    break;
                case "get_waybill_units":
                    // The rows are searched for inside the Result text as it stands, and their
                    // fields are unescaped one by one in store.
                    int units = result == null ? 0 : store(result, "WAYBILL_UNIT", "ert_txts", new String[]{"_id", "NAME"}, new String[]{"ID", "NAME"});
                    if (units > 0) {
                        mRsGe_Listener.onRsGeReturn(method, 0, "ერთეულები ჩამოიტვირთა: " + units, true);
                    } else {
                        mRsGe_Listener.onRsGeReturn(method, 1, "ერთეულები ვერ ჩამოიტვირთა", false);
                    }
                    break;
                case "get_error_codes":
                    int codes = result == null ? 0 : store(result, "ERROR_CODE", "errors", new String[]{"_id", "text1", "type1"}, new String[]{"ID", "TEXT", "TYPE"});
                    if (codes > 0) {
                        mRsGe_Listener.onRsGeReturn(method, 0, "შეცდომის კოდები ჩამოიტვირთა: " + codes, null);
                    } else {
                        mRsGe_Listener.onRsGeReturn(method, 1, "შეცდომის კოდები ვერ ჩამოიტვირთა", null);
                    }
                    break;
            }
        }
    }
}
