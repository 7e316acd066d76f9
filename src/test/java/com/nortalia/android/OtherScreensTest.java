/*
 * Robolectric tests that reach each screen as a user would: they sign in through the
 * MainScreenTest helpers, start the main screen, trigger a drawer item, take the intent that was
 * started and build the next activity from it. Each user action is followed by idle() so that work
 * posted to the main looper runs before the asserts. The bug-report tests feed the attachment
 * chooser a small PNG served by the shadow content resolver and then read the saved issue back
 * from Firestore. The recreation test hands dialogs their data through fields, recreates the host
 * and expects no dialog fragment to survive. After each test, Firebase auth is signed out.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.lifecycle.Lifecycle;
import androidx.startup.InitializationProvider;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.nortalia.android.activities.AboutActivity;
import com.nortalia.android.activities.BugReportActivity;
import com.nortalia.android.activities.DynamicLinksRootActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.nortalia.android.activities.FitnessActivityEditActivity;
import com.nortalia.android.activities.FriendProfileActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.ProfileActivity;
import com.nortalia.android.activities.ShoesActivity;
import com.nortalia.android.activities.SplashScreenActivity;
import com.nortalia.android.activities.TestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.ui.dialog.ColorPickerDialogFragment;
import app.ui.dialog.CommentsBottomSheet;
import app.ui.dialog.CustomTextDialogFragment;
import app.ui.dialog.DisableAccountDialogFragment;
import app.ui.dialog.LikesBottomSheet;
import app.util2.AppUtils;
import io.realm.Realm;

/** Bug report, about, release notes and dynamic links, each reached as a user reaches it; dialogs on recreation. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Application context from Robolectric, used for string resources, the shadow content resolver
     * and the package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The auth stand-in lives as long as the process: later test classes start signed out. */
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        // Runs every task queued on the main looper up to the current clock time, so callbacks
        // posted by clicks, fragment transactions and task listeners have finished before a test
        // checks their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an image in the chooser that the add-attachment button opens. */
    private void attach(BugReportActivity screen, String name) {
        // The click must start the chooser for a result. getNextStartedActivityForResult removes
        // that request from the shadow's queue, so each call to attach consumes exactly one
        // request.
        screen.binding.mbtnAddAttachment.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 4x4 bitmap as PNG, so the screen has real image bytes to decode and upload.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The name goes at the end of the URI, so each call registers a different image and
        // earlier attachments keep their own streams.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // A supplier builds a fresh stream on each open, so the screen can read the same URI more
        // than once, for example once for the thumbnail and again for the upload.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the URI as data, the same as a user picking that image in the
        // chooser.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private BugReportActivity openBugReport() {
        // Sign-in comes first because the main screen and the bug-report upload path both need a
        // current user.
        MainScreenTest.signIn();
        MainActivity main = MainScreenTest.startMain();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_bug_report, 0);
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        BugReportActivity screen = Robolectric.buildActivity(BugReportActivity.class, intent).setup().get();
        idle();
        // Clears the intents started so far, so that later checks only see what the test's own
        // clicks start.
        shadowOf(screen).clearNextStartedActivities();
        return screen;
    }

    /** Dialogs whose callers hand them their data in fields, open when the system recreates the screen. */
    @Test
    public void dialogsOpenWhenTheScreenIsRecreatedCloseInsteadOfCrashing() {
        UserProfile user = MainScreenTest.signIn();
        Realm realm = AppUtils.getCurrentUserRealm();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        idle();
        LikesBottomSheet likes = new LikesBottomSheet();
        likes.realm = realm;
        likes.currentUser = user;
        // A mutable list is passed, so the sheet is free to modify its list of user IDs.
        likes.userIds = new ArrayList<>(Collections.singletonList(user.getUuid()));
        likes.show(profile.get().getSupportFragmentManager(), "like_tag");
        CommentsBottomSheet comments = new CommentsBottomSheet();
        comments.realm = realm;
        comments.currentUser = user;
        comments.postUserId = user.getUuid();
        comments.postId = "post1";
        comments.show(profile.get().getSupportFragmentManager(), "comment_tag");
        DisableAccountDialogFragment disable = new DisableAccountDialogFragment();
        disable.userProfile = user;
        disable.show(profile.get().getSupportFragmentManager(), null);
        CustomTextDialogFragment text = new CustomTextDialogFragment();
        text.listener = new CustomTextDialogFragment.CustomTextListener() {
            public void onTextSaved(String label, float value) { }
            public void onTextDeleted() { }
        };
        text.initialText = "";
        text.initialValue = 18f;
        text.show(profile.get().getSupportFragmentManager(), null);
        ColorPickerDialogFragment colors = new ColorPickerDialogFragment();
        colors.title = "Accent";
        colors.materialColors = new ArrayList<>();
        colors.material200Colors = new ArrayList<>();
        colors.yoloColors = new ArrayList<>();
        colors.customColors = new ArrayList<>();
        colors.show(profile.get().getSupportFragmentManager(), null);
        idle();
        // recreate() destroys this activity and builds a new one from the saved state. The
        // fragment manager then restores each shown dialog through its no-argument constructor,
        // and the fields set above are not restored with it.
        profile.recreate();
        idle();
        // A count of zero means that every restored dialog dismissed itself instead of failing on
        // its empty fields.
        assertEquals(0, dialogs(profile.get()));

        // Stores a recorded run first, because the edit screen loads its activity from the UUID
        // passed in the intent extra.
        SyncRecord run = ActivitySummaryTest.storeRecordedRun(user);
        Intent review = new Intent(context, FitnessActivityEditActivity.class);
        review.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID, run.getUuid());
        ActivityController<FitnessActivityEditActivity> edit = Robolectric.buildActivity(FitnessActivityEditActivity.class, review).setup();
        idle();
        opensADialogThatRecreationCloses(edit, edit.get().caloriesInput);

        // As after a tap: in touch mode a hidden dialog hands its focus to no field.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<ShoesActivity> shoes = Robolectric.buildActivity(ShoesActivity.class).setup();
        idle();
        opensADialogThatRecreationCloses(shoes, shoes.get().importButton);
    }

    /**
     * Clicks the opener and expects exactly one dialog fragment. After recreation it expects none.
     * screen.get() returns the new activity instance after recreate().
     */
    private static void opensADialogThatRecreationCloses(ActivityController<? extends FragmentActivity> screen, View opener) {
        opener.performClick();
        idle();
        assertEquals(1, dialogs(screen.get()));
        screen.recreate();
        idle();
        assertEquals(0, dialogs(screen.get()));
    }

    /**
     * Counts only the top-level fragments of the support fragment manager that are
     * DialogFragments. Fragments nested inside another fragment are not counted. With one bottom
     * sheet and one picker shown, the result is 2.
     */
    private static int dialogs(FragmentActivity screen) {
        int count = 0;
        for (Fragment shown : screen.getSupportFragmentManager().getFragments()) {
            if (shown instanceof DialogFragment) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aBugReportWithAnAttachmentIsStoredWithItsImage() {
        BugReportActivity screen = openBugReport();
        attach(screen, "1");
        assertEquals(1, screen.binding.llAttachment.getChildCount());
        assertTrue(screen.binding.hcvAttachment.isShown());
        screen.binding.tietBugReport.setText("The map stays grey");
        screen.binding.mbtnSend.performClick();
        idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The issue is expected under users/{uid}/issues. getResult() is read without waiting, so
        // the query task must already be complete after the idle() above.
        List<DocumentSnapshot> issues = FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("issues").get().getResult().getDocuments();
        assertEquals(1, issues.size());
        assertEquals("The map stays grey", issues.get(0).getString("description"));
        List<?> urls = (List<?>) issues.get(0).get("attachmentUriList");
        assertEquals(1, urls.size());
        // The stored URL leads to the image uploaded under the issue's own folder.
        String url = urls.get(0).toString();
        // The uid and the issue's document ID appear in the stored URL's path, so the image was
        // uploaded under that specific issue.
        assertTrue(url, url.contains("users/" + uid + "/private/issues/" + issues.get(0).getId() + "/"));
        // The URL's path points to a file with content, which shows that the PNG bytes were
        // written and not just the reference.
        assertTrue(new java.io.File(Uri.parse(url).getPath()).length() > 0);
        // After sending, the send button stays disabled, so the same report cannot be submitted
        // twice.
        assertFalse(screen.binding.mbtnSend.isEnabled());
    }

    @Test
    public void aFourthAttachmentIsRefused() {
        BugReportActivity screen = openBugReport();
        attach(screen, "1");
        attach(screen, "2");
        attach(screen, "3");
        // The limit is three. A fourth click starts no chooser and shows a toast built with that
        // limit.
        screen.binding.mbtnAddAttachment.performClick();
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(context.getString(R.string.validation_maximum_attachment_count, 3), ShadowToast.getTextOfLatestToast());
        assertEquals(3, screen.attachmentUris.size());
        // Removing one makes room again.
        ((android.view.ViewGroup) screen.binding.llAttachment.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(2, screen.attachmentUris.size());
        attach(screen, "4");
        assertEquals(3, screen.binding.llAttachment.getChildCount());
    }

    @Test
    public void linksOpenTheScreensTheyName() {
        // A link on the app's own host whose path is friend-profile carries the user ID in the
        // query parameter user.
        Intent friend = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + context.getString(R.string.host)
                + "/friend-profile?user=u7"));
        Activity root = Robolectric.buildActivity(DynamicLinksRootActivity.class, friend).setup().get();
        idle();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(FriendProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u7", next.getStringExtra(FriendProfileActivity.EXTRA_FRIEND_ID));
        // The routing activity finishes once it has started its target, so it does not stay on the
        // back stack.
        assertTrue(root.isFinishing());

        // In this link form both IDs come from the path: u7 is the user and a9 is the activity.
        Intent activity = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + context.getString(R.string.host)
                + "/users/u7/activities/a9"));
        root = Robolectric.buildActivity(DynamicLinksRootActivity.class, activity).setup().get();
        idle();
        next = shadowOf(root).getNextStartedActivity();
        assertEquals(FriendFitnessActivitySummaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u7", next.getStringExtra(FriendFitnessActivitySummaryActivity.EXTRA_USER_ID));
        assertEquals("a9", next.getStringExtra(FriendFitnessActivitySummaryActivity.EXTRA_ACTIVITY_ID));
        assertTrue(root.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndReleaseNotesShowOnANewVersion() {
        // Builds the Firestore document apps/android with a versions list that holds one version
        // entry and its single release note.
        Map<String, Object> note = new HashMap<>();
        note.put("type", "new");
        note.put("note", "Routes can be shared");
        Map<String, Object> version = new HashMap<>();
        version.put("buildId", "59");
        version.put("versionCode", 59L);
        version.put("versionName", "0.0.59");
        version.put("timestamp", 1714546800000L);
        version.put("releaseNotes", Collections.singletonList(note));
        FirebaseFirestore.getInstance().collection("apps").document("android")
                .set(Collections.singletonMap("versions", Arrays.asList(version)));
        // Lets the write's listeners run before the main screen starts and reads the versions.
        idle();
        MainScreenTest.signIn();
        MainActivity main = MainScreenTest.startMain();
        // The dialog is looked up by its tag. It must exist and be showing once the main screen
        // has started with this document stored.
        DialogFragment notes = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ReleaseNotesDialogFragment");
        assertNotNull(notes);
        assertTrue(notes.getDialog().isShowing());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_about, 0);
        idle();
        // The About screen is built from the intent that the drawer item started, as a user would
        // reach it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("0.0.59", ((TextView) about.findViewById(R.id.tv_app_version_value)).getText().toString());
    }

    @Test
    public void theAppOpenAdThatNeverFillsLeavesTheStartGoingOn() {
        // Android creates the manifest's providers as the process starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
        MainScreenTest.signIn();
        // The launch intent from the package manager starts the splash screen the same way the
        // home screen would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Advances the main looper five seconds of simulated time, so delayed steps of the start
        // sequence and the ad request run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The process came to the foreground, so the manager asked for an ad; none filled.
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        assertNull(((NortaliaApplication) context).appOpenManager.appOpenAd);
        // Even with no ad loaded, the splash screen still goes on to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTestScreenReadsTheUsersDocument() {
        MainScreenTest.signIn();
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.findViewById(R.id.mbtn_test_read_user).performClick();
        idle();
        // The first button reads the signed-in user's document. The second button finds no stored
        // activity and shows the no-activity message.
        assertEquals("document read sucess", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.mbtn_test_read_activity).performClick();
        idle();
        assertEquals(context.getString(R.string.g_msg_no_activity), ShadowToast.getTextOfLatestToast());
    }
}
