/*
 * Adds or edits one body-mass entry in the user profile's stored list, keyed by its timestamp.
 * onCreate either loads the entry named by the EXTRA_MASS_TIMESTAMP extra, locking date and time,
 * or prepares a new one. It then wires three read-only inputs that open pickers: a mass picker
 * dialog, a Material date picker and a time picker. The pickers write into shared fields (the
 * entry's value, the unit system and the year/month/day/hour/minute parts), and the update*Text
 * methods redraw the inputs from those fields. Save combines the parts into a device-zone
 * timestamp and either updates an entry already stored at that timestamp or adds the new one,
 * while the options menu offers a confirmed delete when editing.
 */
package com.nortalia.android.activities;


import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;


import app.listeners.BaseActivity;
import app.data.model.Checkpoint;
import app.ui.dialog.MassPickerDialog;
import app.util2.AppUtils;
import app.util2.FocusKeyboardListener;
import app.util2.ThemeUtils;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import io.realm.RealmQuery;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

public class MassActivity extends BaseActivity {

    /**
     * Intent extra carrying the timestamp of an entry to edit; when it is absent, getLongExtra
     * falls back to 0, which means a new entry is being created.
     */
    public static final String EXTRA_MASS_TIMESTAMP = MassActivity.class.getName() + ".EXTRA_MASS_TIMESTAMP";
    public TextInputEditText massInput;
    public TextInputEditText dateInput;
    public TextInputEditText timeInput;
    public MaterialButton saveButton;
    /**
     * Timestamp from the launching intent; a nonzero value switches onCreate, the options menu and
     * delete into edit mode.
     */
    public long recordTimestamp;

    // 1 = kilograms, 2 = pounds
    public long unitSystem = 1L;
    /**
     * Date and time parts of the entry, shared by the pickers, the text formatters and save. The
     * date parts are shown and picked as UTC calendar values, while save and updateTimeText read
     * the full set in the device zone.
     */
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int hour = 0;
    public int minute = 0;
    /**
     * Entry being edited or created; within this screen its distance value is kept in kilograms,
     * and pounds are converted only for display and on input.
     */
    public Checkpoint mass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup if the base class's onCreate already finished the activity, so no layout or
        // listeners are built for a closing screen.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_mass);

        setupToolbar(R.string.g_edit_mass);

        // A missing extra yields 0, which selects the new-entry branch below.
        recordTimestamp = getIntent().getLongExtra(EXTRA_MASS_TIMESTAMP, 0);
        // Starts in the preferred unit system; the mass picker can change it for the rest of this
        // screen.
        unitSystem = appData.getPrefs().getUnitSystem();
        massInput = findViewById(R.id.tiet_mass);
        dateInput = findViewById(R.id.tiet_date);
        timeInput = findViewById(R.id.tiet_time);
        saveButton = findViewById(R.id.mbtn_save);

        if (recordTimestamp != 0) {

            RealmQuery query = userProfile.getBodyMassEntries().where();
            query.e("timestamp", recordTimestamp);
            Checkpoint realmCheckpoint = (Checkpoint) query.h();
            // If the query result is null, an error toast is shown and the activity finishes
            // before any input listener is wired, so nothing below runs.
            if (realmCheckpoint == null) {
                Toast.makeText(this, getString(R.string.g_msg_unexpected_error), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            mass = realm.I(realmCheckpoint);
            // Date and time are locked in edit mode so the timestamp rebuilt on save stays the one
            // loaded here, down to the minute.
            dateInput.setEnabled(false);
            timeInput.setEnabled(false);
        } else {
            mass = new Checkpoint();
            // A new entry starts at the current instant; seconds are dropped on save because the
            // timestamp is rebuilt from year through minute.
            mass.timestamp = Instant.now().toEpochMilli();
            // Presets the value to the newest stored entry's, found by sorting on timestamp
            // descending; an empty list falls back to 80.0 kg.
            if (!userProfile.getBodyMassEntries().isEmpty()) {
                Checkpoint latestCheckpoint = (Checkpoint) userProfile.getBodyMassEntries().sort("timestamp", io.realm.Sort.DESCENDING).get(0);
                mass.setDistance(latestCheckpoint.getDistance());
            } else {
                mass.setDistance(80.0);
            }
        }

        updateMassText();

        // Removing the key listener and suppressing the soft keyboard leaves the field reacting
        // only to clicks that open the picker; date and time use the same pattern.
        massInput.setKeyListener(null);
        massInput.setShowSoftInputOnFocus(false);
        massInput.setOnFocusChangeListener(new FocusKeyboardListener());
        massInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double massDouble = 0;
                // The picker receives the value in the active unit: kilograms as stored, or pounds
                // via the 2.2046226 factor, e.g. 80.0 kg × 2.2046226 = 176.369808 before roundTo
                // with 1. Any other unitSystem passes 0.
                if (unitSystem == 1L) {
                    massDouble = mass.getDistance();
                } else if (unitSystem == 2L) {
                    massDouble = AppUtils.roundTo(mass.getDistance() * 2.2046226, 1);
                }

                MassPickerDialog.MassPickerListener listener = new MassPickerDialog.MassPickerListener() {
                    @Override
                    public void onMassSelected(long unit, double value) {
                        // The picker's chosen unit replaces the screen's unit system, so later
                        // redraws use it. Pounds are converted back to kilograms, e.g. 176.4 lb /
                        // 2.2046226 ≈ 80.0137 before roundTo with 4, keeping more digits than the
                        // one-decimal display.
                        unitSystem = unit;
                        if (unit == 1L) {
                            mass.setDistance(value);
                        } else if (unit == 2L) {
                            mass.setDistance(AppUtils.roundTo(value / 2.2046226, 4));
                        }
                        updateMassText();
                    }
                };
                MassPickerDialog dialog = new MassPickerDialog();
                dialog.listener = listener;
                dialog.unit = unitSystem;
                dialog.value = massDouble;
                dialog.show(getSupportFragmentManager(), "TAG_MASS_PICKER");
            }
        });
        // Splits the entry's timestamp into wall-clock parts in the device zone, the same zone
        // save uses to rebuild it.
        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(mass.getTimestamp()), ZoneId.systemDefault());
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
            public void onClick(View v) {

                // Use UTC datepicker
                // Days after the device zone's current date (placed at UTC midnight) are disabled.
                com.google.android.material.datepicker.CalendarConstraints.DateValidator dateValidator = com.google.android.material.datepicker.DateValidatorPointBackward.before(ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli());
                // The Material date picker works with UTC-midnight selections, so the stored
                // calendar day is placed at UTC midnight and the picker opens on and highlights
                // that same day whatever the device offset.
                ZonedDateTime zonedDateTime = ZonedDateTime.of(year, month, day, 0, 0, 0, 0, ZoneId.of("UTC")); // Use UTC datepicker
                com.google.android.material.datepicker.CalendarConstraints.Builder calendarConstraints = new com.google.android.material.datepicker.CalendarConstraints.Builder();
                calendarConstraints.setOpenAt(zonedDateTime.toInstant().toEpochMilli());
                calendarConstraints.setValidator(dateValidator);
                com.google.android.material.datepicker.MaterialDatePicker.Builder datePickerBuilder = com.google.android.material.datepicker.MaterialDatePicker.Builder.datePicker();
                datePickerBuilder.setSelection(zonedDateTime.toInstant().toEpochMilli());
                datePickerBuilder.setCalendarConstraints(calendarConstraints.build());
                datePickerBuilder.setTitleText(R.string.g_date);
                com.google.android.material.datepicker.MaterialDatePicker materialDatePickerFragment = datePickerBuilder.build();
                com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener materialDatePickerListener = new com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Object selection) {
                        // The selection is a UTC midnight, so reading it in UTC yields the picked
                        // calendar day; reading it in a zone west of UTC would give the previous
                        // day. Hour and minute are left unchanged.
                        ZonedDateTime zonedDateTimeSelected = ZonedDateTime.ofInstant(Instant.ofEpochMilli((long) selection), ZoneId.of("UTC")); // Use UTC datepicker
                        year = zonedDateTimeSelected.getYear();
                        month = zonedDateTimeSelected.getMonthValue();
                        day = zonedDateTimeSelected.getDayOfMonth();

                        updateDateText();
                    }
                };
                materialDatePickerFragment.addOnPositiveButtonClickListener(materialDatePickerListener);
                materialDatePickerFragment.show(getSupportFragmentManager(), materialDatePickerFragment.toString());
            }
        });

        // Only hour and minute change here; the date parts stay as last set.
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int setHour, int setMinute) {
                hour = setHour;
                minute = setMinute;

                updateTimeText();
            }
        };
        updateTimeText();

        timeInput.setKeyListener(null);
        timeInput.setShowSoftInputOnFocus(false);
        timeInput.setOnFocusChangeListener(new FocusKeyboardListener());
        timeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the current hour and minute in 12-hour mode, since the last argument is
                // false.
                TimePickerDialog timePickerDialog = new TimePickerDialog(MassActivity.this, android.R.style.ThemeOverlay_Material_Dialog_Alert, onTimeSetListener, hour, minute, false);
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
                timePickerDialog.show();
                // Dialog buttons exist only once the dialog has been shown, so the accent colors
                // are applied after show().
                MaterialButton positiveButton = (MaterialButton) timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(ThemeUtils.resolveColor(MassActivity.this, R.attr.colorAccent));
                positiveButton.setRippleColor(ColorStateList.valueOf(ThemeUtils.resolveColor(MassActivity.this, R.attr.colorAccent)));
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean valid = true;
                // Each input is checked on its own so every empty field gets its error in one tap,
                // and a filled field has any earlier error cleared.
                if (android.text.TextUtils.isEmpty(massInput.getText())) {
                    massInput.setError(getString(R.string.validation_cant_be_empty));
                    valid = false;
                } else {
                    massInput.setError(null);
                }
                if (android.text.TextUtils.isEmpty(dateInput.getText())) {
                    dateInput.setError(getString(R.string.validation_cant_be_empty));
                    valid = false;
                } else {
                    dateInput.setError(null);
                }
                if (android.text.TextUtils.isEmpty(timeInput.getText())) {
                    timeInput.setError(getString(R.string.validation_cant_be_empty));
                    valid = false;
                } else {
                    timeInput.setError(null);
                }
                if (valid) {
                    // The parts are combined in the device zone, matching how onCreate split the
                    // timestamp, with seconds and nanos set to zero.
                    long timestampSelected = ZonedDateTime.of(year, month, day, hour, minute, 0, 0, ZoneId.systemDefault()).toInstant().toEpochMilli();
                    RealmQuery query = userProfile.getBodyMassEntries().where();
                    query.e("timestamp", timestampSelected);
                    Checkpoint currentMass = (Checkpoint) query.h();
                    mass.setTimestamp(timestampSelected);
                    // An entry already stored at this timestamp gets its value overwritten rather
                    // than a second entry being added; otherwise the entry prepared in onCreate is
                    // added carrying the new timestamp.
                    if (currentMass != null) {
                        realm.a();
                        currentMass.setDistance(mass.getDistance());
                        realm.i();
                    } else {
                        realm.a();
                        userProfile.getBodyMassEntries().add(mass);
                        realm.i();
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Shows the date parts as a short US-style numeric date; building and formatting in UTC prints
     * the parts unchanged, and hour and minute do not affect the output.
     */
    public final void updateDateText() {
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                .withLocale(Locale.US)
                .withZone(ZoneId.of("UTC")); // Use UTC datepicker
        ZonedDateTime zonedDateTime = ZonedDateTime.of(year, month, day, hour, minute, 0, 0, ZoneId.of("UTC")); // Use UTC datepicker
        String formattedDate = dateFormatter.format(zonedDateTime);
        dateInput.setText(formattedDate);
    }

    /**
     * Shows hour and minute as a short US-style time such as 7:05 PM; the date parts only serve to
     * build a ZonedDateTime in the device zone.
     */
    public final void updateTimeText() {
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                .withLocale(Locale.US)
                .withZone(ZoneId.systemDefault());
        ZonedDateTime zonedDateTime = ZonedDateTime.of(year, month, day, hour, minute, 0, 0, ZoneId.systemDefault());
        String formattedTime = timeFormatter.format(zonedDateTime);
        timeInput.setText(formattedTime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // The delete item is offered only when an existing entry is being edited.
        if (recordTimestamp != 0) {
            menuInflater.inflate(R.menu.menu_delete, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Delete asks for confirmation first; the cancel button just closes the dialog.
        if (id == R.id.action_delete) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MassActivity.this);
            builder.setTitle(getString(R.string.g_delete) + " " + getString(R.string.g_mass));
            builder.setIcon(R.drawable.ic_warning);
            builder.setMessage(getString(R.string.g_msg_confirmation_delete, getString(R.string.g_mass)));
            builder.setNegativeButton(getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton(getString(R.string.g_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The entry is looked up again by recordTimestamp when deletion is confirmed;
                    // if none is found, the removal block is skipped and the screen still closes.
                    RealmQuery query = userProfile.getBodyMassEntries().where();
                    query.e("timestamp", recordTimestamp);
                    io.realm.RealmObject currentCheckpoint = (Checkpoint) query.findFirst();

                    if (currentCheckpoint != null) {
                        realm.a();
                        currentCheckpoint.Z6();
                        realm.i();
                    }

                    finish();
                }
            });
            builder.create().show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Redraws the mass field with one decimal in the active unit, converting stored kilograms to
     * pounds the same way the picker does; a unitSystem other than 1 or 2 leaves the text as it
     * was.
     */
    public final void updateMassText() {
        if (unitSystem == 1L) {
            double massDouble = mass.getDistance();
            String formattedMass = String.format(Locale.US, "%.1f", massDouble) + " " + getString(R.string.unit_mass_kilograms);
            massInput.setText(formattedMass);
        } else if (unitSystem == 2L) {
            double distanceDouble = AppUtils.roundTo(mass.getDistance() * 2.2046226, 1);
            String formattedDistance = String.format(Locale.US, "%.1f", distanceDouble) + " " + getString(R.string.unit_mass_pounds);
            massInput.setText(formattedDistance);
        }
    }
}
