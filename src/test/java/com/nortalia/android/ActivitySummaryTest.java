package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortalia.android.activities.FitnessActivityEditActivity;
import com.nortalia.android.activities.FitnessActivityEditCropActivity;
import com.nortalia.android.activities.FitnessActivityShareActivity;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FitnessActivitySummaryDetailsActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.nortalia.android.activities.LogActivityActivity;
import com.nortalia.android.services.SyncJobService;
import com.nortalia.android.services.UpdateElevationJobIntentService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.activitysummary.FitnessSummaryChartsFragment;
import app.activitysummary.PicturePageFragment;
import app.activitysummary.PicturePagerFragment;
import app.activitysummary.SummaryMapFragment;
import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.data.model.TimeRange;
import app.data.model.UserProfile;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.util2.AppUtils;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySummaryTest {

    private static final double PHOTO_LATITUDE = 50.009;

    /**
     * A 2 km run of 10 minutes due north with heart rate and altitude, stored the way
     * RunService.persistRun stores a recording: one running segment of track points, added to the
     * user's activities in a transaction.
     */
    static SyncRecord storeRecordedRun(UserProfile profile, RunActivity... photos) {
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        SyncRecord run = new SyncRecord();
        long start = System.currentTimeMillis() - 3600000L;
        run.setStartTime(start);
        WorkoutSession segment = new WorkoutSession();
        segment.setType(0L);
        segment.setStartTime(0L);
        segment.setEndTime(600000L);
        for (int i = 0; i <= 20; i++) {
            Viewport point = new Viewport();
            point.setTime(i * 30000L);
            point.setLatitude(50.0 + i * 0.0009);
            point.setLongitude(14.42);
            point.setAltitude(200 + i);
            point.setAccuracy(5);
            point.setSpeed(3.33);
            segment.getLocations().add(point);
            TimeRange heartRate = new TimeRange();
            heartRate.setStart(i * 30000L);
            heartRate.setEnd(140 + i);
            segment.getHeartRates().add(heartRate);
        }
        run.getSegments().add(segment);
        run.setActivityType(1L);
        run.setActiveDuration(600000L);
        run.setEndTime(start + 600000L);
        run.setDistance(2000.0);
        run.setAverageSpeed(2000.0 * 1000.0 / 600000L);
        run.setAverageHeartRate(150L);
        run.setCalories(180L);
        run.setCaloriesSource(3L);
        run.setFinished(true);
        for (RunActivity photo : photos) {
            photo.setParentUuid(run.getUuid());
            run.getPhotos().add(photo);
        }
        realm.beginTransaction();
        profile.getActivities().add(run);
        realm.commitTransaction();
        return profile.getActivities().where().equalTo("uuid", run.getUuid()).findFirst();
    }

    /** A small PNG picture, as a camera or gallery would hand over. */
    static byte[] picture() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static File pictureFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture());
        }
        return file;
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        MainScreenTest.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static FitnessActivitySummaryActivity openSummary(String uuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitnessActivitySummaryActivity.class);
        intent.putExtra(FitnessActivitySummaryActivity.EXTRA_RUN_ACTIVITY_UUID, uuid);
        FitnessActivitySummaryActivity summary = Robolectric.buildActivity(FitnessActivitySummaryActivity.class, intent).setup().get();
        MainScreenTest.idle();
        return summary;
    }

    /** Reviews a just recorded activity on the edit screen, names it and saves it. */
    static void reviewAndSave(String uuid, String name) {
        Intent review = new Intent(RuntimeEnvironment.getApplication(), FitnessActivityEditActivity.class);
        review.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID, uuid);
        review.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_JUST_DONE, true);
        FitnessActivityEditActivity edit = Robolectric.buildActivity(FitnessActivityEditActivity.class, review).setup().get();
        MainScreenTest.idle();
        edit.nameInput.setText(name);
        edit.saveButton.performClick();
        MainScreenTest.idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        MainScreenTest.idle();
        return screen;
    }

    static AlertDialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    /** A drag event of a plain-text label, as the system hands it to the view under the drag. */
    static android.view.DragEvent dragEvent(int action, float x, float y) throws Exception {
        java.lang.reflect.Method obtain = null;
        for (java.lang.reflect.Method m : android.view.DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && java.lang.reflect.Modifier.isStatic(m.getModifiers())
                    && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) {
                obtain = m;
            }
        }
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        int floats = 0;
        for (int i = 0; i < types.length; i++) {
            if (i == 0) {
                args[i] = action;
            } else if (types[i] == float.class) {
                args[i] = floats == 0 ? x : floats == 1 ? y : 0f;
                floats++;
            } else if (types[i] == int.class) {
                args[i] = 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == android.content.ClipDescription.class) {
                args[i] = new android.content.ClipDescription("label", new String[]{android.content.ClipDescription.MIMETYPE_TEXT_PLAIN});
            }
        }
        obtain.setAccessible(true);
        return (android.view.DragEvent) obtain.invoke(null, args);
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreenTest.idle();
    }

    /**
     * Runs a scheduled job as the system would, a while after the last sync, until it reports
     * itself finished.
     */
    static void runJob(Class<? extends JobService> type, int id) throws Exception {
        // The sync's one-minute spacing is kept in a static that outlives a test's clock.
        app.sync.SyncTask.lastSyncTime = 0L;
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MINUTES);
        SignInUpTest.runJob(type, id);
    }

    @Test
    public void recordedActivityShowsItsNumbersOnEachTab() throws IOException {
        UserProfile profile = MainScreenTest.signIn();
        RunActivity photo = new RunActivity();
        photo.setLocalPath(pictureFile("photo.png").getPath());
        photo.setType(2L);
        photo.setLatitude(PHOTO_LATITUDE);
        photo.setLongitude(14.42);
        SyncRecord run = storeRecordedRun(profile, photo);

        ActivityController<FitnessActivitySummaryActivity> opened = summaryController(run.getUuid());
        FitnessActivitySummaryActivity summary = opened.get();
        BottomNavigationView navigation = summary.findViewById(R.id.bottom_navigation);
        assertEquals(5, navigation.getMenu().size());
        assertEquals("2.00", text(summary, R.id.tv_distance_value));
        assertEquals("10:00", text(summary, R.id.tv_time_value));
        assertEquals("12.0", text(summary, R.id.tv_average_speed_value));
        assertEquals("180", text(summary, R.id.tv_calories_value));
        assertEquals("150", text(summary, R.id.tv_average_hr_value));

        navigation.setSelectedItemId(3);
        MainScreenTest.idle();
        FitnessSummaryChartsFragment charts = (FitnessSummaryChartsFragment) summary.fragments.get(3);
        assertEquals(21, charts.heartRateChart.getData().getEntryCount());
        assertEquals(21, charts.altitudeChart.getData().getEntryCount());
        assertEquals(21, charts.speedChart.getData().getEntryCount());
        assertEquals(View.GONE, charts.cadenceLayout.getVisibility());

        navigation.setSelectedItemId(4);
        MainScreenTest.idle();
        layout(summary);
        RecyclerView splits = summary.findViewById(R.id.rv_splits);
        assertEquals(3, splits.getAdapter().getItemCount());
        assertEquals("12.0", ((TextView) splits.getChildAt(0).findViewById(R.id.tv_header_average_speed)).getText().toString());

        navigation.setSelectedItemId(2);
        MainScreenTest.idle();
        layout(summary);
        SummaryMapFragment map = (SummaryMapFragment) summary.fragments.get(2);
        assertTrue(map.mapRevealed);
        Point marker = map.googleMap.getProjection().toScreenLocation(new LatLng(PHOTO_LATITUDE, 14.42));
        tap(map.mapView, marker.x, marker.y);
        assertEquals(5, navigation.getSelectedItemId());
        PicturePagerFragment pictures = (PicturePagerFragment) summary.fragments.get(5);
        assertTrue(pictures.isVisible());
        assertEquals(1, pictures.pager.getAdapter().getCount());

        shadowOf(summary).clickMenuItem(R.id.action_details);
        FitnessActivitySummaryDetailsActivity details = next(summary, FitnessActivitySummaryDetailsActivity.class);
        ListView list = details.findViewById(R.id.lv_details);
        assertEquals("Coordinates count: 21", list.getAdapter().getItem(1));

        // Recreated by the system, the picture page finds its picture again.
        opened.recreate();
        layout(opened.get());
        PicturePagerFragment restored = (PicturePagerFragment) opened.get().getSupportFragmentManager().getFragments().stream()
                .filter(PicturePagerFragment.class::isInstance).findFirst().get();
        PicturePageFragment page = (PicturePageFragment) restored.getChildFragmentManager().getFragments().get(0);
        assertEquals(photo.getLocalPath(), page.picture.getLocalPath());
    }

    static ActivityController<FitnessActivitySummaryActivity> summaryController(String uuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitnessActivitySummaryActivity.class);
        intent.putExtra(FitnessActivitySummaryActivity.EXTRA_RUN_ACTIVITY_UUID, uuid);
        ActivityController<FitnessActivitySummaryActivity> controller = Robolectric.buildActivity(FitnessActivitySummaryActivity.class, intent).setup();
        MainScreenTest.idle();
        return controller;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreenTest.idle();
    }

    @Test
    public void editedDistanceAndDurationAreSavedAndShown() {
        UserProfile profile = MainScreenTest.signIn();
        SyncRecord run = storeRecordedRun(profile);
        ActivityController<FitnessActivitySummaryActivity> controller = summaryController(run.getUuid());
        FitnessActivitySummaryActivity summary = controller.get();
        shadowOf(summary).clickMenuItem(R.id.action_edit);
        controller.pause();
        FitnessActivityEditActivity edit = next(summary, FitnessActivityEditActivity.class);

        edit.distanceInput.performClick();
        MainScreenTest.idle();
        AlertDialog distance = dialog(edit, "TAG_DISTANCE_PICKER");
        ((NumberPicker) distance.findViewById(R.id.np_distance)).setValue(3);
        ((NumberPicker) distance.findViewById(R.id.np_distance_digit)).setValue(50);
        distance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreenTest.idle();
        assertEquals("3.50", edit.distanceInput.getText().toString());
        edit.durationInput.performClick();
        MainScreenTest.idle();
        AlertDialog duration = dialog(edit, "TAG_DURATION_PICKER");
        ((NumberPicker) duration.findViewById(R.id.np_duration_minutes)).setValue(20);
        ((NumberPicker) duration.findViewById(R.id.np_duration_seconds)).setValue(0);
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreenTest.idle();
        edit.saveButton.performClick();
        MainScreenTest.idle();

        assertTrue(edit.isFinishing());
        assertEquals(3500.0, run.getDistance(), 1e-6);
        assertEquals(1200000L, run.getDuration());
        controller.resume();
        MainScreenTest.idle();
        assertEquals("3.50", text(summary, R.id.tv_distance_value));
        assertEquals("20:00", text(summary, R.id.tv_time_value));
        assertEquals("10.5", text(summary, R.id.tv_average_speed_value));
    }

    /** Picks a picture through the edit screen's gallery button, as the gallery hands it back. */
    static void pickPhoto(FitnessActivityEditActivity edit, String id) throws IOException {
        edit.choosePhotoButton.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/" + id);
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture()));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void photosPickedFromTheGalleryAreStoredAndOneIsRemoved() throws Exception {
        UserProfile profile = MainScreenTest.signIn();
        SyncRecord run = storeRecordedRun(profile);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<FitnessActivitySummaryActivity> controller = summaryController(run.getUuid());
        FitnessActivitySummaryActivity summary = controller.get();
        BottomNavigationView navigation = summary.findViewById(R.id.bottom_navigation);
        assertEquals(4, navigation.getMenu().size());

        shadowOf(summary).clickMenuItem(R.id.action_edit);
        controller.pause();
        FitnessActivityEditActivity edit = next(summary, FitnessActivityEditActivity.class);
        pickPhoto(edit, "7");
        pickPhoto(edit, "8");
        assertEquals(2, edit.photoListLayout.getChildCount());
        edit.saveButton.performClick();
        MainScreenTest.idle();
        assertEquals(2, run.getPhotos().size());
        RunActivity kept = run.getPhotos().get(0);
        RunActivity removed = run.getPhotos().get(1);
        File removedFile = new File(removed.getLocalPath());
        assertEquals(picture().length, removedFile.length());
        controller.resume();
        MainScreenTest.idle();
        assertEquals(5, navigation.getMenu().size());

        shadowOf(summary).clickMenuItem(R.id.action_edit);
        controller.pause();
        edit = next(summary, FitnessActivityEditActivity.class);
        android.view.ViewGroup thumbnail = (android.view.ViewGroup) edit.photoListLayout.getChildAt(1);
        thumbnail.getChildAt(1).performClick();
        MainScreenTest.idle();
        confirm();
        assertEquals(1, edit.photoListLayout.getChildCount());
        assertTrue(removed.isDeleted());
        assertFalse(kept.isDeleted());
        assertFalse(removedFile.exists());
        edit.onBackPressed();
        MainScreenTest.idle();
        controller.resume();
        MainScreenTest.idle();
        navigation.setSelectedItemId(5);
        MainScreenTest.idle();
        assertEquals(1, ((PicturePagerFragment) summary.fragments.get(5)).pager.getAdapter().getCount());
    }

    @Test
    @Config(shadows = SignInUpTest.WorkKeepingJobScheduler.class)
    public void elevationUpdateStoresTheGroundHeightOnEveryPoint() throws Exception {
        System.setProperty("nortalia.elevation", "312.5");
        try {
            UserProfile profile = MainScreenTest.signIn();
            SyncRecord run = storeRecordedRun(profile);
            Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
            realm.beginTransaction();
            // A zigzag, so that no point is left out of the simplified track that is sent.
            for (int i = 0; i < 21; i += 2) {
                run.getSegments().get(0).getPoints().get(i).setLongitude(14.4206);
            }
            realm.commitTransaction();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitnessActivityEditActivity.class);
            intent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID, run.getUuid());
            FitnessActivityEditActivity edit = Robolectric.buildActivity(FitnessActivityEditActivity.class, intent).setup().get();
            MainScreenTest.idle();
            SignInUpTest.WorkKeepingJobScheduler.WORK.clear();
            shadowOf(edit).clickMenuItem(R.id.action_refresh_elevation);
            UpdateElevationJobIntentService job = Robolectric.buildService(UpdateElevationJobIntentService.class).create().get();
            Thread worker = new Thread(() -> job.onHandleWork(SignInUpTest.WorkKeepingJobScheduler.WORK.get(0).getIntent()));
            worker.start();
            // The function call completes on the main thread.
            while (worker.isAlive()) {
                MainScreenTest.idle();
                worker.join(20);
            }
            MainScreenTest.idle();

            assertEquals("Elevation updated!", ShadowToast.getTextOfLatestToast());
            SyncRecord updated = profile.getActivities().where().equalTo("uuid", run.getUuid()).findFirst();
            for (Viewport point : updated.getSegments().get(0).getPoints()) {
                assertEquals(312.5, point.getElevation(), 1e-9);
            }
            assertEquals(312.5, updated.getAvgElevation(), 1e-9);
        } finally {
            System.clearProperty("nortalia.elevation");
        }
    }

    @Test
    public void activityLoggedByHandIsStoredAndShown() {
        MainScreenTest.signIn();
        LogActivityActivity log = Robolectric.buildActivity(LogActivityActivity.class).setup().get();
        MainScreenTest.idle();
        log.activityTypeInput.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult typePick = shadowOf(log).getNextStartedActivityForResult();
        Intent picked = new Intent().putExtra(com.nortalia.android.activities.FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE, 1L);
        shadowOf(log).receiveResult(typePick.intent, Activity.RESULT_OK, picked);
        log.distanceInput.setText("5");
        for (int key : new int[]{KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0}) {
            log.durationInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        log.addButton.performClick();
        MainScreenTest.idle();
        assertTrue(log.isFinishing());

        FitnessActivityEditActivity edit = next(log, FitnessActivityEditActivity.class);
        SyncRecord logged = edit.activityLog;
        assertTrue(logged.isManual());
        assertEquals(1L, logged.getActivityType());
        assertEquals(5000.0, logged.getDistance(), 1e-6);
        assertEquals(1800000L, logged.getDuration());
        edit.saveButton.performClick();
        MainScreenTest.idle();
        assertTrue(edit.isFinishing());

        FitnessActivitySummaryActivity summary = openSummary(logged.getUuid());
        assertEquals("5.00", text(summary, R.id.tv_distance_value));
        assertEquals("30:00", text(summary, R.id.tv_time_value));
    }

    @Test
    public void logScreenRefusesAnEmptyDistance() {
        UserProfile profile = MainScreenTest.signIn();
        LogActivityActivity log = Robolectric.buildActivity(LogActivityActivity.class).setup().get();
        MainScreenTest.idle();
        log.distanceInput.setText("");
        log.addButton.performClick();
        MainScreenTest.idle();
        assertEquals(log.getString(R.string.validation_cant_be_empty), log.distanceLayout.getError().toString());
        assertEquals(log.getString(R.string.validation_time_must_be_greater_than_0s), log.durationLayout.getError().toString());
        assertFalse(log.isFinishing());
        assertEquals(0, profile.getActivities().size());
    }

    /** With a single GPS fix there is no line to fit the map to, so the summary has no map tab. */
    @Test
    public void aRunWithASingleFixHasNoMapTab() {
        SyncRecord run = storeRecordedRun(MainScreenTest.signIn());
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        while (run.getSegments().get(0).getLocations().size() > 1) {
            run.getSegments().get(0).getLocations().remove(1);
        }
        realm.commitTransaction();
        BottomNavigationView navigation = openSummary(run.getUuid()).findViewById(R.id.bottom_navigation);
        assertNull(navigation.getMenu().findItem(2));
    }

    @Test
    public void cropKeepsTheChosenRangeAndRecomputesDistanceAndDuration() {
        UserProfile profile = MainScreenTest.signIn();
        SyncRecord run = storeRecordedRun(profile);
        long start = run.getStartTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitnessActivityEditCropActivity.class);
        intent.putExtra(FitnessActivityEditCropActivity.EXTRA_RUN_ACTIVITY_UUID, run.getUuid());
        FitnessActivityEditCropActivity crop = Robolectric.buildActivity(FitnessActivityEditCropActivity.class, intent).setup().get();
        MainScreenTest.idle();
        layout(crop);
        com.google.android.material.slider.RangeSlider slider = crop.findViewById(R.id.range_slider);
        assertEquals(600000f, slider.getValueTo(), 0f);
        slider.setValues(300000f, 600000f);
        MainScreenTest.idle();
        assertEquals("1.00", text(crop, R.id.tv_distance_value));
        crop.findViewById(R.id.fab_save).performClick();
        MainScreenTest.idle();

        assertTrue(crop.isFinishing());
        assertEquals(1000.8, run.getDistance(), 1.0);
        assertEquals(300000L, run.getDuration());
        assertEquals(11, run.getSegments().get(0).getLocations().size());
        assertEquals(start + 300000L, run.getStartTime());
        FitnessActivitySummaryActivity summary = openSummary(run.getUuid());
        assertEquals("1.00", text(summary, R.id.tv_distance_value));
        assertEquals("5:00", text(summary, R.id.tv_time_value));
    }

    @Test
    public void shareWritesTheImageWithItsLabelAndStartsTheChooser() throws Exception {
        UserProfile profile = MainScreenTest.signIn();
        // A photo taken during the run, where the camera puts it.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures").mkdirs();
        RunActivity photo = new RunActivity();
        photo.setLocalPath(pictureFile("pictures/photo.png").getPath());
        photo.setType(2L);
        SyncRecord run = storeRecordedRun(profile, photo);
        FitnessActivitySummaryActivity summary = openSummary(run.getUuid());
        shadowOf(summary).clickMenuItem(R.id.action_share);
        FitnessActivityShareActivity share = next(summary, FitnessActivityShareActivity.class);
        layout(share);
        // Its thumbnail shares the photo itself, through the app's file provider.
        share.binding.llBackgroundImage.getChildAt(1).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals("2.00", text(share, R.id.tv_distance_value));

        share.binding.mbtnAddLabel.performClick();
        MainScreenTest.idle();
        AlertDialog labelDialog = dialog(share, "TAG_CUSTOM_TEXT_DIALOG_FRAGMENT");
        ((TextView) labelDialog.findViewById(R.id.tiet_custom_text)).setText("Morning 2k");
        labelDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreenTest.idle();
        TextView label = (TextView) share.binding.flShare.getChildAt(share.binding.flShare.getChildCount() - 1);
        assertEquals("Morning 2k", label.getText().toString());
        layout(share);
        label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        share.binding.flShare.dispatchDragEvent(dragEvent(android.view.DragEvent.ACTION_DRAG_STARTED, label.getX(), label.getY()));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        share.binding.flShare.dispatchDragEvent(dragEvent(android.view.DragEvent.ACTION_DROP, 300f, 200f));
        assertEquals(300f - label.getWidth() / 2, label.getX(), 1f);
        assertEquals(200f - label.getHeight() / 2, label.getY(), 1f);

        layout(share);
        share.binding.mbtnShare.performClick();
        MainScreenTest.idle();
        File image = new File(share.getFilesDir(), "shared_images/share_activity.png");
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.nortalia.android.fileprovider", stream.getAuthority());
    }

    @Test
    public void deletedActivityClosesItsSummaryAndIsSyncedAsDeleted() throws Exception {
        UserProfile profile = MainScreenTest.signIn();
        SyncRecord run = storeRecordedRun(profile);
        ActivityController<FitnessActivitySummaryActivity> controller = summaryController(run.getUuid());
        FitnessActivitySummaryActivity summary = controller.get();
        shadowOf(summary).clickMenuItem(R.id.action_edit);
        controller.pause();
        FitnessActivityEditActivity edit = next(summary, FitnessActivityEditActivity.class);
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        MainScreenTest.idle();
        confirm();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(edit).getResultCode());
        assertTrue(run.isDeleted());
        controller.resume();
        MainScreenTest.idle();
        assertTrue(summary.isFinishing());
        assertEquals(summary.getString(R.string.g_msg_activity_is_deleted), ShadowToast.getTextOfLatestToast());

        runJob(SyncJobService.class, 1);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        com.google.android.gms.tasks.Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("activities").document(run.getUuid()).get();
        MainScreenTest.idle();
        assertEquals(Boolean.TRUE, read.getResult().get("isDeleted"));
    }

    @Test
    public void friendsSharedActivityIsReadFromFirestore() throws Exception {
        UserProfile friend = MainScreenTest.signIn();
        String friendId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SyncRecord run = storeRecordedRun(friend);
        String uuid = run.getUuid();
        // The friend reviews the just recorded activity, names it and saves it; the sync shares it.
        reviewAndSave(uuid, "Lunch run");
        runJob(SyncJobService.class, 1);
        FirebaseAuth.getInstance().signOut();

        UserProfile viewer = MainScreenTest.signIn();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        app.data.model.UserAccount account = new app.data.model.UserAccount();
        account.setId(friendId);
        account.setDisplayName("Kim Runner");
        account.setProfilePictureUrl("https://example.com/kim.png");
        account.setFriendStatus(1L);
        viewer.getUsers().add(account);
        realm.commitTransaction();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendFitnessActivitySummaryActivity.class);
        intent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_FRIEND_ID, friendId);
        intent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_CREATE_FROM_ACTIVITY_UUID, uuid);
        FriendFitnessActivitySummaryActivity summary = Robolectric.buildActivity(FriendFitnessActivitySummaryActivity.class, intent).setup().get();
        MainScreenTest.idle();
        assertFalse(summary.isFinishing());
        assertEquals("Kim Runner", text(summary, R.id.tv_display_name));
        assertEquals("Lunch run", text(summary, R.id.tv_name_value));
        assertEquals("2.00", text(summary, R.id.tv_distance_value));
        assertEquals("10:00", text(summary, R.id.tv_time_value));
        assertEquals("150", text(summary, R.id.tv_average_hr_value));
        BottomNavigationView navigation = summary.findViewById(R.id.bottom_navigation);
        assertEquals(4, navigation.getMenu().size());
        navigation.setSelectedItemId(4);
        MainScreenTest.idle();
        layout(summary);
        RecyclerView splits = summary.findViewById(R.id.rv_splits);
        assertEquals(3, splits.getAdapter().getItemCount());
    }
}
