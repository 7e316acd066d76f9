/*
 * Drives the subscription flow under Robolectric with a signed-in user. The subscribe screen must
 * show the store's monthly plan and its price. A subscribe tap that ends in the unexpected-error
 * message must leave the user's Firestore document without a subscriptionList and keep the offer
 * on the main screen. A delivered purchase must reach the Firestore document, the local profile
 * and the status list screen. A @Before step registers the monthly product with BillingClient
 * ahead of every test, and both helpers drain pending work through MainScreenTest.idle() before
 * returning.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.SubscribeActivity;
import com.nortalia.android.activities.SubscriptionStatusListActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.data.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Before
    public void storeOffersTheMonthlyPlan() throws JSONException {
        // Runs before each test, so the SkuDetails for SUBSCRIPTION_MONTHLY is registered before
        // any subscribe screen is built. The expected price text is assembled from its fields:
        // currency code, then price, a slash, the lowercased g_month string and an asterisk, for
        // example EUR4.99/month* if g_month reads Month.
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"" + SubscribeActivity.SUBSCRIPTION_MONTHLY
                + "\",\"type\":\"subs\",\"title\":\"Monthly plan\",\"price\":\"4.99\",\"price_currency_code\":\"EUR\"}"));
    }

    /**
     * Reads the signed-in user's document in the users collection, keyed by the Firebase Auth uid.
     * A user must be signed in first, otherwise getCurrentUser() returns null and getUid() throws.
     * idle() runs between the get() and getResult() so the read can complete before its result is
     * taken.
     */
    private static DocumentSnapshot userDocument() {
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get();
        MainScreenTest.idle();
        return read.getResult();
    }

    /**
     * Builds and fully sets up SubscribeActivity, then idles so work posted during setup runs
     * before the caller inspects the screen. A null intent is passed by tests that open the screen
     * directly rather than from the main screen.
     */
    private static ActivityController<SubscribeActivity> openSubscribe(Intent intent) {
        ActivityController<SubscribeActivity> controller = Robolectric.buildActivity(SubscribeActivity.class, intent).setup();
        MainScreenTest.idle();
        return controller;
    }

    @Test
    public void subscribeScreenShowsTheStoreProductAndPrice() {
        MainScreenTest.signIn();
        ActivityController<SubscribeActivity> controller = openSubscribe(null);
        SubscribeActivity subscribe = controller.get();
        // The content layout shown and the loading layout gone is the loaded state that the price
        // and button checks rely on.
        assertEquals(View.VISIBLE, subscribe.contentLayout.getVisibility());
        assertEquals(View.GONE, subscribe.loadingLayout.getVisibility());
        assertEquals("EUR4.99/" + subscribe.getString(R.string.g_month).toLowerCase() + "*",
                subscribe.priceText.getText().toString());
        assertTrue(subscribe.subscribeButton.isEnabled());
        // The controller is driven through pause, stop and destroy so the screen's lifecycle ends
        // inside the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void unpaidUserStaysUnpaidWhenTheStoreSellsNothing() {
        MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        MainActivity main = MainScreenTest.startMain();
        assertEquals(View.VISIBLE, main.subscribeButton.getVisibility());
        // The main screen's subscribe button must start SubscribeActivity, and that started intent
        // is reused to build the screen.
        main.subscribeButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SubscribeActivity> controller = openSubscribe(next);
        SubscribeActivity subscribe = controller.get();
        subscribe.subscribeButton.performClick();
        MainScreenTest.idle();
        // An error message on screen together with no subscriptionList field on the user document
        // shows that nothing was recorded for the tap.
        assertEquals(View.VISIBLE, subscribe.errorText.getVisibility());
        assertEquals(subscribe.getString(R.string.g_msg_unexpected_error), subscribe.errorText.getText().toString());
        assertNull(userDocument().get("subscriptionList"));
        controller.pause().stop().destroy();

        // Back on the main screen the subscribe offer (the unpaid state) is still there.
        MainActivity again = MainScreenTest.startMain();
        assertEquals(View.VISIBLE, again.subscribeButton.getVisibility());
    }

    @Test
    public void purchaseIsRegisteredAndShownInTheStatusList() throws JSONException {
        UserProfile profile = MainScreenTest.signIn();
        ActivityController<SubscribeActivity> controller = openSubscribe(null);
        SubscribeActivity subscribe = controller.get();

        // A purchase of the monthly product with token token-42 and purchaseState 0 is delivered
        // through BillingClient while the subscribe screen is open, and idle() lets the resulting
        // work run.
        BillingClient.deliverPurchases(Collections.singletonList(new Purchase("{\"productId\":\""
                + SubscribeActivity.SUBSCRIPTION_MONTHLY + "\",\"purchaseToken\":\"token-42\",\"purchaseState\":0}", "")));
        MainScreenTest.idle();

        // The most recent dialog must be the confirmation, and its text is read from the platform
        // message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(subscribe.getString(R.string.g_msg_subscription_registered_successfully),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // One entry on the remote document, one status on the local profile and an active
        // subscription per ViewFinder are all expected from the single purchase.
        assertEquals(1, ((java.util.List<?>) userDocument().get("subscriptionList")).size());
        assertEquals(1, profile.getSubscriptionStatuses().size());
        assertTrue(account.ViewFinder.hasActiveSubscription(profile));
        // android.R.id.button1 is the positive button of the dialog, and pressing it must finish
        // the subscribe screen.
        dialog.findViewById(android.R.id.button1).performClick();
        MainScreenTest.idle();
        assertTrue(subscribe.isFinishing());
        controller.pause().stop().destroy();

        SubscriptionStatusListActivity status = Robolectric.buildActivity(SubscriptionStatusListActivity.class).setup().get();
        MainScreenTest.idle();
        RecyclerView list = status.findViewById(R.id.rv_subscription);
        assertEquals(1, list.getAdapter().getItemCount());
        // The RecyclerView must be measured and laid out before its first row exists; without
        // this, getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        String shown = ((TextView) list.getChildAt(0).findViewById(R.id.tv_subscription)).getText().toString();
        // The row text is passed as the assertion message, so a mismatch shows the whole string.
        assertTrue(shown, shown.contains("purchaseToken: token-42"));
        assertTrue(shown, shown.contains("ProductId: " + SubscribeActivity.SUBSCRIPTION_MONTHLY));
        assertTrue(shown, shown.contains("isEntitlementActive: true"));
    }
}
