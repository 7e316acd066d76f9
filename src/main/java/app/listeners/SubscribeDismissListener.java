/*
 * Closes the subscription screen from a dialog button, whichever button was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortalia.android.activities.SubscribeActivity;

public class SubscribeDismissListener implements DialogInterface.OnClickListener {
    public final SubscribeActivity activity;

    public SubscribeDismissListener(final SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
