package com.nortalia.android;

import static com.nortalia.android.MainScreenTest.idle;
import static com.nortalia.android.MainScreenTest.signIn;
import static com.nortalia.android.MainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortalia.android.activities.FitnessActivityEditActivity;
import com.nortalia.android.activities.FitnessActivitySetupActivity;
import com.nortalia.android.activities.FitnessActivityTypeListActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.PlanActivity;
import com.nortalia.android.activities.PlanGeneratorAOEnduranceActivity;
import com.nortalia.android.activities.PlanGeneratorAOIntervalActivity;
import com.nortalia.android.activities.PlanGeneratorActivity;
import com.nortalia.android.activities.PlanListActivity;
import com.nortalia.android.activities.TrainingActivity;
import com.nortalia.android.activities.TrainingListActivity;
import com.nortalia.android.activities.TrainingSegmentActivity;

import java.time.Duration;
import java.util.Calendar;

import app.data.model.Comment;
import app.data.model.GeoPoint2;
import app.data.model.Post;
import app.data.model.UserProfile;
import app.model2.IntervalOptions;
import app.model2.ToggleState;
import app.util2.ActivityHelper;
import app.sync.SyncTask;
import app.util2.AppUtils;
import io.realm.Realm;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainingPlanTest {

    /** Lays a list out on a phone-sized area so that its rows exist. */
    static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The first view under root whose text is the given one. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that holds view. */
    static View rowOf(RecyclerView list, View view) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Picks the item at position in the single-choice dialog that the click opened. */
    static void choose(View field, int position) {
        field.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    /** Runs the started screen for its result and hands the result back to the caller. */
    static <T extends Activity> T runForResult(Activity caller, Class<T> screen) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    static void returnResult(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Runs the sync job's task the way SyncJobService does, off the main thread, while the main looper turns. */
    static void runSync() throws InterruptedException {
        SyncTask sync = new SyncTask(RuntimeEnvironment.getApplication()) {
            @Override
            public void onPostExecute(Boolean result) {
            }
        };
        sync.ignoreThrottle = true;
        Thread worker = new Thread(sync::doInBackground);
        worker.start();
        while (worker.isAlive()) {
            idle();
            worker.join(10);
        }
        idle();
    }

    @Test
    public void typePickedFromTheListReturnsToTheEditScreen() {
        signIn();
        Intent log = new Intent(RuntimeEnvironment.getApplication(), FitnessActivityEditActivity.class);
        log.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_LOG, true);
        log.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_LOG_ACTIVITY_TYPE, 1L);
        FitnessActivityEditActivity edit = Robolectric.buildActivity(FitnessActivityEditActivity.class, log).setup().get();
        idle();
        edit.activityTypeInput.performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(FitnessActivityTypeListActivity.class.getName(), request.intent.getComponent().getClassName());
        FitnessActivityTypeListActivity types = Robolectric.buildActivity(FitnessActivityTypeListActivity.class, request.intent).setup().get();
        idle();
        TabLayout tabs = types.findViewById(R.id.tl_activity_type);
        assertEquals(View.GONE, tabs.getVisibility());
        RecyclerView list = layOut(types.findViewById(R.id.rv_activity_type));
        View row = list.getChildAt(2);
        row.performClick();
        assertTrue(types.isFinishing());
        long picked = shadowOf(types).getResultIntent().getLongExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE, 0);
        assertTrue(picked != 1L);
        shadowOf(edit).receiveResult(request.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        idle();
        assertEquals(picked, edit.editedActivity.getActivityType());
        assertEquals(ActivityHelper.getTypeName(edit, picked), edit.activityTypeInput.getText().toString());
    }

    @Test
    public void setupSwitchIsStoredWhereRecordingReadsIt() {
        signIn();
        MainActivity main = startMain();
        main.advancedOptionsBar.performClick();
        Intent setupIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(FitnessActivitySetupActivity.class.getName(), setupIntent.getComponent().getClassName());
        FitnessActivitySetupActivity setup = Robolectric.buildActivity(FitnessActivitySetupActivity.class, setupIntent).setup().get();
        idle();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) setup.getSupportFragmentManager().findFragmentById(R.id.fl_settings_preference);
        SwitchPreferenceCompat autoPause = screen.findPreference(setup.getString(R.string.preference_key_auto_pause));
        assertFalse(autoPause.isChecked());
        RecyclerView list = layOut(screen.getListView());
        View row = findText(list, setup.getString(R.string.settings_title_auto_pause));
        ((View) row.getParent().getParent()).performClick();
        idle();
        assertTrue(autoPause.isChecked());
        // RunService reads the switch from the signed-in user's profile in its own realm.
        Realm realm = AppUtils.getCurrentUserRealm();
        assertTrue(AppUtils.getUserProfile(realm).getSettings().isAutoPauseEnabled());
        realm.close();
    }

    /** Adds one segment of the given distance (km) and speed target (km/h) to the serie whose "new segment" row is at row. */
    static void addSegment(TrainingActivity training, View newSegmentButton, String distance, String speed) {
        newSegmentButton.performClick();
        TrainingSegmentActivity segment = runForResult(training, TrainingSegmentActivity.class);
        segment.distanceInput.setText(distance);
        segment.targetValueInput.setText(speed);
        segment.saveButton.performClick();
        returnResult(training, segment);
    }

    @Test
    public void trainingWithTwoSegmentsIsSavedAndOfferedOnTheMainScreen() throws InterruptedException {
        UserProfile profile = signIn();
        TrainingListActivity trainings = Robolectric.buildActivity(TrainingListActivity.class).setup().get();
        idle();
        trainings.findViewById(R.id.mbtn_add).performClick();
        TrainingActivity training = runForResult(trainings, TrainingActivity.class);
        idle();
        RecyclerView rows = layOut(training.segmentRecycler);
        // A new training starts with one empty serie: its header, "new segment" and "new serie".
        assertEquals(3, training.segmentAdapter.getItemCount());
        addSegment(training, layOut(rows).getChildAt(1).findViewById(R.id.mbtn_add), "5", "12");
        addSegment(training, layOut(rows).getChildAt(2).findViewById(R.id.mbtn_add), "1.5", "8.5");
        layOut(rows);
        assertEquals(5, training.segmentAdapter.getItemCount());
        TextView firstDuration = rows.getChildAt(1).findViewById(R.id.tv_segment_duration_value);
        assertEquals(AppUtils.formatDistanceOrTime(0L, 1L, 5.0, true), firstDuration.getText().toString());
        rows.getChildAt(0).findViewById(R.id.mbtn_repeat_more).performClick();
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_repeat_value)).getText().toString());
        training.nameInput.setText("Tempo blocks");
        training.saveButton.performClick();
        returnResult(trainings, training);

        Post stored = profile.getTrainings().where().equalTo("name", "Tempo blocks").findFirst();
        assertNotNull(stored);
        assertEquals(1, stored.getSeries().size());
        Comment serie = stored.getSeries().get(0);
        assertEquals(2L, serie.getRepeat());
        assertEquals(2, serie.getSegments().size());
        assertEquals(5.0, serie.getSegments().get(0).getDuration(), 1e-9);
        assertEquals(12.0, serie.getSegments().get(0).getTargetValue(), 1e-9);
        assertEquals(1.5, serie.getSegments().get(1).getDuration(), 1e-9);
        JobScheduler jobs = (JobScheduler) trainings.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(0L, jobs.getPendingJob(1).getMinLatencyMillis());
        runSync();
        DocumentSnapshot uploaded = FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection("trainings").document(stored.getUuid()).get().getResult();
        assertEquals("Tempo blocks", uploaded.getString("name"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        main.trainingConfigBar.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        controller.pause();
        TrainingListActivity offered = Robolectric.buildActivity(TrainingListActivity.class, request.intent).setup().get();
        idle();
        RecyclerView list = layOut(offered.findViewById(R.id.rv_run_training_list));
        rowOf(list, findText(list, "Tempo blocks")).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(offered).getResultCode(), shadowOf(offered).getResultIntent());
        controller.resume();
        idle();
        assertEquals("Tempo blocks", main.trainingChoiceText.getText().toString());
        assertEquals(stored.getUuid(), profile.getUserSettings().getTrainingUuid());
    }

    static GeoPoint2 segment(double kilometres, double speed) {
        GeoPoint2 segment = new GeoPoint2();
        segment.setDuration(kilometres);
        segment.setTargetUnit(0L);
        segment.setTargetValue(speed);
        return segment;
    }

    /** Sends one touch event to the list at the centre of view, moved down by dy. */
    static void touch(RecyclerView list, View view, int action, float dy) {
        Rect bounds = new Rect();
        view.getDrawingRect(bounds);
        list.offsetDescendantRectToMyCoords(view, bounds);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                bounds.exactCenterX(), bounds.exactCenterY() + dy, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    public void editedTrainingKeepsDraggedOrderAndDeletedSegmentThenIsDeleted() {
        UserProfile profile = signIn();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        Post hills = new Post();
        hills.setName("Hill repeats");
        GeoPoint2 climb = segment(2.0, 10.0);
        GeoPoint2 sprint = segment(0.5, 15.0);
        hills.getSeries().get(0).getSegments().add(climb);
        hills.getSeries().get(0).getSegments().add(sprint);
        realm.beginTransaction();
        profile.getTrainings().add(realm.copyToRealmOrUpdate(hills));
        realm.commitTransaction();

        TrainingListActivity trainings = Robolectric.buildActivity(TrainingListActivity.class).setup().get();
        idle();
        layOut(trainings.recyclerView);
        rowOf(trainings.recyclerView, findText(trainings.recyclerView, "Hill repeats")).findViewById(R.id.ib_training_edit).performClick();
        TrainingActivity training = runForResult(trainings, TrainingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rows = training.segmentRecycler;
        // Rows: serie, climb, sprint, new segment, new serie. The sprint is dragged above the climb.
        View sprintRow = rows.getChildAt(2);
        View handle = sprintRow.findViewById(R.id.iv_drag_handle);
        int rise = sprintRow.getTop() - rows.getChildAt(1).getTop() + 10;
        touch(rows, handle, MotionEvent.ACTION_DOWN, 0);
        for (int step = 1; step <= 4; step++) {
            touch(rows, handle, MotionEvent.ACTION_MOVE, -rise * step / 4f);
        }
        touch(rows, handle, MotionEvent.ACTION_UP, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(sprint.getUuid(), training.training.getSeries().get(0).getSegments().get(0).getUuid());
        assertEquals(climb.getUuid(), training.training.getSeries().get(0).getSegments().get(1).getUuid());

        rows.getChildAt(2).findViewById(R.id.ib_segment_edit).performClick();
        TrainingSegmentActivity climbEditor = runForResult(training, TrainingSegmentActivity.class);
        assertEquals("2.0", climbEditor.distanceInput.getText().toString());
        shadowOf(climbEditor).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        returnResult(training, climbEditor);
        assertEquals(4, training.segmentAdapter.getItemCount());
        training.saveButton.performClick();
        returnResult(trainings, training);

        Post stored = profile.getTrainings().where().equalTo("uuid", hills.getUuid()).findFirst();
        assertEquals(1, stored.getSeries().get(0).getSegments().size());
        assertEquals(sprint.getUuid(), stored.getSeries().get(0).getSegments().get(0).getUuid());

        layOut(trainings.recyclerView);
        rowOf(trainings.recyclerView, findText(trainings.recyclerView, "Hill repeats")).findViewById(R.id.ib_training_edit).performClick();
        training = runForResult(trainings, TrainingActivity.class);
        shadowOf(training).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        returnResult(trainings, training);
        assertTrue(stored.isDeleted());
        assertTrue(trainings.trainings.isEmpty());
    }

    @Test
    public void segmentEditorRefusesEmptyZeroAndOutOfRangeValues() {
        signIn();
        TrainingSegmentActivity distance = Robolectric.buildActivity(TrainingSegmentActivity.class).setup().get();
        distance.saveButton.performClick();
        assertFalse(distance.isFinishing());
        assertEquals(distance.getString(R.string.validation_cant_be_empty), distance.distanceLayout.getError().toString());
        assertEquals(distance.getString(R.string.validation_cant_be_empty), distance.targetValueLayout.getError().toString());
        distance.distanceInput.setText("3");
        distance.targetValueInput.setText("0.4");
        distance.saveButton.performClick();
        assertFalse(distance.isFinishing());
        assertNull(distance.distanceLayout.getError());
        assertEquals(distance.getString(R.string.validation_speed_must_be_greater_than_or_equal_to, 0.5D) + " "
                + distance.getString(R.string.unit_speed_km_h), distance.targetValueLayout.getError().toString());

        Intent timed = new Intent(distance, TrainingSegmentActivity.class);
        timed.putExtra(TrainingSegmentActivity.EXTRA_TRAINING_OBJECTIVE, 1L);
        TrainingSegmentActivity time = Robolectric.buildActivity(TrainingSegmentActivity.class, timed).setup().get();
        choose(time.targetUnitInput, 1);
        time.targetValueInput.setText("250");
        time.saveButton.performClick();
        assertFalse(time.isFinishing());
        assertEquals(time.getString(R.string.validation_time_must_be_greater_than_0s), time.durationTimeLayout.getError().toString());
        assertEquals(time.getString(R.string.validation_hr_must_be_smaller_than_or_equal_to, 205) + " "
                + time.getString(R.string.unit_heart_rate), time.targetValueLayout.getError().toString());
    }

    @Test
    public void trainingEditorRefusesASerieWithoutSegmentAndAnEmptyName() {
        signIn();
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        training.nameInput.setText("");
        training.saveButton.performClick();
        idle();
        assertFalse(training.isFinishing());
        assertEquals(training.getString(R.string.validation_cant_be_empty), training.nameLayout.getError().toString());
        assertNotNull(findText(training.getWindow().getDecorView(),
                training.getString(R.string.validation_training_should_have_at_least_1_segment)));
        assertNull(shadowOf(training).getResultIntent());
    }

    @Test
    public void generatedPlanFromChosenOptionsOpensThePlan() {
        signIn();
        PlanListActivity plans = Robolectric.buildActivity(PlanListActivity.class).setup().get();
        plans.findViewById(R.id.mbtn_add).performClick();
        Intent generatorIntent = shadowOf(plans).getNextStartedActivity();
        assertTrue(plans.isFinishing());
        PlanGeneratorActivity generator = Robolectric.buildActivity(PlanGeneratorActivity.class, generatorIntent).setup().get();
        idle();
        choose(generator.distanceObjectiveInput, 2);
        choose(generator.distanceMaxInput, 0);
        assertFalse(generator.enduranceButton.isEnabled());
        choose(generator.tuesdayInput, 1);
        choose(generator.thursdayInput, 2);
        assertTrue(generator.enduranceButton.isEnabled());
        assertTrue(generator.intervalButton.isEnabled());
        assertFalse(generator.speedButton.isEnabled());

        generator.enduranceButton.performClick();
        PlanGeneratorAOEnduranceActivity endurance = runForResult(generator, PlanGeneratorAOEnduranceActivity.class);
        endurance.useHrSwitch.performClick();
        endurance.percentageSeekBar.setProgress(80);
        endurance.saveButton.performClick();
        returnResult(generator, endurance);
        assertTrue(generator.enduranceOptions.checked);
        assertEquals(80, generator.enduranceOptions.height);

        generator.intervalButton.performClick();
        PlanGeneratorAOIntervalActivity interval = runForResult(generator, PlanGeneratorAOIntervalActivity.class);
        interval.activePercentageBar.setProgress(95);
        interval.saveButton.performClick();
        returnResult(generator, interval);
        assertEquals(95, generator.intervalOptions.effortSpeedPercent);

        generator.startDateInput.performClick();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        start.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        generator.endDateInput.performClick();
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.add(Calendar.DAY_OF_YEAR, 28);
        end.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(15.0, generator.settings.distanceObjective, 1e-9);
        assertTrue(generator.settings.endDate > generator.settings.startDate);

        generator.generateButton.performClick();
        assertTrue(generator.isFinishing());
        assertEquals(1, Robolectric.buildActivity(PlanListActivity.class).setup().get().plans.size());
        Intent planIntent = shadowOf(generator).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), planIntent.getComponent().getClassName());
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, planIntent).setup().get();
        assertFalse(plan.isFinishing());
        assertEquals(plan.getString(R.string.g_plan), plan.getTitle().toString());
    }

    @Test
    public void planGeneratorKeepsTheEndDateWithinOneToTwentyFourWeeks() {
        signIn();
        PlanGeneratorActivity generator = Robolectric.buildActivity(PlanGeneratorActivity.class).setup().get();
        Calendar startDay = Calendar.getInstance();
        startDay.set(2027, Calendar.MARCH, 1);
        generator.settings.startDate = startDay.getTimeInMillis();
        generator.endDateInput.performClick();
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long dayMillis = 24L * 3600L * 1000L;
        assertEquals(generator.settings.startDate + 7 * dayMillis, end.getDatePicker().getMinDate(), 3600L * 1000L);
        assertEquals(generator.settings.startDate + 168 * dayMillis, end.getDatePicker().getMaxDate(), 3600L * 1000L);
    }

    @Test
    public void intervalOptionsKeepRecuperationAtOrBelowEffort() {
        signIn();
        IntervalOptions options = new IntervalOptions();
        options.recoverySpeedPercent = 50;
        options.effortSpeedPercent = 70;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanGeneratorAOIntervalActivity.class);
        intent.putExtra(PlanGeneratorActivity.EXTRA_ADVANCED_OPTION_INTERVAL, new Gson().toJson(options));
        PlanGeneratorAOIntervalActivity interval = Robolectric.buildActivity(PlanGeneratorAOIntervalActivity.class, intent).setup().get();
        interval.recuperationPercentageBar.setProgress(80);
        assertEquals(80, interval.settings.effortSpeedPercent);
        assertEquals(80, interval.activePercentageBar.getProgress());
        interval.activePercentageBar.setProgress(60);
        assertEquals(60, interval.settings.recoverySpeedPercent);
        assertEquals("Recuperation VO2Max Pace Percentage (60)", interval.recuperationPercentageLabel.getText().toString());
    }
}
