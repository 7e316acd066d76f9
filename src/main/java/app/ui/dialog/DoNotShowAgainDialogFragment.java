/*
 * Shows a warning dialog with a title, message, details text and a checkbox, and on the positive
 * button tells the listener whether the checkbox was ticked. newInstance sets the four strings and
 * the listener. onSaveInstanceState and onCreateDialog carry the strings across recreation through
 * a Bundle under the STATE_ keys. Cancel only closes the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.nortalia.android.R;

import app.util2.ThemeUtils;
import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DoNotShowAgainDialogFragment extends DialogFragment {

    public ConfirmListener listener;
    public String title;
    public String message;
    public String positiveButtonText;
    public String detailsText;

    /**
     * Bundle keys; each must be the same in onSaveInstanceState and onCreateDialog, or a restored
     * dialog shows null texts.
     */
    private static final String STATE_TITLE = "title";
    private static final String STATE_MESSAGE = "message";
    private static final String STATE_POSITIVE_BUTTON_TEXT = "positiveButtonText";
    private static final String STATE_DETAILS_TEXT = "detailsText";

    /**
     * Fields are assigned directly, not stored in an arguments bundle. The listener is not kept
     * when the fragment is recreated, so the positive button then reports nothing.
     */
    public static DoNotShowAgainDialogFragment newInstance(String title, String message, String detailsText, String positiveButtonText, ConfirmListener listener) {
        DoNotShowAgainDialogFragment f = new DoNotShowAgainDialogFragment();

        f.title = title;
        f.message = message;
        f.positiveButtonText = positiveButtonText;
        f.detailsText = detailsText;
        f.listener = listener;

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // After recreation the saved strings replace the fields, which start as null on a fragment
        // built by the framework. On first creation the values from newInstance are used.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(STATE_TITLE);
            message = savedInstanceState.getString(STATE_MESSAGE);
            positiveButtonText = savedInstanceState.getString(STATE_POSITIVE_BUTTON_TEXT);
            detailsText = savedInstanceState.getString(STATE_DETAILS_TEXT);
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_do_not_show_again, null);
        TextView detailsTv = v.findViewById(R.id.tv_do_not_show_again_details);
        CheckBox cb = v.findViewById(R.id.cb_do_not_show_again);

        detailsTv.setText(detailsText);

        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_warning);
        // Tints the warning icon with the theme's colorOnSurface attribute, so it takes the color
        // the theme uses for content drawn on surfaces.
        icon.setTint(ThemeUtils.resolveColor(getContext(), R.attr.colorOnSurface));

        builder.setView(v)
                .setTitle(title)
                .setIcon(icon)
                .setMessage(message)
                .setNegativeButton(getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
                    // Empty handler: pressing the button still dismisses the dialog, and nothing
                    // is reported to the listener.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The checkbox is read when OK is pressed, not when it is toggled, so
                            // only its final state is reported.
                            listener.onConfirm(cb.isChecked());
                        }
                    }
                })
        ;

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null strings are saved as well, and getString returns null for them on restore.
        outState.putString(STATE_TITLE, title);
        outState.putString(STATE_MESSAGE, message);
        outState.putString(STATE_POSITIVE_BUTTON_TEXT, positiveButtonText);
        outState.putString(STATE_DETAILS_TEXT, detailsText);
    }

    public interface ConfirmListener {
        void onConfirm(boolean doNotShowAgainChecked);
    }
}
