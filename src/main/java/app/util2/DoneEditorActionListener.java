/*
 * Editor action handler: Done or Send clears focus, hides the keyboard and consumes the action;
 * Next only clears focus and returns false, so default handling still runs.
 */
package app.util2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class DoneEditorActionListener implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_SEND) {
            v.clearFocus();
            AppUtils.hideKeyboard(v);
            return true;
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            v.clearFocus();
        }

        return false;
    }
}
