package app.listeners;

import com.nortalia.android.activities.SubscribeActivity;

/**
 * Holds only the activity, which BillingDisconnectRunnable reads to append its log line.
 */
public class SubscribeBillingListener implements r4.b_2 {
    public final SubscribeActivity activity;

    public SubscribeBillingListener(final SubscribeActivity activity) {
        this.activity = activity;
    }
}
