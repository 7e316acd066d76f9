/*
 * Fetches the monthly subscription's product details once the billing connection result is known.
 * With an OK result it asks the billing client for SUBS details of that one product id and passes
 * a SkuDetailsCallback; any other result is logged and the no-subscription error is shown. The
 * callback forwards the result and list to SkuDetailsRunnable on the activity's UI thread, which
 * applies them to the subscription screen.
 */
package com.nortalia.android.activities;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nortalia.android.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import app.listeners.SubscribeBillingListener;

import java.util.ArrayList;
import java.util.List;

public class QuerySkuDetailsTask implements Runnable {

    /**
     * Gives access to the activity, whose billing client, debug log and error display are used
     * here and in the callbacks.
     */
    public final SubscribeBillingListener holder;
    /**
     * Result of the billing connection; only its response code decides whether the query is made.
     */
    public final BillingResult responseCode;

    public QuerySkuDetailsTask(SubscribeBillingListener holder, BillingResult responseCode) {
        this.holder = holder;
        this.responseCode = responseCode;
    }

    @Override
    public void run() {
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<String> skuList = new ArrayList<>();
            skuList.add("com.nortalia.android.subscription.monthly");
            // The parameters get a separate copy of the one-element list.
            List<String> skus = new ArrayList<>(skuList);
            holder.activity.appendDebugLog("querySkuDetailsAsync...");
            BillingClient client = holder.activity.billingClient;
            SkuDetailsCallback callback = new SkuDetailsCallback(this);
            // Query the subscription details; every outcome, failures included, reaches the
            // callback, which posts it to the UI thread.
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skus)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            client.querySkuDetailsAsync(params, callback);
        } else {
            // The connection's debug message goes only to the debug log; the user sees the generic
            // no-subscription message.
            holder.activity.appendDebugLog("Billing client start connection failed: " + responseCode.getDebugMessage());
            holder.activity.showError(holder.activity.getString(R.string.g_msg_no_subscription_available));
        }
    }

    /**
     * Keeps a reference to the task so SkuDetailsRunnable can reach the activity through
     * task.holder.
     */
    public static class SkuDetailsCallback implements SkuDetailsResponseListener {
        public final QuerySkuDetailsTask task;

        public SkuDetailsCallback(QuerySkuDetailsTask task) {
            this.task = task;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
            // runOnUiThread runs at once when already on the UI thread and otherwise posts, so
            // views are only touched there.
            task.holder.activity.runOnUiThread(new SkuDetailsRunnable(this, result, details));
        }
    }

}
