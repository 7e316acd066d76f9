/*
 * Relays BillingClient connection callbacks to the subscription activity's UI thread. A finished
 * setup is handed to QuerySkuDetailsTask with its result, and a disconnect is handed to
 * BillingDisconnectRunnable.
 */
package app.listeners;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.nortalia.android.activities.QuerySkuDetailsTask;
import com.nortalia.android.activities.SubscribeActivity;

public class SubscribeBillingListener implements BillingClientStateListener {
    /**
     * The activity is reached by both runnables through this listener, as
     * BillingDisconnectRunnable does via its activityHolder field.
     */
    public final SubscribeActivity activity;

    public SubscribeBillingListener(final SubscribeActivity activity) {
        this.activity = activity;
    }

    // Both outcomes continue on the UI thread: setup queries the subscription details.
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        activity.runOnUiThread(new QuerySkuDetailsTask(this, billingResult));
    }

    @Override
    public void onBillingServiceDisconnected() {
        activity.runOnUiThread(new BillingDisconnectRunnable(this));
    }
}
