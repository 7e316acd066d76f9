package com.nortalia.android.activities;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nortalia.android.R;

import billing.BillingConnection;
import billing.BillingResponse;
import billing.BillingResults;
import billing.SkuDetailsListener;
import billing.SkuDetailsQuery;
import billing.SkuDetailsTimeout;
import billing.SkuEntry;
import billingcore.BillingClientBase;
import billinglog.BillingLogger;
import app.listeners.SubscribeBillingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs after billing setup. It queries details for the monthly subscription, and every query
 * outcome reaches SkuDetailsRunnable on the UI thread.
 */
public class QuerySkuDetailsTask implements Runnable {

    public final SubscribeBillingListener holder;
    public final BillingResponse responseCode;

    public QuerySkuDetailsTask(SubscribeBillingListener holder, BillingResponse responseCode) {
        this.holder = holder;
        this.responseCode = responseCode;
    }

    @Override
    public void run() {
        // A non-zero setup code skips the query and shows the error directly.
        if (responseCode.code == 0) {
            List<String> skuList = new ArrayList<>();
            skuList.add("com.nortalia.android.subscription.monthly");
            List<String> skus = new ArrayList<>(skuList);
            holder.activity.appendDebugLog("querySkuDetailsAsync...");
            BillingClientBase client = holder.activity.billingClient;
            SkuDetailsCallback callback = new SkuDetailsCallback(this);
            // Query the subscription details; every failure is reported to the callback on the UI thread
            BillingConnection connection = (BillingConnection) client;
            // When the connection isn't ready, SERVICE_DISCONNECTED is reported with a null list.
            if (!connection.isReady()) {
                BillingResponse disconnected = BillingResults.SERVICE_DISCONNECTED;
                holder.activity.runOnUiThread(new SkuDetailsRunnable(callback, disconnected, null));
            } else if (!TextUtils.isEmpty("subs")) {
                ArrayList<SkuEntry> entries = new ArrayList<>();
                for (String sku : skus) {
                    // An empty SKU throws IllegalArgumentException instead of reaching the
                    // callback.
                    if (TextUtils.isEmpty(sku)) {
                        throw new IllegalArgumentException("SKU must be set.");
                    }
                    entries.add(new SkuEntry(sku));
                }
                // The query has a 30000 ms timeout, after which SkuDetailsTimeout gets the
                // callback. Results post to the calling thread's looper, or to uiHandler when the
                // thread has none. A null return means the query was not scheduled.
                if (connection.runAsync(new SkuDetailsQuery(connection, "subs", entries, callback), 30000L, new SkuDetailsTimeout(callback, 0),
                        Looper.myLooper() == null ? connection.uiHandler : new Handler(Looper.myLooper())) == null) {
                    // clientState 0 or 3 reports SERVICE_DISCONNECTED; any other state reports
                    // INTERNAL_ERROR.
                    BillingResponse failure = connection.clientState != 0 && connection.clientState != 3
                            ? BillingResults.INTERNAL_ERROR : BillingResults.SERVICE_DISCONNECTED;
                    callback.task.holder.activity.runOnUiThread(new SkuDetailsRunnable(callback, failure, null));
                }
            } else {
                BillingLogger.warn("BillingClient", "Please fix the input params. SKU type can't be empty.");
                BillingResponse typeNotSet = BillingResults.SKU_TYPE_NOT_SET;
                holder.activity.runOnUiThread(new SkuDetailsRunnable(callback, typeNotSet, null));
            }
        } else {
            holder.activity.appendDebugLog("Billing client start connection failed: " + responseCode.debugMessage);
            holder.activity.showError(holder.activity.getString(R.string.g_msg_no_subscription_available));
        }
    }

    public static class SkuDetailsCallback implements SkuDetailsListener {
        public final QuerySkuDetailsTask task;

        public SkuDetailsCallback(QuerySkuDetailsTask task) {
            this.task = task;
        }

        @Override
        public void onSkuDetailsResponse(BillingResponse result, List details) {
            // Posted to the UI thread because SkuDetailsRunnable updates views.
            task.holder.activity.runOnUiThread(new SkuDetailsRunnable(this, result, details));
        }
    }

}
