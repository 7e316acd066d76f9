/*
 * Walks one subscription purchase through three panels on the UI thread: loading, content and
 * error, with showContent and showError each leaving exactly one visible. onCreate binds the
 * views, builds the billing client with a purchase listener that hands results to the UI thread,
 * then starts the connection. skuDetails starts null; refreshSubscriptionUi enables the button
 * only once it is set, and launchPurchase disables it again while a purchase flow runs.
 * appendDebugLog records each step in memory, in the app log and, in debug mode, on screen. The
 * connection is closed in onDestroy.
 */
package com.nortalia.android.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.nortalia.android.R;

import java.util.List;

import app.listeners.BaseActivity;
import app.listeners.SubscribeBillingListener;
import app.util2.AppLogger;

/**
 * Offers the monthly subscription. It connects to billing, looks up the monthly product
 * (QuerySkuDetailsTask, SkuDetailsRunnable), shows its price and starts the purchase flow; the
 * purchase result is handled by PurchaseUpdateRunnable. While loading, a progress text is shown;
 * a failure replaces the content with an error text. Every step is written to a debug log, shown
 * on screen in debug mode.
 */
public class SubscribeActivity extends BaseActivity {

    /**
     * The product id that the monthly offer is looked up by.
     */
    public static final String SUBSCRIPTION_MONTHLY = "com.nortalia.android.subscription.monthly";

    public BillingClient billingClient;
    /**
     * Stays null until the product has been found; purchases are refused while it is null.
     */
    public SkuDetails skuDetails;

    public View loadingLayout;
    public TextView loadingText;
    public View contentLayout;
    public TextView priceText;
    public Button subscribeButton;
    public TextView errorText;
    public TextView debugLogText;
    /**
     * Keeps the whole log text so each new line redraws the full history.
     */
    public final StringBuilder debugLog = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_subscribe);
        setupToolbar(R.string.g_subscribe);

        loadingLayout = findViewById(R.id.ll_loading);
        loadingText = findViewById(R.id.tv_loading);
        contentLayout = findViewById(R.id.ll_content);
        priceText = findViewById(R.id.tv_price);
        subscribeButton = findViewById(R.id.mbtn_subscribe);
        errorText = findViewById(R.id.tv_error);
        debugLogText = findViewById(R.id.tv_debug_log);
        // A null settings object counts as debug mode off.
        debugLogText.setVisibility(settings != null && settings.isDebugMode() ? View.VISIBLE : View.GONE);

        // The button starts disabled, so no purchase can start before the product details arrive.
        subscribeButton.setEnabled(false);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase();
            }
        });

        loadingText.setText(getString(R.string.g_loading));
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        billingClient = BillingClient.newBuilder(this)
            .setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    // Purchase results are handed to the UI thread so the handler can update
                    // views.
                    runOnUiThread(new PurchaseUpdateRunnable(SubscribeActivity.this, billingResult, purchases));
                }
            })
            .enablePendingPurchases()
            .build();
        appendDebugLog("startConnection...");
        // Logged before the call so a connection that never answers still leaves a trace.
        billingClient.startConnection(new SubscribeBillingListener(this));
    }

    /** Starts the store's purchase flow for the monthly product, once its details are known. */
    public final void launchPurchase() {
        // Before the details are known a tap does nothing.
        if (skuDetails == null) {
            return;
        }
        // Disabled before launching so repeated taps cannot open a second flow; it is enabled
        // again only when the launch itself fails.
        subscribeButton.setEnabled(false);
        appendDebugLog("launchBillingFlow...");
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult result = billingClient.launchBillingFlow(this, params);
        appendDebugLog("launchBillingFlow: " + result.getResponseCode());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            subscribeButton.setEnabled(true);
        }
    }

    /** Shows the offer once the product is known. */
    public final void refreshSubscriptionUi() {
        // Enabled only when skuDetails is set; the offer is shown either way.
        subscribeButton.setEnabled(skuDetails != null);
        showContent();
    }

    public final void showContent() {
        loadingLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public final void showError(String message) {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Each line goes both to AppLogger and to the in-memory log; the null check allows calls
     * before the views are bound.
     */
    public final void appendDebugLog(String line) {
        AppLogger.log(Log.DEBUG, "SubscribeActivity", line, false, true);
        debugLog.append(line).append('\n');
        if (debugLogText != null) {
            debugLogText.setText(debugLog);
        }
    }

    @Override
    public void onDestroy() {
        // billingClient is null when onCreate returned early on a finishing activity.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
