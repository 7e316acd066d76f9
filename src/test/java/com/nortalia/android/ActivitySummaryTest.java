package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.android.gms.tasks.Tasks;
import com.nortalia.android.activities.FitnessActivityEditActivity;
import com.nortalia.android.activities.FitnessActivityEditCropActivity;
import com.nortalia.android.activities.FitnessActivityShareActivity;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FitnessActivitySummaryDetailsActivity;
import com.nortalia.android.activities.LogActivityActivity;
import com.nortalia.android.services.SyncJobService;
import com.nortalia.android.views.TimeDurationInputEditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Arrays;

import app.activitysummary.FitnessSummaryChartsFragment;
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

    static File pictureFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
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

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreenTest.idle();
    }

    /** Runs a scheduled job as the system would, until it reports itself finished. */
    static void runJob(Class<? extends JobService> type, int id) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(id);
        Constructor<?> hidden = Arrays.stream(JobParameters.class.getConstructors())
                .filter(c -> c.getParameterCount() == 13).findFirst().get();
        JobParameters params = (JobParameters) hidden.newInstance(null, null, id,
                job.getExtras(), new Bundle(), null, 0, false, false, false, null, null, null);
        JobService service = Robolectric.buildService(type).create().get();
        service.onStartJob(params);
        for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
            MainScreenTest.idle();
        }
        assertTrue(shadowOf(service).getIsJobFinished());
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

        FitnessActivitySummaryActivity summary = openSummary(run.getUuid());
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
    }
}
