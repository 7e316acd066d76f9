package listeners;

import android.view.KeyEvent;
import android.view.View;

import com.nortalia.android.views.TimeDurationInputEditText;

/**
 * Types a duration like a timer keypad: each digit enters at the seconds end and pushes the others
 * one place towards the hours (typing 1, 3, 0 gives 00:01:30); delete pulls them back. The first
 * digit after a reset starts from 00:00:00.
 */
public class DurationKeyListener implements View.OnKeyListener {

    private final TimeDurationInputEditText view;

    public DurationKeyListener(TimeDurationInputEditText view) {
        this.view = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean digit = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
        if (!digit && keyCode != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        TimeDurationInputEditText t = view;
        if (digit) {
            if (!t.isEdited) {
                t.hoursTens = t.hoursOnes = t.minutesTens = t.minutesOnes = t.secondsTens = t.secondsOnes = 0;
                t.isEdited = true;
            }
            t.hoursTens = t.hoursOnes;
            t.hoursOnes = t.minutesTens;
            t.minutesTens = t.minutesOnes;
            t.minutesOnes = t.secondsTens;
            t.secondsTens = t.secondsOnes;
            t.secondsOnes = keyCode - KeyEvent.KEYCODE_0;
        } else {
            t.isEdited = true;
            t.secondsOnes = t.secondsTens;
            t.secondsTens = t.minutesOnes;
            t.minutesOnes = t.minutesTens;
            t.minutesTens = t.hoursOnes;
            t.hoursOnes = t.hoursTens;
            t.hoursTens = 0;
        }
        t.setText(String.valueOf(t.hoursTens) + t.hoursOnes + ":" + t.minutesTens + t.minutesOnes + ":"
                + t.secondsTens + t.secondsOnes);
        return true;
    }
}
