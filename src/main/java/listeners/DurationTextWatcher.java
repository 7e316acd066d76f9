package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.nortalia.android.views.TimeDurationInputEditText;

/**
 * Keeps the (hidden) cursor after the last digit whenever the duration text changes, so the key
 * listener always edits from the seconds end.
 */
public class DurationTextWatcher implements TextWatcher {

    private final TimeDurationInputEditText view;

    public DurationTextWatcher(TimeDurationInputEditText view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        view.editPosition = s.length();
        if (view.getSelectionEnd() != s.length()) {
            view.setSelection(s.length());
        }
    }
}
