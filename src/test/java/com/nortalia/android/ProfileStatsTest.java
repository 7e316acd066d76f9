/*
 * Robolectric tests for the profile, shoes, mass, statistics and personal-best screens. Each test
 * signs in and then either writes activities straight into the user's Realm with store() or adds
 * entries through the screens themselves. openFor() and handBack() stand in for the round trip of
 * starting an activity for a result: openFor() takes the pending request, checks the target class
 * and builds that activity, and handBack() returns its result to the caller. Between the two calls
 * the request is kept in the static lastRequest field, so the calls must alternate one at a time.
 * Firebase auth is signed out after each test.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.MassActivity;
import com.nortalia.android.activities.MassListActivity;
import com.nortalia.android.activities.PersonalBestsActivity;
import com.nortalia.android.activities.ProfileActivity;
import com.nortalia.android.activities.ShoesActivity;
import com.nortalia.android.activities.ShoesListActivity;
import com.nortalia.android.activities.StatisticsActivity;
import com.yalantis.ucrop.UCropActivity;

import app.activitysummary.StatisticsTableFragment;
import app.data.model.Checkpoint;
import app.model2.ListItem;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.model2.ContactInfo;
import app.ui.adapter.MassAdapter;
import app.ui.dialog.ShoesLinkDialogFragment;
import app.ui.adapter.PersonalBestAdapter;
import app.ui.adapter.StatisticsTableAdapter;
import app.util2.ActivityHelper;
import app.util2.AppUtils;
import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.google.android.material.datepicker.MaterialDatePicker;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.TimeZone;

/** Profile, shoes, mass, statistics and personal bests, from activities stored as the app stores them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStatsTest {

    /**
     * One hour in milliseconds, the unit that SyncRecord durations and timestamps use here.
     */
    private static final long HOUR = 3600000L;

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        // Runs all main-looper tasks that are due, so database queries and dialog callbacks finish
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Realm realm() {
        // Opens the Realm of the current Firebase user, so it is only usable after
        // MainScreenTest.signIn().
        return AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Stores a logged activity the way the log screen saves one. */
    private static SyncRecord store(UserProfile user, long type, double metres, long duration, long start) {
        SyncRecord activity = new SyncRecord();
        activity.setManual(true);
        activity.setActivityType(type);
        activity.duration = duration;
        activity.setStartTime(start);
        activity.setEndTime(start + duration);
        activity.setDistance(metres);
        // Distance is in metres and duration in milliseconds, so the result is in metres per
        // second. For 5200 m over HOUR / 2: 5200 * 1000 / 1800000 is about 2.89.
        activity.setAverageSpeed(activity.getDistance() * 1000 / duration);
        Realm realm = realm();
        // Realm only allows writes inside a transaction. Adding the record to the user's
        // activities list stores it where the screens read it.
        realm.beginTransaction();
        user.getActivities().add(activity);
        realm.commitTransaction();
        return activity;
    }

    /** Two runs this week and one ride two months ago. */
    private static void storeThree(UserProfile user) {
        long now = Instant.now().toEpochMilli();
        // The two runs start one and two minutes ago, so both fall within this week and this year.
        store(user, 1L, 5200, HOUR / 2, now - 60000);
        store(user, 1L, 10400, HOUR, now - 120000);
        // The ride starts 62 days back, outside the current week but still within the profile's
        // totals.
        store(user, 2L, 30000, HOUR, Instant.now().minus(62, ChronoUnit.DAYS).toEpochMilli());
    }

    private static void layout(RecyclerView list) {
        // Measuring with spec 0 (unspecified) and laying out in a 1000x4000 box makes the
        // RecyclerView bind and attach its rows. Without this, getChildAt finds no row views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    @Test
    public void profileShowsNameMemberSinceTotalsAndActivities() {
        UserProfile user = MainScreenTest.signIn();
        Realm realm = realm();
        realm.beginTransaction();
        user.setDisplayName("Ada Runner");
        realm.commitTransaction();
        storeThree(user);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        assertEquals("Ada Runner", profile.nameText.getText().toString());
        // The expected text formats the account's creation time as yyyy.MM.dd, in the default time
        // zone.
        String since = new java.text.SimpleDateFormat("yyyy.MM.dd").format(
                new java.util.Date(FirebaseAuth.getInstance().getCurrentUser().getMetadata().getCreationTimestamp()));
        assertEquals(profile.getString(R.string.g_msg_member_since, since), profile.memberSinceText.getText().toString());
        assertEquals("3 " + profile.getString(R.string.g_activities), profile.activitiesCountText.getText().toString());
        // The three stored distances add up to 45.6 km (5.2 + 10.4 + 30), but the profile shows
        // 45, so the fraction is dropped rather than rounded.
        assertEquals("45 " + profile.getString(R.string.fullname_unit_distance_kilometers), profile.activitiesDistanceText.getText().toString());
        assertEquals(3, profile.feedRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void profileFromTheDrawerListsTheActivitiesAndATappedOneOpensItsSummary() {
        UserProfile user = MainScreenTest.signIn();
        long now = Instant.now().toEpochMilli();
        store(user, 1L, 5200, HOUR / 2, now - 60000);
        // A recorded run with a GPS track, on a network: its row renders its map.
        SyncRecord older = ActivitySummaryTest.storeRecordedRun(user);
        // The row only draws its map when the device is online, so the test first makes sure that
        // Robolectric reports a connection.
        assertTrue(AppUtils.isNetworkConnected(RuntimeEnvironment.getApplication()));
        MainActivity main = MainScreenTest.startMain();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_profile, 0);
        idle();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ActivitySummaryTest.layout(profile);
        // Two rows are on screen. The second row's bottom edge is inside the list, so the row with
        // the map fits completely.
        assertEquals(2, profile.feedRecyclerView.getChildCount());
        assertTrue(profile.feedRecyclerView.getChildAt(1).getBottom() <= profile.feedRecyclerView.getHeight());
        // The profile's menu is on its toolbar.
        assertNotNull(((Toolbar) profile.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.action_personal_bests));

        // Row 1 holds the older recorded run, behind the manual run from a minute ago. Tapping its
        // content passes that run's UUID to the summary.
        profile.feedRecyclerView.getChildAt(1).findViewById(R.id.ll_feed_content).performClick();
        Intent summary = shadowOf(profile).getNextStartedActivity();
        assertEquals(FitnessActivitySummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(older.getUuid(), summary.getStringExtra(FitnessActivitySummaryActivity.EXTRA_RUN_ACTIVITY_UUID));
    }

    @Test
    public void pictureFromTheGalleryIsCroppedAndKept() {
        UserProfile user = MainScreenTest.signIn();
        // The permissions are granted beforehand, so tapping the picture goes straight to the
        // source picker and no permission request comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        idle();
        profile.profilePicture.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the source picker opens the gallery chooser.
        picker.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        // This registers a single stream, so the image can be read from this URI only once.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image.toByteArray()));
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop is started for a result with request code 4, the code under which the profile
        // screen processes the cropped image.
        assertEquals(4, crop.requestCode);

        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        idle();
        // If the cropper does not finish with RESULT_OK, the failure message shows the extras of
        // its result intent.
        assertEquals(String.valueOf(shadowOf(cropper).getResultIntent().getExtras()), Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Once the result is delivered, the user's avatar points to a local file that holds data,
        // and the avatar URI is built from that file.
        File stored = new File(user.getAvatar().getLocalPath());
        assertTrue(stored.length() > 0);
        assertEquals(Uri.fromFile(stored), AppUtils.getAvatarUri(user));
    }

    /** Starts the screen that this one asked for, lets the test act on it, and hands its result back. */
    private static <T extends Activity> T openFor(Activity from, Class<T> screen) {
        // Takes the pending for-result request from the calling screen and checks that it targets
        // the expected class before building that class.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, request.intent).setup().get();
        idle();
        // Kept for handBack. A second openFor before handBack replaces the previous request.
        lastRequest = request;
        return opened;
    }

    /**
     * Shared by openFor and handBack, which is why the two calls must alternate.
     */
    private static ShadowActivity.IntentForResult lastRequest;

    private static void handBack(Activity from, Activity opened) {
        // The opened screen must have called finish. Its result code and data are then delivered
        // against the original request intent, as the system would deliver them.
        assertTrue(opened.isFinishing());
        shadowOf(from).receiveResult(lastRequest.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        idle();
    }

    private static String distanceShown(RecyclerView list, int row) {
        // Lays out the list first so the row exists. The distance is the second child of the first
        // child of the row, so this helper depends on the row's view layout.
        layout(list);
        return ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(row)).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void twoShoesAddedAndALinkedActivityCounts() {
        UserProfile user = MainScreenTest.signIn();
        ShoesListActivity list = Robolectric.buildActivity(ShoesListActivity.class,
                new Intent().putExtra(ShoesListActivity.EXTRA_IS_SELECTION_ENABLED, false)).setup().get();
        idle();
        View add = list.findViewById(R.id.mbtn_add);
        add.performClick();
        ShoesActivity shoes = openFor(list, ShoesActivity.class);
        // Saving without typing anything works, so the form starts with a usable name already
        // filled in.
        shoes.findViewById(R.id.mbtn_save).performClick();
        handBack(list, shoes);
        add.performClick();
        shoes = openFor(list, ShoesActivity.class);
        shoes.nameInput.setText("Trail shoes");
        shoes.initialDistanceInput.setText("20");
        shoes.findViewById(R.id.mbtn_save).performClick();
        handBack(list, shoes);
        assertEquals(2, list.shoeItems.size());
        // The 20 typed as the initial distance is stored as 20000, which is kilometres converted
        // to metres.
        assertEquals(20000.0, list.shoeItems.get(1).weight, 1e-6);

        // An 8 km run is stored now, so that linking it can raise the trail shoes' distance.
        store(user, 1L, 8000, HOUR, Instant.now().toEpochMilli());
        layout(list.shoesRecyclerView);
        // Row 1 is the trail shoes, the second pair added.
        list.shoesRecyclerView.getChildAt(1).performClick();
        shoes = openFor(list, ShoesActivity.class);
        shoes.importButton.performClick();
        idle();
        ShoesLinkDialogFragment link = null;
        // Keeps the last ShoesLinkDialogFragment among the top-level fragments. If none is shown,
        // link stays null.
        for (androidx.fragment.app.Fragment shown : shoes.getSupportFragmentManager().getFragments()) {
            if (shown instanceof ShoesLinkDialogFragment) {
                link = (ShoesLinkDialogFragment) shown;
            }
        }
        // The found-activities message is formatted with the arguments 1 and 0 for the single
        // stored run.
        assertEquals(shoes.getString(R.string.g_msg_shoes_link_activities_found_overwrite, 1, 0),
                link.activitiesFoundText.getText().toString());
        ((AlertDialog) link.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(shoes.getString(R.string.g_msg_shoes_linked_successfully, 1), ShadowToast.getTextOfLatestToast());
        shoes.findViewById(R.id.mbtn_save).performClick();
        handBack(list, shoes);
        // 20000 m initial plus the 8000 m linked run gives 28000 m, which the row shows as 28
        // followed by the unit.
        assertEquals(28000.0, list.shoeItems.get(1).weight, 1e-6);
        assertTrue(distanceShown(list.shoesRecyclerView, 1).startsWith("28 "));

        // Deleting the first pair leaves only the trail shoes, which then moves to index 0.
        list.shoesRecyclerView.getChildAt(0).performClick();
        shoes = openFor(list, ShoesActivity.class);
        // Delete is on the screen's toolbar.
        ((Toolbar) shoes.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        handBack(list, shoes);
        assertEquals(1, list.shoeItems.size());
        assertEquals("Trail shoes", list.shoeItems.get(0).source.getName());
    }

    @Test
    public void shoesWithoutANameAreRefused() {
        MainScreenTest.signIn();
        ShoesActivity shoes = Robolectric.buildActivity(ShoesActivity.class).setup().get();
        shoes.nameInput.setText("");
        shoes.findViewById(R.id.mbtn_save).performClick();
        // An empty name puts the cannot-be-empty error on the name field's layout, and the screen
        // stays open.
        assertEquals(shoes.getString(R.string.validation_cant_be_empty), shoes.nameLayout.getError().toString());
        assertTrue(!shoes.isFinishing());
    }

    @Test
    public void massEntriesAreListedNewestFirstAndCanBeEditedAndDeleted() {
        MainScreenTest.signIn();
        MassListActivity list = Robolectric.buildActivity(MassListActivity.class).setup().get();
        idle();
        View add = list.findViewById(R.id.mbtn_add);

        add.performClick();
        MassActivity mass = openFor(list, MassActivity.class);
        mass.timeInput.performClick();
        // The time input opens a platform TimePickerDialog, the latest dialog shown at this point.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Moves the first entry to 00:00, earlier than the second entry, so the newest-first order
        // checked below is fixed.
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The mass is left unchanged, so this entry keeps the initial value, which the list shows
        // below as 80.0.
        mass.saveButton.performClick();
        handBack(list, mass);

        add.performClick();
        mass = openFor(list, MassActivity.class);
        mass.massInput.performClick();
        idle();
        // The mass picker is a fragment found by its tag. Its two number pickers give the whole
        // part and the tenths, so 72 and 5 make 72.5.
        app.ui.dialog.MassPickerDialog picker = (app.ui.dialog.MassPickerDialog) mass.getSupportFragmentManager().findFragmentByTag("TAG_MASS_PICKER");
        picker.wholePicker.setValue(72);
        picker.tenthsPicker.setValue(5);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("72.5 " + mass.getString(R.string.unit_mass_kilograms), mass.massInput.getText().toString());
        mass.saveButton.performClick();
        handBack(list, mass);

        List<Checkpoint> shown = ((MassAdapter) list.recyclerView.getAdapter()).items;
        assertEquals(2, shown.size());
        // Newest first: the 72.5 entry comes before the entry moved to midnight.
        assertTrue(shown.get(0).getTimestamp() > shown.get(1).getTimestamp());
        assertEquals(72.5, shown.get(0).getValue(), 1e-9);
        assertEquals(80.0, shown.get(1).getValue(), 1e-9);

        layout(list.recyclerView);
        list.recyclerView.getChildAt(0).findViewById(R.id.ib_edit).performClick();
        mass = openFor(list, MassActivity.class);
        mass.massInput.performClick();
        idle();
        picker = (app.ui.dialog.MassPickerDialog) mass.getSupportFragmentManager().findFragmentByTag("TAG_MASS_PICKER");
        picker.wholePicker.setValue(71);
        picker.tenthsPicker.setValue(0);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        mass.saveButton.performClick();
        handBack(list, mass);
        shown = ((MassAdapter) list.recyclerView.getAdapter()).items;
        // Editing an entry replaces its value and does not add one, so the count stays at 2.
        assertEquals(2, shown.size());
        assertEquals(71.0, shown.get(0).getValue(), 1e-9);

        layout(list.recyclerView);
        list.recyclerView.getChildAt(1).findViewById(R.id.ib_edit).performClick();
        mass = openFor(list, MassActivity.class);
        // Here delete is in the options menu of the mass screen, so it is clicked through the
        // shadow and not through a toolbar.
        shadowOf(mass).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        handBack(list, mass);
        shown = ((MassAdapter) list.recyclerView.getAdapter()).items;
        assertEquals(1, shown.size());
        assertEquals(71.0, shown.get(0).getValue(), 1e-9);
    }

    private static List<ContactInfo> rows(StatisticsActivity statistics) {
        StatisticsTableFragment table = (StatisticsTableFragment) statistics.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_TAG_STATISTICS_TABLE");
        // Reads the row models from the adapter of the table fragment. Per the layout comment in
        // the statistics test, email holds the first column and phone the second.
        return ((StatisticsTableAdapter) table.statisticsList.getAdapter()).rows;
    }

    /** Taps an entry of the list that a popup menu or dialog shows in its own window. */
    private static void pickFromPopup(Activity activity, String title) {
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Goes through every window root known to the shadow window manager, because popup menus
        // and dialogs each get their own window instead of being part of the activity's view tree.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            ListView list = findList(root);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // Entries are matched by String.valueOf on the adapter item. In each window only
                // the first ListView found is searched.
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        // Throws if no window lists the title, so a renamed entry makes the test fail here and not
        // at a later assert.
        throw new AssertionError("no popup entry " + title);
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null if the subtree
     * has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void statisticsSumThePeriodsAndFollowTheFilter() {
        UserProfile user = MainScreenTest.signIn();
        long now = Instant.now().toEpochMilli();
        // Three activities within the last few seconds, all in the current week. The fourth, 400
        // days back, lies outside this year and is only counted under all time.
        store(user, 1L, 5200, HOUR / 2, now - 2000);
        store(user, 1L, 10400, HOUR, now - 1000);
        store(user, 2L, 30000, HOUR, now);
        store(user, 1L, 1000, HOUR, Instant.now().minus(400, ChronoUnit.DAYS).toEpochMilli());
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        idle();
        StatisticsTableFragment table = (StatisticsTableFragment) statistics.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_TAG_STATISTICS_TABLE");
        List<ContactInfo> rows = rows(statistics);
        // rows: distance, time spent, count; columns: this period, the one before, the one before that
        assertEquals(statistics.getString(R.string.g_this_week), table.header1.getText().toString());
        // This week: 5.2 + 10.4 + 30 km gives 45.60.
        assertEquals("45.60", rows.get(0).email);
        // Durations of half an hour, one hour and one hour make 9000 seconds.
        assertEquals(AppUtils.formatDuration(9000), rows.get(1).email);
        assertEquals("3", rows.get(2).email);
        // The previous week has no activities, so its count is 0.
        assertEquals("0", rows.get(2).phone);

        table.dateView.performClick();
        // Switching the period to year keeps the count at 3, because the 400-day-old run is still
        // outside the range.
        pickFromPopup(statistics, statistics.getString(R.string.g_year));
        assertEquals(statistics.getString(R.string.g_this_year), table.header1.getText().toString());
        assertEquals("3", rows(statistics).get(2).email);
        table.dateView.performClick();
        pickFromPopup(statistics, statistics.getString(R.string.g_all));
        // All time includes the old run, so the count is 4.
        assertEquals("4", rows(statistics).get(2).email);

        shadowOf(statistics).clickMenuItem(R.id.action_filter);
        AlertDialog filterBy = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry of the filter-by list opens the dialog for choosing activity types.
        filterBy.getListView().performItemClick(null, 0, 0);
        idle();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = types.getListView();
        choices.performItemClick(null, 0, 0);
        String running = ActivityHelper.getActivityTypeName(statistics, 1);
        // Looks for the running type by its shown name, starting at index 1 because index 0 was
        // clicked just before.
        for (int i = 1; i < choices.getAdapter().getCount(); i++) {
            if (running.equals(String.valueOf(choices.getAdapter().getItem(i)))) {
                choices.performItemClick(null, i, i);
            }
        }
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, statistics.filterContainer.getChildCount());
        assertEquals(running, ((Chip) ((ChipGroup) statistics.filterContainer.findViewById(R.id.cg_filter)).getChildAt(0)).getText().toString());
        // The filter recomputes all time, not the year shown before it.
        assertEquals("16.60", rows(statistics).get(0).email);
        assertEquals("3", rows(statistics).get(2).email);
        // The second column of the all-time view is null, because all time has no earlier period.
        assertNull(rows(statistics).get(2).phone);

        ((Chip) ((ChipGroup) statistics.filterContainer.findViewById(R.id.cg_filter)).getChildAt(0)).performCloseIconClick();
        assertEquals(0, statistics.filterContainer.getChildCount());
        assertEquals("4", rows(statistics).get(2).email);
    }

    @Test
    public void aPickedWeekStartsAtLocalMidnightOffUtc() {
        // Saves the current default zone so the finally block can restore it for later tests.
        TimeZone utc = TimeZone.getDefault();
        // Los Angeles is behind UTC, so a UTC midnight falls on the previous local evening.
        // MaterialDatePicker reports its selection at UTC midnight, so a start taken straight from
        // it would fail both checks below.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            MainScreenTest.signIn();
            StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
            idle();
            StatisticsTableFragment table = (StatisticsTableFragment) statistics.getSupportFragmentManager()
                    .findFragmentByTag("FRAGMENT_TAG_STATISTICS_TABLE");
            table.header1.performClick();
            idle();
            // The date picker is the only child fragment of the table at this point, so index 0 is
            // the picker.
            MaterialDatePicker<?> picker = (MaterialDatePicker<?>) table.getChildFragmentManager().getFragments().get(0);
            // Confirms the picker's preselected value, so the test does not depend on today's
            // date.
            picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
            idle();
            ZonedDateTime start = Instant.ofEpochMilli(table.startTime1).atZone(ZoneId.systemDefault());
            assertEquals(LocalTime.MIDNIGHT, start.toLocalTime());
            // The picked week must start on Monday at local midnight.
            assertEquals(DayOfWeek.MONDAY, start.getDayOfWeek());
        } finally {
            TimeZone.setDefault(utc);
        }
    }

    @Test
    public void personalBestsComeFromTheStoredActivities() {
        UserProfile user = MainScreenTest.signIn();
        storeThree(user);
        PersonalBestsActivity bests = Robolectric.buildActivity(PersonalBestsActivity.class).setup().get();
        idle();
        List<ListItem> items = ((PersonalBestAdapter) bests.recyclerView.getAdapter()).items;
        // The list starts with a title row for the activity type, followed by that type's records.
        assertEquals(ActivityHelper.getActivityTitle(bests, 1L), items.get(0).title);
        assertEquals(bests.getString(R.string.pb_fastest_5k), items.get(1).title);
        // The fastest 5 km is the 5.2 km run at 1800 seconds, and the next record is the one-hour
        // run at 3600 seconds.
        assertEquals(AppUtils.formatDuration(1800), items.get(1).subtitle);
        assertEquals(AppUtils.formatDuration(3600), items.get(2).subtitle);
        // A record that no stored activity reaches has a row but no value.
        assertEquals(null, items.get(3).subtitle);

        int ride = -1;
        // The ride section's index is found by its title, because its position depends on how many
        // run rows come before it.
        for (int i = 0; i < items.size(); i++) {
            if (ActivityHelper.getActivityTitle(bests, 2L).equals(items.get(i).title)) {
                ride = i;
            }
        }
        assertEquals(bests.getString(R.string.pb_farthest_distance), items.get(5).title);
        // The farthest run is the 10.4 km one. The ride section's farthest is 30 km, in the row
        // right after its title.
        assertEquals(AppUtils.formatDistanceWithUnit(1L, 10400, 2, true, false), items.get(5).subtitle);
        assertEquals(bests.getString(R.string.pb_farthest_distance), items.get(ride + 1).title);
        assertEquals(AppUtils.formatDistanceWithUnit(1L, 30000, 2, true, false), items.get(ride + 1).subtitle);
    }

    @Test
    public void hottestAndColdestFollowTheTemperatureUnitNotTheDistanceUnit() {
        UserProfile user = MainScreenTest.signIn();
        Realm realm = realm();
        realm.beginTransaction();
        // Temperature unit 2 displays as Fahrenheit, as the asserts below show. The distance unit
        // is left unchanged.
        user.getSettings().setUnitTemperature(2L);
        realm.commitTransaction();
        long now = Instant.now().toEpochMilli();
        store(user, 1L, 5000, HOUR / 2, now - HOUR);
        store(user, 1L, 6000, HOUR / 2, now);
        realm.beginTransaction();
        // Each activity is found by the start time passed to store(), and is then given a Celsius
        // temperature within the same transaction.
        user.getActivities().where().equalTo("startTimestamp", now).findFirst().setTemperatureC(20.0);
        user.getActivities().where().equalTo("startTimestamp", now - HOUR).findFirst().setTemperatureC(-5.0);
        realm.commitTransaction();

        PersonalBestsActivity bests = Robolectric.buildActivity(PersonalBestsActivity.class).setup().get();
        idle();
        // 20 °C converts to 20 × 9/5 + 32 = 68 °F, and -5 °C converts to -5 × 9/5 + 32 = 23 °F.
        assertEquals("68 " + bests.getString(R.string.unit_temperature_fahrenheit), best(bests, R.string.pb_most_hottest_temperature));
        assertEquals("23 " + bests.getString(R.string.unit_temperature_fahrenheit), best(bests, R.string.pb_most_coldest_temperature));
    }

    /** The value shown in the personal-best row with this title, or null without such a row. */
    static String best(PersonalBestsActivity bests, int title) {
        // Returns the value of the first row whose title matches.
        for (ListItem item : ((PersonalBestAdapter) bests.recyclerView.getAdapter()).items) {
            if (bests.getString(title).equals(item.title)) {
                return item.subtitle;
            }
        }
        return null;
    }
}
