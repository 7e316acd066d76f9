/*
 * Drives sign-up, sign-in and sign-out in Robolectric the way a user would. Each flow starts from
 * the launcher intent, goes through the splash screen and then follows each Intent that a screen
 * starts, building the next activity from it. Every action is followed by running the main looper
 * so that posted callbacks take effect before the assertions. The scheduler shadow records each
 * enqueued work item in a static list that runCreateAccountJob reads and the @Before method
 * clears, so a form submit must leave exactly one item. Jobs that the splash screen schedules are
 * run by runJob.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.ProfileActivity;
import com.nortalia.android.activities.RouteListActivity;
import com.nortalia.android.activities.SplashScreenActivity;
import com.nortalia.android.activities.auth.SignInActivity;
import com.nortalia.android.activities.auth.SignUpActivity;
import com.nortalia.android.activities.auth.SignUpEmailActivity;
import com.nortalia.android.activities.auth.VerifyEmailActivity;
import com.nortalia.android.services.CreateAccountJobIntentService;
import com.nortalia.android.services.SyncJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.CloudFunctionApi;

/** Sign up, sign in and sign out, each from the app's start as a user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInUpTest.WorkKeepingJobScheduler.class)
public class SignInUpTest {

    /** Robolectric's JobScheduler drops the work item of enqueue(); this one keeps it so the job can run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Shared by every test in the JVM and kept in enqueue order. It holds stale items unless
         * signedOut clears it before each test.
         */
        static final List<JobWorkItem> WORK = new ArrayList<>();

        /**
         * Records the item before delegating, so the job is still registered as pending with the
         * parent shadow and getPendingJob can still find it.
         */
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(work);
            return super.enqueue(job, work);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test starts with no signed-in user and no recorded work. Without the clear, the size-1
     * check in runCreateAccountJob would see items left by an earlier test.
     */
    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
        WorkKeepingJobScheduler.WORK.clear();
    }

    /**
     * Runs only the tasks that are already due on the main looper. Delayed tasks need idleFor,
     * which the tests call where a screen waits on a timer.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the queue, so a second call sees
     * the next start. The intent must exist and name the class given. setup() takes the activity
     * through create, start and resume, and the following idle lets its posted startup work run.
     */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The launcher intent, as Android starts the app: splash, then sign-in. */
    private SignInActivity startApp() {
        return startSignIn().get();
    }

    /**
     * Uses the launcher intent that the package manager reports for this package, so the splash
     * starts exactly as the system would start it. The splash must then start SignInActivity. The
     * controller is returned so that a test can destroy the sign-in screen later.
     */
    private ActivityController<SignInActivity> startSignIn() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        idle();
        return started(splash, SignInActivity.class);
    }

    /**
     * Sets the text directly, with no key events. The cast to TextView also covers the edit fields
     * inside TextInputLayouts.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the error from the TextInputLayout wrapper and not from the inner field. It is null
     * when no error is set.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /**
     * Clicks the positive button of the most recently shown dialog, which must be an appcompat
     * AlertDialog or the cast fails.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pick(FragmentActivity activity, int fieldId) {
        activity.findViewById(fieldId).performClick();
        idle();
    }

    /** Runs a scheduled job as the system would, until it reports itself finished. */
    static void runJob(Class<? extends JobService> type, int id) throws Exception {
        // getPendingJob returns null when nothing is scheduled under this id, and getExtras then
        // throws. The constructor is chosen from the public constructors only by its count of 13
        // parameters. It receives the job id and the pending job's extras, and null, zero or false
        // for the rest.
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(id);
        Constructor<?> hidden = Arrays.stream(JobParameters.class.getConstructors())
                .filter(c -> c.getParameterCount() == 13).findFirst().get();
        JobParameters params = (JobParameters) hidden.newInstance(null, null, id,
                job.getExtras(), new Bundle(), null, 0, false, false, false, null, null, null);
        JobService service = Robolectric.buildService(type).create().get();
        service.onStartJob(params);
        // Polls up to 200 times, sleeping 50 ms each time and then running the main looper, so
        // about 10 s of wall time at most. Work that the job does on other threads can post its
        // results back in between.
        for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    /** From the start to the sign-up email screen, with its email check asked. */
    private SignUpEmailActivity askEmail(String email, String password) {
        SignInActivity signIn = startApp();
        signIn.findViewById(R.id.tv_sign_up).performClick();
        // The sign-up link must have started the email screen.
        SignUpEmailActivity emailScreen = next(signIn, SignUpEmailActivity.class);
        type(emailScreen, R.id.tiet_email, email);
        type(emailScreen, R.id.tiet_password, password);
        // The confirmation gets the same password, so only the password rules can fail here.
        type(emailScreen, R.id.tiet_password_confirm, password);
        emailScreen.findViewById(R.id.mbtn_next).performClick();
        idle();
        return emailScreen;
    }

    /** Fills the form through its fields and pickers and submits it. */
    private static void fillAndSubmit(SignUpActivity form) {
        // A name with a space and a hyphen, which the first test expects to reach the public
        // document unchanged.
        type(form, R.id.tiet_display_name, "Ana Lima-Sousa");
        pick(form, R.id.tiet_country);
        ListView countries = ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER"))
                .getView().findViewById(R.id.country_code_picker_listview);
        // Picks the first row (position 0) of the list that the fragment tagged COUNTRY_PICKER
        // shows.
        countries.performItemClick(null, 0, 0);
        idle();
        // The date picker has no test handle for a day; its positive-button result is set as it sets it.
        form.birthdateMillis = 315532800000L;
        // The displayed text is set to the same day as the millis assigned above, because the form
        // reads the two separately.
        type(form, R.id.tiet_birthdate, "1/1/80");
        pick(form, R.id.tiet_gender);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        pick(form, R.id.tiet_mass);
        // Each number picker is accepted with its preset value; the first test expects 170 for the
        // height.
        clickOk();
        pick(form, R.id.tiet_height);
        clickOk();
        // Ticked on the field itself, because the submit click is expected to enqueue work only
        // with the terms accepted.
        form.tosCheckBox.setChecked(true);
        form.findViewById(R.id.mbtn_create_account).performClick();
        idle();
    }

    /** The system runs the enqueued account-creation job on a worker thread. */
    private static void runCreateAccountJob() throws Exception {
        // The submit must have enqueued exactly one item. Any other count means the form refused
        // it or something was enqueued twice.
        assertEquals(1, WorkKeepingJobScheduler.WORK.size());
        CreateAccountJobIntentService job = Robolectric.buildService(CreateAccountJobIntentService.class).create().get();
        // onHandleWork is called on a separate thread and joined, and the following idle delivers
        // whatever it posted to the main thread.
        Thread worker = new Thread(() -> job.onHandleWork(WorkKeepingJobScheduler.WORK.get(0).getIntent()));
        worker.start();
        worker.join();
        idle();
    }

    /** An account made as sign-up makes it (auth user, then its documents); it stays signed in. */
    private void account(String email, boolean verified) {
        // Creating the auth user also signs it in, so the documents below are written for it.
        // Callers sign out afterwards when they need to.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        CloudFunctionApi.createAccount(context, true, "Ann Runner", "FR", 315532800000L, 2, 170, 60, 0);
        idle();
        // Unverified accounts are left as they are, for the tests that need the verify-email
        // screen.
        if (verified) {
            FirebaseAuth.verifyEmail(email);
        }
    }

    private SignInActivity signIn(String email, String password) {
        SignInActivity signIn = startApp();
        type(signIn, R.id.tiet_email, email);
        type(signIn, R.id.tiet_password, password);
        signIn.findViewById(R.id.mbtn_sign_in).performClick();
        idle();
        return signIn;
    }

    @Test
    public void signUpWithNewEmailVerifiesAndReachesFirstInstall() throws Exception {
        // Signed out again right away, because a start with a signed-in user does not stay on
        // sign-in, as the last test shows.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        SignUpEmailActivity emailScreen = askEmail("taken@example.com", "secret1");
        // The taken address is refused on the email field itself, and no next screen starts.
        assertEquals(context.getString(R.string.validation_email_already_in_use), error(emailScreen, R.id.til_email));
        assertNull(shadowOf(emailScreen).getNextStartedActivity());

        // A second, separate app start, with an address that is not yet in use.
        SignUpActivity form = next(askEmail("new.runner@example.com", "secret1"), SignUpActivity.class);
        fillAndSubmit(form);
        runCreateAccountJob();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("new.runner@example.com", user.getEmail());
        // The form's choices reach the user's document: the second gender is stored as 2.
        DocumentSnapshot stored = FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get().getResult();
        assertEquals(2L, ((Number) stored.get("gender")).longValue());
        assertEquals(170.0, ((Number) stored.get("height")).doubleValue(), 0.01);
        // The display-name filter keeps a name that its pattern allows whole, space and hyphen too.
        assertEquals("Ana Lima-Sousa", FirebaseFirestore.getInstance().collection("usersPublic")
                .document(user.getUid()).get().getResult().get("displayName"));
        // After the job finishes, the form is expected to start the verify screen for the new
        // address.
        VerifyEmailActivity verify = next(form, VerifyEmailActivity.class);
        assertTrue(((TextView) verify.findViewById(R.id.tv_msg)).getText().toString().contains("new.runner@example.com"));
        assertTrue(FirebaseAuth.getOutbox().contains("verifyEmail new.runner@example.com"));
        // Next stays disabled until the address is verified, and resend disables itself once it
        // has sent.
        assertTrue(!verify.nextButton.isEnabled());
        verify.resendButton.performClick();
        idle();
        assertEquals(context.getString(R.string.g_msg_email_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(!verify.resendButton.isEnabled());

        FirebaseAuth.verifyEmail("new.runner@example.com");
        // Moves the looper clock past 31 seconds so that the verify screen's delayed tasks run; by
        // then it must have seen the verification and enabled next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(verify.nextButton.isEnabled());
        verify.nextButton.performClick();
        Intent splash = shadowOf(verify).getNextStartedActivity();
        // Next restarts the splash with the first-install flag set.
        assertTrue(splash.getBooleanExtra(SplashScreenActivity.FIRST_INSTALL_EXTRA, false));
        Activity first = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        idle();
        // The system runs the first-install sync that the splash scheduled; the splash then goes on.
        runJob(SyncJobService.class, 1);
        // Lets the splash's delayed steps run after the sync job has finished, before checking
        // that it started the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInAgainReachesAWorkingMainScreenAndItsDrawerScreens() throws Exception {
        ActivityController<SignUpActivity> form = started(askEmail("eli@example.com", "secret1"), SignUpActivity.class);
        fillAndSubmit(form.get());
        runCreateAccountJob();
        FirebaseAuth.verifyEmail("eli@example.com");
        // Each finished screen is destroyed as Android does, and its realm closed.
        form.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();

        ActivityController<SignInActivity> signIn = startSignIn();
        type(signIn.get(), R.id.tiet_email, "eli@example.com");
        type(signIn.get(), R.id.tiet_password, "secret1");
        signIn.get().findViewById(R.id.mbtn_sign_in).performClick();
        idle();
        Activity splash = next(signIn.get(), SplashScreenActivity.class);
        // The sign-in screen is destroyed only after its started intent has been taken.
        signIn.pause().stop().destroy();
        // The sign-up stopped before its first install, so this sign-in runs it.
        assertTrue(splash.getIntent().getBooleanExtra(SplashScreenActivity.FIRST_INSTALL_EXTRA, false));
        runJob(SyncJobService.class, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(main.startButton.isShown());

        // Each next() call takes the started intent, so the routes check below sees only the
        // intent from its own menu click.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_profile, 0);
        idle();
        next(main, ProfileActivity.class);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_routes, 0);
        idle();
        next(main, RouteListActivity.class);
    }

    @Test
    public void signUpEmailRefusesAShortOrUnconfirmedPassword() {
        // Five characters: only the strength error is shown, and the confirmation error stays null
        // while the password itself is invalid.
        SignUpEmailActivity emailScreen = askEmail("eve@example.com", "12345");
        assertEquals(context.getString(R.string.validation_password_strength), error(emailScreen, R.id.til_password));
        assertNull(error(emailScreen, R.id.til_password_confirm));
        // With "123456" the strength error clears, but the confirmation still holds "12345", so
        // the mismatch error shows now.
        type(emailScreen, R.id.tiet_password, "123456");
        emailScreen.findViewById(R.id.mbtn_next).performClick();
        idle();
        assertNull(error(emailScreen, R.id.til_password));
        assertEquals(context.getString(R.string.validation_password_confirmation_dont_match),
                error(emailScreen, R.id.til_password_confirm));
        assertNull(shadowOf(emailScreen).getNextStartedActivity());
    }

    @Test
    public void signInRoutesANewDeviceToFirstInstall() {
        account("bea@example.com", true);
        FirebaseAuth.getInstance().signOut();
        SignInActivity signIn = signIn("bea@example.com", "secret1");
        assertEquals("bea@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SplashScreenActivity.FIRST_INSTALL_EXTRA, false));
        // Sign-in finishes itself once it has routed on to the splash.
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void signInAfterADeletionRequestOffersReactivation() {
        account("fay@example.com", true);
        // Asks for deletion while still signed in as the account's own user.
        FirebaseFunctions.getInstance().getHttpsCallable("deleteAccountRequest").call();
        idle();
        FirebaseAuth.getInstance().signOut();
        SignInActivity signIn = signIn("fay@example.com", "secret1");
        // No screen starts until the user answers the dialog; its positive button leads on to the
        // splash.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInOfAnUnfinishedSignUpReturnsToTheForm() throws Exception {
        // The auth account exists but its documents were never written.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("gus@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        SignUpActivity form = next(signIn("gus@example.com", "secret1"), SignUpActivity.class);
        // The form is prefilled with the signed-in address and locked.
        assertEquals("gus@example.com", form.emailInput.getText().toString());
        assertTrue(!form.emailInput.isEnabled());
        fillAndSubmit(form);
        runCreateAccountJob();
        assertNotNull(FirebaseFirestore.getInstance().collection("usersPublic")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get().getResult().get("displayName"));
        next(form, VerifyEmailActivity.class);
    }

    @Test
    public void anAccountWithoutEmailTypesOneThatIsCheckedFirst() throws Exception {
        account("ida@example.com", true);
        // A Facebook account that shares no email, signed in before the app starts.
        System.setProperty(FirebaseAuth.FACEBOOK_EMAIL_PROPERTY, "");
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("fb-token"));
        System.clearProperty(FirebaseAuth.FACEBOOK_EMAIL_PROPERTY);
        SignUpActivity form = next(startApp(), SignUpActivity.class);
        // With no address from the provider, the email field stays editable.
        assertTrue(form.emailInput.isEnabled());
        type(form, R.id.tiet_email, "ida@example.com");
        fillAndSubmit(form);
        // The taken address is refused on the form, and nothing is enqueued.
        assertEquals(context.getString(R.string.validation_email_already_in_use), error(form, R.id.til_email));
        assertTrue(WorkKeepingJobScheduler.WORK.isEmpty());

        // Only the email changes; the other fields keep what fillAndSubmit entered.
        type(form, R.id.tiet_email, "ivy@example.com");
        form.findViewById(R.id.mbtn_create_account).performClick();
        idle();
        runCreateAccountJob();
        assertEquals("ivy@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        next(form, VerifyEmailActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheSharedMessage() {
        account("cid@example.com", true);
        FirebaseAuth.getInstance().signOut();
        SignInActivity signIn = signIn("cid@example.com", "wrong12");
        String message = context.getString(R.string.validation_invalid_email_or_password);
        // The same message is shown on both fields, so the screen gives no hint of which one was
        // wrong.
        assertEquals(message, error(signIn, R.id.til_password));
        assertEquals(message, error(signIn, R.id.til_email));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void emptyEmailIsRefusedOnItsField() {
        // An empty email is refused before any sign-in is tried, and only on its own field.
        SignInActivity signIn = signIn("", "secret1");
        assertEquals(context.getString(R.string.validation_cant_be_empty), error(signIn, R.id.til_email));
        assertNull(error(signIn, R.id.til_password));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void signOutFromVerifyEmailReturnsToSignIn() {
        account("dan@example.com", false);
        // Started again while signed in and unverified: sign-in routes to the verify-email screen.
        SignInActivity signIn = startApp();
        // With a signed-in, unverified user, the sign-in screen goes straight on to the verify
        // screen.
        VerifyEmailActivity verify = next(signIn, VerifyEmailActivity.class);
        shadowOf(verify).clickMenuItem(R.id.action_sign_out);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SignInActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }
}
