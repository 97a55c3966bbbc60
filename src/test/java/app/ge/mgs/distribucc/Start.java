/*
 * Opens one app screen, with the StandIns demo data loaded, the way the launcher would. It waits
 * briefly for the screen to settle, then prints the visible view tree as indented lines, followed
 * by any toast. print walks the tree recursively and writes one line per leaf, giving its class,
 * id name, text, checked state and enabled flag.
 */
package app.ge.mgs.distribucc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

/**
 * The start command (see README): starts the stand-ins with their demo data, points the settings
 * at them, opens the screen named by -Dscreen (Inventari or Settings_my) as the launcher would,
 * and prints what it shows.
 */
public class Start extends AppTest {

    @Test
    public void open() throws Exception {
        useStandIns();
        StandIns.demo();
        // Without -Dscreen the Inventari screen opens.
        String name = System.getProperty("screen", "Inventari");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, "app.ge.mgs.distribucc." + name);
        // The class is loaded by the name in the intent, so the property must name an Activity
        // subclass in this package, or asSubclass throws.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // end is fixed once. The wait condition turns true after three seconds, or sooner when a
        // toast appears or bt_save is found enabled.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> ShadowToast.getLatestToast() != null || System.currentTimeMillis() > end
                || screen.findViewById(R.id.bt_save) != null && screen.findViewById(R.id.bt_save).isEnabled());
        System.out.println("== " + screen.getTitle());
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "");
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View v, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // A view without a positive id prints only its class name, because getResourceEntryName
        // needs an id from the resources.
        String line = v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "");
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // The hint is shown only when the text is empty. For example, an empty field with hint
            // name prints "" (name).
            line += " \"" + t.getText() + "\"" + (t.getText().length() == 0 && t.getHint() != null ? " (" + t.getHint() + ")" : "");
        }
        if (v instanceof CompoundButton) line += ((CompoundButton) v).isChecked() ? " [on]" : " [off]";
        if (v instanceof Spinner) line += " " + ((Spinner) v).getSelectedItem() + " (" + ((Spinner) v).getCount() + " items)";
        if (v instanceof ImageView && v.getContentDescription() != null) line += " <" + v.getContentDescription() + ">";
        if (!v.isEnabled()) line += " disabled";
        // Spinners print as leaves, with their selected item and count. Other groups print no line
        // of their own and only pass on to their children.
        if (!(v instanceof ViewGroup) || v instanceof Spinner) {
            System.out.println(indent + line);
            return;
        }
        // Indentation grows by two spaces only under groups that have an id, so unnamed wrapper
        // layouts do not deepen the listing.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + (v.getId() > 0 ? "  " : ""));
    }
}
