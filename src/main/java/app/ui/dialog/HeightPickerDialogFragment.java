/*
 * Builds a dialog for entering a height either in centimetres (unit 1) or in feet and inches (unit
 * 2), with a button that converts the current value between the two. The caller presets unit,
 * initialFirst and initialSecond before creation. cmPicker holds centimetres in unit 1 and inches
 * in unit 2, while feetPicker is only shown in unit 2. lastFirst, lastSecond and the converted
 * flag let a back-and-forth toggle restore the exact values instead of compounding rounding, and
 * on OK the listener gets the unit and the picker values.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import app.util2.AppUtils;

public class HeightPickerDialogFragment extends DialogFragment {

    public NumberPicker feetPicker;
    public NumberPicker cmPicker;
    public MaterialButton unitButton;

    /**
     * 1 for centimetres and 2 for feet and inches; any other value leaves the pickers as first set
     * up, and OK then reports 0 and 0.
     */
    public long unit;
    public int lastFirst;
    public int lastSecond;
    /**
     * True right after a unit toggle while no picker has moved; in that state the next toggle
     * reuses lastFirst and lastSecond rather than converting again.
     */
    public boolean converted = false;

    // initial state
    public int initialFirst;
    public int initialSecond;

    public HeightListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_height_picker, null);

        feetPicker = dialogView.findViewById(R.id.np_height);
        cmPicker = dialogView.findViewById(R.id.np_height2);
        unitButton = dialogView.findViewById(R.id.mbtn_height_unit);

        // Provisional ranges so the initial setValue calls below fit; updateUnitUi then narrows
        // them for the active unit.
        feetPicker.setMinValue(0);
        feetPicker.setMaxValue(300);

        cmPicker.setMinValue(0);
        cmPicker.setMaxValue(300);

        feetPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Any scroll means the pickers no longer show the converted values, so the next
                // toggle must compute afresh.
                converted = false;
            }
        });

        cmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                converted = false;
            }
        });

        // initialFirst 0 is taken as no stored height and selects a default of 170 cm or 5 ft 7
        // in.
        switch ((int) initialFirst) {
            case 0:
                if (unit == 1L) {
                    cmPicker.setValue(170);
                    this.lastFirst = 170;

                } else if (unit == 2L) {
                    feetPicker.setValue(5);
                    cmPicker.setValue(7);

                    this.lastFirst = 5;
                    this.lastSecond = 7;
                }
                break;
            default:
                if (unit == 1L)
                    cmPicker.setValue(initialFirst);
                else if (unit == 2L) {
                    feetPicker.setValue(initialFirst);
                    cmPicker.setValue(initialSecond);
                }

                this.lastFirst = initialFirst;
                this.lastSecond = initialSecond;
        }

        updateUnitUi();

        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unit == 1L) {
                    unit = 2L;

                    int newFirst;
                    int newSecond;
                    
                    // Coming straight back from a feet-to-centimetre toggle, the feet and inches
                    // saved then are restored unchanged.
                    if (converted) {
                        newFirst = lastFirst;
                        newSecond = lastSecond;
                    } else {
                        // Saves the centimetre value so a toggle straight back can restore it.
                        lastFirst = cmPicker.getValue();

                        // Feet are the truncated quotient, so 170 cm / 30.48 = 5.58 gives 5 ft,
                        // and the 17.6 cm left is 6.93 inches before rounding to a whole number.
                        newFirst = (int) (lastFirst / 30.48);
                        newSecond = (int) AppUtils.roundTo(((double) lastFirst - (newFirst * 30.48)) / 2.54, 0);
                        // Rounding can reach 12 inches (182 cm leaves 11.65), which is carried
                        // into the feet.
                        if (newSecond >= 12) {
                            newFirst++;
                            newSecond = 0;
                        }
                    }
                    
                    // Clamped to the feet-and-inches picker ranges of 0 to 10 feet and 0 to 11
                    // inches.
                    if (newFirst < 0)
                        newFirst = 0;

                    if (newFirst > 10)
                        newFirst = 10;

                    if (newSecond < 0)
                        newSecond = 0;

                    if (newSecond > 11)
                        newSecond = 11;
                    
                    // The picker ranges switch first, and the new values are then set inside them.
                    updateUnitUi();
                    feetPicker.setValue(newFirst);
                    cmPicker.setValue(newSecond);

                } else if (unit == 2L) {
                    unit = 1L;

                    double heightCm;
                    
                    if (converted)
                        heightCm = lastFirst;
                    else {
                        int first = feetPicker.getValue();
                        int second = cmPicker.getValue();

                        lastFirst = first;
                        lastSecond = second;

                        // 5 ft 7 in gives 152.4 + 17.78 = 170.18 cm, shown as 170 after the int
                        // cast.
                        heightCm = first * 30.48 + second * 2.54;
                    }
                    
                    if (heightCm < 0)
                        heightCm = 0;

                    // 304 is the top of the centimetre picker, so 10 ft 11 in (332.74 cm) is cut
                    // down to it.
                    if (heightCm > 304)
                        heightCm = 304;
                    
                    updateUnitUi();
                    cmPicker.setValue((int) heightCm);
                }

                // The flag is flipped rather than set, so after centimetres to feet and back it is
                // false again and a third toggle converts anew.
                converted = !converted;
            }
        });

        builder.setView(dialogView);
        builder.setTitle(R.string.g_height);
        builder.setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int first = 0;
                int second = 0;

                // In unit 1 second stays 0; the inches picker value is only reported in unit 2.
                if (unit == 1L)
                    first = cmPicker.getValue();
                else if (unit == 2L) {
                    first = feetPicker.getValue();
                    second = cmPicker.getValue();
                }

                if (listener != null) {
                    listener.onHeightSelected(unit, first, second);
                }
            }
        });

        return builder.create();
    }

    /**
     * Switches the button label and picker ranges for the current unit; INVISIBLE keeps the hidden
     * feet picker's layout space.
     */
    public final void updateUnitUi() {
        if (unit == 1L) {
            unitButton.setText(R.string.unit_height_cm);
            cmPicker.setMinValue(0);
            cmPicker.setMaxValue(304);
            feetPicker.setVisibility(View.INVISIBLE);

        } else if (unit == 2L) {
            unitButton.setText(R.string.unit_height_feet_and_inches);
            feetPicker.setMinValue(0);
            feetPicker.setMaxValue(10);
            cmPicker.setMinValue(0);
            cmPicker.setMaxValue(11);
            feetPicker.setVisibility(View.VISIBLE);
        }
    }

    public interface HeightListener {
        /**
         * first is centimetres or feet and second is 0 or inches, depending on unit.
         */
        void onHeightSelected(long unit, int first, int second);
    }
}
