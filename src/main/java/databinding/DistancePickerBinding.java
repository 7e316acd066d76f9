/*
 * Holds the views of the distance picker dialog, set once by the constructor: two number pickers,
 * one per part of the distance, a text showing the distance and a button for the unit.
 */
package databinding;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for the views of layout dialog_fragment_distance_picker.xml: the root and each view the screen uses, found once.
 */
public final class DistancePickerBinding {

    public final ConstraintLayout root;
    public final MaterialButton mbtnDistanceUnit;
    public final NumberPicker numberPickerkilometers;
    public final NumberPicker numberPickerMeters;
    public final TextView tvDistance;

    /**
     * The two NumberPickers share a type, so swapping those arguments compiles but binds each
     * picker to the other's field.
     */
    public DistancePickerBinding(@NonNull ConstraintLayout root, @NonNull MaterialButton mbtnDistanceUnit, @NonNull NumberPicker numberPickerkilometers, @NonNull NumberPicker numberPickerMeters, @NonNull TextView tvDistance) {
        this.root = root;
        this.mbtnDistanceUnit = mbtnDistanceUnit;
        this.numberPickerkilometers = numberPickerkilometers;
        this.numberPickerMeters = numberPickerMeters;
        this.tvDistance = tvDistance;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
