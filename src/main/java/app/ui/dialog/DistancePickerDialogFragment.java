/*
 * Shows a dialog where a distance is picked as a whole part (0–999) and a two-digit fraction
 * (00–99), then hands it to a listener together with a unit code. The caller sets unit, distanceKm
 * and listener before the dialog is created. onCreateDialog binds the views, fills the pickers
 * from distanceKm and wires three handlers. The unit button converts the current value between
 * kilometers and miles, keeping the unrounded value in displayedDistance and using pristine to
 * tell whether the pickers still match it. OK rebuilds the number from the two pickers and passes
 * it on with the current unit.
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
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import databinding.DistancePickerBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import views.ViewFinder;

public class DistancePickerDialogFragment extends DialogFragment {

    /**
     * Assigned only inside onCreateDialog, once every required view has been found;
     * updateUnitLabel and all the click handlers read the views through it.
     */
    public DistancePickerBinding binding;

    // Distance unit: 1 = kilometers, 2 = miles
    public long unit;
    /**
     * Starting value, read once by onCreateDialog; the pickers show it as given, whatever unit
     * holds.
     */
    public double distanceKm;

    /**
     * Receives the picked value when OK is pressed; when it is null, nothing is reported.
     */
    public DistancePickerListener listener;

    /**
     * Kept at full precision between unit switches, while the pickers only ever hold two decimals.
     */
    public double displayedDistance; // distance that is displayed in the picker and in the distance unit
    public boolean pristine = true; // whether user interaction with the distance picker occured (or it is in sync with the displayed distance)

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());

        View view = getLayoutInflater().inflate(R.layout.dialog_fragment_distance_picker,
                null, false);

        // Bind the views, remembering which one is missing
        int missingId = R.id.mbtn_distance_unit;
        // Each lookup first records its ID in missingId, so if a view is absent the exception at
        // the end names the first one not found.
        MaterialButton unitButton = (MaterialButton) ViewFinder.findChildViewById(view, R.id.mbtn_distance_unit);
        if (unitButton != null) {
            missingId = R.id.np_distance;
            NumberPicker kilometersPicker = (NumberPicker) ViewFinder.findChildViewById(view, R.id.np_distance);
            if (kilometersPicker != null) {
                missingId = R.id.np_distance_digit;
                NumberPicker digitsPicker = (NumberPicker) ViewFinder.findChildViewById(view, R.id.np_distance_digit);
                if (digitsPicker != null) {
                    missingId = R.id.tv_distance;
                    TextView distanceTextView = (TextView) ViewFinder.findChildViewById(view, R.id.tv_distance);
                    if (distanceTextView != null) {
                        binding = new DistancePickerBinding((ConstraintLayout) view, unitButton, kilometersPicker,
                                digitsPicker, distanceTextView);

                        // The fraction picker counts hundredths, so its range of 0–99 covers
                        // exactly two decimal places.
                        kilometersPicker.setMinValue(0);
                        ((NumberPicker) binding.numberPickerkilometers).setMaxValue(999);
                        ((NumberPicker) binding.numberPickerMeters).setMinValue(0);
                        ((NumberPicker) binding.numberPickerMeters).setMaxValue(99);
                        ((NumberPicker) binding.numberPickerMeters).setFormatter(new NumberPicker.Formatter() {
                            @Override
                            public String format (int i){
                                // Zero-pads the fraction so 5 shows as 05, matching its place
                                // after the decimal point.
                                return String.format(Locale.US, "%02d", i);
                            }
                        });
                        ((NumberPicker) binding.numberPickerkilometers).setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                                // Any scroll of either picker means the shown value may no longer
                                // equal displayedDistance, so the unit button must re-read the
                                // pickers before converting.
                                pristine = false;
                            }
                        });
                        ((NumberPicker) binding.numberPickerMeters).setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                                pristine = false;
                            }
                        });

                        // Populate fields
                        if (distanceKm == 0) {
                            // A zero start shows 0.00 whatever the unit.
                            if (unit == 1L) {
                                ((NumberPicker) binding.numberPickerkilometers).setValue(0);
                                displayedDistance = 0;
                            } else if (unit == 2L) {
                                ((NumberPicker) binding.numberPickerkilometers).setValue(0);
                                displayedDistance = 0;
                            }
                            ((NumberPicker) binding.numberPickerMeters).setValue(0);
                        } else {
                            ((NumberPicker) binding.numberPickerkilometers).setValue((int) Double.parseDouble(String.format(Locale.US, "%.2f", distanceKm)));

                            // The whole part above and the fraction here come from the same %.2f
                            // text, so a rounding carry stays consistent: 9.999 becomes "10.00",
                            // giving 10 and 00 rather than 9 and 00. Locale.US keeps the separator
                            // a point.
                            String distanceStr = String.format(Locale.US, "%.2f", distanceKm);
                            // The two characters after the point are the hundredths; for 12.5 the
                            // text is "12.50" and the fraction picker gets 50.
                            String decimalsStr = distanceStr.substring(distanceStr.indexOf(".") + 1, distanceStr.indexOf(".") + 3);
                            ((NumberPicker) binding.numberPickerMeters).setValue(Integer.parseInt(decimalsStr));

                            // The pickers have not been touched yet, so pristine stays true and
                            // displayedDistance holds the exact start value.
                            displayedDistance = distanceKm;
                        }

                        ((MaterialButton) binding.mbtnDistanceUnit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Gather current value
                                if (!pristine) {
                                    // Rebuilds the number as whole part, point, then the
                                    // zero-padded fraction, so 12 and 5 read as 12.05, not 12.5.
                                    String distanceStr = String.valueOf(((NumberPicker) binding.numberPickerkilometers).getValue()) +
                                            "." + String.format(Locale.US, "%02d", ((NumberPicker) binding.numberPickerMeters).getValue());
                                    displayedDistance = Double.valueOf(distanceStr);
                                }

                                // Switch unit and convert
                                if (unit == 1L) {
                                    unit = 2L;
                                    // One mile is 1.609344 km, so 10 km becomes about 6.2137
                                    // miles, which the pickers show as 6 and 21.
                                    displayedDistance /= 1.609344;
                                } else if (unit == 2L) {
                                    unit = 1L;
                                    // Converting back uses the unrounded value, so 6.2137 miles
                                    // returns to 10 km and shows as 10 and 00.
                                    displayedDistance *= 1.609344;
                                }

                                // Display changes
                                ((NumberPicker) binding.numberPickerkilometers).setValue((int) Double.parseDouble(String.format(Locale.US, "%.2f", displayedDistance)));
                                String distanceStr = String.format(Locale.US, "%.2f", displayedDistance);
                                String decimalsStr = distanceStr.substring(distanceStr.indexOf(".") + 1, distanceStr.indexOf(".") + 3);
                                ((NumberPicker) binding.numberPickerMeters).setValue(Integer.parseInt(decimalsStr));
                                updateUnitLabel();

                                // Marks the pickers as matching displayedDistance. Switching again
                                // without edits then converts the full-precision value, so
                                // repeated switches do not pile up rounding errors.
                                pristine = true;
                            }
                        });
                        // Sets the button text for the starting unit; later switches relabel it
                        // from the click handler.
                        updateUnitLabel();

                        builder
                                .setView((ConstraintLayout) binding.root)
                                .setTitle(R.string.g_distance)
                                .setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // Reads the pickers when OK is pressed, so the result is
                                        // in whatever unit is current: after switching to miles, 6
                                        // and 21 give 6.21 with unit 2.
                                        String distanceStr = String.valueOf(((NumberPicker) binding.numberPickerkilometers).getValue()) +
                                                "." + String.format(Locale.US, "%02d", ((NumberPicker) binding.numberPickerMeters).getValue());
                                        double distance = Double.valueOf(distanceStr);

                                        // The listener is not restored after recreation, so it
                                        // may be null here.
                                        if (listener != null) {
                                            listener.onDistanceChanged(distance, unit);
                                        }
                                    }
                                })
                        ;

                        return builder.create();
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId then holds the ID of that view.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Needs binding to be set, so it can only be called after onCreateDialog has found all views.
     * A unit other than 1 or 2 leaves the label as it was.
     */
    public final void updateUnitLabel() {
        if (unit == 1L) {
            ((MaterialButton) binding.mbtnDistanceUnit).setText(R.string.unit_distance_km);
        } else if (unit == 2L) {
            ((MaterialButton) binding.mbtnDistanceUnit).setText(R.string.unit_distance_miles);
        }
    }

    /**
     * Gets the value exactly as shown in the pickers, together with the unit code that was current
     * at that moment.
     */
    public interface DistancePickerListener {
        void onDistanceChanged(double distance, long unit);
    }
}
