/*
 * Shows a two-item list dialog; tapping an item starts the matching screen and then reports the
 * tapped index to listener when one is set.
 */
package dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortalia.android.R;
import com.nortalia.android.activities.LogActivityActivity;
import com.nortalia.android.activities.MassActivity;

/**
 * The "log data" choice: log an activity by hand or enter a mass. Picking one opens its screen;
 * the listener is then told which (0 activity, 1 mass).
 */
public class OptionsDialog extends DialogFragment {

    /**
     * A default method, so an implementer may override only what it needs; option is the tapped
     * index.
     */
    public interface OnOptionSelectedListener {
        default void onOptionSelected(int option) {
        }
    }

    public OnOptionSelectedListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        CharSequence[] options = {getString(R.string.g_log_activity), getString(R.string.g_mass)};
        return new MaterialAlertDialogBuilder(requireContext())
                .setItems(options, (dialog, which) -> {
                    // Index 0 opens LogActivityActivity; every other index, here only 1, opens
                    // MassActivity.
                    Class<?> target = which == 0 ? LogActivityActivity.class : MassActivity.class;
                    startActivity(new Intent(requireContext(), target));
                    // Reported after startActivity, so the new screen is already requested when
                    // the listener runs; with a null listener the report is skipped.
                    if (listener != null) {
                        listener.onOptionSelected(which);
                    }
                })
                .create();
    }
}
