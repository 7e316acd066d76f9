/*
 * Screen for logging a fitness activity by hand, or for changing the distance and duration of an
 * existing one. onCreate reads the type and an optional record uuid from the intent. It fills
 * read-only type, date and start-time fields, whose pickers write into the shared
 * year/month/day/hour/minute fields, and shows distance in the user's unit. The add button checks
 * distance and duration, builds the start time in the device zone and converts distance to metres.
 * It then adds a new SyncRecord to the user's activities or updates the loaded one, and opens
 * FitnessActivityEditActivity; onActivityResult handles the type picker (request 1) and the edit
 * screen (request 3).
 */
package com.nortalia.android.activities;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TimePicker;


import app.listeners.BaseActivity;

import com.nortalia.android.R;
import com.nortalia.android.views.TimeDurationInputEditText;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import filters.DecimalInputFilter;

import io.realm.RealmQuery;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import app.data.model.SyncRecord;


import app.util2.ActivityHelper;
import app.util2.FocusKeyboardListener;
import app.util2.ThemeUtils;

public class LogActivityActivity extends BaseActivity {
    /**
     * Intent keys are prefixed with the class name. Passing the uuid extra switches the screen
     * from create mode to edit mode.
     */
    public static final String EXTRA_ACTIVITY_TYPE_KEY = LogActivityActivity.class.getName() + ".EXTRA_ACTIVITY_TYPE";
    public static final String EXTRA_ACTIVITY_UUID_KEY = LogActivityActivity.class.getName() + ".EXTRA_ACTIVITY_UUID";

    /**
     * Starts as the type extra, with 0 when it is absent. In edit mode the stored record's type
     * replaces it, and the type picker result replaces it again.
     */
    public long activityTypeId;
    /**
     * Read once here. It decides the hint suffix and how a stored distance is shown: 1 means
     * kilometres and 2 means miles.
     */
    public long distanceUnit;
    public TextInputEditText activityTypeInput;
    public TextInputEditText dateInput;
    public TextInputEditText startTimeInput;
    public TextInputEditText distanceInput;
    public TimeDurationInputEditText durationInput;
    public TextInputLayout distanceLayout;
    public TextInputLayout durationLayout;
    public MaterialButton addButton;

    /**
     * Picked date and time parts, shared by the pickers, the two text updaters and the save step;
     * month is 1-based, as given by getMonthValue.
     */
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int hour = 0;
    public int minute = 0;

    /**
     * Stays null in create mode; the save handler and the start-time setup test it to choose
     * between create and edit.
     */
    public SyncRecord activity;
    public String uuid;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // The base onCreate may already have finished the activity; returning here skips all view
        // setup.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_log_activity);
        setupToolbar(R.string.g_log_activity);

        activityTypeId = getIntent().getLongExtra(LogActivityActivity.EXTRA_ACTIVITY_TYPE_KEY, 0);
        uuid = getIntent().getStringExtra(LogActivityActivity.EXTRA_ACTIVITY_UUID_KEY);
        distanceUnit = user.getSettings().getDistanceUnit();

        activityTypeInput = findViewById(R.id.tiet_activity_type);
        dateInput = findViewById(R.id.tiet_date);
        startTimeInput = findViewById(R.id.tiet_start_time);
        distanceInput = findViewById(R.id.tiet_distance);
        durationInput = findViewById(R.id.tdiet_duration);
        distanceLayout = findViewById(R.id.til_distance);
        durationLayout = findViewById(R.id.til_duration);
        addButton = findViewById(R.id.mbtn_add);

        // Edit mode: the record is looked up by uuid among the user's activities, and the screen
        // closes if it is missing or no longer valid.
        if (uuid != null) {
            RealmQuery<SyncRecord> query = user.getActivities().where();
            query.f("uuid", uuid);
            activity = query.h();
            if (activity == null || !activity.isValid()) {
                finish();
                return;
            }
            activityTypeId = activity.getActivityType();
            // In edit mode only distance and duration stay editable, so type, date and start time
            // keep their stored values.
            activityTypeInput.setEnabled(false);
            dateInput.setEnabled(false);
            startTimeInput.setEnabled(false);
        }

        // With no key listener and no soft keyboard the field cannot be typed into; its value
        // changes only through the click handler.
        activityTypeInput.setKeyListener(null);
        activityTypeInput.setShowSoftInputOnFocus(false);
        activityTypeInput.setOnFocusChangeListener(new FocusKeyboardListener());
        activityTypeInput.setText(ActivityHelper.getTypeName(this, activityTypeId));
        activityTypeInput.setCompoundDrawablesRelativeWithIntrinsicBounds(ActivityHelper.getTypeIcon(activityTypeId), 0, R.drawable.ic_arrow_drop_down, 0);
        activityTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LogActivityActivity.this, FitnessActivityTypeListActivity.class);
                intent.putExtra(FitnessActivityTypeListActivity.EXTRA_IS_SELECTION_ENABLED, false);
                // Request code 1 is matched in onActivityResult to apply the chosen type.
                startActivityForResult(intent, 1);
            }
        });

        // The start time comes from the stored record in edit mode, or from the current time in
        // create mode, and is split into the shared fields in the device zone.
        ZonedDateTime zonedDateTime;
        if (activity != null) {
            zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(activity.getStartTime()), ZoneId.systemDefault());
        } else {
            zonedDateTime = ZonedDateTime.now();
        }
        year = zonedDateTime.getYear();
        month = zonedDateTime.getMonthValue();
        day = zonedDateTime.getDayOfMonth();
        hour = zonedDateTime.getHour();
        minute = zonedDateTime.getMinute();
        updateDateText();

        dateInput.setKeyListener(null);
        dateInput.setShowSoftInputOnFocus(false);
        dateInput.setOnFocusChangeListener(new FocusKeyboardListener());
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only dates up to now can be picked
                CalendarConstraints.DateValidator constraintsValidator = com.google.android.material.datepicker.DateValidatorPointBackward.now();

                // The picker selection is built as UTC midnight of the held day, which matches how
                // MaterialDatePicker stores selections, so the picker opens on the same calendar
                // day.
                ZonedDateTime zonedDateTime = ZonedDateTime.of(year, month, day, 0, 0, 0, 0, ZoneId.of("UTC"));

                CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
                constraintsBuilder.setOpenAt(zonedDateTime.toInstant().toEpochMilli());
                constraintsBuilder.setValidator(constraintsValidator);

                MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                builder.setSelection(zonedDateTime.toInstant().toEpochMilli());
                builder.setCalendarConstraints(constraintsBuilder.build());
                builder.setTitleText(R.string.g_date);

                MaterialDatePicker<Long> picker = builder.build();
                MaterialPickerOnPositiveButtonClickListener<Long> listener = new MaterialPickerOnPositiveButtonClickListener<Long>() {
                    @Override
                    public void onPositiveButtonClick(Long aLong) {
                        // The selection is read back in UTC, so the chosen calendar day holds
                        // whatever the device zone is. Hour and minute are kept.
                        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(aLong), ZoneId.of("UTC"));
                        year = zonedDateTime.getYear();
                        month = zonedDateTime.getMonthValue();
                        day = zonedDateTime.getDayOfMonth();
                        updateDateText();
                    }
                };
                picker.addOnPositiveButtonClickListener(listener);
                picker.show(getSupportFragmentManager(), picker.toString());
            }
        });

        // Shared by every dialog the start-time field opens. It stores the picked hour and minute
        // and refreshes the field text.
        final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                hour = h;
                minute = m;
                updateTimeText();
            }
        };

        // Fills the start-time field once at startup, before any picker is shown.
        updateTimeText();

        startTimeInput.setKeyListener(null);
        startTimeInput.setShowSoftInputOnFocus(false);
        startTimeInput.setOnFocusChangeListener(new FocusKeyboardListener());
        startTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog dialog = new TimePickerDialog(
                        LogActivityActivity.this, android.R.style.ThemeOverlay_Material_Dialog_Alert, timeSetListener, hour, minute, false);
                // Sets the negative button to have no text and no listener.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence) null, (DialogInterface.OnClickListener) null);
                dialog.show();

                // AlertDialog creates its buttons during show(), so the positive button can only
                // be fetched and tinted after the dialog is shown.
                MaterialButton buttonPositive = (MaterialButton) dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonPositive.setTextColor(ThemeUtils.getAttrColor(LogActivityActivity.this, R.attr.colorAccent));
                buttonPositive.setRippleColor(ColorStateList.valueOf(ThemeUtils.getAttrColor(LogActivityActivity.this, R.attr.colorAccent)));
            }
        });

        // Any unit value other than 1 or 2 leaves the hint without a unit suffix.
        if (distanceUnit == 1L) {
            distanceLayout.setHint(getString(R.string.g_distance) + " (" + getString(R.string.unit_distance_km) + ")");
        } else if (distanceUnit == 2L) {
            distanceLayout.setHint(getString(R.string.g_distance) + " (" + getString(R.string.unit_distance_miles) + ")");
        }

        distanceInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2)});
        // Distance starts at "0" for a new record and at the stored value in edit mode. It must
        // be entered before saving, because values below 0.1 are rejected.
        distanceInput.setText("0");

        if (activity != null) {
            // Stored distance is in metres. For example, 8046.72 m gives 8.04672 km, and with
            // miles selected 8.04672 / 1.609344 gives 5.00.
            double shownDistance = activity.getDistance() / 1000;
            if (distanceUnit == 2L) {
                shownDistance = shownDistance / 1.609344;
            }
            // Locale.US forces a dot as the decimal separator, so the text can be parsed back
            // later with Double.valueOf.
            distanceInput.setText(String.format(Locale.US, "%.2f", shownDistance));
            durationInput.setTimeFromMs(activity.getDuration());
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isValid = true;
                // Distance and duration are both checked before deciding, so both errors can show
                // at once; a passing check clears that field's earlier error.
                if (android.text.TextUtils.isEmpty(distanceInput.getText())) {
                    distanceLayout.setError(getString(R.string.validation_cant_be_empty));
                    isValid = false;
                } else if (Double.valueOf(distanceInput.getText().toString()) < 0.1) {
                    distanceLayout.setError(getString(R.string.validation_distance_must_be_greater_than_or_equal_to, 0.1));
                    isValid = false;
                } else {
                    distanceLayout.setError(null);
                }

                if (durationInput.getTimeIsMs() <= 0) {
                    durationLayout.setError(getString(R.string.validation_time_must_be_greater_than_0s));
                    isValid = false;
                } else {
                    durationLayout.setError(null);
                }

                if (isValid) {
                    // The UTC-picked calendar day is combined with the hour and minute in the
                    // device zone to get the start instant in epoch milliseconds.
                    long sequence = ZonedDateTime.of(year, month, day, hour, minute, 0, 0, ZoneId.systemDefault()).toInstant().toEpochMilli();
                    // The typed value is in the user's unit. With miles selected, 3 becomes
                    // 4.828032 below, and setDistance then stores 4828.032 metres.
                    double kilometres = Double.valueOf(distanceInput.getText().toString());
                    long duration = durationInput.getTimeIsMs();

                    // Miles to kilometres
                    if (user.getSettings().getDistanceUnit() == 2L) {
                        kilometres = kilometres * 1.609344;
                    }

                    if (activity == null) {
                        // This local variable shadows the activity field, so the field stays null
                        // while the new record is built.
                        SyncRecord activity = new SyncRecord();
                        activity.setManual(true);
                        activity.setActivityType(LogActivityActivity.this.activityTypeId);
                        activity.duration = duration;
                        activity.setStartTime(sequence);
                        activity.setEndTime(sequence + duration);
                        // Metres times 1000 divided by milliseconds gives metres per second. For
                        // example, 5000 m over 1,500,000 ms gives 3.33. Duration is above 0 here
                        // because of the check above.
                        activity.setDistance(kilometres * 1000); activity.setAverageSpeed(activity.getDistance() * 1000 / duration);
                        activity.getSessions().clear();

                        // A file id is attached, with file type 3, only when the lookup returns a
                        // nonzero id.
                        long fileId = ActivityHelper.findFileId(user, activity);
                        if (fileId != 0) {
                            activity.setFileId(fileId);
                            activity.setFileType(3L);
                        }

                        // The new record is added inside a Realm transaction, and only when a user
                        // is present.
                        if (user != null) {
                            realm.beginTransaction();
                            user.getActivities().add(activity);
                            realm.commitTransaction();
                        }

                        // The edit screen is opened for the new record with the from-log flag, and
                        // this screen closes at once without waiting for a result.
                        Intent intent = new Intent(LogActivityActivity.this, FitnessActivityEditActivity.class);
                        intent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID, activity.getUuid());
                        intent.putExtra(FitnessActivityEditActivity.EXTRA_FROM_LOG, true);
                        startActivity(intent);

                        finish();
                    } else {
                        // The loaded record is managed by Realm, so every setter call must run
                        // inside this transaction.
                        realm.beginTransaction();
                        activity.setActivityType(LogActivityActivity.this.activityTypeId);
                        activity.setDuration(duration);
                        activity.setStartTime(sequence);
                        activity.setEndTime(sequence + duration);
                        activity.setDistance(kilometres * 1000);
                        // Same metres-per-second rule as in create mode, using the duration just
                        // set on the record.
                        activity.setAverageSpeed((activity.getDistance() * 1000) / activity.getDuration());

                        long fileId = ActivityHelper.findFileId(user, activity);
                        // Unlike create mode, the looked-up file id and type 3 are written even
                        // when the id is 0.
                        activity.setFileId(fileId);
                        activity.setFileType(3L);
                        realm.commitTransaction();

                        Intent intent = new Intent(LogActivityActivity.this, FitnessActivityEditActivity.class);
                        intent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID, activity.getUuid());
                        intent.putExtra(FitnessActivityEditActivity.EXTRA_FROM_LOG, true);
                        // In edit mode this screen stays open; request code 3 lets
                        // onActivityResult close it only when the edit screen reports a result.
                        startActivityForResult(intent, 3);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Falls back to type 1 when the result carries no type, and refreshes the field's
                // name and icon to match.
                activityTypeId = data.getLongExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE, 1L);
                activityTypeInput.setText(ActivityHelper.getTypeName(this, activityTypeId));
                activityTypeInput.setCompoundDrawablesRelativeWithIntrinsicBounds(ActivityHelper.getTypeIcon(activityTypeId), 0, R.drawable.ic_arrow_drop_down, 0);
            }
        } else if (requestCode == 3) {
            // Passes RESULT_OK or RESULT_FIRST_USER on to this screen's caller and closes. Any
            // other result, such as a cancel, leaves the screen open for further edits.
            if (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER) {
                setResult(resultCode);
                finish();
            }
        }
    }

    /**
     * Formats the held day as a short US date. The date is built and formatted in UTC so that it
     * matches the UTC day stored by the date picker.
     */
    public final void updateDateText() {
        String text = DateTimeFormatter
                .ofLocalizedDate(FormatStyle.SHORT)
                .withLocale(Locale.US)
                .withZone(ZoneId.of("UTC"))
                .format(ZonedDateTime.of(year, month, day, 0, 0, 0, 0, ZoneId.of("UTC")));
        dateInput.setText(text);
    }

    /**
     * Only hour and minute affect the output; the date parts just complete the value. For example,
     * hour 14 and minute 5 show as "2:05 PM".
     */
    public final void updateTimeText() {
        String text = DateTimeFormatter
                .ofLocalizedTime(FormatStyle.SHORT)
                .withLocale(Locale.US)
                .withZone(ZoneId.systemDefault())
                .format(ZonedDateTime.of(year, month, day, hour, minute, 0, 0, ZoneId.systemDefault()));
        startTimeInput.setText(text);
    }
}
