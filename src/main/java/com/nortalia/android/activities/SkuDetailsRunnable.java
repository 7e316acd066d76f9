/*
 * Applies the product details query result on the UI thread. With response code 0 (OK in the
 * billing library) and a non-empty list, each entry is logged, and the monthly product fills the
 * price text, enables the subscribe button and refreshes the subscription UI. A null or empty
 * list, no matching product, or any other code shows the no-subscription error.
 */
package com.nortalia.android.activities;

import com.android.billingclient.api.SkuDetails;
import com.nortalia.android.R;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public class SkuDetailsRunnable implements Runnable {

    /**
     * Reaches the activity through the chain holder.task.holder.activity.
     */
    public final QuerySkuDetailsTask.SkuDetailsCallback holder;
    public final BillingResult responseCode;
    public final List skuDetailsList;

    public SkuDetailsRunnable(QuerySkuDetailsTask.SkuDetailsCallback holder, BillingResult responseCode, List skuDetailsList) {
        this.holder = holder;
        this.responseCode = responseCode;
        this.skuDetailsList = skuDetailsList;
    }

    @Override
    public void run() {
        if (responseCode.getResponseCode() == 0) {
            // Null and empty are treated alike and end the run before the loop.
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                holder.task.holder.activity.appendDebugLog("skuDetailsList is empty END");
                holder.task.holder.activity.showError(holder.task.holder.activity.getString(R.string.g_msg_no_subscription_available));
                return;
            }

            boolean productFound = false;
            for (Object o : skuDetailsList) {
                SkuDetails details = (SkuDetails) o;
                holder.task.holder.activity.appendDebugLog("---SKU DETAILS---");
                String sku = details.b();
                details.a();
                holder.task.holder.activity.appendDebugLog("title: " + details.getTitle() + ", sku: " + details.getSku() + ", price: " + details.getPrice());
                // Each matching entry overwrites skuDetails, so if several matched the last one
                // would be kept.
                if ("com.nortalia.android.subscription.monthly".equals(sku)) {
                    holder.task.holder.activity.skuDetails = details;
                    // e.g. currency code USD, price $4.99 and a month label of Month give
                    // USD$4.99/month*.
                    String price = details.getPriceCurrencyCode() + details.getPrice() + "/" + holder.task.holder.activity.getString(R.string.g_month).toLowerCase() + "*";
                    holder.task.holder.activity.priceText.setText(price);
                    holder.task.holder.activity.subscribeButton.setEnabled(true);
                    holder.task.holder.activity.refreshSubscriptionUi();
                    productFound = true;
                }
            }

            // Reached when the list had entries but none with the monthly id.
            if (!productFound) {
                holder.task.holder.activity.appendDebugLog("no compatible sku found");
                holder.task.holder.activity.showError(holder.task.holder.activity.getString(R.string.g_msg_no_subscription_available));
            }

        } else {
            // The debug message only goes to the log; the user sees the same generic error as the
            // other failure paths.
            holder.task.holder.activity.appendDebugLog("querySkuDetailsAsync failed: " + responseCode.getDebugMessage());
            holder.task.holder.activity.showError(holder.task.holder.activity.getString(R.string.g_msg_no_subscription_available));
        }
    }

}
