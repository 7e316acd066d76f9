/*
 * Holds the views of the duration picker dialog, set once by the constructor: a number picker for
 * each of hours, minutes and seconds, each paired by name with a text view.
 */
package databinding;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding for the views of layout dialog_fragment_duration_picker.xml: the root and each view the screen uses, found once.
 */
public final class DurationPickerBinding {

    public final ConstraintLayout root;
    public final NumberPicker npDurationHours;
    public final NumberPicker npDurationMinutes;
    public final NumberPicker npDurationSeconds;
    public final TextView tvDurationHours;
    public final TextView tvDurationMinutes;
    public final TextView tvDurationSeconds;

    /**
     * The three pickers share one type and the three texts another, so the argument order must
     * match the field order exactly; a swapped pair compiles and binds the wrong view without any
     * error.
     */
    public DurationPickerBinding(@NonNull ConstraintLayout root, @NonNull NumberPicker npDurationHours, @NonNull NumberPicker npDurationMinutes, @NonNull NumberPicker npDurationSeconds, @NonNull TextView tvDurationHours, @NonNull TextView tvDurationMinutes, @NonNull TextView tvDurationSeconds) {
        this.root = root;
        this.npDurationHours = npDurationHours;
        this.npDurationMinutes = npDurationMinutes;
        this.npDurationSeconds = npDurationSeconds;
        this.tvDurationHours = tvDurationHours;
        this.tvDurationMinutes = tvDurationMinutes;
        this.tvDurationSeconds = tvDurationSeconds;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
