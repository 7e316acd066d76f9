/*
 * Maps the long privacy codes to display labels and lets the user pick one in a single-choice
 * dialog. The codes are 0 for the default, -1 private, 2 friends and 1 public. The dialog builds
 * its labels with privacyLabelForValue and reports the chosen code through
 * PrivacySelectionListener. The order of codes in the list is fixed, so the labels, the checked
 * index and the click mapping must change together.
 */
package app.util2;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.nortalia.android.R;

public class PrivacyHelper {

    public static String privacyLabel(Context context, long value){
        // -999 is the sentinel for "no default", which makes code 0 show the plain default label.
        return privacyLabelForValue(context, value, -999L);
    }

    /**
     * Returns null for any code other than 0, -1, 2 and 1.
     */
    public static String privacyLabelForValue(Context context, long value, long defaultValue){
        if(value == 0){
            if(defaultValue == -999L){
                return context.getString(R.string.privacy_default);
            }else if(defaultValue == -1 || defaultValue == 2L || defaultValue == 1L){
                return context.getString(R.string.g_default)+" ("+ privacyLabel(context, defaultValue) +")";
            }else{
                return context.getString(R.string.g_none);
            }
        }else if(value == -1){
            return context.getString(R.string.privacy_private);
        }else if(value == 2L){
            return context.getString(R.string.privacy_friends);
        }else if(value == 1L){
            return context.getString(R.string.privacy_public);
        }else{
            return null;
        }
    }

    public static void showPrivacyDialog(Context context, long value, long defaultPrivacy, PrivacySelectionListener listener){

        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context);
        // dialog title and icon
        builder.setTitle(context.getString(R.string.g_privacy));
        builder.setIcon(R.drawable.ic_security);
        int checked;
        String[] options = new String[]{
                privacyLabelForValue(context, 0L, defaultPrivacy),
                privacyLabel(context, -1L),
                privacyLabel(context, 2L),
                privacyLabel(context, 1L)
        };

        // An unknown code falls back to checking the first entry.
        if(value == 0){
            checked = 0;
        }else if(value == -1){
            checked = 1;
        }else if(value == 2L){
            checked = 2;
        }else if(value == 1L){
            checked = 3;
        }else{
            checked = 0;
        }

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Indexes 0 to 3 map back to codes 0, -1, 2 and 1, the same order as options.
                // Picking an entry reports it at once and closes the dialog; there is no confirm
                // button.
                if (which == 0) {
                    listener.onPrivacySelected(0L);
                } else if (which == 1) {
                    listener.onPrivacySelected(-1L);
                } else if (which == 2) {
                    listener.onPrivacySelected(2L);
                } else if (which == 3) {
                    listener.onPrivacySelected(1L);
                }
                dialog.dismiss();
            }
        };

        // single-choice list with the current value checked
        builder.setSingleChoiceItems(
                options,
                checked,
                clickListener);


        builder.create().show();
    }

    /**
     * Receives the chosen code. It must be non-null, because the click handler calls it without a
     * check.
     */
    public interface PrivacySelectionListener{
        void onPrivacySelected(long privacy);
    }

    // Names under which callers in other files call the same members.
    public static String getLabel(Context context, long value, long defaultValue) {
        return PrivacyHelper.privacyLabelForValue(context, value, defaultValue);
    }

    public static void showPicker(Context context, long value, long defaultPrivacy, PrivacySelectionListener listener) {
        PrivacyHelper.showPrivacyDialog(context, value, defaultPrivacy, listener);
    }
}
