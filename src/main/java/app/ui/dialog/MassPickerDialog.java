/*
 * Shows a dialog with two number pickers and a unit button for entering a body mass to one
 * decimal. The caller sets unit, value and listener before the dialog is created, since
 * onCreateDialog reads them once to fill the pickers. showValue splits a mass into the two pickers
 * and currentValue joins them back, so each unit switch and the OK report go through that pair.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortalia.android.R;

import app.util2.AppUtils;

/**
 * Body mass picker with one decimal: whole units in wholePicker, tenths in tenthsPicker. Unit 1 is
 * kilograms, unit 2 pounds; the unit button switches and converts the shown value. OK reports
 * (unit, value) in the unit shown. A value of 0 starts at 70 kg or 154.3 lb.
 */
public class MassPickerDialog extends DialogFragment {

    public static final double POUNDS_PER_KILOGRAM = 2.2046226;

    public NumberPicker wholePicker;
    public NumberPicker tenthsPicker;
    public MaterialButton unitButton;

    /** 1 kilograms, 2 pounds. */
    public long unit = 1L;
    /** The starting value in unit. */
    public double value;

    public MassPickerListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_mass_picker, null);

        wholePicker = dialogView.findViewById(R.id.np_mass);
        tenthsPicker = dialogView.findViewById(R.id.np_mass_decimal);
        unitButton = dialogView.findViewById(R.id.mbtn_mass_unit);

        // This range allows 0.0 to 1000.9 in either unit.
        wholePicker.setMinValue(0);
        wholePicker.setMaxValue(1000);
        tenthsPicker.setMinValue(0);
        tenthsPicker.setMaxValue(9);

        double start = value;
        if (start <= 0) {
            start = unit == 2L ? AppUtils.roundTo(70.0 * POUNDS_PER_KILOGRAM, 1) : 70.0;
        }
        showValue(start);
        updateUnitText();

        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown value is read before unit changes, then converted and rounded to one
                // decimal: 80.0 kg becomes 176.4 lb, and 176.4 lb turns back into 80.0 kg.
                double current = currentValue();
                if (unit == 1L) {
                    unit = 2L;
                    showValue(AppUtils.roundTo(current * POUNDS_PER_KILOGRAM, 1));
                } else {
                    unit = 1L;
                    showValue(AppUtils.roundTo(current / POUNDS_PER_KILOGRAM, 1));
                }
                updateUnitText();
            }
        });

        builder.setView(dialogView);
        builder.setTitle(R.string.g_mass);
        builder.setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onMassSelected(unit, currentValue());
                }
            }
        });
        // Cancel only closes the dialog; the listener is not called.
        builder.setNegativeButton(R.string.g_cancel, null);

        return builder.create();
    }

    public final double currentValue() {
        // Whole 72 and tenths 5 give 72.5.
        return wholePicker.getValue() + tenthsPicker.getValue() / 10.0;
    }

    public final void showValue(double mass) {
        // Rounds to whole tenths and clamps to the pickers' range: 72.46 gives 725, shown as 72
        // and 5; a negative mass shows 0.0 and anything above 1000.9 shows 1000.9.
        long tenths = Math.round(mass * 10);
        tenths = Math.max(0, Math.min(tenths, 10009));
        wholePicker.setValue((int) (tenths / 10));
        tenthsPicker.setValue((int) (tenths % 10));
    }

    public final void updateUnitText() {
        // Called after each unit change so the button names the unit of the shown value.
        unitButton.setText(unit == 2L ? R.string.unit_mass_pounds : R.string.unit_mass_kilograms);
    }

    public interface MassPickerListener {
        void onMassSelected(long unit, double mass);
    }
}
