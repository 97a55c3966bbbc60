/*
 * Shows the argument list as a single-choice dialog, each item with its four texts on separate
 * lines. It remembers the tapped row and reports it through the OK button. The host activity must
 * implement onlst2_SiaClickListener, or the cast in the button handler fails.
 */
package app.ge.mgs.distribucc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import app.ge.mgs.distribucc.ob.List_4_ob;

import java.util.ArrayList;

/**
 * Lists the objects given under "objeqts" with the title "satauri"; the "button_ok" button hands
 * the chosen one, or null when none is chosen, to the activity's retLst2Click.
 */
public class List_4_df extends DialogFragment {

    public interface onlst2_SiaClickListener {
        void retLst2Click(List_4_ob mObject);
    }

    /**
     * -1 means nothing chosen; passed as the checked item, so no row starts checked.
     */
    private int chosen = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<List_4_ob> objeqts = getArguments().getParcelableArrayList("objeqts");
        String[] items = new String[objeqts.size()];
        for (int i = 0; i < items.length; i++) {
            List_4_ob ob = objeqts.get(i);
            items[i] = ob.getTxt_1() + "\n" + ob.getTxt_2() + "\n" + ob.getTxt_3() + "\n" + ob.getTxt_4();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("satauri"))
                .setSingleChoiceItems(items, chosen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap only records the row; the choice is reported by the OK button.
                        chosen = which;
                    }
                })
                .setPositiveButton(getArguments().getString("button_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((onlst2_SiaClickListener) getActivity()).retLst2Click(chosen < 0 ? null : objeqts.get(chosen));
                    }
                })
                .create();
    }
}
