package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.activities.FitnessActivityEditActivity;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.PersonalBestsActivity;
import com.nortalia.android.services.BluethoothHeartRateService2;
import com.nortalia.android.services.RunService;

import java.time.Duration;

import app.activitysummary.MapFragment;
import app.activitysummary.RunDashboardFragment;
import app.activitysummary.RunTrainingFragment;
import app.data.model.GeoPoint2;
import app.data.model.Post;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.WorkoutSession;
import app.util2.AppUtils;
import app.util2.NotificationHelper;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /** About 33 m of latitude. */
    static final double STEP = 0.0003;

    /** The recording screen and the service it started, as a user reaches them from the main screen. */
    static final class Recording {
        ActivityController<FitnessActivityActivity> controller;
        FitnessActivityActivity screen;
        RunService service;
        ServiceController<RunService> serviceController;
    }

    static Realm realm() {
        return AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Main screen, start, countdown, recording screen. The host part that Android does: the
     * started service is created and its binder handed to binds, and the speech engine answers.
     */
    static Recording record() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainScreenTest.idle();
        MainActivity main = mainController.get();
        main.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent intent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).getNextStartedActivityForResult();
        Application app = RuntimeEnvironment.getApplication();
        Recording recording = new Recording();
        recording.serviceController = Robolectric.buildService(RunService.class);
        recording.service = recording.serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RunService.class),
                recording.service.onBind(null));
        mainController.pause();
        recording.controller = Robolectric.buildActivity(FitnessActivityActivity.class, intent).setup();
        recording.screen = recording.controller.get();
        mainController.stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RunService.class.getName(), started.getComponent().getClassName());
        recording.serviceController.withIntent(started).create().startCommand(0, 1);
        MainScreenTest.idle();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return recording;
    }

    /** Lets seconds pass, then feeds one GPS fix through the LocationManager. */
    static void fix(double latitude, double longitude, int secondsLater) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsLater));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(200);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        MainScreenTest.idle();
    }

    /** The stop button shows once the run is paused. */
    static void stop(Recording recording) {
        recording.screen.pauseButton.performClick();
        MainScreenTest.idle();
        assertEquals(View.VISIBLE, recording.screen.stopButton.getVisibility());
        recording.screen.stopButton.performClick();
        MainScreenTest.idle();
    }

    /** Adds a step of each amount (km, or ms when timed) to the training's block and makes it the user's training. */
    static void chooseTraining(UserProfile profile, Post training, double... amounts) {
        for (double amount : amounts) {
            GeoPoint2 step = new GeoPoint2();
            step.setAmount(amount);
            step.setTargetType(2L);
            training.getBlocks().get(0).getSteps().add(step);
        }
        Realm realm = realm();
        realm.beginTransaction();
        profile.getTrainings().add(realm.copyToRealmOrUpdate(training));
        profile.getUserSettings().setTrainingUuid(training.getUuid());
        realm.commitTransaction();
    }

    static String shownDistance(Recording recording) {
        RunDashboardFragment dashboard = (RunDashboardFragment) recording.screen.getSupportFragmentManager()
                .findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
        return dashboard.distanceValue.getText().toString();
    }

    @Test
    public void outdoorRunIsRecordedAndSaved() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Realm realm = realm();
        realm.beginTransaction();
        profile.getUserSettings().setDistanceTrigger(0.2);
        realm.commitTransaction();
        Recording recording = record();
        RunService service = recording.service;
        for (int i = 0; i < 9; i++) {
            fix(50.08 + i * STEP, 14.42, 5);
        }
        java.util.List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        assertEquals(recording.screen.getString(R.string.tts_activity_started), spoken.get(0));
        assertEquals(2, spoken.size());
        assertTrue(spoken.get(1).startsWith(recording.screen.getString(R.string.audio_cue_time)));
        assertTrue(spoken.get(1).contains(recording.screen.getString(R.string.audio_cue_distance)));
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(recording.screen).clickMenuItem(R.id.action_volume);
        assertTrue(shadowOf(speech).isShutdown());
        shadowOf(recording.screen).clickMenuItem(R.id.action_volume);
        assertFalse(speech == service.voiceCoach.textToSpeech);
        assertTrue(service.totalDistance > 250 && service.totalDistance < 280);
        assertEquals(AppUtils.formatDistance(1L, service.totalDistance), shownDistance(recording));
        RunDashboardFragment dashboard = (RunDashboardFragment) recording.screen.getSupportFragmentManager()
                .findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
        // The chronometer shows the time since its base: the active time of the run.
        assertEquals(RunService.computeActiveTime(service), SystemClock.elapsedRealtime() - dashboard.chronometer.getBase());
        assertTrue(RunService.computeActiveTime(service) >= 45000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(FitnessActivityActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        View shown = NotificationHelper.remoteViews.apply(app, new FrameLayout(app));
        assertEquals(recording.screen.getString(R.string.notification_title_activity_in_progress),
                ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(AppUtils.formatDistance(1L, service.totalDistance),
                ((TextView) shown.findViewById(R.id.tv_distance_value)).getText().toString());

        stop(recording);
        ShadowActivity.IntentForResult edit = shadowOf(recording.screen).getNextStartedActivityForResult();
        assertEquals(FitnessActivityEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        recording.controller.pause();
        FitnessActivityEditActivity editScreen = Robolectric.buildActivity(FitnessActivityEditActivity.class, edit.intent).setup().get();
        MainScreenTest.idle();
        // Saving schedules the sync anew, whatever was pending before.
        app.getSystemService(JobScheduler.class).cancelAll();
        editScreen.saveButton.performClick();
        MainScreenTest.idle();
        assertTrue(editScreen.isFinishing());
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1));
        shadowOf(recording.screen).receiveResult(edit.intent, shadowOf(editScreen).getResultCode(), shadowOf(editScreen).getResultIntent());
        Intent summary = shadowOf(recording.screen).getNextStartedActivity();
        assertEquals(FitnessActivitySummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertTrue(recording.screen.isFinishing());

        String uuid = summary.getStringExtra(FitnessActivitySummaryActivity.EXTRA_RUN_ACTIVITY_UUID);
        SyncRecord saved = profile.getActivities().where().equalTo("uuid", uuid).findFirst();
        assertNotNull(saved);
        // The distance left as shown is saved as recorded, not parsed back from its rounded text.
        assertEquals(service.totalDistance, saved.getDistance(), 1e-6);
        assertTrue(saved.getDuration() >= 40000);
        int points = 0;
        for (WorkoutSession lap : saved.getLaps()) {
            points += lap.getLocations().size();
        }
        assertEquals(9, points);
    }

    @Test
    public void pauseAndResumeFromTheScreen() {
        MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Recording recording = record();
        RunService service = recording.service;
        fix(50.08, 14.42, 5);
        fix(50.08 + STEP, 14.42, 5);
        double beforePause = service.totalDistance;
        recording.screen.pauseButton.performClick();
        MainScreenTest.idle();
        assertTrue(service.paused);
        assertEquals(android.view.View.VISIBLE, recording.screen.startButton.getVisibility());
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(recording.screen.getString(R.string.tts_activity_paused), shadowOf(speech).getLastSpokenText());
        fix(50.08 + 2 * STEP, 14.42, 5);
        fix(50.08 + 3 * STEP, 14.42, 5);
        assertEquals(beforePause, service.totalDistance, 0.5);

        recording.screen.startButton.performClick();
        MainScreenTest.idle();
        assertFalse(service.paused);
        assertEquals(recording.screen.getString(R.string.tts_activity_resumed), shadowOf(speech).getLastSpokenText());
        fix(50.08 + 4 * STEP, 14.42, 5);
        fix(50.08 + 5 * STEP, 14.42, 5);
        float[] step = new float[1];
        Location.distanceBetween(50.08, 14.42, 50.08 + STEP, 14.42, step);
        assertEquals(beforePause + 2 * step[0], service.totalDistance, 0.5);
        assertEquals(AppUtils.formatDistance(1L, service.totalDistance), shownDistance(recording));
        assertEquals(3, service.segments.size());
        assertEquals(1L, service.segments.get(1).getType());
        assertEquals(0L, service.segments.get(2).getType());
    }

    @Test
    public void trainingSegmentsAdvanceWithDistance() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Post training = new Post();
        training.setName("Intervals");
        training.setObjective(0L);
        training.setType(2L);
        chooseTraining(profile, training, 0.1, 0.2);
        Recording recording = record();
        RunTrainingFragment dashboard = (RunTrainingFragment) recording.screen.getSupportFragmentManager()
                .findFragmentByTag("TRAINING_FRAGMENT_TAG");
        assertTrue(dashboard.isVisible());
        assertTrue(dashboard.segments.get(0).valid);
        String first = dashboard.currentObjectiveValue.getText().toString();
        for (int i = 0; i < 3; i++) {
            fix(50.08 + i * STEP, 14.42, 5);
        }
        assertTrue(dashboard.segments.get(0).valid);
        fix(50.08 + 3 * STEP, 14.42, 5);
        assertFalse(dashboard.segments.get(0).valid);
        assertTrue(dashboard.segments.get(1).valid);
        assertEquals(AppUtils.formatDistanceOrTime(0L, 1L, 0.2, false), dashboard.currentObjectiveValue.getText().toString());
        assertFalse(first.equals(dashboard.currentObjectiveValue.getText().toString()));
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(recording.screen.getString(R.string.tts_free_style), shadowOf(speech).getLastSpokenText());
    }

    @Test
    public void theWeatherAtTheStartIsStoredWithTheRunAndShownInPersonalBests() {
        System.setProperty("nortalia.weather.temperatureC", "30.6");
        System.setProperty("nortalia.weather.weather", "3");
        try {
            UserProfile profile = MainScreenTest.signIn();
            MainScreenTest.grantLocation();
            Recording recording = record();
            // The phone is on a network.
            ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            shadowOf(network).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network.getActiveNetwork()));
            for (int i = 0; i < 9; i++) {
                fix(50.08 + i * STEP, 14.42, 5);
            }
            stop(recording);
            ShadowActivity.IntentForResult edit = shadowOf(recording.screen).getNextStartedActivityForResult();
            SyncRecord saved = profile.getActivities().where()
                    .equalTo("uuid", edit.intent.getStringExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID)).findFirst();
            assertEquals(30.6, saved.getTemperatureC(), 1e-9);
            assertEquals(3L, saved.getWeather());

            PersonalBestsActivity bests = Robolectric.buildActivity(PersonalBestsActivity.class).setup().get();
            MainScreenTest.idle();
            assertEquals("31 " + bests.getString(R.string.unit_temperature_celsius),
                    ProfileStatsTest.best(bests, R.string.pb_most_hottest_temperature));
        } finally {
            System.clearProperty("nortalia.weather.temperatureC");
            System.clearProperty("nortalia.weather.weather");
        }
    }

    @Test
    public void indoorTypeRecordsWithoutLocation() {
        UserProfile profile = MainScreenTest.signIn();
        Realm realm = realm();
        realm.beginTransaction();
        profile.getUserSettings().setIndoor(true);
        profile.getUserSettings().setActivityTypeId(12L);
        realm.commitTransaction();
        Recording recording = record();
        RunDashboardFragment dashboard = (RunDashboardFragment) recording.screen.getSupportFragmentManager()
                .findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
        assertNull(dashboard.currentSpeedValue);
        assertNull(recording.screen.bottomNavigationView.getMenu().findItem(R.id.action_map));
        assertTrue(recording.service.isIndoor);
        assertNull(recording.service.locationClient);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        stop(recording);
        ShadowActivity.IntentForResult edit = shadowOf(recording.screen).getNextStartedActivityForResult();
        assertEquals(FitnessActivityEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        SyncRecord saved = profile.getActivities().where()
                .equalTo("uuid", edit.intent.getStringExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID)).findFirst();
        assertTrue(saved.isIndoor());
        assertEquals(12L, saved.getActivityType());
        assertTrue(saved.getDuration() >= 120000);
    }

    @Test
    public void mapTabDrawsTheLiveTrack() {
        MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Recording recording = record();
        fix(50.08, 14.42, 5);
        fix(50.08 + STEP, 14.42, 5);
        recording.screen.bottomNavigationView.setSelectedItemId(R.id.action_map);
        MainScreenTest.idle();
        MapFragment map = (MapFragment) recording.screen.getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT_TAG");
        assertTrue(map.isVisible());
        assertTrue(recording.screen.dashboardFragment.isHidden());
        assertEquals(2, map.routeLine.getPoints().size());
        assertEquals(50.08 + STEP, map.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(View.GONE, map.loadingProgress.getVisibility());
        assertEquals(View.VISIBLE, map.locationButton.getVisibility());
        fix(50.08 + 2 * STEP, 14.42, 5);
        assertEquals(3, map.routeLine.getPoints().size());
        assertEquals(50.08 + 2 * STEP, map.routeLine.getPoints().get(2).latitude, 1e-9);
    }

    @Test
    public void notificationReopensTheRunningRecording() {
        MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Recording recording = record();
        RunService service = recording.service;
        for (int i = 0; i < 6; i++) {
            fix(50.08 + i * STEP, 14.42, 5);
        }
        recording.screen.pauseButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        recording.screen.startButton.performClick();
        fix(50.08 + 6 * STEP, 14.42, 10);
        recording.controller.pause().stop().destroy();

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        FitnessActivityActivity reopened = Robolectric.buildActivity(FitnessActivityActivity.class, tapped).setup().get();
        MainScreenTest.idle();
        assertTrue(reopened.isStartedFromService);
        assertEquals(service, reopened.runService);
        RunDashboardFragment dashboard = (RunDashboardFragment) reopened.getSupportFragmentManager()
                .findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
        assertEquals(RunService.computeActiveTime(service), SystemClock.elapsedRealtime() - dashboard.chronometer.getBase());
        reopened.pauseButton.performClick();
        assertTrue(service.paused);
    }

    @Test
    public void heartRateReadingsShowAndAreSaved() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Recording recording = record();
        Application app = RuntimeEnvironment.getApplication();
        RunDashboardFragment dashboard = (RunDashboardFragment) recording.screen.getSupportFragmentManager()
                .findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
        assertEquals(View.GONE, dashboard.hrLayout.getVisibility());
        int step = 0;
        for (int beats : new int[] {150, 160}) {
            for (int i = 0; i < (beats == 150 ? 2 : 4); i++, step++) {
                fix(50.08 + step * STEP, 14.42, 5);
            }
            app.sendBroadcast(new Intent(BluethoothHeartRateService2.HR_VALUE_ACTION)
                    .putExtra(BluethoothHeartRateService2.EXTRA_HEART_RATE, beats));
            MainScreenTest.idle();
        }
        assertEquals(View.VISIBLE, dashboard.hrLayout.getVisibility());
        assertEquals("160", dashboard.heartRateValue.getText().toString());
        for (int i = 0; i < 4; i++, step++) {
            fix(50.08 + step * STEP, 14.42, 5);
        }
        stop(recording);
        ShadowActivity.IntentForResult edit = shadowOf(recording.screen).getNextStartedActivityForResult();
        SyncRecord saved = profile.getActivities().where()
                .equalTo("uuid", edit.intent.getStringExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID)).findFirst();
        assertEquals(2, saved.getLaps().get(0).getHeartRates().size());
        // 150 bpm for the first 10 s, 160 for the 20 s up to the second reading.
        assertEquals(Long.valueOf(157L), saved.getAvgHeartRate());
    }

    @Test
    public void stepCounterStepsAreSaved() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        Recording recording = record();
        assertTrue(shadowOf(sensors).hasListener(recording.service, counter));
        for (int i = 0; i < 8; i++) {
            fix(50.08 + i * STEP, 14.42, 5);
            // The counter runs on since the phone started: 12000 at the first fix, then 12 steps a fix.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(counter).setValues(new float[] {12000 + 12 * i})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
        assertEquals(84, recording.service.currentStepCount);
        stop(recording);
        ShadowActivity.IntentForResult edit = shadowOf(recording.screen).getNextStartedActivityForResult();
        SyncRecord saved = profile.getActivities().where()
                .equalTo("uuid", edit.intent.getStringExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID)).findFirst();
        assertEquals(Long.valueOf(84L), saved.getSteps());
    }

    @Test
    public void runInProgressIsSavedEveryFiveMinutes() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Recording recording = record();
        RunService service = recording.service;
        for (int i = 0; i < 8; i++) {
            fix(50.08 + i * STEP, 14.42, 5);
        }
        assertEquals(0, profile.getActivities().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1, profile.getActivities().size());
        assertEquals(service.totalDistance, profile.getActivities().get(0).getDistance(), 1e-6);
        fix(50.08 + 8 * STEP, 14.42, 5);
        fix(50.08 + 9 * STEP, 14.42, 5);
        stop(recording);
        assertEquals(1, profile.getActivities().size());
        assertEquals(service.totalDistance, profile.getActivities().get(0).getDistance(), 1e-6);
        assertTrue(profile.getActivities().get(0).isFinished());
    }

    @Test
    public void shortRunIsDiscarded() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Recording recording = record();
        fix(50.08, 14.42, 5);
        fix(50.08 + STEP, 14.42, 5);
        stop(recording);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreenTest.idle();
        assertTrue(recording.screen.isFinishing());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(RunService.class.getName(), stopped.getComponent().getClassName());
        assertNull(shadowOf(recording.screen).getNextStartedActivityForResult());
        assertEquals(0, profile.getActivities().size());
    }

    @Test
    public void liveSharingWritesThePositionWhenOn() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Realm realm = realm();
        realm.beginTransaction();
        profile.getUserSettings().setLocationSharing(true);
        profile.getUserSettings().getLocationSharingAdditionalData().add(2L);
        realm.commitTransaction();
        String sharing = profile.getUserSettings().getSharedLocationId();
        Recording recording = record();
        fix(50.08, 14.42, 5);
        fix(50.08 + STEP, 14.42, 5);
        // Uploads repeat every 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        final Object[] shared = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("users").child(profile.getUserId()).child("as").child(sharing)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        shared[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        MainScreenTest.idle();
        java.util.Map<?, ?> values = (java.util.Map<?, ?>) shared[0];
        assertEquals(50.08 + STEP, ((Number) ((java.util.Map<?, ?>) values.get("cl")).get("lat")).doubleValue(), 1e-9);
        assertEquals(recording.service.totalDistance, ((Number) values.get("cd")).doubleValue(), 1e-6);
        assertEquals(Boolean.TRUE, values.get("ic"));
    }

    /** Distance is the sum of the fixes' great-circle steps; speeds are km/h over active time. */
    @Test
    public void distanceAndSpeedFollowTheFixes() {
        MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Recording recording = record();
        RunService service = recording.service;
        fix(50.08, 14.42, 5);
        double expected = 0;
        float[] step = new float[1];
        for (int i = 1; i <= 20; i++) {
            fix(50.08 + i * STEP, 14.42 + i * STEP, 5);
            Location.distanceBetween(50.08 + (i - 1) * STEP, 14.42 + (i - 1) * STEP, 50.08 + i * STEP, 14.42 + i * STEP, step);
            expected += step[0];
        }
        assertEquals(expected, service.totalDistance, 1e-6);
        double metresPerSecond = step[0] / 5.0;
        assertEquals(metresPerSecond * 3.6, service.currentSpeed, 0.2);
        // The average runs over the active time since the start, 5 s before the first fix.
        assertEquals(expected / 105.0 * 3.6, service.averagePace, 0.3);
        RunDashboardFragment dashboard = (RunDashboardFragment) recording.screen.getSupportFragmentManager()
                .findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
        assertEquals(String.format(java.util.Locale.US, "%.1f", service.currentSpeed), dashboard.currentSpeedValue.getText().toString());
        assertEquals(String.format(java.util.Locale.US, "%.1f", service.averagePace), dashboard.averageSpeedValue.getText().toString());
        // A fix worse than 30 m is left out.
        Location poor = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        poor.setLatitude(50.2);
        poor.setLongitude(14.42);
        poor.setAccuracy(80f);
        poor.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) recording.screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(poor);
        MainScreenTest.idle();
        assertEquals(expected, service.totalDistance, 1e-6);
    }

    /** Standing still pauses the run only when auto-pause is on; moving 15 m on resumes it. */
    @Test
    public void autoPauseStopsAndResumesOnMovement() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Realm realm = realm();
        realm.beginTransaction();
        profile.getUserSettings().setAutoPause(true);
        realm.commitTransaction();
        Recording recording = record();
        RunService service = recording.service;
        for (int i = 0; i < 5; i++) {
            fix(50.08 + i * STEP, 14.42, 5);
        }
        assertFalse(service.paused);
        double moved = service.totalDistance;
        for (int i = 0; i < 5 && !service.paused; i++) {
            fix(50.08 + 4 * STEP, 14.42, 5);
        }
        assertTrue(service.paused);
        assertTrue(service.autoPaused);
        assertTrue(service.currentSegment.isAutoPaused());
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(recording.screen.getString(R.string.tts_activity_auto_paused), shadowOf(speech).getLastSpokenText());
        fix(50.08 + 4 * STEP + 0.0001, 14.42, 5);
        assertTrue(service.paused);
        fix(50.08 + 5 * STEP, 14.42, 5);
        assertFalse(service.paused);
        assertEquals(moved, service.totalDistance, 0.1);

        for (int i = 6; i < 9; i++) {
            fix(50.08 + i * STEP, 14.42, 5);
        }
        assertTrue(service.currentSpeed > 0);
        realm.beginTransaction();
        profile.getUserSettings().setAutoPause(false);
        realm.commitTransaction();
        for (int i = 0; i < 5; i++) {
            fix(50.08 + 8 * STEP, 14.42, 5);
        }
        assertEquals(0.0, service.currentSpeed, 0.0);
        assertFalse(service.paused);
    }

    /** Warm-up and cool-down get their own segments around the running one; skip ends the warm-up, a timer the cool-down. */
    @Test
    public void warmupAndCooldownBoundTheRunningSegment() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Realm realm = realm();
        realm.beginTransaction();
        profile.getUserSettings().setWarmupTimer(60L);
        profile.getUserSettings().setCooldownTimer(30L);
        realm.commitTransaction();
        Recording recording = record();
        RunService service = recording.service;
        RunDashboardFragment dashboard = (RunDashboardFragment) recording.screen.getSupportFragmentManager()
                .findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
        assertEquals(View.VISIBLE, dashboard.warmupCooldownLayout.getVisibility());
        assertEquals(recording.screen.getString(R.string.g_warmup), dashboard.warmupText.getText().toString());
        fix(50.08, 14.42, 5);
        fix(50.08 + STEP, 14.42, 5);
        assertEquals(0.0, service.totalDistance, 0.0);
        recording.screen.skipButton.performClick();
        MainScreenTest.idle();
        assertEquals(View.VISIBLE, dashboard.dashboardLayout.getVisibility());
        assertEquals(View.GONE, recording.screen.skipButton.getVisibility());
        for (int i = 2; i < 10; i++) {
            fix(50.08 + i * STEP, 14.42, 5);
        }
        assertTrue(service.totalDistance > 200);
        stop(recording);
        assertEquals(recording.screen.getString(R.string.g_cooldown), dashboard.warmupText.getText().toString());
        assertNull(shadowOf(recording.screen).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ShadowActivity.IntentForResult edit = shadowOf(recording.screen).getNextStartedActivityForResult();
        assertEquals(FitnessActivityEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        SyncRecord saved = profile.getActivities().where()
                .equalTo("uuid", edit.intent.getStringExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID)).findFirst();
        java.util.List<Long> types = new java.util.ArrayList<>();
        for (WorkoutSession lap : saved.getLaps()) {
            types.add(lap.getType());
        }
        assertEquals(java.util.Arrays.asList(2L, 0L, 1L, 3L), types);
        WorkoutSession running = saved.getLaps().get(1);
        assertEquals(running.getEndTime() - running.getStartTime(), saved.getDuration());
    }

    /** In a timed training, the segment's timer counts the active time since the segment began. */
    @Test
    public void timedTrainingSegmentTimerLeavesPausesOut() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Post training = new Post();
        training.setName("Timed");
        training.setObjective(1L);
        chooseTraining(profile, training, 20000, 600000);
        Recording recording = record();
        RunTrainingFragment dashboard = (RunTrainingFragment) recording.screen.getSupportFragmentManager()
                .findFragmentByTag("TRAINING_FRAGMENT_TAG");
        fix(50.08, 14.42, 5);
        recording.screen.pauseButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        recording.screen.startButton.performClick();
        MainScreenTest.idle();
        for (int i = 1; i <= 4; i++) {
            fix(50.08 + i * STEP, 14.42, 5);
        }
        assertTrue(dashboard.segments.get(1).valid);
        long segmentTime = RunService.computeActiveTime(recording.service) - 20000L;
        assertEquals(segmentTime, SystemClock.elapsedRealtime() - dashboard.currentDurationTimer.getBase(), 1000);
        recording.screen.pauseButton.performClick();
        MainScreenTest.idle();
        recording.screen.startButton.performClick();
        MainScreenTest.idle();
        assertEquals(segmentTime, SystemClock.elapsedRealtime() - dashboard.currentDurationTimer.getBase(), 1000);
    }

    /** A step holds from its start distance up to, not including, its end; past the last the training ends. */
    @Test
    public void trainingStepBoundaries() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Post training = new Post();
        training.setName("Two blocks");
        training.setObjective(0L);
        training.getBlocks().get(0).setRepeat(2L);
        chooseTraining(profile, training, 0.125, 0.25);
        Recording recording = record();
        RunService service = recording.service;
        final java.util.List<Integer> changes = new java.util.ArrayList<>();
        final boolean[] finished = new boolean[1];
        service.addListener(new RunService.RunListener() {
            @Override
            public void onSegmentChanged(int index) {
                changes.add(index);
            }

            @Override
            public void onTrainingFinished() {
                finished[0] = true;
            }
        });
        for (double metres : new double[] {124.9, 125.0, 374.9, 375.0, 500.0, 749.9}) {
            service.setCurrentDistance(metres);
        }
        assertEquals(java.util.Arrays.asList(1, 2, 3), changes);
        assertFalse(finished[0]);
        service.setCurrentDistance(750.0);
        assertTrue(finished[0]);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(recording.screen.getString(R.string.tts_training_finished), shadowOf(speech).getLastSpokenText());
    }
}
