/*
 * Shows a dialog with hours, minutes and seconds pickers for a duration held as a whole number of
 * seconds, and reports the picked total to a listener on OK. The caller sets durationSeconds and
 * listener. onCreateDialog restores durationSeconds from the saved Bundle if there is one, binds
 * the six views, splits the seconds across the pickers and wires the OK button.
 * onSaveInstanceState writes durationSeconds back under KEY_DURATION_SECONDS.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.nortalia.android.R;

import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AlertDialog;
import databinding.DurationPickerBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import views.ViewFinder;

public class DurationPickerDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateDialog only after all six views are found; the OK handler reads the
     * pickers through it.
     */
    public DurationPickerBinding binding;
    public DurationPickerListener listener;
    /**
     * Starting duration in seconds, split across the three pickers when the dialog is built.
     */
    public long durationSeconds;

    private static final String KEY_DURATION_SECONDS = "durationSeconds";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The current field value is the default, so a Bundle without the key leaves the value
            // the caller set.
            durationSeconds = savedInstanceState.getLong(KEY_DURATION_SECONDS, durationSeconds);
        }

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());

        View view = getLayoutInflater().inflate(R.layout.dialog_fragment_duration_picker,
                null, false);

        // Bind the views, remembering which one is missing
        int missingId = R.id.np_duration_hours;
        // Each lookup records its ID in missingId first, so the exception at the end names the
        // first view that is not found.
        NumberPicker hoursPicker = (NumberPicker) ViewFinder.findChildViewById(view, R.id.np_duration_hours);
        if (hoursPicker != null) {
            missingId = R.id.np_duration_minutes;
            NumberPicker minutesPicker = (NumberPicker) ViewFinder.findChildViewById(view, R.id.np_duration_minutes);
            if (minutesPicker != null) {
                missingId = R.id.np_duration_seconds;
                NumberPicker secondsPicker = (NumberPicker) ViewFinder.findChildViewById(view, R.id.np_duration_seconds);
                if (secondsPicker != null) {
                    missingId = R.id.tv_duration_hours;
                    TextView hoursTextView = (TextView) ViewFinder.findChildViewById(view, R.id.tv_duration_hours);
                    if (hoursTextView != null) {
                        missingId = R.id.tv_duration_minutes;
                        TextView minutesTextView = (TextView) ViewFinder.findChildViewById(view, R.id.tv_duration_minutes);
                        if (minutesTextView != null) {
                            missingId = R.id.tv_duration_seconds;
                            TextView secondsTextView = (TextView) ViewFinder.findChildViewById(view, R.id.tv_duration_seconds);
                            if (secondsTextView != null) {
                                binding = new DurationPickerBinding((ConstraintLayout) view, hoursPicker, minutesPicker,
                                        secondsPicker, hoursTextView, minutesTextView, secondsTextView);

                                hoursPicker.setMinValue(0);
                                // Hours run 0–99. Minutes and seconds run 0–59, which covers every
                                // value the split below can give them.
                                binding.npDurationHours.setMaxValue(99);
                                binding.npDurationMinutes.setMinValue(0);
                                binding.npDurationMinutes.setMaxValue(59);
                                binding.npDurationSeconds.setMinValue(0);
                                binding.npDurationSeconds.setMaxValue(59);

                                // Populate fields
                                int durationHours   = (int) TimeUnit.SECONDS.toHours(durationSeconds);
                                // Minutes come from what is left after whole hours: 3725 s gives 1
                                // hour, and the remaining 125 s give 2 minutes.
                                int durationMinutes = (int) TimeUnit.SECONDS.toMinutes(durationSeconds - TimeUnit.HOURS.toSeconds(durationHours));
                                // The local name shadows the field, so this.durationSeconds
                                // supplies the total: 3725 − 3600 − 120 leaves 5 seconds.
                                // SECONDS.toSeconds returns its input unchanged.
                                int durationSeconds = (int) TimeUnit.SECONDS.toSeconds(this.durationSeconds - TimeUnit.HOURS.toSeconds(durationHours) - TimeUnit.MINUTES.toSeconds(durationMinutes));
                                binding.npDurationHours.setValue(durationHours);
                                binding.npDurationMinutes.setValue(durationMinutes);
                                binding.npDurationSeconds.setValue(durationSeconds);

                                builder
                                        .setView(binding.root)
                                        .setTitle(R.string.g_duration)
                                        .setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Sums the pickers back into seconds: 1 h, 2 min and
                                                // 5 s give 3600 + 120 + 5 = 3725. This local also
                                                // shadows the field, which keeps the starting value.
                                                long durationSeconds = 0;
                                                durationSeconds += TimeUnit.HOURS.toSeconds(binding.npDurationHours.getValue());
                                                durationSeconds += TimeUnit.MINUTES.toSeconds(binding.npDurationMinutes.getValue());
                                                durationSeconds += TimeUnit.SECONDS.toSeconds(binding.npDurationSeconds.getValue());

                                                // The listener is not restored after recreation, so it
                                                // may be null here.
                                                if (listener != null) {
                                                    listener.onDurationChanged(durationSeconds);
                                                }
                                            }
                                        })
                                ;

                                return builder.create();
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId then holds the ID of that view.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field, which holds the value the dialog started with or was restored with.
        outState.putLong(KEY_DURATION_SECONDS, durationSeconds);
    }

    public interface DurationPickerListener {
        /**
         * Receives the total in seconds, ranging from 0 up to 99 h 59 min 59 s, which is 359999.
         */
        void onDurationChanged(long durationSeconds);
    }
}
