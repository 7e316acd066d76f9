/*
 * Checks the main screen, MainActivity, end to end under Robolectric: start-up from the launcher,
 * drawer navigation, the activity type, training and route pickers, the status chips, release
 * notes, the notification badge, the start countdown and the location permission banner. The
 * static helpers signIn, grantLocation, idle and startMain are shared with other test classes.
 * Tests call signIn first so the app finds a finished profile. They then build activities,
 * simulate taps and system events, and advance the main looper, sometimes with its clock, before
 * asserting. Picker flows follow the platform's result round trip: the main screen is paused, the
 * child screen is built from the captured intent, and its result is handed back before the main
 * screen resumes.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortalia.android.activities.AboutActivity;
import com.nortalia.android.activities.BugReportActivity;
import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.activities.FitnessActivityTypeListActivity;
import com.nortalia.android.activities.FriendManagerActivity;
import com.nortalia.android.activities.HelpActivity;
import com.nortalia.android.activities.LinkServicesActivity;
import com.nortalia.android.activities.LogActivityActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.MassListActivity;
import com.nortalia.android.activities.NotificationActivity;
import com.nortalia.android.activities.PersonalBestsActivity;
import com.nortalia.android.activities.ProfileActivity;
import com.nortalia.android.activities.RouteListActivity;
import com.nortalia.android.activities.SettingsPreferenceActivity;
import com.nortalia.android.activities.ShoesListActivity;
import com.nortalia.android.activities.SplashScreenActivity;
import com.nortalia.android.activities.StatisticsActivity;
import com.nortalia.android.activities.TrainingListActivity;
import com.nortalia.android.services.RunService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.data.model.Album;
import app.data.model.GeoPoint;
import app.data.model.Post;
import app.data.model.UserProfile;
import app.util2.ActivityHelper;
import app.util2.AppUtils;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Signs a new email account in and gives it a profile that has finished sign-up. */
    static UserProfile signIn() {
        // Each call creates a new account with a random email, so tests never share a user. Idling
        // lets the account creation task finish before getCurrentUser() is read.
        Context context = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(
                "runner." + UUID.randomUUID() + "@example.com", "secret123");
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Realm realm = AppUtils.getUserRealm(user);
        UserProfile profile = new UserProfile();
        // The flags below mark sign-up as complete. Without them the app could route the start-up
        // elsewhere instead of to the main screen.
        profile.initializeDefaults(context);
        profile.setUuid(user.getUid());
        profile.setEmail(user.getEmail());
        profile.setAccountCreated(true);
        profile.setEmailVerified(true);
        profile.setFirstInstallSyncDone(true);
        realm.beginTransaction();
        // The managed copy is returned, not the local object. Tests can then change it inside
        // transactions and read back settings the app writes.
        profile = realm.copyToRealmOrUpdate(profile);
        realm.commitTransaction();
        return profile;
    }

    static void grantLocation() {
        // Activity recognition is granted along with fine location, so outdoor start paths see
        // both permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
    }

    static void idle() {
        // Runs tasks already due on the main looper without moving its clock forward. Delayed work
        // needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    @Test
    public void signedInStartReachesMainScreen() {
        signIn();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so this also checks that the splash screen
        // is the entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Moving the clock five seconds lets any delayed hand-off from the splash screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.startButton.isShown());
        // A fresh profile is expected to show activity type id 1 and no training.
        assertEquals(ActivityHelper.getActivityName(main, 1L), main.activityTypeText.getText().toString());
        assertEquals(main.getString(R.string.g_none), main.trainingChoiceText.getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        signIn();
        MainActivity main = startMain();
        // The toolbar's navigation icon is found as an ImageButton child. If none is found,
        // navigation stays null and the click throws.
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        View navigation = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                navigation = toolbar.getChildAt(i);
            }
        }
        navigation.performClick();
        // The drawer slides in over the frames that follow; no frame is drawn here, so one
        // scroll step after the slide's time stands for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.drawerLayout.computeScroll();
        idle();
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));

        // Maps each drawer entry id to the screen it must start. With 13 entries, any visible item
        // missing here gives null and fails the loop.
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(R.id.nav_menu_profile, ProfileActivity.class);
        screens.put(R.id.nav_menu_friends, FriendManagerActivity.class);
        screens.put(R.id.nav_menu_statistics, StatisticsActivity.class);
        screens.put(R.id.nav_menu_personal_bests, PersonalBestsActivity.class);
        screens.put(R.id.nav_menu_trainings, TrainingListActivity.class);
        screens.put(R.id.nav_menu_routes, RouteListActivity.class);
        screens.put(R.id.nav_menu_shoes, ShoesListActivity.class);
        screens.put(R.id.nav_menu_mass, MassListActivity.class);
        screens.put(R.id.nav_menu_link_services, LinkServicesActivity.class);
        screens.put(R.id.nav_menu_settings, SettingsPreferenceActivity.class);
        screens.put(R.id.nav_menu_help, HelpActivity.class);
        screens.put(R.id.nav_menu_about, AboutActivity.class);
        screens.put(R.id.nav_menu_bug_report, BugReportActivity.class);
        int visible = 0;
        for (int i = 0; i < main.navigationView.getMenu().size(); i++) {
            MenuItem item = main.navigationView.getMenu().getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            visible++;
            main.navigationView.getMenu().performIdentifierAction(item.getItemId(), 0);
            idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            // The item title is passed as the failure message, so a mismatch names the drawer
            // entry that broke.
            assertEquals(item.getTitle().toString(), screens.get(item.getItemId()).getName(),
                    started.getComponent().getClassName());
        }
        // Each visible item must be in the map, so equal counts mean every mapped entry is
        // visible.
        assertEquals(screens.size(), visible);
        // After an entry is chosen the drawer is expected to close. The same clock step and scroll
        // step settle the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.drawerLayout.computeScroll();
        idle();
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void pickedActivityTypeAndTrainingShowOnTheBars() {
        UserProfile profile = signIn();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        Post training = new Post();
        training.setName("Hill repeats");
        // The training has to be attached to the profile, or it will not appear in the training
        // list.
        profile.getTrainings().add(realm.copyToRealmOrUpdate(training));
        realm.commitTransaction();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();

        main.activityTypeConfigBar.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FitnessActivityTypeListActivity.class.getName(), request.intent.getComponent().getClassName());
        // The main screen is paused while the picker sits on top, matching the real lifecycle, and
        // resumed after the result is delivered.
        controller.pause();
        Activity types = Robolectric.buildActivity(FitnessActivityTypeListActivity.class, request.intent).setup().get();
        idle();
        RecyclerView list = types.findViewById(R.id.rv_activity_type);
        // RecyclerView only creates child rows after measure and layout. Without these calls
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Clicks the second row, index 1. The test only reads the chosen id back from the result,
        // so it does not depend on which type that is.
        list.getChildAt(1).performClick();
        assertTrue(types.isFinishing());
        long picked = shadowOf(types).getResultIntent().getLongExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE_ID, 0);
        // Hands the picker's result to the main screen as the platform would when returning from a
        // startActivityForResult call.
        shadowOf(main).receiveResult(request.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        controller.resume();
        assertEquals(picked, profile.getUserSettings().getActivityTypeId());
        assertEquals(ActivityHelper.getActivityName(main, picked), main.activityTypeText.getText().toString());

        main.trainingConfigBar.performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TrainingListActivity.class.getName(), request.intent.getComponent().getClassName());
        controller.pause();
        Activity trainings = Robolectric.buildActivity(TrainingListActivity.class, request.intent).setup().get();
        idle();
        list = trainings.findViewById(R.id.rv_run_training_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children with a tag are taken as rows, and the last one is clicked. With one
            // stored training, that is the one.
            if (list.getChildAt(i).getTag() != null) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(trainings).getResultCode(), shadowOf(trainings).getResultIntent());
        controller.resume();
        assertEquals("Hill repeats", main.trainingChoiceText.getText().toString());
        assertEquals(training.getUuid(), profile.getUserSettings().getTrainingUuid());
        JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // After a training is chosen, pending job 1 is expected with a minimum latency of 300,000
        // ms, which is five minutes.
        assertEquals(300000L, jobs.getPendingJob(1).getMinLatencyMillis());
    }

    @Test
    public void routePickedFromTheMapIsDrawn() {
        UserProfile profile = signIn();
        grantLocation();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        Album route = new Album();
        route.setName("River loop");
        // Three points 0.001 degrees of latitude apart at a fixed longitude give a short, valid
        // track to draw.
        for (int i = 0; i < 3; i++) {
            GeoPoint point = new GeoPoint();
            point.setLatitude(50.08 + i * 0.001);
            point.setLongitude(14.42);
            route.getTracks().add(point);
        }
        profile.getRoutes().add(realm.copyToRealmOrUpdate(route));
        realm.commitTransaction();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();

        View map = main.getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT_TAG").getView();
        // A down and an up event at the same point, 10 ms apart, form a tap on the map view. The
        // tap is expected to open the route list.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RouteListActivity.class.getName(), request.intent.getComponent().getClassName());
        controller.pause();
        Activity routes = Robolectric.buildActivity(RouteListActivity.class, request.intent).setup().get();
        idle();
        RecyclerView list = routes.findViewById(R.id.rv_route);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Every tagged row is clicked. With one stored route, only that route is picked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() != null) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(main).receiveResult(request.intent, shadowOf(routes).getResultCode(), shadowOf(routes).getResultIntent());
        controller.resume();
        idle();
        assertEquals(route.getUuid(), profile.getUserSettings().getRouteUuid());
        assertEquals(route.getUuid(), main.route.getUuid());
        assertTrue(main.routeLocationButton.isShown());
        // With a route chosen, the type text is expected to end with the route label in
        // parentheses.
        assertTrue(main.activityTypeText.getText().toString().endsWith("(" + main.getString(R.string.g_route) + ")"));
    }

    @Test
    public void indoorTreadmillShowsItsPanelAndStartsWithoutLocation() {
        UserProfile profile = signIn();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        // Turns on indoor mode with type id 12. Location permission is not granted in this test.
        profile.getUserSettings().setIndoor(true);
        profile.getUserSettings().setActivityTypeId(12L);
        realm.commitTransaction();
        MainActivity main = startMain();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TREADMILL_FRAGMENT_TAG").isResumed());
        assertFalse(main.gpsSignalChip.isShown());
        assertTrue(main.startButton.isEnabled());
        // No permission request is expected, because this indoor start must not need location.
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void gpsAndWeatherChipsShowFedLocationAndStoredWeather() {
        UserProfile profile = signIn();
        grantLocation();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        assertTrue(main.gpsSignalChip.isShown());
        // Before any fix or stored weather, the weather chip shows the unknown placeholder.
        assertEquals(main.getString(R.string.g_unknown_value), main.weatherChip.getText().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.08);
        fix.setLongitude(14.42);
        // The fix is 8 m accurate and stamped now. The test expects that to count as a fresh fix
        // and show the full four-bar icon.
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        idle();
        assertEquals(50.08, main.latitude, 1e-9);
        BitmapDrawable bars = (BitmapDrawable) main.getDrawable(R.drawable.ic_signal_cellular_4_bar);
        // The icons are compared by bitmap content with sameAs, since the chip does not keep the
        // same drawable object.
        assertTrue(((BitmapDrawable) main.gpsSignalChip.getChipIcon()).getBitmap().sameAs(bars.getBitmap()));
        // A location fix alone does not fill in the weather chip.
        assertEquals(main.getString(R.string.g_unknown_value), main.weatherChip.getText().toString());

        // Writes through the screen's own Realm, then pauses and resumes so the screen reads the
        // stored weather again. 21.4 is expected to show as "21" plus the Celsius unit.
        Realm realm = main.realm;
        realm.beginTransaction();
        profile.setLastUpdateTime(System.currentTimeMillis());
        profile.setMinPrice(21.4);
        profile.setMinQuantity(1L);
        realm.commitTransaction();
        controller.pause().resume();
        idle();
        assertEquals("21 " + main.getString(R.string.unit_temperature_celsius), main.weatherChip.getText().toString());
    }

    @Test
    public void fixOlderThanTwoMinutesIsNotPassedOn() {
        signIn();
        grantLocation();
        MainActivity main = startMain();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.08);
        fix.setLongitude(14.42);
        // Only the elapsed-realtime stamp is set. The three-minute clock step later makes the fix
        // stale.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        main.activityTypeConfigBar.performClick();
        // Opening the type picker passes the last valid latitude along while the fix is fresh.
        Intent fresh = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(50.08, fresh.getDoubleExtra(RouteListActivity.EXTRA_LAST_VALID_LAT, 0), 1e-9);

        // Moves the main looper clock three minutes ahead, which makes the fix older than two
        // minutes. The next picker intent must then leave the latitude out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        main.activityTypeConfigBar.performClick();
        Intent stale = shadowOf(main).getNextStartedActivityForResult().intent;
        assertFalse(stale.hasExtra(RouteListActivity.EXTRA_LAST_VALID_LAT));
    }

    @Test
    public void heartRateChipAsksToSwitchBluetoothOn() {
        UserProfile profile = signIn();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        profile.getUserSettings().setHeartRateDeviceAddress("00:11:22:33:44:55");
        realm.commitTransaction();
        // With a heart rate device stored and Bluetooth off, the chip shows the unknown value.
        // Tapping it should ask to turn Bluetooth on with request code 6.
        BluetoothAdapter.getDefaultAdapter().disable();
        MainActivity main = startMain();
        assertTrue(main.heartRateChip.isShown());
        assertEquals(main.getString(R.string.g_unknown_value), main.heartRateChip.getText().toString());
        main.heartRateChip.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(6, request.requestCode);
    }

    @Test
    public void logDataMenuOpensTheLogScreen() {
        signIn();
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_log_data);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The log data menu offers two choices, and the first one opens the log screen.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(LogActivityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newReleaseNotesShowOnce() {
        signIn();
        Map<String, Object> note = new HashMap<>();
        note.put("type", "new");
        note.put("note", "Ghost races");
        Map<String, Object> version = new HashMap<>();
        version.put("buildId", "b60");
        version.put("versionCode", 60L);
        version.put("versionName", "6.0");
        version.put("timestamp", 1700000000000L);
        // Seeds the published versions document with one release note, which the main screen is
        // expected to show in a dialog on first start.
        version.put("releaseNotes", Collections.singletonList(note));
        FirebaseFirestore.getInstance().collection("apps").document("android")
                .set(Collections.singletonMap("versions", Collections.singletonList(version)));
        idle();
        startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        StartApp.collect(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Ghost races"));
        // A second start must not show the dialog again, so the count of shown dialogs stays the
        // same.
        int shown = ShadowDialog.getShownDialogs().size();
        startMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The shared versions document is deleted so later tests do not get the release notes
        // dialog.
        FirebaseFirestore.getInstance().collection("apps").document("android").delete();
        idle();
    }

    @Test
    public void notificationBadgeCountsUnread() {
        signIn();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Three notifications, two of them unseen, so the badge is expected to read "2".
        for (boolean seen : new boolean[] {false, true, false}) {
            Map<String, Object> note = new HashMap<>();
            note.put("isSeen", seen);
            FirebaseFirestore.getInstance().collection("users").document(uid)
                    .collection("notifications").document().set(note);
        }
        idle();
        MainActivity main = startMain();
        // Rebuilding the options menu makes the badge views bind to the unread count that was
        // loaded.
        main.invalidateOptionsMenu();
        idle();
        assertEquals(View.VISIBLE, main.alertRedCircle.getVisibility());
        assertEquals("2", main.alertCountText.getText().toString());
        ((View) main.alertRedCircle.getParent()).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startCountsDownThenRecordsAndCancelStops() {
        signIn();
        grantLocation();
        MainActivity main = startMain();
        assertTrue(main.startButton.isEnabled());
        main.startButton.performClick();
        // The countdown starts at 5. Cancelling during it and letting six seconds pass must start
        // nothing and bring the start button back.
        assertEquals("5", main.countdownText.getText().toString());
        assertTrue(main.cancelButton.isShown());
        main.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.startButton.isShown());

        main.startButton.performClick();
        // Six seconds outlast the five-step countdown, so recording starts with type id 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(FitnessActivityActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1L, record.getLongExtra(RunService.ACTIVITY_TYPE_EXTRA, 0));
        // Only create is needed for the recording screen to start RunService.
        Robolectric.buildActivity(FitnessActivityActivity.class, record).create();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RunService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void refusedLocationPermissionShowsBanner() {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        assertEquals(View.GONE, main.mainBannerLayout.getVisibility());
        // The main screen asks for permissions when it opens. Denying them with request code 1
        // must show the banner and disable the start button.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        controller.pause();
        // One denial is passed per entry in the results array, and the screen is paused around the
        // callback as it would be behind the system dialog.
        main.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        controller.resume();
        idle();
        assertEquals(View.VISIBLE, main.mainBannerLayout.getVisibility());
        assertEquals(main.getString(R.string.g_msg_accept_location_permission_to_start_outdoor_activity),
                main.mainBannerText.getText().toString());
        assertFalse(main.startButton.isEnabled());
    }
}
