/*
 * On gaining focus, hides the soft keyboard and fires the view's click listener instead; losing
 * focus does nothing.
 */
package app.util2;

import android.view.View;

public class FocusKeyboardListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            AppUtils.hideKeyboard(v);
            v.callOnClick();
        }
    }
}
