// Stand-in for Play Billing (no Play Store here): the connection succeeds, but the store offers
// nothing and sells nothing, so the user stays unpaid. Product details and purchases exist only
// when a test's own call puts them in (addSkuDetails / deliverPurchases).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BillingClient {

    private static final List<SkuDetails> OFFERED = Collections.synchronizedList(new ArrayList<>());
    private static final List<BillingClient> CLIENTS = Collections.synchronizedList(new ArrayList<>());

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    /** Test hook: the store offers this product from now on. */
    public static void addSkuDetails(SkuDetails details) {
        OFFERED.add(details);
    }

    /** Test hook: reports these purchases to every connected client's listener. */
    public static void deliverPurchases(List<Purchase> purchases) {
        List<BillingClient> clients;
        synchronized (CLIENTS) {
            clients = new ArrayList<>(CLIENTS);
        }
        for (BillingClient client : clients) {
            ((StoreClient) client).post(() -> ((StoreClient) client).purchasesListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(purchases)));
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new StoreClient(listener);
        }
    }

    private static final class StoreClient extends BillingClient {
        final PurchasesUpdatedListener purchasesListener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean ready;

        StoreClient(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        void post(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public synchronized boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            synchronized (this) {
                ready = true;
            }
            CLIENTS.add(this);
            // Setup always reports OK here and onBillingServiceDisconnected is never called, so
            // ready stays true until endConnection; Play Billing can lose its service connection
            // and then calls that method.
            post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
        }

        @Override
        public void endConnection() {
            synchronized (this) {
                ready = false;
            }
            CLIENTS.remove(this);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            if (!isReady()) {
                post(() -> listener.onSkuDetailsResponse(
                        new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null));
                return;
            }
            List<SkuDetails> found = new ArrayList<>();
            synchronized (OFFERED) {
                for (SkuDetails details : OFFERED) {
                    if (params.skus.contains(details.getSku()) && params.skuType.equals(details.getType())) {
                        found.add(details);
                    }
                }
            }
            post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
        }

        /**
         * The activity is not used and no purchase screen opens here, unlike Play Billing, which
         * shows its purchase flow over that activity.
         */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Nothing can be bought here; the listener hears that the item is unavailable.
            BillingResult result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE,
                    "No store is available to buy " + params.skuDetails.getSku());
            post(() -> purchasesListener.onPurchasesUpdated(result, null));
            return result;
        }
    }
}
