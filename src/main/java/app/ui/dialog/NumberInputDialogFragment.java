/*
 * Shows a dialog with one text field for a decimal number, prefilled from initialValue, with the
 * soft keyboard opened. The OK handler parses the trimmed text and passes it to listener; title,
 * initialValue and listener are read when the dialog is created.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.nortalia.android.R;

/**
 * Asks for one decimal number. Set title, initialValue and listener before showing. OK reports the
 * typed value; an empty or unparsable field reports nothing.
 */
public class NumberInputDialogFragment extends DialogFragment {

    public String title;
    public double initialValue;
    public NumberInputListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());

        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_number_input, null);
        final TextInputEditText input = view.findViewById(R.id.tiet_number);
        // No signed flag is set, so the number keyboard offers no minus sign.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Whole values are shown without a decimal part: 10 shows "10", 2.5 shows "2.5".
        input.setText(initialValue == Math.rint(initialValue)
            ? String.valueOf((long) initialValue) : String.valueOf(initialValue));

        builder.setView(view)
            .setTitle(title)
            .setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Without a listener, OK just closes the dialog.
                    if (listener == null || input.getText() == null) {
                        return;
                    }
                    try {
                        // Trimming lets " 2.5 " report 2.5; text such as "2,5" throws
                        // NumberFormatException and reports nothing.
                        listener.onValueSelected(Double.parseDouble(input.getText().toString().trim()));
                    } catch (NumberFormatException ignored) {
                        // nothing typed, nothing reported
                    }
                }
            })
            .setNegativeButton(R.string.g_cancel, null);

        Dialog dialog = builder.create();
        // Opens the soft keyboard together with the dialog so the user can type at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    public interface NumberInputListener {
        void onValueSelected(double value);
    }
}
