/*
 * Edits a text and a slider value in a dialog and returns them through CustomTextListener. OK
 * validates the text: only non-empty text within the layout's counter maximum triggers onTextSaved
 * with the text and slider value, followed by a close. Otherwise OK shows an error and the dialog
 * stays open. Delete calls onTextDeleted, and Cancel just closes. The OK handler is attached to
 * the button in onShow rather than through the builder, which is what lets a failed validation
 * keep the dialog open.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.nortalia.android.R;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Callers set listener, initialText and initialValue before showing. Without a listener, as after
 * the system recreates the dialog, it closes at once.
 */
public class CustomTextDialogFragment extends DialogFragment {
    public CustomTextListener listener;
    /**
     * The layout, field and slider are kept in fields so the OK handler can read them after
     * onCreateDialog returns.
     */
    public TextInputLayout textLayout;
    public TextInputEditText textField;
    public String initialText;
    public float initialValue;
    public Slider slider;

    public interface CustomTextListener {
        void onTextSaved(String text, float value);
        void onTextDeleted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the dialog has lost what the
        // caller set, so it closes before a dialog is built.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.google.android.material.dialog.MaterialAlertDialogBuilder alertDialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_custom_text, null);
        textLayout = layout.findViewById(R.id.til_custom_text);
        textField = layout.findViewById(R.id.tiet_custom_text);
        slider = layout.findViewById(R.id.slider);

        textField.setText(initialText);
        // A transparent tick tint hides the slider's step ticks.
        slider.setTickTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        // Slider throws when its value lies outside its range or off its step size, so
        // initialValue must fit the slider defined in the layout.
        slider.setValue(initialValue);

        // Both listeners are empty; errors are only set or cleared when OK is pressed.
        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
            }
        });

        alertDialogBuilder.setView(layout);

        // listen for click of positive button
        alertDialogBuilder.setPositiveButton(R.string.g_ok, null);
        // Passing null to the builder still creates the OK button, and this handler is wired to it
        // in onShow; a builder listener would be followed by an automatic dismiss even when
        // validation fails.
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean validated = true;

                // Empty text sets the cant-be-empty error, and text longer than the counter
                // maximum sets the too-long error (e.g. 21 characters with a maximum of 20);
                // otherwise any earlier error is cleared.
                if (android.text.TextUtils.isEmpty(textField.getText())) {
                    validated = false;
                    textLayout.setError(getString(R.string.validation_cant_be_empty));
                } else if (textField.getText().length() > textLayout.getCounterMaxLength()) {
                    validated = false;
                    textLayout.setError(getString(R.string.validation_text_is_too_long));
                } else {
                    textLayout.setError(null);
                }

                if (validated) {
                    String text = textField.getText().toString();
                    listener.onTextSaved(text, slider.getValue());
                    // The explicit dismiss is needed because this handler bypasses the dialog's
                    // automatic close.
                    dialog.dismiss();
                }
            }
        };

        // listen for click of cancel button
        alertDialogBuilder.setNegativeButton(R.string.g_cancel, new DialogInterface.OnClickListener() {
            // Empty on purpose: the dialog's own button handling closes it, so Cancel closes
            // without notifying the listener.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // add delete button
        alertDialogBuilder.setNeutralButton(R.string.g_delete,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete notifies the listener, and the dialog then closes by itself whatever the
                // text field holds.
                listener.onTextDeleted();
            }
        });

        final Dialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // getButton only returns the buttons once the dialog is shown, so the OK handler is
            // installed here; replacing the button's click listener skips the dialog's default
            // dismiss.
            @Override
            public void onShow(DialogInterface d) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        // Width is nine tenths of the display, e.g. 1080 px gives 972 px, with the height fitting
        // the content.
        window.setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        //call super onResume after sizing
        super.onResume();
    }
}
