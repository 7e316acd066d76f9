/*
 * Handles one billing purchase-update result for SubscribeActivity, using the response code and
 * purchase list fixed at construction. On an OK result, a purchase is sent to the
 * registerSubscription cloud function with its purchase token only when its p.a() list is exactly
 * the monthly product id and its state is 1. A successful call hides the loading layout and shows
 * a success dialog the user cannot dismiss by cancelling. It then reads the user's document from
 * the server so SyncTask can sync subscriptions into the activity's realm and user profile.
 * Cancellation restores the subscribe screen, and any other response code or a failed call ends in
 * activity.showError.
 */
package com.nortalia.android.activities;

import android.view.View;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.nortalia.android.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctionsException;

import java.util.HashMap;
import java.util.List;

import app.listeners.ErrorCodeStrings;
import app.listeners.SubscribeDismissListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.sync.SyncTask;
import app.util2.AppLogger;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.functions.HttpsCallableOptions;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.model.ResourcePath;
import com.google.firebase.firestore.model.DocumentKey;

/**
 * All inputs are fixed at construction, but run() reads the activity's views, session and realm as
 * they are when it runs, not when it was created.
 */
public class PurchaseUpdateRunnable implements Runnable {
    @NonNull
    public final BillingResult billingResult;
    /**
     * A raw List: each element is cast to Purchase in run(), so an element of another type throws
     * ClassCastException. It may be null, which run() treats like an empty list on an OK result.
     */
    public final List purchases;
    @NonNull
    public final SubscribeActivity activity;

    public PurchaseUpdateRunnable(@NonNull SubscribeActivity activity, @NonNull BillingResult billingResult,
                                  List purchases) {
        this.activity = activity;
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        activity.appendDebugLog("onPurchasesUpdated!!!");
        // Only codes 0 and 1 get their own handling; every other response code falls to default
        // and shows the generic error.
        switch (billingResult.getResponseCode()) {
            case 0: // OK
                activity.appendDebugLog("onPurchasesUpdated: OK");
                // An OK result with no purchases returns at once and leaves the activity's views
                // as they are.
                if (purchases == null || purchases.isEmpty()) {
                    activity.appendDebugLog("purchases is empty END");
                    return;
                }
                // Each purchase is handled on its own, so two matching purchased entries would
                // each start their own registerSubscription call and, on success, their own dialog
                // and sync.
                for (Object o : purchases) {
                    Purchase p = (Purchase) o;
                    activity.appendDebugLog("---NEW PURCHASE---");
                    activity.appendDebugLog("skus: " + p.a());
                    // Only a p.a() list holding exactly one entry equal to the monthly product id
                    // passes. A list of two entries, or a single other id, is skipped after the
                    // log line above. This filter also guarantees that get(0) below is that id.
                    if (p.a().size() != 1 || !"com.nortalia.android.subscription.monthly".equals(p.a().get(0))) {
                        continue;
                    }
                    // A raw state of 4 means pending, anything else counts as purchased
                    int purchaseState = p.getPurchaseState();
                    // State 1 registers the subscription and 2 only logs. Every other state falls
                    // into the empty default and is ignored.
                    switch (purchaseState) {
                        case 1:
                            // Purchased. Validate phase.
                            activity.appendDebugLog("purchase state: PURCHASED");
                            activity.appendDebugLog("registerSubscription...");
                            // The loading text changes before the network call; only the call's
                            // success callback later hides loadingLayout.
                            activity.loadingText.setText(activity.getString(R.string.g_msg_registering_subscription));
                            FirebaseFunctions endpoint = FirebaseFunctions.getInstance(activity.getString(R.string.cf_main_region));
                            // The request body holds a push flag, the fixed package name, the
                            // product id checked above and this purchase's token.
                            HashMap data = new HashMap();
                            data.put("push", true);
                            data.put("packageName", "com.nortalia.android");
                            data.put("productId", p.a().get(0));
                            data.put("purchaseToken", p.getPurchaseToken());
                            FunctionCalls.call(endpoint, "registerSubscription",
                                    data, new HttpsCallableOptions.Builder().build(), FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null)))
                                    .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                                            // On success the order is: hide the loading layout,
                                            // show the dialog, then start the user document read.
                                            // The read is asynchronous, so the dialog can be on
                                            // screen before any sync happens.
                                            if (task.isSuccessful()) {
                                                activity.appendDebugLog("registerSubscription SUCESSFUL");
                                                activity.loadingLayout.setVisibility(View.GONE);

                                                // Tell the user the subscription is registered
                                                com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);
                                                dialogBuilder.setTitle(activity.getString(R.string.g_success));
                                                dialogBuilder.setIcon(R.drawable.ic_success);
                                                dialogBuilder.setMessage(activity.getString(R.string.g_msg_subscription_registered_successfully));
                                                dialogBuilder.setPositiveButton(activity.getString(R.string.g_ok), new SubscribeDismissListener(activity));
                                                // Because the dialog cannot be cancelled, it closes
                                                // only through its positive button, which is handled
                                                // by SubscribeDismissListener.
                                                dialogBuilder.setCancelable(false);
                                                dialogBuilder.create().show();

                                                // Go through the syncing route
                                                FirebaseFirestore firestore = FirebaseFirestore.e();
                                                firestore.d();
                                                // The users path is built by hand and checked the
                                                // way a collection reference would be. The parity
                                                // check on q() must pass, or an
                                                // IllegalArgumentException ends this callback before
                                                // any read.
                                                ResourcePath usersPath = ResourcePath.fromString("users");
                                                com.google.firebase.firestore.core.Query usersQuery = com.google.firebase.firestore.core.Query.atPath(usersPath);
                                                // Throws when q() is even, for example 2; only an
                                                // odd value lets the code go on to the document
                                                // lookup.
                                                if (usersPath.q() % 2 != 1) {
                                                    throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                                                            + usersPath.e() + " has " + usersPath.q());
                                                }

                                                // Retrieve the user document
                                                String userRefId = activity.session.getUserRefId();
                                                // A null userRefId throws NullPointerException here
                                                // with this message, before any path is built or
                                                // read attempted.
                                                java.util.Objects.requireNonNull(userRefId, "Provided document path must not be null.");
                                                // The user's document path is the users collection
                                                // path with the parsed userRefId appended. Its q()
                                                // must then be even, or the check below throws.
                                                ResourcePath userPath = (ResourcePath) usersQuery.getPath().append(ResourcePath.fromString(userRefId));
                                                if (userPath.q() % 2 != 0) {
                                                    throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                                                            + userPath.e() + " has " + userPath.q());
                                                }
                                                // Source.SERVER forces a backend read and skips the
                                                // local cache. Without a connection the task fails
                                                // and goes to the logging branch instead of syncing.
                                                new DocumentReference(new DocumentKey(userPath), firestore).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                        // Subscriptions are synced only when the read passes
                                                        // task.u(); otherwise the failure is logged.
                                                        if (task.isSuccessful()) {
                                                            DocumentSnapshot dsUsers = task.getResult();
                                                            // SyncTask receives the snapshot along with the
                                                            // activity's realm and userProfile, so the activity
                                                            // must still hold both when this late callback runs.
                                                            SyncTask.syncSubscriptions(dsUsers, activity.realm, activity.userProfile);
                                                        } else {
                                                            // A failed read is only logged. The success dialog
                                                            // is already showing, so the user sees no error for
                                                            // it.
                                                            AppLogger.logException(task.getException());
                                                            activity.appendDebugLog("user document read failed: " + task.getException());
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Only a FirebaseFunctionsException produces a
                                                // message on screen. NOT_FOUND and ALREADY_EXISTS
                                                // get specific texts, and other codes get the
                                                // generic one. Any other exception also gets the
                                                // generic one, and loadingLayout is hidden only in the success
                                                // branch.
                                                if (task.getException() instanceof FirebaseFunctionsException) {
                                                    FirebaseFunctionsException.Code error = ((FirebaseFunctionsException) task.getException()).getCode();
                                                    if (error == FirebaseFunctionsException.Code.NOT_FOUND) {
                                                        activity.showError("Invalid purchase token");
                                                    } else if (error == FirebaseFunctionsException.Code.ALREADY_EXISTS) {

                                                        activity.showError("Purchase token already in use");
                                                    } else {
                                                        activity.showError(activity.getString(R.string.g_msg_unexpected_error));
                                                    }
                                                } else {
                                                    activity.showError(activity.getString(R.string.g_msg_unexpected_error));
                                                }
                                                // Each failure is logged here after the on-screen
                                                // message, whichever branch chose the text.
                                                AppLogger.logException(task.getException());
                                                activity.appendDebugLog("registerSubscription failed: " + task.getException());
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
            // Cancellation is not treated as an error: the subscribe button is re-enabled and
            // showContent is called so the purchase can be started again.
            case 1: // USER_CANCELED
                activity.appendDebugLog("onPurchasesUpdated: USER_CANCELED");

            activity.subscribeButton.setEnabled(true);
            activity.showContent();

            break;
            default:
                // The BillingResult debug message goes only to the debug log; the user sees the
                // generic unexpected-error string.
                activity.appendDebugLog("onPurchasesUpdated: OTHER CODE: " +
                        billingResult.getDebugMessage());
                activity.showError(activity.getString(R.string.g_msg_unexpected_error));
        }
    }
}
