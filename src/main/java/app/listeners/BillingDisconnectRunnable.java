/*
 * Runs on the subscription screen's UI thread after the billing service disconnects, and only
 * appends a debug log line there.
 */
package app.listeners;

public class BillingDisconnectRunnable implements Runnable {
    public final SubscribeBillingListener activityHolder;

    public BillingDisconnectRunnable(final SubscribeBillingListener activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void run() {
        activityHolder.activity.appendDebugLog("onBillingServiceDisconnected!!!");
    }
}
