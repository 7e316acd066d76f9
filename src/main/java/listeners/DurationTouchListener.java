package listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nortalia.android.views.TimeDurationInputEditText;

/**
 * A tap focuses the duration field, opens the number keyboard and puts the cursor after the last
 * digit. The tap itself is consumed, so no text selection handles appear.
 */
public class DurationTouchListener implements View.OnTouchListener {

    private final TimeDurationInputEditText view;

    public DurationTouchListener(TimeDurationInputEditText view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.requestFocus();
            CharSequence text = view.getText();
            view.setSelection(text == null ? 0 : text.length());
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
            v.performClick();
        }
        return true;
    }
}
