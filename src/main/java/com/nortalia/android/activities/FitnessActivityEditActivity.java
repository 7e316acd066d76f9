/*
 * Edits one workout record or creates a manual one. onCreate either starts a new SyncRecord or
 * finds the stored record by uuid, takes editedActivity from realm.I and snapshots it field by
 * field into originalActivity, then fills the inputs and wires the pickers. Pickers and the helper
 * listener classes write straight into editedActivity, while readInputs pulls typed text into it
 * and derives speed and times. Save and back press both call readInputs and compare editedActivity
 * with originalActivity; save copies the edits onto activityLog and schedules sync. Child screens
 * answer through onActivityResult by request code, with photos arriving under codes 1 and 2.
 */
package com.nortalia.android.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortalia.android.R;
import com.nortalia.android.services.RunService;
import com.nortalia.android.services.UpdateElevationJobIntentService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.data.model.Album;
import app.data.model.Profile;
import app.data.model.Viewport;
import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.data.model.UserAccount;
import app.data.model.WorkoutSession;
import app.listeners.BaseActivity;
import app.listeners.RealmQueryFactory;
import app.ui.dialog.DoNotShowAgainDialogFragment;
import app.util2.ActivityHelper;
import app.util2.AppUtils;
import app.util2.DoneEditorActionListener;
import app.util2.FileUtils;
import app.util2.FocusKeyboardListener;
import app.util2.ImagePickerHelper;
import app.util2.PrivacyHelper;
import app.util2.SyncJobScheduler;
import app.util2.ThemeUtils;

import feeling.FeelingUtils;
import filters.DecimalInputFilter;
import io.realm.internal.RealmObjectProxy;
import routing.RouteMatcher;
import io.reactivex.rxjava3.subjects.PublishSubject;
import track.TrackPoint;

import io.realm.RealmQuery;
import io.realm.RealmObjectChangeListener;
import io.realm.ObjectChangeSet;
import io.realm.ObjectChangeSet;
import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class FitnessActivityEditActivity extends BaseActivity {

    /**
     * Read as a boolean: true builds a new manual record instead of loading one, and turns off the
     * unsaved-changes check.
     */
    public static final String EXTRA_ACTIVITY_LOG = FitnessActivityEditActivity.class.getName() + ".EXTRA_ACTIVITY_LOG";
    /**
     * Activity type given to a new record; 0 when the extra is absent.
     */
    public static final String EXTRA_ACTIVITY_LOG_ACTIVITY_TYPE = FitnessActivityEditActivity.class.getName() + ".EXTRA_ACTIVITY_LOG_ACTIVITY_TYPE";
    /**
     * Uuid of the stored record to edit, looked up in the user's activities; save returns the
     * saved record's uuid under the same key.
     */
    public static final String EXTRA_ACTIVITY_UUID = FitnessActivityEditActivity.class.getName() + ".EXTRA_ACTIVITY_UUID";
    /**
     * True right after recording. In that case date and time stay editable, shoes default from
     * settings, calories may wait for an update, the unsaved-changes dialog is skipped and delete
     * removes the record outright.
     */
    public static final String EXTRA_ACTIVITY_JUST_DONE = FitnessActivityEditActivity.class.getName() + ".EXTRA_ACTIVITY_JUST_DONE";

    /**
     * Views are bound in onCreate. Most inputs get a null key listener and no soft keyboard, so
     * they can't be typed into and act as buttons that open a picker or list.
     */
    public TextInputEditText nameInput;
    public TextInputLayout nameLayout;
    public TextInputEditText activityTypeInput;
    public TextInputLayout activityTypeLayout;
    public MaterialCheckBox indoorCheckBox;
    public TextInputEditText dateInput;
    public TextInputLayout dateLayout;
    public TextInputEditText startTimeInput;
    public TextInputLayout startTimeLayout;
    public TextInputEditText distanceInput;
    public TextInputLayout distanceLayout;
    public TextInputEditText durationInput;
    public TextInputLayout durationLayout;
    /** A field with a drop-down list; its end icon shows whether the list is open. */
    public TextInputLayout dropDownLayout;
    public TextInputEditText caloriesInput;
    /** caloriesInput under the name that the calories dialog uses; set with it in onCreate. */
    public TextInputEditText caloriesText;
    public TextInputLayout caloriesLayout;
    public TextInputEditText heartRateInput;
    public TextInputLayout heartRateLayout;
    public TextInputEditText notesInput;
    public TextInputEditText feelingInput;
    public TextInputLayout feelingLayout;
    public TextInputEditText routeInput;
    public TextInputLayout routeLayout;
    public TextInputEditText shoesInput;
    public TextInputEditText privacyActivityInput;
    public TextInputEditText privacyMapInput;
    public TextInputLayout privacyMapLayout;
    public MaterialButton takePhotoButton;
    public MaterialButton choosePhotoButton;
    public MaterialButton tagFriendsButton;
    public LinearLayout photoListLayout;
    public LinearLayout taggedFriendsLayout;
    public MaterialButton saveButton;

    /**
     * Stored record loaded by uuid. It is null for a new record until save creates it, which is
     * why delete and onDestroy check for null.
     */
    public SyncRecord activityLog;
    /**
     * Working record that every picker and readInputs write into; save copies its fields onto
     * activityLog.
     */
    public SyncRecord editedActivity;
    /**
     * Field-by-field snapshot taken in onCreate and compared with editedActivity to detect
     * changes. It is left null for new records, whose checks skip the comparison.
     */
    public SyncRecord originalActivity;

    /**
     * Set whenever the camera or gallery is opened. A code 1 result reads its uuid and photoPath,
     * so it must be the same helper that opened the camera.
     */
    public ImagePickerHelper photoCapture = null;

    public boolean justDone = false;
    public boolean isNewActivity = false;

    /**
     * Start date and time picked on screen; month runs 1 to 12, as from getMonthValue. The date
     * picker reads these as a UTC day, while readInputs and save read them as local time.
     */
    public int year = 0, month = 0, dayOfMonth = 0, hour = 0, minute = 0;

    /**
     * Used only for the elevation receiver, which is registered on refresh and unregistered in
     * onDestroy.
     */
    public androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Builds a label from the record's start time in the device zone: the weekday string, a space
     * and a time-of-day string, e.g. g_tuesday plus tod_morning for a 07:30 start on a Tuesday. A
     * start time of 0 keeps the calendar at the current moment, which covers records that have
     * none yet.
     */
    public static String getActivityTimeLabel(Context context, SyncRecord activity) {

        String strActivityTime;

        Calendar calendar = Calendar.getInstance();

        long startTime = activity.getStartTime();

        if (startTime != 0L) {

            calendar.setTimeInMillis(startTime);
        }
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        String timeOfDay;

        // Hour buckets: 4–5 early morning, 6–11 morning, 12 noon, 13–16 afternoon, 17–22 evening,
        // and 23 or 0–3 night.
        if (hour >= 4 && hour < 6) {

            timeOfDay = context.getString(R.string.tod_early_morning);

        } else if (hour >= 6 && hour < 12) {

            timeOfDay = context.getString(R.string.tod_morning);

        } else if (hour >= 12 && hour < 13) {

            timeOfDay = context.getString(R.string.tod_noon);

        } else if (hour >= 13 && hour < 17) {

            timeOfDay = context.getString(R.string.tod_afternoon);

        } else if (hour >= 17 && hour < 23) {

            timeOfDay = context.getString(R.string.tod_evening);

        } else if (!(hour < 23 && hour >= 4)) {

            timeOfDay = context.getString(R.string.tod_night);

        } else {

            timeOfDay = "";
        }

        String dayOfWeek = "";

        if (day == Calendar.SUNDAY) {

            dayOfWeek = context.getString(R.string.g_sunday);

        } else if (day == Calendar.MONDAY) {

            dayOfWeek = context.getString(R.string.g_monday);

        } else if (day == Calendar.TUESDAY) {

            dayOfWeek = context.getString(R.string.g_tuesday);

        } else if (day == Calendar.WEDNESDAY) {

            dayOfWeek = context.getString(R.string.g_wednesday);

        } else if (day == Calendar.THURSDAY) {

            dayOfWeek = context.getString(R.string.g_thursday);

        } else if (day == Calendar.FRIDAY) {

            dayOfWeek = context.getString(R.string.g_friday);

        } else if (day == Calendar.SATURDAY) {

            dayOfWeek = context.getString(R.string.g_saturday);
        }

        strActivityTime = dayOfWeek + " " + timeOfDay;

        return strActivityTime;
    }

    /**
     * Dispatches by request code: 1 camera photo, 2 gallery photo, 7 route, 5 shoes, 6 tagged
     * friends, 8 activity type. Photo, route, type and friend changes go only into editedActivity,
     * while a shoes choice also writes the user's default setting at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera wrote into the file that photoCapture created. Its uuid and path become a new
        // photo record of type 2 owned by the edited record, which is stored only when save copies
        // editedActivity's photos onto activityLog.
        if (requestCode == 1 && resultCode == RESULT_OK) { // Captured Photo

            RunActivity activityPhoto = new RunActivity();
            activityPhoto.setUuid(photoCapture.uuid);
            activityPhoto.setLocalPath(photoCapture.photoPath);
            activityPhoto.setType(2L);
            activityPhoto.setParentUuid(editedActivity.getUuid()); // Parent activity
            editedActivity.getPhotos().add(activityPhoto); // Update edited activity
            addPhotoView(activityPhoto); // Updates UI

        } else if (requestCode == 2 && resultCode == RESULT_OK) { // Existing Photo

            // A fresh helper supplies a destination file, and the picked image is copied there so
            // the photo has a local path. If the file can't be made or the copy fails, nothing is
            // added and the error is only printed.
            photoCapture = new ImagePickerHelper(this, 0, 0, null, null);

            File photoFile = null;
            try {

                photoFile = photoCapture.createImageFile();

            } catch (IOException e) {

                e.printStackTrace();
            }
            if (photoFile != null) {

                try {

                    FileUtils.copyUriToFile(this, data.getData(), photoFile);

                    RunActivity activityPhoto = new RunActivity();
                    activityPhoto.setUuid(photoCapture.uuid);
                    activityPhoto.setLocalPath(photoCapture.photoPath);
                    activityPhoto.setType(2L);
                    activityPhoto.setParentUuid(editedActivity.getUuid()); // Parent activity
                    editedActivity.getPhotos().add(activityPhoto); // Update edited activity
                    addPhotoView(activityPhoto); // Updates UI

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        } else if (requestCode == 7) { // Route List

            if (resultCode == RESULT_OK) {

                // NONE clears the route, and any other uuid must name a stored route or the record
                // is left as it was. A missing extra also leaves it unchanged.
                String routeUuid = data.getStringExtra(RouteListActivity.EXTRA_ROUTE_UUID);

                if (routeUuid != null) {

                    if (routeUuid.equals("NONE")) {

                        editedActivity.setRouteUuid(null);
                        // With the route cleared, distance comes back from
                        // AppUtils.computeTotalDistance and speed is recomputed from it.
                        editedActivity.setDistance(AppUtils.computeTotalDistance(editedActivity));

                        // Metres times 1000 over milliseconds gives metres per second: 5000 m over
                        // 1,500,000 ms is 3.33 m/s. A zero duration makes the double division
                        // return Infinity or NaN instead of throwing.
                        double speed = editedActivity.getDistance() * 1000 / editedActivity.getDuration(); // m/s
                        editedActivity.setSpeed(speed);

                    } else {

                        Realm realm = this.realm;

                        realm.d();

                        RealmQuery<Album> query = new RealmQuery<>(realm, Album.class);
                        query.f("uuid", routeUuid);
                        Album routeAlbum = query.h();

                        if (routeAlbum != null) {

                            editedActivity.setRouteUuid(routeUuid);

                            // The stream is handed to routeMatcher.match before any point is
                            // pushed, since a PublishSubject does not replay earlier items to
                            // later subscribers.
                            PublishSubject<TrackPoint> pointStream = PublishSubject.create();
                            RouteMatcher routeMatcher = new RouteMatcher();
                            routeMatcher.match(routeAlbum, pointStream);

                            // Point times leave out the pauses before them
                            long pausedDuration = 0L;

                            // Laps are walked in order. Type 0 laps emit each of their points;
                            // anything else is a pause whose length is added to pausedDuration.
                            // Example: a pause from 600000 to 720000 ms makes every later point's
                            // time 120000 ms earlier.
                            for (int i = 0; i < editedActivity.getLaps().size(); i++) {

                                WorkoutSession workoutSession = editedActivity.getLaps().get(i);

                                if (workoutSession.getType() == 0L) { // Lap

                                    for (int r = 0; r < workoutSession.getPoints().size(); r++) {

                                        Viewport route = workoutSession.getPoints().get(r);

                                        TrackPoint trackPoint = new TrackPoint();
                                        trackPoint.point = route;
                                        trackPoint.lap = workoutSession;
                                        trackPoint.time = route.getTime() - pausedDuration;
                                        pointStream.onNext(trackPoint);
                                    }

                                } else { // Pause

                                    pausedDuration = workoutSession.getEndTime() - workoutSession.getStartTime() + pausedDuration;
                                }
                            }

                            // Read right after the last point is pushed; the matcher's distance
                            // replaces the record's, and speed follows in m/s.
                            double distance = routeMatcher.distance;
                            editedActivity.setDistance(distance);

                            double speed = editedActivity.getDistance() * 1000 / editedActivity.getDuration(); // m/s
                            editedActivity.setSpeed(speed);
                        }
                    }
                }
            }

            // Runs for every result, cancelled ones too, so the field always matches
            // editedActivity's route.
            updateRouteText();

        } else if (requestCode == 5) { // Shoes List

            if (resultCode == RESULT_OK) {

                // NONE clears the shoes; any other id must be in the user's own shoe list or it is
                // ignored.
                String shoesId = data.getStringExtra(ShoesActivity.EXTRA_SHOES_UUID);

                if (shoesId.equals("NONE")) {

                    realm.a();

                    // The user's default shoes follow this choice and are queued for sync with
                    // scheduleSync(…, 300000, false, false), while the activity itself changes
                    // only in editedActivity.
                    user.getSettings().setShoesUuid(null);

                    user.setSynced(false);

                    realm.i();

                    SyncJobScheduler.scheduleSync(this, 300000, false, false);

                    editedActivity.setShoesUuid(null);
                } else {

                    RealmQuery<Profile> query = user.getShoes().q();
                    query.f("uuid", shoesId);
                    Profile shoesSelected = query.h();

                    if (shoesSelected != null) {

                        realm.a();

                        user.getSettings().setShoesUuid(shoesId);

                        user.setSynced(false);

                        realm.i();

                        SyncJobScheduler.scheduleSync(this, 300000, false, false);

                        editedActivity.setShoesUuid(shoesId);
                    }
                }
            }

            // Shows editedActivity's shoes, not the user default.
            updateShoesText(false);

        } else if (requestCode == 6) {

            if (resultCode == RESULT_OK) {

                // The returned list replaces the tagged friends outright.
                ArrayList<String> selectedFriendIdList = data.getStringArrayListExtra(FriendListActivity.EXTRA_SELECTED_FRIEND_LIST);

                editedActivity.getTaggedFriends().clear();
                editedActivity.getTaggedFriends().addAll(selectedFriendIdList);

                updateTaggedFriends();
            }

        } else if (requestCode == 8) {

            if (resultCode == RESULT_OK) {

                // A missing extra means type 1, and choosing the current type changes nothing.
                long activityTypeId = data.getLongExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE, 1L);

                if (activityTypeId != editedActivity.getActivityType()) {

                    editedActivity.setActivityType(activityTypeId);

                    Drawable drawablePicker = ActivityHelper.getIcon(FitnessActivityEditActivity.this, editedActivity.getActivityType());
                    drawablePicker.setTint(ThemeUtils.resolveColor(FitnessActivityEditActivity.this, R.attr.colorOnBackground));
                    activityTypeLayout.setStartIconDrawable(drawablePicker);

                    activityTypeInput.setText(ActivityHelper.getTypeName(FitnessActivityEditActivity.this, editedActivity.getActivityType()));

                    // The new type may force indoor or outdoor, so the checkbox and
                    // editedActivity's indoor flag are updated.
                    updateIndoorCheckBox();

                    // Re-estimate calories for the new type unless the calories source is 1

                    if (editedActivity.getCaloriesSource() != 1L) {

                        // An estimate of 0 leaves the old calories in place; otherwise the value
                        // is set with source 3 and shown.
                        long calories = ActivityHelper.estimateCalories(user, editedActivity);

                        if (calories != 0L) {

                            editedActivity.setCalories(calories);
                            editedActivity.setCaloriesSource(3L);

                            String stringValue = String.valueOf(editedActivity.getCalories());

                            caloriesInput.setText(stringValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the inputs first so typed but unsaved text counts. The discard dialog appears only for
     * an existing record that was not just recorded, when the user hasn't turned the dialog off
     * and editedActivity differs from originalActivity; otherwise the screen closes at once.
     */
    @Override
    public void onBackPressed() {

        readInputs();

        if (!justDone && !isNewActivity && !user.getSettings().isUnsavedChangesDialogDisabled()) {

            if (!Objects.equals(editedActivity, originalActivity)) {

                DoNotShowAgainDialogFragment dialog = DoNotShowAgainDialogFragment.newInstance(getString(R.string.dialog_title_unsaved_changes), getString(R.string.dialog_msg_unsaved_changes), getString(R.string.dialog_text_do_not_show_again_details_unsaved_changes), getString(R.string.g_discard), new DoNotShowAgainDialogFragment.ConfirmListener() {

                    @Override
                    public void onConfirm(boolean doNotShowAgain) {

                        // If checked do not show dialog again

                        if (doNotShowAgain) {

                            // A ticked box turns the dialog off for good by saving the user
                            // setting; either way, confirming closes without saving.
                            realm.a();

                            user.getSettings().setUnsavedChangesDialogDisabled(true);

                            realm.i();
                        }

                        FitnessActivityEditActivity.super.onBackPressed();
                    }
                });

                dialog.show(getSupportFragmentManager(), "TAG_DO_NOT_SHOW_AGAIN_DIALOG_FRAGMENT");

                // Stops here so the screen stays open until the dialog is confirmed.
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Binds the views, loads or creates the record, then fills each field from editedActivity and
     * wires its picker, list or button. editedActivity must exist before any field is filled, and
     * the calories spinner set while loading is checked later when the calories field is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns early when the base class already called finish, so nothing touches views or the
        // database.
        if (isFinishing()) {

            return;
        }

        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);

        setContentView(R.layout.activity_fitness_activity_edit_v2);

        setToolbarTitle(R.string.g_edit_activity);

        String activityUuid = getIntent().getStringExtra(EXTRA_ACTIVITY_UUID);

        justDone = getIntent().getBooleanExtra(EXTRA_ACTIVITY_JUST_DONE, false);

        isNewActivity = getIntent().getBooleanExtra(EXTRA_ACTIVITY_LOG, false);

        long activityType = getIntent().getLongExtra(EXTRA_ACTIVITY_LOG_ACTIVITY_TYPE, 0L);

        nameInput = findViewById(R.id.tiet_name);
        nameLayout = findViewById(R.id.til_name);
        activityTypeInput = findViewById(R.id.tiet_activity_type);
        activityTypeLayout = findViewById(R.id.til_activity_type);
        indoorCheckBox = findViewById(R.id.mcb_indoor);
        dateInput = findViewById(R.id.tiet_date);
        dateLayout = findViewById(R.id.til_date);
        startTimeInput = findViewById(R.id.tiet_start_time);
        startTimeLayout = findViewById(R.id.til_start_time);
        distanceInput = findViewById(R.id.tiet_distance);
        distanceLayout = findViewById(R.id.til_distance);
        durationInput = findViewById(R.id.tiet_duration);
        durationLayout = findViewById(R.id.til_duration);
        caloriesInput = findViewById(R.id.tiet_calories);
        // The same view under a second name; both names must point at one view.
        caloriesText = caloriesInput;
        caloriesLayout = findViewById(R.id.til_calories);
        heartRateInput = findViewById(R.id.tiet_heart_rate);
        heartRateLayout = findViewById(R.id.til_heart_rate);
        notesInput = findViewById(R.id.tiet_notes);
        TextInputLayout notesLayout = findViewById(R.id.til_notes);
        feelingInput = findViewById(R.id.tiet_feeling);
        feelingLayout = findViewById(R.id.til_feeling);
        routeInput = findViewById(R.id.tiet_route);
        routeLayout = findViewById(R.id.til_route);
        shoesInput = findViewById(R.id.tiet_shoes);
        TextInputLayout shoesLayout = findViewById(R.id.til_shoes);
        privacyActivityInput = findViewById(R.id.tiet_privacy_activity);
        TextInputLayout privacyActivityLayout = findViewById(R.id.til_privacy_activity);
        privacyMapInput = findViewById(R.id.tiet_privacy_activity_map);
        privacyMapLayout = findViewById(R.id.til_privacy_activity_map);
        takePhotoButton = findViewById(R.id.mbtn_take_photo);
        choosePhotoButton = findViewById(R.id.mbtn_choose_photo);
        tagFriendsButton = findViewById(R.id.mbtn_tag_friends);
        photoListLayout = findViewById(R.id.ll_photo_list);
        taggedFriendsLayout = findViewById(R.id.ll_tagged_friends_list);
        saveButton = findViewById(R.id.mbtn_save);

        // A new record is manual and takes the requested type; activityLog and originalActivity
        // stay null until save.
        if (isNewActivity) {

            editedActivity = new SyncRecord();
            editedActivity.setManual(true);
            editedActivity.setActivityType(activityType);

        } else {

            // Looks the uuid up in the user's own activities; an unknown uuid closes the screen.
            RealmQuery<SyncRecord> query = user.getActivities().q();
            query.f("uuid", activityUuid);
            activityLog = query.h();

            if (activityLog == null) {

                finish();
                return;
            }

            // For a just-recorded record with calories source 0, a network and route support, the
            // screen listens for changes to the stored record, queues an elevation update and
            // shows a spinner until the change listener fires.
            if (justDone && activityLog.getCaloriesSource() == 0L) {
                if (AppUtils.isNetworkAvailable(this)
                        && ActivityHelper.supportsRoute(activityLog)) {

                    activityLog.addChangeListener(activityLogChangeListener);

                    SyncJobScheduler.scheduleElevationUpdate(this, activityLog.getUuid());

                    // Default to indeterminate progress bar drawable

                    TypedValue typedValue = new TypedValue();
                    // Resolves the theme's small progress-bar style and reads its indeterminate
                    // drawable, then recycles the TypedArray.
                    this.getTheme().resolveAttribute(android.R.attr.progressBarStyleSmall, typedValue, false);
                    TypedArray a = this.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.indeterminateDrawable});

                    Drawable progressDrawable = a.getDrawable(0);
                    a.recycle();

                    // Only animated drawables can be started; others are shown still.
                    if (progressDrawable instanceof Animatable) {

                        ((Animatable) progressDrawable).start();
                    }

                    // In the default mode (none) the end icon stays gone.
                    caloriesLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
                    caloriesLayout.setEndIconDrawable(progressDrawable);
                    caloriesLayout.setEndIconTintList(ColorStateList.valueOf(ThemeUtils.resolveColor(FitnessActivityEditActivity.this, R.attr.colorAccent)));
                }
            }

            // Edits go to editedActivity, not to activityLog, until save copies them across.
            editedActivity = realm.I(activityLog);

            // Create a copy
            SyncRecord copy = new SyncRecord();
            // Every field is copied by hand. List fields get new lists, with laps and splits
            // filled through copy() and photos rebuilt, so list edits on editedActivity don't
            // reach the snapshot through a shared list. A field left out here keeps its default in
            // the snapshot.
            copy.setUuid(editedActivity.getUuid());
            copy.createdAt = editedActivity.getCreatedAt();
            copy.setUpdatedAt(editedActivity.getUpdatedAt());
            copy.setDeletedAt(editedActivity.getDeletedAt());
            copy.setAppVersion(editedActivity.getAppVersion());
            copy.setDeviceBrand(editedActivity.getDeviceBrand());
            copy.setDeviceModel(editedActivity.getDeviceModel());
            copy.setName(editedActivity.getName());
            copy.setActivityType(editedActivity.getActivityType());
            copy.setStartTime(editedActivity.getStartTime());
            copy.setEndTime(editedActivity.getEndTime());
            copy.duration = editedActivity.getDuration();
            copy.setDistance(editedActivity.getDistance());
            copy.setSpeed(editedActivity.getSpeed());
            copy.setAvgHeartRate(editedActivity.getAvgHeartRate());
            copy.maxHeartRate = editedActivity.getMaxHeartRate();
            copy.setElevationGain(editedActivity.getElevationGain());
            copy.setElevationLoss(editedActivity.getElevationLoss());
            copy.minElevation = editedActivity.getMinElevation();
            copy.maxElevation = editedActivity.getMaxElevation();
            copy.setPausedDuration(editedActivity.getPausedDuration());
            copy.maxSpeed = editedActivity.getMaxSpeed();
            copy.setLaps(new RealmList<>());
            for (WorkoutSession lap : editedActivity.getLaps()) {
                copy.getLaps().add(lap.copy());
            }
            copy.splits = new RealmList<>();
            for (WorkoutSession split : editedActivity.getSplits()) {
                copy.splits.add(split.copy());
            }
            copy.setPhotos(new RealmList<>());
            for (RunActivity photo : editedActivity.getPhotos()) {
                RunActivity photoCopy = new RunActivity();
                photoCopy.setUuid(photo.getUuid());
                photoCopy.setSynced(photo.isSynced());
                photoCopy.setDeleted(photo.isDeleted());
                photoCopy.setType(photo.getType());
                photoCopy.setCreatedAt(photo.getCreatedAt());
                photoCopy.setLocalPath(photo.getLocalPath());
                photoCopy.setUrl(photo.getUrl());
                photoCopy.setParentUuid(photo.getParentUuid());
                photoCopy.setUpdatedAt(photo.getUpdatedAt());
                photoCopy.setDeletedAt(photo.getDeletedAt());
                copy.getPhotos().add(photoCopy);
            }
            copy.setTaggedFriends(new RealmList<>());
            copy.getTaggedFriends().addAll(editedActivity.getTaggedFriends());
            copy.setSteps(editedActivity.getSteps());
            copy.setRemoteId(editedActivity.getRemoteId());
            copy.setSynced(editedActivity.isSynced());
            copy.published = editedActivity.isPublished();
            copy.setDeleted(editedActivity.isDeleted());
            copy.processed = editedActivity.isProcessed();
            copy.setWeather(editedActivity.getWeather());
            copy.setFeeling(editedActivity.getFeeling());
            copy.setSensations(editedActivity.getSensations());
            copy.setCalories(editedActivity.getCalories());
            copy.setCaloriesSource(editedActivity.getCaloriesSource());
            copy.zone0Duration = editedActivity.getZone0Duration();
            copy.zone1Duration = editedActivity.getZone1Duration();
            copy.zone2Duration = editedActivity.getZone2Duration();
            copy.zone4Duration = editedActivity.getZone4Duration();
            copy.zone5Duration = editedActivity.getZone5Duration();
            copy.zone3Duration = editedActivity.getZone3Duration();
            copy.planUuid = editedActivity.getPlanUuid();
            copy.setRouteUuid(editedActivity.getRouteUuid());
            copy.bikeUuid = editedActivity.getBikeUuid();
            copy.setShoesUuid(editedActivity.getShoesUuid());
            copy.setTemperature(editedActivity.getTemperature());
            copy.setHumidity(editedActivity.getHumidity());
            copy.avgCadence = editedActivity.getAvgCadence();
            copy.setPrivacy(editedActivity.getPrivacy());
            copy.setMapPrivacy(editedActivity.getMapPrivacy());
            copy.source = editedActivity.getSource();
            copy.setManual(editedActivity.isManual());
            copy.setIndoor(editedActivity.isIndoor());
            copy.setNotes(editedActivity.getNotes());
            originalActivity = copy;
        }

        // Computed from the start time before any edit. A record with no name gets this label as
        // its name, so the name is not null after this.
        String hint = getActivityTimeLabel(this, editedActivity);

        if (editedActivity.getName() == null) {

            editedActivity.setName(hint);
        }

        // The label also shows as the placeholder whenever the name field is emptied.
        nameLayout.setPlaceholderText(hint);
        nameInput.setText(editedActivity.getName());
        nameInput.setOnEditorActionListener(new DoneEditorActionListener());

        // The type can only change through the type list, opened on click with request code 8.
        activityTypeInput.setKeyListener(null);
        activityTypeInput.setShowSoftInputOnFocus(false);
        activityTypeInput.setOnFocusChangeListener(new FocusKeyboardListener());

        Drawable drawablePicker = ActivityHelper.getIcon(FitnessActivityEditActivity.this, editedActivity.getActivityType());
        drawablePicker.setTint(ThemeUtils.resolveColor(FitnessActivityEditActivity.this, R.attr.colorOnBackground));
        activityTypeLayout.setStartIconDrawable(drawablePicker);

        activityTypeInput.setText(ActivityHelper.getTypeName(FitnessActivityEditActivity.this, editedActivity.getActivityType()));
        activityTypeInput.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                Intent intent = new Intent(FitnessActivityEditActivity.this, FitnessActivityTypeListActivity.class);
                intent.putExtra(FitnessActivityTypeListActivity.EXTRA_IS_SELECTION_ENABLED, false);
                // Trail records ask for selection type 2, others for type 1.
                if (ActivityHelper.isTrailActivity(editedActivity)) {

                    intent.putExtra(FitnessActivityTypeListActivity.EXTRA_SELECTION_TYPE, 2L);

                } else {

                    intent.putExtra(FitnessActivityTypeListActivity.EXTRA_SELECTION_TYPE, 1L);
                }
                startActivityForResult(intent, 8);
            }
        });

        // Toggling writes straight into editedActivity.
        indoorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                editedActivity.setIndoor(isChecked);
            }
        });

        // Applies the current type's indoor or outdoor rule before the user touches anything.
        updateIndoorCheckBox();

        // Date

        ZonedDateTime zonedDateTime;
        // Existing records start from their stored start in the device zone and new ones from now;
        // editedActivity is always set by this point.
        if (editedActivity != null && !isNewActivity) {

            zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(editedActivity.getStartTime()), ZoneId.systemDefault());
        } else {

            zonedDateTime = ZonedDateTime.now();
        }

        // Seconds and smaller units are dropped, and save compares only these five fields with the
        // stored start.
        year = zonedDateTime.getYear();
        month = zonedDateTime.getMonthValue();
        dayOfMonth = zonedDateTime.getDayOfMonth();
        hour = zonedDateTime.getHour();
        minute = zonedDateTime.getMinute();

        updateDateText();

        dateInput.setKeyListener(null);
        dateInput.setShowSoftInputOnFocus(false);
        dateInput.setOnFocusChangeListener(new FocusKeyboardListener());

        dateInput.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) { // Date

                // Prevent selecting future Date.

                com.google.android.material.datepicker.CalendarConstraints.DateValidator dateValidator = com.google.android.material.datepicker.DateValidatorPointBackward.now();

                // MaterialDatePicker works in UTC milliseconds, so the chosen day is rebuilt as
                // midnight UTC; using the local zone could show the neighbouring day.
                ZonedDateTime zonedDateTime = ZonedDateTime.of(year, month, dayOfMonth, 0, 0, 0, 0, ZoneId.of("UTC"));

                com.google.android.material.datepicker.CalendarConstraints.Builder constraintsBuilder = new com.google.android.material.datepicker.CalendarConstraints.Builder();
                constraintsBuilder.setOpenAt(zonedDateTime.toInstant().toEpochMilli());
                constraintsBuilder.setValidator(dateValidator);

                MaterialDatePicker.Builder<Long> materialDatePickerBuilder = MaterialDatePicker.Builder.datePicker();
                materialDatePickerBuilder.setSelection(zonedDateTime.toInstant().toEpochMilli());
                materialDatePickerBuilder.setCalendarConstraints(constraintsBuilder.build());
                materialDatePickerBuilder.setTitleText(R.string.g_date);
                MaterialDatePicker<Long> datePicker = materialDatePickerBuilder.build();

                MaterialPickerOnPositiveButtonClickListener<Long> materialPickerOnPositiveButtonClickListener = new MaterialPickerOnPositiveButtonClickListener<Long>() {

                    public void onPositiveButtonClick(Long selection) {

                        // The selection is read back in UTC for the same reason: read in a zone
                        // behind UTC, midnight UTC would fall on the previous day. Only the date
                        // changes; hour and minute stay.
                        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(selection), ZoneId.of("UTC"));

                        year = zonedDateTime.getYear();
                        month = zonedDateTime.getMonthValue();
                        dayOfMonth = zonedDateTime.getDayOfMonth();

                        updateDateText();
                    }
                };

                datePicker.addOnPositiveButtonClickListener(materialPickerOnPositiveButtonClickListener);

                datePicker.show(getSupportFragmentManager(), datePicker.toString());
            }
        });

        // Stores the picked time and keeps the date picked separately.
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hour, int minute) {

                FitnessActivityEditActivity.this.hour = hour;
                FitnessActivityEditActivity.this.minute = minute;

                updateStartTimeText();
            }
        };

        updateStartTimeText(); // Start time

        startTimeInput.setKeyListener(null);
        startTimeInput.setShowSoftInputOnFocus(false);
        startTimeInput.setOnFocusChangeListener(new FocusKeyboardListener());

        startTimeInput.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Uses a 12-hour clock (false). The negative button is removed, so the dialog
                // closes by OK or by dismissing it.
                TimePickerDialog timePickerDialog = new TimePickerDialog(FitnessActivityEditActivity.this, android.R.style.ThemeOverlay_Material_Dialog_Alert, onTimeSetListener, hour, minute, false);
                timePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
                timePickerDialog.show();
                // AlertDialog buttons exist only after show(), so the OK button is coloured after
                // showing.
                MaterialButton btnOk = ((MaterialButton) timePickerDialog.getButton(TimePickerDialog.BUTTON_POSITIVE));
                btnOk.setTextColor(ThemeUtils.resolveColor(FitnessActivityEditActivity.this, R.attr.colorAccent));
                btnOk.setRippleColor(ColorStateList.valueOf(ThemeUtils.resolveColor(FitnessActivityEditActivity.this, R.attr.colorAccent)));
            }
        });

        // The hint shows km for unit 1 and miles for unit 2; other units keep the layout's own
        // hint.
        if (user.getSettings().getDistanceUnit() == 1L) {

            distanceLayout.setHint(getString(R.string.g_distance) + " (" + getString(R.string.unit_distance_km) + ")");

        } else if (user.getSettings().getDistanceUnit() == 2L) {

            distanceLayout.setHint(getString(R.string.g_distance) + " (" + getString(R.string.unit_distance_miles) + ")");
        }

        distanceInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2)});

        // The text comes from the same formatDistanceWithUnit call that readInputs uses to tell
        // whether the field was edited. The two calls must match, or an untouched value would be
        // re-parsed. New records and a zero distance start empty.
        if (!isNewActivity && editedActivity.getDistance() != 0) {

            distanceInput.setText(AppUtils.formatDistanceWithUnit(userProfile.getSettings().getDistanceUnit(), editedActivity.getDistance(), 2, false, false));

        } else {

            distanceInput.setText(null);
        }

        distanceInput.setKeyListener(null);
        distanceInput.setShowSoftInputOnFocus(false);
        distanceInput.setOnFocusChangeListener(new FocusKeyboardListener());
        // Typing is blocked, so the value comes only from DistanceClickListener's picker.
        distanceInput.setOnClickListener(new DistanceClickListener(FitnessActivityEditActivity.this));

        durationInput.setKeyListener(null);
        durationInput.setShowSoftInputOnFocus(false);
        durationInput.setOnFocusChangeListener(new FocusKeyboardListener());
        durationInput.setOnClickListener(new DurationClickListener(FitnessActivityEditActivity.this));
        // Milliseconds become whole seconds for display.
        durationInput.setText(AppUtils.formatDuration(editedActivity.getDuration() / 1000L));

        // Trail records lock date, time, distance and duration. For other records, new and
        // just-recorded ones can change all four, older ones only distance and duration.
        if (ActivityHelper.isTrailActivity(editedActivity)) {

            startTimeLayout.setEnabled(false);
            dateLayout.setEnabled(false);
            distanceLayout.setEnabled(false);
            durationLayout.setEnabled(false);

        } else {

            if (isNewActivity || justDone) { // New or just done activity.

                dateLayout.setEnabled(true);
                startTimeLayout.setEnabled(true);
                distanceLayout.setEnabled(true);
                durationLayout.setEnabled(true);

            } else {

                dateLayout.setEnabled(false);
                startTimeLayout.setEnabled(false);
                distanceLayout.setEnabled(true);
                durationLayout.setEnabled(true);
            }
        }

        caloriesInput.setKeyListener(null);
        caloriesInput.setShowSoftInputOnFocus(false);
        caloriesInput.setOnFocusChangeListener(new FocusKeyboardListener());

        caloriesLayout.setHint(getString(R.string.g_calories) + " (" + getString(R.string.unit_energy_kcal) + ")");
        // The spinner set above (custom mode) stays until the change listener clears it.
        if (caloriesLayout.getEndIconMode() != TextInputLayout.END_ICON_CUSTOM) {

            caloriesLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // Calories show only when both source and value are non-zero; otherwise the field is
        // blank.
        if (editedActivity.getCaloriesSource() != 0L && editedActivity.getCalories() != 0L) {

            String stringValue = String.valueOf(editedActivity.getCalories());

            caloriesInput.setText(stringValue);

        } else {

            caloriesInput.setText(null);
        }

        caloriesInput.setOnClickListener(new CaloriesClickListener(FitnessActivityEditActivity.this));

        // Null and 0 both show as empty.
        if (editedActivity.getAvgHeartRate() != null && editedActivity.getAvgHeartRate() != 0L) {

            heartRateInput.setText(String.valueOf(editedActivity.getAvgHeartRate()));

        } else {

            heartRateInput.setText(null);
        }

        heartRateInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 0)});

        notesInput.setText(editedActivity.getNotes());

        feelingLayout.setStartIconDrawable(FeelingUtils.getIcon(this, editedActivity.getFeeling()));

        // Feeling 0 means none chosen and leaves the field blank.
        if (editedActivity.getFeeling() == 0L) {

            feelingInput.setText(null);

        } else {

            feelingInput.setText(FeelingUtils.getLabel(this, editedActivity.getFeeling(), editedActivity.getSensations()));
        }

        feelingInput.setKeyListener(null);
        feelingInput.setShowSoftInputOnFocus(false);
        feelingInput.setOnFocusChangeListener(new FocusKeyboardListener());
        feelingInput.setOnClickListener(new FeelingClickListener(FitnessActivityEditActivity.this));

        heartRateLayout.setHint(getString(R.string.g_avg_hr) + " (" + getString(R.string.unit_heart_rate) + ")");

        routeInput.setKeyListener(null);
        routeInput.setShowSoftInputOnFocus(false);
        routeInput.setOnFocusChangeListener(new FocusKeyboardListener());

        updateRouteText();

        // Routes apply only where ActivityHelper.supportsRoute allows; otherwise the field is
        // hidden.
        if (ActivityHelper.supportsRoute(editedActivity)) {

            routeInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(FitnessActivityEditActivity.this, RouteListActivity.class);
                    // Passes the record's uuid under EXTRA_CREATE_FROM_ACTIVITY_UUID; the answer
                    // comes back as request code 7.
                    intent.putExtra(RouteListActivity.EXTRA_CREATE_FROM_ACTIVITY_UUID, editedActivity.getUuid());
                    intent.putExtra(RouteListActivity.EXTRA_IS_SELECTION_ENABLED, false);
                    startActivityForResult(intent, 7);
                }
            });

        } else {

            routeLayout.setVisibility(View.GONE);
        }

        shoesInput.setKeyListener(null);
        shoesInput.setShowSoftInputOnFocus(false);
        shoesInput.setOnFocusChangeListener(new FocusKeyboardListener());
        shoesInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(FitnessActivityEditActivity.this, ShoesListActivity.class);
                intent.putExtra(ShoesListActivity.EXTRA_IS_SELECTION_ENABLED, false);
                startActivityForResult(intent, 5);
            }
        });

        // For a just-recorded record the user's default shoes are filled in; otherwise the
        // record's own shoes are shown.
        updateShoesText(justDone);

        privacyActivityInput.setKeyListener(null);
        privacyActivityInput.setShowSoftInputOnFocus(false);
        privacyActivityInput.setOnFocusChangeListener(new FocusKeyboardListener());
        privacyActivityInput.setText(PrivacyHelper.getLabel(FitnessActivityEditActivity.this, editedActivity.getPrivacy(), user.getSettings().getActivityPrivacy()));
        privacyActivityInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                PrivacyHelper.showPicker(FitnessActivityEditActivity.this, editedActivity.getPrivacy(), user.getSettings().getActivityPrivacy(), new PrivacyHelper.PrivacySelectionListener() {

                    @Override
                    public void onPrivacySelected(long privacyId) {

                        // Keeps activity and map privacy consistent: activity -1 sets map -1, and
                        // activity 2 sets map 2 unless map is -1. Example: activity 2 with map 1
                        // gives map 2, while with map -1 the map stays -1.
                        editedActivity.setPrivacy(privacyId);

                        if (editedActivity.getPrivacy() == -1L) {

                            editedActivity.setMapPrivacy(-1L);

                        } else {

                            if (editedActivity.getPrivacy() == 2L) {

                                if (editedActivity.getMapPrivacy() != -1L) {

                                    editedActivity.setMapPrivacy(2L);
                                }
                            }
                        }

                        // Both labels are refreshed because either value may have changed.
                        privacyActivityInput.setText(PrivacyHelper.getLabel(FitnessActivityEditActivity.this, editedActivity.getPrivacy(), user.getSettings().getActivityPrivacy()));
                        privacyMapInput.setText(PrivacyHelper.getLabel(FitnessActivityEditActivity.this, editedActivity.getMapPrivacy(), user.getSettings().getMapPrivacy()));
                    }
                });
            }
        });

        privacyMapInput.setKeyListener(null);
        privacyMapInput.setShowSoftInputOnFocus(false);
        privacyMapInput.setOnFocusChangeListener(new FocusKeyboardListener());

        if (ActivityHelper.supportsRoute(editedActivity)) {

            privacyMapInput.setText(PrivacyHelper.getLabel(FitnessActivityEditActivity.this, editedActivity.getMapPrivacy(), user.getSettings().getMapPrivacy()));
            privacyMapInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    PrivacyHelper.showPicker(FitnessActivityEditActivity.this, editedActivity.getMapPrivacy(), user.getSettings().getMapPrivacy(), new PrivacyHelper.PrivacySelectionListener() {

                        @Override
                        public void onPrivacySelected(long privacyId) {

                            // A map choice feeds back: map 1 sets activity 1, and map 2 sets
                            // activity 2 unless activity is 1. Example: map 2 with activity 0
                            // gives activity 2, while with activity 1 it stays 1.
                            editedActivity.setMapPrivacy(privacyId);

                            if (editedActivity.getMapPrivacy() == 1L) {

                                editedActivity.setPrivacy(1L);

                            } else {

                                if (editedActivity.getMapPrivacy() == 2L) {

                                    if (editedActivity.getPrivacy() != 1L) {

                                        editedActivity.setPrivacy(2L);
                                    }
                                }
                            }

                            privacyActivityInput.setText(PrivacyHelper.getLabel(FitnessActivityEditActivity.this, editedActivity.getPrivacy(), user.getSettings().getActivityPrivacy()));
                            privacyMapInput.setText(PrivacyHelper.getLabel(FitnessActivityEditActivity.this, editedActivity.getMapPrivacy(), user.getSettings().getMapPrivacy()));
                        }
                    });
                }
            });

        } else {

            privacyMapLayout.setVisibility(View.GONE);
        }

        // Photos marked deleted are not shown.
        if (!editedActivity.getPhotos().isEmpty()) {

            for (RunActivity photo : editedActivity.getPhotos()) {

                if (!photo.isDeleted()) {

                    addPhotoView(photo);
                }
            }
        }

        takePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) { // Take a new photo

                // Request codes 3 and 4 match onRequestPermissionsResult, which opens the camera
                // or gallery itself after a grant.
                if (AppUtils.checkPermission(FitnessActivityEditActivity.this, 3)) {

                    photoCapture = new ImagePickerHelper(FitnessActivityEditActivity.this, 2, 1, getString(R.string.g_picture), null);

                    photoCapture.openCamera();
                }
            }
        });

        choosePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) { // Choose an existing photo

                if (AppUtils.checkPermission(FitnessActivityEditActivity.this, 4)) {

                    photoCapture = new ImagePickerHelper(FitnessActivityEditActivity.this, 2, 1, getString(R.string.g_picture), null);

                    photoCapture.openGallery();
                }
            }
        });

        updateTaggedFriends();

        tagFriendsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) { // Tag friends in the activity

                // Sends a copy of the current tags; the result under code 6 replaces them.
                ArrayList<String> selectedFriendIdList = new ArrayList<>();
                selectedFriendIdList.addAll(editedActivity.getTaggedFriends());

                Intent intent = new Intent();
                intent.setClass(FitnessActivityEditActivity.this, FriendListActivity.class);
                intent.putExtra(FriendListActivity.EXTRA_SELECTED_FRIEND_LIST, selectedFriendIdList);
                startActivityForResult(intent, 6);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) { // Save

                // Validation marks every bad field before stopping, rather than stopping at the
                // first error.
                boolean valid = true;

                if (android.text.TextUtils.isEmpty(nameInput.getText())) {

                    nameLayout.setError(getString(R.string.validation_cant_be_empty));
                    valid = false;

                } else if (nameInput.getText().length() > nameLayout.getCounterMaxLength()) {

                    nameLayout.setError(getString(R.string.validation_text_is_too_long));
                    valid = false;

                } else {

                    nameLayout.setError(null);
                }

                // Distance and duration are required only for new and indoor records. The distance
                // text is a number in the user's unit with a minimum of 0.1, so 0.05 fails whether
                // it means km or miles.
                if (isNewActivity || editedActivity.isIndoor()) {

                    // Distance

                    if (android.text.TextUtils.isEmpty(distanceInput.getText())) {

                        distanceLayout.setError(getString(R.string.validation_cant_be_empty));
                        valid = false;

                    } else {

                        double distance = Double.valueOf(distanceInput.getText().toString());

                        double mimDistance = 0.1;

                        if (distance < mimDistance) {

                            distanceLayout.setError(getString(R.string.validation_distance_must_be_greater_than_or_equal_to, mimDistance));
                            valid = false;

                        } else {

                            distanceLayout.setError(null);
                        }
                    }

                    // Duration

                    if (editedActivity.getDuration() <= 0L) {

                        durationLayout.setError(getString(R.string.validation_time_must_be_greater_than_0s));
                        valid = false;

                    } else {

                        durationLayout.setError(null);
                    }
                }

                if (valid) {

                    // Inputs are read only after validation passes, so a failed save leaves
                    // editedActivity as the pickers set it.
                    readInputs();

                    // Would only create a new activity log or update an existing one if something has been edited.

                    if (isNewActivity || !Objects.equals(editedActivity, originalActivity)) {

                        realm.a();

                        if (isNewActivity) {
                            // A new record gets its uuid once.
                            activityLog = new SyncRecord();
                            activityLog.setUuid(editedActivity.getUuid());

                            activityLog.setManual(true);

                            // A new record takes the start and end that readInputs computed from
                            // the picked date and time.
                            activityLog.setStartTime(editedActivity.getStartTime());
                            activityLog.setEndTime(editedActivity.getEndTime());

                        } else {

                            // An existing record keeps its own start and end (seconds and paused
                            // time included) unless the user picked another date or time.
                            ZonedDateTime storedStart = ZonedDateTime.ofInstant(Instant.ofEpochMilli(activityLog.getStartTime()), ZoneId.systemDefault());
                            // Example: a stored start of 07:30:42 with the fields still at 07:30
                            // keeps 07:30:42, while changing the minute copies editedActivity's
                            // start and end.
                            if (storedStart.getYear() != year || storedStart.getMonthValue() != month
                                    || storedStart.getDayOfMonth() != dayOfMonth
                                    || storedStart.getHour() != hour || storedStart.getMinute() != minute) {

                                activityLog.setStartTime(editedActivity.getStartTime());
                                activityLog.setEndTime(editedActivity.getEndTime());
                            }
                        }

                        // Duration, distance and speed are always copied, edited or not.
                        activityLog.setDuration(editedActivity.getDuration());
                        activityLog.setDistance(editedActivity.getDistance());
                        activityLog.setSpeed(editedActivity.getSpeed());

                        // Laps are replaced only when the route changed. This compares before the
                        // route uuid is copied below; moving that copy above would stop laps from
                        // ever being replaced.
                        if (!Objects.equals(editedActivity.getRouteUuid(), activityLog.getRouteUuid())) { // New Route

                            activityLog.getLaps().clear();
                            activityLog.getLaps().addAll(editedActivity.getLaps());
                        }

                        activityLog.setActivityType(editedActivity.getActivityType());

                        activityLog.setNotes(editedActivity.getNotes());
                        activityLog.setAvgHeartRate(editedActivity.getAvgHeartRate());
                        activityLog.setIndoor(editedActivity.isIndoor());
                        activityLog.setName(editedActivity.getName());
                        activityLog.setRouteUuid(editedActivity.getRouteUuid());
                        activityLog.setShoesUuid(editedActivity.getShoesUuid());
                        activityLog.setFeeling(editedActivity.getFeeling());
                        activityLog.setSensations(editedActivity.getSensations());

                        // Photos, like tagged friends below, are replaced as a whole list by
                        // editedActivity's.
                        activityLog.getPhotos().clear();
                        activityLog.getPhotos().addAll(editedActivity.getPhotos());

                        // Energy burned

                        activityLog.setCalories(editedActivity.getCalories());
                        activityLog.setCaloriesSource(editedActivity.getCaloriesSource());

                        activityLog.setPrivacy(editedActivity.getPrivacy());
                        activityLog.setMapPrivacy(editedActivity.getMapPrivacy());

                        activityLog.getTaggedFriends().clear();
                        activityLog.getTaggedFriends().addAll(editedActivity.getTaggedFriends());

                        // A trailing pause lap is dropped, and pausedDuration is recomputed as the
                        // sum of the remaining pause laps, e.g. pauses of 60000 and 30000 ms give
                        // 90000. Nothing changes when the last lap is not a pause.
                        if (!activityLog.getLaps().isEmpty()) {

                            WorkoutSession lastLap = activityLog.getLaps().last();

                            if (lastLap.getType() == 1L) { // Pause

                                activityLog.getLaps().remove(lastLap);

                                long workoutDuration = 0L;
                                for (WorkoutSession workoutSession : activityLog.getLaps()) {

                                    if (workoutSession.getType() == 1L) { // Pause

                                        workoutDuration += (workoutSession.getEndTime() - workoutSession.getStartTime());
                                    }
                                }

                                activityLog.setPausedDuration(workoutDuration);
                            }
                        }

                        // A createdAt of 0 marks a record never stored. It is stamped with the
                        // current time, app version 59 and the device brand and model, with
                        // updatedAt equal to createdAt; otherwise only updatedAt moves.
                        if (activityLog.getCreatedAt() == 0L) {

                            activityLog.setCreatedAt(Calendar.getInstance().getTimeInMillis());
                            activityLog.setAppVersion(59L);
                            activityLog.setDeviceBrand(Build.BRAND);
                            activityLog.setDeviceModel(Build.MODEL);
                            activityLog.setUpdatedAt(activityLog.getCreatedAt());

                        } else {

                            activityLog.setUpdatedAt(Calendar.getInstance().getTimeInMillis());
                        }

                        // The saved record is marked unprocessed, unsynced and unpublished so
                        // later processing and sync pick it up again.
                        activityLog.setProcessed(false);
                        activityLog.setSynced(false);
                        activityLog.setPublished(false);

                        // A new record joins the user's activities inside the same write.
                        if (isNewActivity) { // New activity

                            user.getActivities().add(activityLog);
                        }

                        realm.i();

                        // Schedules a sync and a services sync, then stops RunService.
                        SyncJobScheduler.scheduleSync(FitnessActivityEditActivity.this, 0, false, true);
                        SyncJobScheduler.scheduleServicesSync(FitnessActivityEditActivity.this);

                        Intent intent2 = new Intent(FitnessActivityEditActivity.this, RunService.class);
                        stopService(intent2);
                    }

                    // The uuid goes back even when nothing changed. For a new record, activityLog
                    // was created above, since a new record always passes the change check.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(EXTRA_ACTIVITY_UUID, activityLog.getUuid());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }

            }
        });
    }

    /**
     * Items that need a route are hidden when the record has none. Edit-map and crop are then
     * hidden in every case, so only the elevation item depends on route support.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_run_edit, menu);

        if (!ActivityHelper.supportsRoute(editedActivity)) {

            MenuItem elevationMenuItem = menu.findItem(R.id.action_refresh_elevation);

            if (elevationMenuItem != null) {

                elevationMenuItem.setVisible(false);
            }

            MenuItem editMapMenuItem = menu.findItem(R.id.action_edit_map);
            if (editMapMenuItem != null) {

                editMapMenuItem.setVisible(false);
            }
            MenuItem cropMenuItem = menu.findItem(R.id.action_crop_activity);
            if (cropMenuItem != null) {

                cropMenuItem.setVisible(false);
            }
        }

        MenuItem editMapMenuItem = menu.findItem(R.id.action_edit_map);
        if (editMapMenuItem != null) {

            editMapMenuItem.setVisible(false);
        }
        MenuItem cropMenuItem = menu.findItem(R.id.action_crop_activity);
        if (cropMenuItem != null) {

            cropMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Change listeners are removed only from proxies, which are managed Realm objects; a new
        // record's activityLog is a plain object.
        if (activityLog != null) {

            if (activityLog instanceof RealmObjectProxy) {

                activityLog.removeAllChangeListeners(); // Remove listener
            }
        }

        if (localBroadcastManager != null) {

            localBroadcastManager.unregisterReceiver(elevationReceiver);
        }
    }

    /**
     * Crop and edit map open their screens for the record, delete asks first, and refresh
     * elevation queues an update and listens for its end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_crop_activity: {

                Intent intent = new Intent(this, FitnessActivityEditCropActivity.class);
                intent.putExtra(FitnessActivityEditCropActivity.EXTRA_RUN_ACTIVITY_UUID, editedActivity.getUuid());
                startActivity(intent);

                return true;
            }

            case R.id.action_delete: {

                com.google.android.material.dialog.MaterialAlertDialogBuilder alertDialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(FitnessActivityEditActivity.this);

                String title = getString(R.string.g_delete) + " " + getString(R.string.g_activity);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setIcon(R.drawable.ic_warning);

                String msg = getString(R.string.g_msg_confirmation_delete, getString(R.string.g_activity));
                alertDialogBuilder.setMessage(msg);

                alertDialogBuilder.setNegativeButton(getString(R.string.g_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                alertDialogBuilder.setPositiveButton(getString(R.string.g_delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Does nothing for a record never stored.
                        if (activityLog != null) {

                            // A just-recorded record is removed outright. An older one is marked
                            // deleted, with deletedAt and updatedAt set to now and the sync flags
                            // cleared, so the deletion can be synced.
                            if (justDone) { // Remove activity log

                                realm.a();

                                activityLog.deleteFromRealm();

                                realm.i();

                            } else { // Mark as deleted for sync

                                realm.a();

                                activityLog.setDeleted(true);
                                activityLog.setDeletedAt(Calendar.getInstance().getTimeInMillis());
                                activityLog.setUpdatedAt(activityLog.getDeletedAt());
                                activityLog.setSynced(false);
                                activityLog.setPublished(false);

                                realm.i();

                                SyncJobScheduler.scheduleSync(FitnessActivityEditActivity.this, 0, false, false);
                            }

                            // Signals deletion with result code 1, the value of
                            // Activity.RESULT_FIRST_USER, and no data.
                            setResult(1, null);

                            Intent intent2 = new Intent(FitnessActivityEditActivity.this, RunService.class);
                            stopService(intent2);
                            FitnessActivityEditActivity.this.finish();
                        }
                    }
                });

                alertDialogBuilder.create().show();
                return true;
            }

            case R.id.action_edit_map: {

                Intent intent = new Intent(this, RouteEditorActivity.class);
                intent.putExtra(RouteEditorActivity.EXTRA_ACTIVITY_UUID, editedActivity.getUuid());
                startActivity(intent);

                return true;
            }

            case R.id.action_refresh_elevation: {

                if (localBroadcastManager != null) {

                    // Unregistering before registering keeps repeated taps from registering the
                    // receiver twice.
                    BroadcastReceiver receiver = elevationReceiver;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(UpdateElevationJobIntentService.ACTION_FINISHED);
                    localBroadcastManager.unregisterReceiver(receiver);
                    localBroadcastManager.registerReceiver(receiver, filter);
                }

                // The receiver shows a toast only on a successful finish.
                SyncJobScheduler.scheduleElevationUpdate(FitnessActivityEditActivity.this, editedActivity.getUuid());

                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Codes 3 and 4 come from the photo buttons. An empty result, as when the request is
     * interrupted, counts as denied, and so does any single refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 3 || requestCode == 4) {

            boolean denied = grantResults.length == 0;

            for (int grantResult : grantResults) {

                if (grantResult != PackageManager.PERMISSION_GRANTED) {

                    denied = true;
                    break;
                }
            }

            if (!denied) {

                // On a grant the requested action runs now, with a new helper built the same way
                // the buttons build it.
                if (requestCode == 3) {

                    // Take a new photo

                    photoCapture = new ImagePickerHelper(this, 2, 1, getString(R.string.g_picture), null);

                    photoCapture.openCamera();

                } else if (requestCode == 4) {

                    // Choose an existing photo

                    photoCapture = new ImagePickerHelper(this, 2, 1, getString(R.string.g_picture), null);

                    photoCapture.openGallery();
                }
            }
        }
    }

    /**
     * Adds one thumbnail with a delete icon to photoListLayout and shows the strip. The image
     * source is the local file when it still exists, then the remote URL, and null when neither is
     * available.
     */
    public final void addPhotoView(RunActivity photoActivity) {

        photoListLayout.setVisibility(View.VISIBLE);

        Uri photoUri = null;

        if (photoActivity.getLocalPath() != null) { // Local Cache

            File photoCacheFile = new File(photoActivity.getLocalPath());
            if (photoCacheFile.exists()) {

                photoUri = Uri.fromFile(photoCacheFile);
            }
        }

        if (photoUri == null && photoActivity.getUrl() != null) {

            photoUri = Uri.parse(photoActivity.getUrl());
        }

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        SimpleDraweeView photoImageView = new SimpleDraweeView(this);
        photoImageView.setId(View.generateViewId());
        photoImageView.setLayoutParams(layoutParams);
        // A 0.75 width-to-height ratio gives a portrait thumbnail at the strip's height.
        photoImageView.setAspectRatio(0.75f);
        photoImageView.setImageURI(photoUri);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 5, 0, 0);

        ImageView removePhotoImageView = new ImageView(this);
        removePhotoImageView.setId(View.generateViewId());
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_delete);
        drawable.setTint(ThemeUtils.resolveColor(this, R.attr.colorOnBackground));
        removePhotoImageView.setImageDrawable(drawable);
        removePhotoImageView.setLayoutParams(params);
        // PhotoDeleteConfirmListener reads the photo record back from this tag to find the photo.
        removePhotoImageView.setTag(photoActivity); // RunActivity

        LinearLayout.LayoutParams compoundLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        compoundLayoutParams.setMargins(5, 5, 5, 5);

        ConstraintLayout layout = new ConstraintLayout(this);
        // Generated ids are needed because ConstraintSet links views by id.
        layout.setId(View.generateViewId());
        layout.setLayoutParams(compoundLayoutParams);
        layout.addView(photoImageView);
        layout.addView(removePhotoImageView);

        // Pin the remove icon to the parent's end (7) and top (3); 0 is the parent
        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        constraintSet.clone(layout);
        constraintSet.connect(removePhotoImageView.getId(), 7, 0, 7);
        constraintSet.connect(removePhotoImageView.getId(), 3, 0, 3);
        constraintSet.applyTo(layout);
        layout.setConstraintSet(null);
        layout.requestLayout();

        photoListLayout.addView(layout);

        // The listener gets this container so the confirm step removes exactly this thumbnail.
        removePhotoImageView.setOnClickListener(new PhotoRemoveClickListener(FitnessActivityEditActivity.this, layout));
    }

    /**
     * Shows the picked day in the US short style (month/day/two-digit year), built and formatted
     * in UTC so the day can't shift across zones.
     */
    public final void updateDateText() {

        DateTimeFormatter format = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

        format = format.withLocale(Locale.US);
        format = format.withZone(ZoneId.of("UTC"));

        String strValue = format.format(ZonedDateTime.of(year, month, dayOfMonth, 0, 0, 0, 0, ZoneId.of("UTC")));
        dateInput.setText(strValue);
    }

    /**
     * Environment 2 forces indoor, and environment 1 or a trail activity forces outdoor; each case
     * disables the box and writes the value into editedActivity. Other types let the user choose
     * and show the stored value.
     */
    public final void updateIndoorCheckBox() {

        if (ActivityHelper.getEnvironment(editedActivity.getActivityType()) == 2L) {  // Indoors only

            indoorCheckBox.setChecked(true);
            indoorCheckBox.setEnabled(false);
            editedActivity.setIndoor(true);

        } else {

            if (ActivityHelper.getEnvironment(editedActivity.getActivityType()) == 1L // Outdoors only
                    || ActivityHelper.isTrailActivity(editedActivity)) {

                indoorCheckBox.setChecked(false);
                indoorCheckBox.setEnabled(false);
                editedActivity.setIndoor(false);

            } else { // Indoor or Outdoor

                indoorCheckBox.setEnabled(true);
                indoorCheckBox.setChecked(editedActivity.isIndoor());
            }
        }
    }

    /**
     * Shows the route's name, or nothing when no route is set or its record can't be found.
     */
    public final void updateRouteText() {

        if (editedActivity.getRouteUuid() != null) { // Route

            Realm realm = this.realm;
            RealmQuery<Album> queryAlbum = RealmQueryFactory.createQuery(realm, realm, Album.class);
            queryAlbum.f("uuid", editedActivity.getRouteUuid());
            Album album = queryAlbum.h();
            if (album != null) {

                routeInput.setText(album.getName());

            } else {

                routeInput.setText(null);
            }

        } else {

            routeInput.setText(null);
        }
    }

    /**
     * Rebuilds the list from scratch on each call. Uuids not found by AppUtils.findRecordById are
     * skipped, and the list is hidden when nothing was added.
     */
    public final void updateTaggedFriends() {

        taggedFriendsLayout.removeAllViews();

        for (String friendUuid : editedActivity.getTaggedFriends()) {

            UserAccount friend = AppUtils.findRecordById(user, friendUuid);
            if (friend != null) {

                View view = LayoutInflater.from(this).inflate(R.layout.view_friend_simple, null, false);

                TextView friendName = view.findViewById(R.id.tv_friend_name);
                SimpleDraweeView dvFriendPicture = view.findViewById(R.id.sdv_friend_profile_picture);

                friendName.setText(friend.getDisplayName());
                dvFriendPicture.setImageURI(friend.getPictureUrl());
                taggedFriendsLayout.addView(view);
            }
        }

        if (taggedFriendsLayout.getChildCount() == 0) { // Empty

            taggedFriendsLayout.setVisibility(View.GONE);

        } else {

            taggedFriendsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With justDone true it shows the user's default shoes from their own shoe list and writes
     * that uuid into editedActivity. With false it shows the record's shoes, searched among all
     * stored Profile objects. A uuid that can't be found shows blank and, in the default case,
     * leaves editedActivity alone.
     */
    public final void updateShoesText(boolean justDone) {

        if (justDone) {

            if (user.getSettings().getShoesUuid() == null) {

                shoesInput.setText(null);

            } else {

                String shoeId = user.getSettings().getShoesUuid();

                RealmQuery<Profile> query = user.getShoes().q();
                query.f("uuid", shoeId);
                Profile shoes = query.h();
                if (shoes != null) {

                    editedActivity.setShoesUuid(shoes.getUuid()); // Default to Global Shoes

                    shoesInput.setText(shoes.getName());

                } else {

                    shoesInput.setText(null);
                }
            }

        } else {

            if (editedActivity.getShoesUuid() == null) {

                shoesInput.setText(null);

            } else {

                String shoeId = editedActivity.getShoesUuid();

                Realm realm = this.realm;
                RealmQuery<Profile> query = RealmQueryFactory.createQuery(realm, realm, Profile.class);
                query.f("uuid", shoeId);
                Profile shoes = query.h();
                if (shoes == null) {

                    shoesInput.setText(null);

                } else {

                    shoesInput.setText(shoes.getName());
                }
            }
        }
    }

    /**
     * Shows the time in US short style (hour, minutes, AM/PM) in the device zone, which is how
     * readInputs builds the start time.
     */
    public final void updateStartTimeText() {

        DateTimeFormatter format = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);

        format = format.withLocale(Locale.US);
        format = format.withZone(ZoneId.systemDefault());

        String strValue = format.format(ZonedDateTime.of(year, month, dayOfMonth, hour, minute, 0, 0, ZoneId.systemDefault()));
        startTimeInput.setText(strValue);
    }

    /**
     * Copies typed fields into editedActivity, turning an empty name, heart rate or notes into
     * null. Pickers already wrote their own values, so this covers only text and values derived
     * from it.
     */
    public final void readInputs() {

        if (android.text.TextUtils.isEmpty(nameInput.getText().toString())) {

            editedActivity.setName(null);

        } else {

            editedActivity.setName(nameInput.getText().toString());
        }

        if (android.text.TextUtils.isEmpty(heartRateInput.getText().toString())) {

            editedActivity.setAvgHeartRate(null);

        } else {

            // The heart-rate text is parsed as a whole number.
            editedActivity.setAvgHeartRate(Long.valueOf(heartRateInput.getText().toString()));
        }

        if (android.text.TextUtils.isEmpty(notesInput.getText().toString())) {

            editedActivity.setNotes(null);

        } else {

            editedActivity.setNotes(notesInput.getText().toString());
        }

        // Trail records keep distance, speed and times untouched.
        if (!ActivityHelper.isTrailActivity(editedActivity)) {

            double distance = 0d;

            if (distanceInput.getText() != null && !android.text.TextUtils.isEmpty(distanceInput.getText().toString())) {

                // Parsed in the user's unit; miles are turned into km here and into metres below.
                distance = Double.valueOf(distanceInput.getText().toString());

                if (user.getSettings().getDistanceUnit() == 2L) { // mi

                    distance *= 1.609344; // To km
                }
            }

            String distanceText = distanceInput.getText() != null ? distanceInput.getText().toString() : "";
            // The text overwrites the stored distance only when the stored value is 0 or the text
            // no longer matches its formatted form, so untouched text keeps full precision. For
            // example, if 5012.7 m is shown as 5.01, an untouched field keeps 5012.7 m rather than
            // 5010 m.
            if (editedActivity.getDistance() == 0 || !distanceText.equals(AppUtils.formatDistanceWithUnit(userProfile.getSettings().getDistanceUnit(), editedActivity.getDistance(), 2, false, false))) {

                editedActivity.setDistance(distance * 1000); // Convert to m
            }

            // Metres times 1000 over milliseconds gives m/s; a zero duration yields Infinity, or
            // NaN when the distance is also 0.
            double speed = editedActivity.getDistance() * 1000 / editedActivity.getDuration(); // m/s
            editedActivity.setSpeed(speed);

            // Only new and just-recorded records take their start from the fields, as local time
            // with seconds at 0, and end = start + duration; for example, 07:30 plus 1,800,000 ms
            // ends at 08:00.
            if (isNewActivity || justDone) {

                long startTime = ZonedDateTime.of(year, month, dayOfMonth, hour, minute, 0, 0, ZoneId.systemDefault()).toInstant().toEpochMilli();
                editedActivity.setStartTime(startTime);

                // Update end time

                long endTime = startTime + editedActivity.getDuration();
                editedActivity.setEndTime(endTime);
            }
        }
    }

    /**
     * Fires when the stored record changes after the elevation update queued in onCreate. A
     * deleted record is ignored. If the user hasn't set calories (edited source 0), stored
     * calories are copied in, or the unknown value is shown when none are stored.
     */
    public final RealmObjectChangeListener<SyncRecord> activityLogChangeListener = new RealmObjectChangeListener<SyncRecord>() {

        @Override
        public void onChange(SyncRecord activityLog, ObjectChangeSet changeSet) {
            if (!changeSet.isDeleted()) { // Object not deleted
                // Updates calories

                if (editedActivity.getCaloriesSource() == 0L) {

                    if (activityLog.getCaloriesSource() == 0L || activityLog.getCalories() == 0L) {

                        caloriesInput.setText(getString(R.string.g_unknown_value));

                    } else {

                        editedActivity.setCalories(activityLog.getCalories());
                        editedActivity.setCaloriesSource(activityLog.getCaloriesSource());

                        String stringValue = String.valueOf(activityLog.getCalories());
                        caloriesInput.setText(stringValue);
                    }
                }

                // The wait is over: the spinner end icon is removed.
                caloriesLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);

                Handler handler = new Handler();
                handler.postDelayed(() -> {

                }, 10000); // 10s
            }
        }
    };

    /**
     * Registered only by the refresh-elevation menu item. A finished action with a true status
     * shows a toast, and anything else is ignored.
     */
    public BroadcastReceiver elevationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (UpdateElevationJobIntentService.ACTION_FINISHED.equals(action)) {

                boolean success = intent.getBooleanExtra(UpdateElevationJobIntentService.EXTRA_STATUS, false);
                if (success) {

                    Toast.makeText(FitnessActivityEditActivity.this, "Elevation updated!", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * When the drop-down list of dropDownLayout closes, its end icon goes back to the down arrow
     * (posted, so it runs after the field's own click handling).
     */
    public static class DropDownDismissListener implements android.widget.AutoCompleteTextView.OnDismissListener {
        public final FitnessActivityEditActivity activity;

        public DropDownDismissListener(FitnessActivityEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            activity.dropDownLayout.post(new DropDownIconUpdater(this));
        }
    }

    // Names under which callers in other files call the same members.
    public static final String EXTRA_FROM_LOG = EXTRA_ACTIVITY_JUST_DONE;
}
