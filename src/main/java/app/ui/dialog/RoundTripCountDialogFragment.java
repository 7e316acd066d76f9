/*
 * Builds a dialog with one text field, prefilled from count, and hands the entered whole number to
 * the listener on OK. The caller sets title, count and listener before showing it; the class
 * itself saves none of them across recreation. onCreateDialog asks for the soft keyboard to be
 * shown with the dialog, and onResume resizes the window each time the fragment resumes.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.nortalia.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import filters.DecimalInputFilter;

/**
 * Dialog to set the round trip count of a map route.
 */
public class RoundTripCountDialogFragment extends DialogFragment {

    public String title;
    /**
     * Starting value, cast to int before it is written into the text field.
     */
    public long count;
    public RoundTripCountListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_edit_map_advanced_options, null);
        TextInputLayout layout = view.findViewById(R.id.til_round_trip_count);
        final TextInputEditText input = view.findViewById(R.id.tiet_round_trip_count);
        input.setFilters(new InputFilter[]{new DecimalInputFilter(2, 0)});
        // Prefilling the field means that pressing OK without edits reports the same count again.
        input.setText(String.valueOf((int) count));
        layout.setHint(getString(R.string.g_round_trip_count));

        builder
                .setView(view)
                .setTitle(title)
                .setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The listener is notified only when android.text.TextUtils.isEmpty(input.getText()) is false, so OK can
                        // close the dialog without reporting a value.
                        if (listener != null && !android.text.TextUtils.isEmpty(input.getText())) {
                            // Long.parseLong reads the whole text, so only what the field's input
                            // filter lets through can reach it.
                            listener.onRoundTripCountSet(Long.parseLong(input.getText().toString()));
                        }
                    }
                })
        ;

        Dialog dialog = builder.create();
        // Asks for the keyboard to open together with the dialog, so the count can be typed
        // straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    @Override
    public void onResume() {
        // Size the dialog to 70% of the screen width, centered
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        // The dialog is 70% of the display width: a display 1080 pixels wide gives a 756-pixel
        // dialog, and the height wraps its content. This runs on every resume, before the
        // superclass call.
        window.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }

    public interface RoundTripCountListener {
        void onRoundTripCountSet(long count);
    }
}
