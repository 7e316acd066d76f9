package com.nortalia.android.activities;

import android.view.View;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.nortalia.android.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctionsException;

import java.util.HashMap;
import java.util.List;

import app.listeners.ErrorCodeStrings;
import app.listeners.FunctionsComponentRegistrar;
import app.listeners.SubscribeDismissListener;
import pc.c_2;
import pc.g_2;
import app.sync.SyncTask;
import app.util2.AppLogger;

/**
 * Handles one purchases-updated result for SubscribeActivity. It logs each step to the activity's
 * debug log, registers a matching subscription purchase with the registerSubscription cloud
 * function, then syncs the user's subscriptions.
 */
public class PurchaseUpdateRunnable implements Runnable {
    @NonNull
    public final r4.e_2 billingResult;
    public final List purchases;
    @NonNull
    public final SubscribeActivity activity;

    public PurchaseUpdateRunnable(@NonNull SubscribeActivity activity, @NonNull r4.e_2 billingResult,
                                  List purchases) {
        this.activity = activity;
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        activity.appendDebugLog("onPurchasesUpdated!!!");
        // billingResult.a selects the branch. Only 0 and 1 have their own cases; every other code
        // takes the default error path.
        switch (billingResult.a) {
            case 0: // OK
                activity.appendDebugLog("onPurchasesUpdated: OK");
                // A null or empty list under OK ends the run with only a debug line, and the
                // screen state is left as it is.
                if (purchases == null || purchases.isEmpty()) {
                    activity.appendDebugLog("purchases is empty END");
                    return;
                }
                for (Object o : purchases) {
                    Purchase p = (Purchase) o;
                    activity.appendDebugLog("---NEW PURCHASE---");
                    activity.appendDebugLog("skus: " + p.a());
                    // Only a purchase carrying exactly one product id, equal to the monthly
                    // subscription id, is processed. Multi-product purchases and other ids are
                    // skipped without any message.
                    if (p.a().size() != 1 || !"com.nortalia.android.subscription.monthly".equals(p.a().get(0))) {
                        continue;
                    }
                    // A raw state of 4 means pending, anything else counts as purchased
                    int purchaseState = p.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                    // purchaseState is always 1 or 2 here, so the default branch is never taken.
                    switch (purchaseState) {
                        case 1:
                            // Purchased. Validate phase.
                            activity.appendDebugLog("purchase state: PURCHASED");
                            activity.appendDebugLog("registerSubscription...");
                            activity.loadingText.setText(activity.getString(R.string.g_msg_registering_subscription));
                            gg.e_2 endpoint = gg.e_2.a(activity.getString(R.string.cf_main_region));
                            HashMap data = new HashMap();
                            data.put("push", true);
                            data.put("packageName", "com.nortalia.android");
                            data.put("productId", p.a().get(0));
                            // The value under "token" is used when present; "purchaseToken" is
                            // read only as the fallback.
                            data.put("purchaseToken", p.c.optString("token", p.c.optString("purchaseToken")));
                            FunctionsComponentRegistrar.callFunction(endpoint, "registerSubscription",
                                    data, new gg.g_2(), ErrorCodeStrings.wrapTaskResult(endpoint, 5, gg.e_2.h.a))
                                    .e(new c_2<gg.i_2>() {
                                        @Override
                                        public void a(@NonNull g_2<gg.i_2> task) {
                                            // On this path the loading layout is hidden and the
                                            // confirmation dialog is shown before the user
                                            // document read starts. A throw from the path checks
                                            // below comes after the dialog is already on screen.
                                            if (task.u()) {
                                                activity.appendDebugLog("registerSubscription SUCESSFUL");
                                                activity.loadingLayout.setVisibility(View.GONE);

                                                // Tell the user the subscription is registered
                                                j5.a_2 dialogBuilder = new j5.a_2(activity);
                                                dialogBuilder.a.e = activity.getString(R.string.g_success);
                                                dialogBuilder.o(R.drawable.ic_success);
                                                dialogBuilder.a.g = activity.getString(R.string.g_msg_subscription_registered_successfully);
                                                dialogBuilder.k(activity.getString(R.string.g_ok), new SubscribeDismissListener(activity));
                                                dialogBuilder.a.n = false;
                                                dialogBuilder.a().show();

                                                // Go through the syncing route
                                                FirebaseFirestore firestore = FirebaseFirestore.e();
                                                firestore.d();
                                                bg.s_2 usersPath = bg.s_2.y("users");
                                                yf.e0_2 usersQuery = yf.e0_2.a(usersPath);
                                                // A collection path needs an odd number of segments.
                                                // "users" is one segment, so this check passes.
                                                if (usersPath.q() % 2 != 1) {
                                                    throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                                                            + usersPath.e() + " has " + usersPath.q());
                                                }

                                                // Retrieve the user document
                                                String userRefId = activity.session.getUserRefId();
                                                l7.b_2.e(userRefId, "Provided document path must not be null.");
                                                bg.s_2 userPath = (bg.s_2) usersQuery.e_4.b(bg.s_2.y(userRefId));
                                                // "users" plus userRefId must give two segments. A
                                                // userRefId containing a slash, such as "a/b",
                                                // yields three segments and throws here, inside the
                                                // callback.
                                                if (userPath.q() % 2 != 0) {
                                                    throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                                                            + userPath.e() + " has " + userPath.q());
                                                }
                                                new com.google.firebase.firestore.a_2(new bg.i_2(userPath), firestore).d(2).e(new c_2<wf.f_2>() {
                                                    @Override
                                                    public void a(@NonNull g_2<wf.f_2> task) {
                                                        // Subscriptions are synced only when the read passes
                                                        // task.u(); otherwise nothing further happens.
                                                        if (task.u()) {
                                                            wf.f_2 dsUsers = task.q();
                                                            SyncTask.syncSubscriptions(dsUsers, activity.baseRealm, activity.session);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Only a FirebaseFunctionsException produces a
                                                // message on screen. NOT_FOUND and ALREADY_EXISTS
                                                // get specific texts, and other codes get the
                                                // generic one. Any other exception is only logged,
                                                // and loadingLayout is hidden only in the success
                                                // branch.
                                                if (task.p() instanceof FirebaseFunctionsException) {
                                                    FirebaseFunctionsException.a_2 error = ((FirebaseFunctionsException) task.p()).a;
                                                    if (error == FirebaseFunctionsException.a_2.NOT_FOUND) {
                                                        activity.showError("Invalid purchase token");
                                                    } else if (error == FirebaseFunctionsException.a_2.ALREADY_EXISTS) {
                                                        activity.showError("Purchase token already in use");
                                                    } else {
                                                        activity.showError(activity.getString(R.string.g_msg_unexpected_error));
                                                    }
                                                }
                                                AppLogger.logException(task.p());
                                                activity.appendDebugLog("registerSubscription failed: " + task.p());
                                            }
                                        }
                                    });


                            break;
                        case 2:
                            // Pending
                            activity.appendDebugLog("purchase state: PENDING");
                            // For now do nothing.
                            break;
                        default:
                    }
                }

                break;
            // There is no break here, so the canceled case continues into re-enabling the
            // subscribe button and showing the content.
            case 1: // USER_CANCELED
                activity.appendDebugLog("onPurchasesUpdated: USER_CANCELED");

            activity.subscribeButton.setEnabled(true);
            activity.showContent();

            break;
            // Unknown codes log billingResult.b and show the generic error. This branch does not
            // re-enable the subscribe button.
            default:
                activity.appendDebugLog("onPurchasesUpdated: OTHER CODE: " +
                        billingResult.b);
                activity.showError(activity.getString(R.string.g_msg_unexpected_error));
        }
    }
}
