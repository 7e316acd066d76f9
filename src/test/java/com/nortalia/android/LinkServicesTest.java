/*
 * Drives LinkServicesActivity under Robolectric to check how each service row shows its link
 * state, and how linking and unlinking change the signed-in user's usersAdmin document in
 * Firestore. Each test signs in through MainScreenTest.signIn, opens the screen, clicks a row's
 * buttons and idles the main looper so queued work and Firestore tasks finish before anything is
 * asserted. Browser-based links are completed by handing the redirect URI back through redirect.
 * Google Fit is linked through a sign-in result instead. The @After method drops the chosen Google
 * account so that state does not carry into the next test.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.nortalia.android.activities.LinkServicesActivity;
import com.nortalia.android.services.SyncServicesActivitiesJobService;
import com.nortalia.android.views.LinkServiceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.util2.AppUtils;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class LinkServicesTest {

    @After
    public void forgetGoogleAccount() {
        // Clears the account choice that linkGoogleFit sets, then signs out so
        // getLastSignedInAccount starts empty in the next test.
        System.clearProperty(GoogleSignIn.EMAIL_PROPERTY);
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
    }

    /**
     * Requires a signed-in user, or getCurrentUser() is null. The looper is idled before getResult
     * because Task.getResult throws while the read is still pending.
     */
    private static DocumentSnapshot adminDocument() {
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("usersAdmin")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get();
        MainScreenTest.idle();
        return read.getResult();
    }

    /**
     * setup() runs create, start and resume. The idle afterwards lets the screen's reads of the
     * user's documents land before the caller inspects the rows.
     */
    private static ActivityController<LinkServicesActivity> openLinkServices() {
        ActivityController<LinkServicesActivity> controller =
                Robolectric.buildActivity(LinkServicesActivity.class).setup();
        MainScreenTest.idle();
        return controller;
    }

    /**
     * Returns true when the row shows as linked. It first asserts that loading has ended and that
     * exactly one of the two buttons is visible. For example, link VISIBLE and unlink GONE gives
     * true ^ false, which passes, and the method returns false.
     */
    private static boolean showsLinked(LinkServiceView view) {
        assertEquals(View.GONE, view.progressBar.getVisibility());
        assertTrue(view.linkButton.getVisibility() == View.VISIBLE ^ view.unlinkButton.getVisibility() == View.VISIBLE);
        return view.unlinkButton.getVisibility() == View.VISIBLE;
    }

    /** Brings the service's redirect back into the app as the browser would: to the activity that takes it. */
    private static void redirect(ActivityController<LinkServicesActivity> controller, Uri uri) {
        // BROWSABLE is added because a browser sends it with a link, so resolution only succeeds
        // if the screen's intent filter accepts browser links.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks the manifest routing before the intent is
        // delivered, rather than assuming it.
        ResolveInfo target = controller.get().getPackageManager().resolveActivity(intent, 0);
        assertEquals(LinkServicesActivity.class.getName(), target.activityInfo.name);
        // newIntent hands the redirect to the already running screen instance, so the row that
        // began the link receives the result.
        controller.newIntent(intent);
        MainScreenTest.idle();
    }

    @Test
    public void screenListsEachServiceWithItsState() {
        MainScreenTest.signIn();
        // Seeds a stored link before the screen opens, so the suunto row can only show as linked
        // if the screen reads this document.
        FirebaseFirestore.getInstance().collection("usersAdmin")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .set(java.util.Collections.singletonMap("suuntoUserId", "suunto-1"));
        MainScreenTest.idle();
        LinkServicesActivity activity = openLinkServices().get();
        assertEquals(View.VISIBLE, activity.scrollView.getVisibility());
        assertFalse(showsLinked(activity.googleFitView));
        assertFalse(showsLinked(activity.garminView));
        assertFalse(showsLinked(activity.polarView));
        assertFalse(showsLinked(activity.fitbitView));
        assertTrue(showsLinked(activity.suuntoView));
    }

    @Test
    public void polarLinksThroughItsRedirectAndUnlinks() {
        MainScreenTest.signIn();
        ActivityController<LinkServicesActivity> controller = openLinkServices();
        LinkServicesActivity activity = controller.get();

        // Starting a link is expected to open a custom tab (the SESSION extra) at the
        // authorization page, with the row's progress bar showing while it waits.
        activity.polarView.linkButton.performClick();
        MainScreenTest.idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasExtra("android.support.customtabs.extra.SESSION"));
        Uri authorization = browser.getData();
        assertEquals("flow.polar.com", authorization.getHost());
        assertEquals(View.VISIBLE, activity.polarView.progressBar.getVisibility());

        // The redirect target is taken from the authorization URL's redirect_uri and given a code,
        // as the service would return it. The test then expects that code to be stored as
        // polarUserId.
        redirect(controller, Uri.parse(authorization.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", "polar-7").build());
        assertTrue(showsLinked(activity.polarView));
        assertEquals("polar-7", adminDocument().getString("polarUserId"));

        activity.polarView.unlinkButton.performClick();
        MainScreenTest.idle();
        assertFalse(showsLinked(activity.polarView));
        assertFalse(adminDocument().contains("polarUserId"));
    }

    @Test
    public void garminLinksThroughItsRedirectAndUnlinks() {
        MainScreenTest.signIn();
        ActivityController<LinkServicesActivity> controller = openLinkServices();
        LinkServicesActivity activity = controller.get();

        activity.garminView.linkButton.performClick();
        MainScreenTest.idle();
        // This link goes through a confirmation page whose callback must carry back the same
        // oauth_token plus a verifier, and the test expects the verifier to be stored as
        // garminUserId.
        Uri confirmation = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("connect.garmin.com", confirmation.getHost());
        String token = confirmation.getQueryParameter("oauth_token");

        redirect(controller, Uri.parse(confirmation.getQueryParameter("oauth_callback")).buildUpon()
                .appendQueryParameter("oauth_token", token)
                .appendQueryParameter("oauth_verifier", "garmin-3").build());
        assertTrue(showsLinked(activity.garminView));
        assertEquals("garmin-3", adminDocument().getString("garminUserId"));
        // Destroying the first screen makes sure the second check reads fresh state instead of
        // reusing this instance's views.
        controller.pause().stop().destroy();

        // Opened again, the screen reads the link from the user's documents.
        ActivityController<LinkServicesActivity> again = openLinkServices();
        assertTrue(showsLinked(again.get().garminView));
        again.get().garminView.unlinkButton.performClick();
        MainScreenTest.idle();
        assertFalse(showsLinked(again.get().garminView));
        assertFalse(adminDocument().contains("garminUserId"));
    }

    @Test
    public void redirectWithoutCodeLeavesServicesUnlinked() {
        MainScreenTest.signIn();
        ActivityController<LinkServicesActivity> controller = openLinkServices();
        LinkServicesActivity activity = controller.get();
        activity.polarView.linkButton.performClick();
        MainScreenTest.idle();

        // A redirect with an error and no code must leave every row unlinked and write nothing.
        // The garminView row is checked as well, so a stray result cannot be applied to another
        // service.
        redirect(controller, Uri.parse("sampleapp://callback/polar?error=access_denied"));
        assertFalse(showsLinked(activity.polarView));
        assertFalse(showsLinked(activity.garminView));
        // getString gives null both when the field is absent and when the document does not exist,
        // so this holds either way.
        assertNull(adminDocument().getString("polarUserId"));
    }

    /** Links Google Fit on the screen, the Google account picked being fit.runner@example.com. */
    private static LinkServicesActivity linkGoogleFit() {
        // This property decides which account the sign-in flow picks. forgetGoogleAccount clears
        // it after each test.
        System.setProperty(GoogleSignIn.EMAIL_PROPERTY, "fit.runner@example.com");
        LinkServicesActivity activity = openLinkServices().get();
        assertFalse(showsLinked(activity.googleFitView));

        activity.googleFitView.linkButton.performClick();
        MainScreenTest.idle();
        // The sign-in screen is started for a result. Feeding back RESULT_OK completes the flow as
        // if an account had been chosen.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        MainScreenTest.idle();
        return activity;
    }

    @Test
    public void googleFitLinksThroughGoogleSignInAndUnlinks() {
        MainScreenTest.signIn();
        LinkServicesActivity activity = linkGoogleFit();
        assertTrue(showsLinked(activity.googleFitView));
        assertEquals("fit.runner@example.com", GoogleSignIn.getLastSignedInAccount(activity).getEmail());

        activity.googleFitView.unlinkButton.performClick();
        MainScreenTest.idle();
        assertFalse(showsLinked(activity.googleFitView));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void aSavedActivityGoesToLinkedGoogleFitThroughTheServicesSyncJob() throws Exception {
        // The older record is one day old (86,400,000 ms) and lasts 30 minutes (1,800,000 ms). It
        // exists before Google Fit is linked, and the single-session assertion below shows it is
        // not sent.
        UserProfile profile = MainScreenTest.signIn();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        SyncRecord older = new SyncRecord();
        older.setName("Yesterday");
        older.setStartTimestamp(System.currentTimeMillis() - 86_400_000L);
        older.setEndTimestamp(older.getStartTimestamp() + 1_800_000L);
        profile.getActivities().add(realm.copyToRealmOrUpdate(older));
        realm.commitTransaction();
        LinkServicesActivity activity = linkGoogleFit();

        // A recorded run reviewed and saved on the edit screen.
        String uuid = ActivitySummaryTest.storeRecordedRun(profile).getUuid();
        ActivitySummaryTest.reviewAndSave(uuid, "Lunch run");
        // Runs the services sync job that pushes saved activities to linked services.
        SignInUpTest.runJob(SyncServicesActivitiesJobService.class, 6);

        // Reads the sessions recorded by the sessions client for the signed-in account.
        List<SessionInsertRequest> fit = Fitness.getSessionsClient(activity,
                GoogleSignIn.getLastSignedInAccount(activity)).getInsertedSessions();
        assertEquals(1, fit.size());
        assertEquals("Lunch run", fit.get(0).getSession().getName());
        // The session identifier is the saved run's uuid, and its activity is RUNNING.
        assertEquals(uuid, fit.get(0).getSession().getIdentifier());
        assertEquals(FitnessActivities.RUNNING, fit.get(0).getSession().getActivity());
    }
}
