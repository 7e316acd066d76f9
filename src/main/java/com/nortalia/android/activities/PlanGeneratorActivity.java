/*
 * Builds a training plan from a form. Each field opens a picker dialog instead of the keyboard,
 * and the chosen values go into the shared settings object. The per-day training type choices
 * decide which advanced-option buttons are enabled. Each button sends its options object as JSON
 * to a sub-screen, and onActivityResult reads the edited copy back under the same request code.
 * The generate button walks every day from the start date to the end date, builds one playlist
 * item per day that has a training type, stores the playlist with the user's plans through Realm,
 * and then opens the plan list.
 */
package com.nortalia.android.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.listeners.BaseActivity;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;

import com.google.gson.Gson;

import app.data.model.Playlist;
import app.data.model.PlaylistItem;
import app.data.model.Post;
import app.data.model.GeoPoint2;

import app.model2.IntervalOptions;
import app.model2.PlanOptions;
import app.model2.RecuperationOptions;
import app.model2.SpeedOptions;
import app.model2.ToggleState;

import app.util2.AppUtils;
import app.util2.FocusKeyboardListener;

/**
 * Screen state lives in public fields that the inner listeners created in onCreate read and write.
 * The listeners reach the activity through the settings object and the option objects, so those
 * must be assigned before any click is handled.
 */
public class PlanGeneratorActivity extends BaseActivity
{
    /**
     * Each key carries the full class name as a prefix, so it cannot clash with other extras. The
     * same key is used to send the JSON to the sub-screen and to read the edited JSON back in
     * onActivityResult.
     */
    public static final String EXTRA_ADVANCED_OPTION_ENDURANCE         = PlanGeneratorActivity.class.getName() + ".EXTRA_ADVANCED_OPTION_ENDURANCE";
    public static final String EXTRA_ADVANCED_OPTION_INTERVAL          = PlanGeneratorActivity.class.getName() + ".EXTRA_ADVANCED_OPTION_INTERVAL";
    public static final String EXTRA_ADVANCED_OPTION_SPEED             = PlanGeneratorActivity.class.getName() + ".EXTRA_ADVANCED_OPTION_SPEED";
    public static final String EXTRA_ADVANCED_OPTION_RECUPERATION      = PlanGeneratorActivity.class.getName() + ".EXTRA_ADVANCED_OPTION_RECUPERATION";

    /**
     * The input views are filled in onCreate from the layout ids and stay null before that.
     */
    public TextInputEditText planNameInput;
    public TextInputEditText distanceObjectiveInput;
    public TextInputEditText speedObjectiveInput;
    public TextInputEditText startDateInput;
    public TextInputEditText endDateInput;

    public TextInputEditText vo2maxSpeedInput;
    public TextInputEditText distanceMaxInput;

    public TextInputEditText mondayInput;
    public TextInputEditText tuesdayInput;
    public TextInputEditText wednesdayInput;
    public TextInputEditText thursdayInput;
    public TextInputEditText fridayInput;
    public TextInputEditText saturdayInput;
    public TextInputEditText sundayInput;

    public MaterialButton enduranceButton;
    public MaterialButton intervalButton;
    public MaterialButton speedButton;
    public MaterialButton recuperationButton;

    public MaterialButton generateButton;

    /**
     * Holds the values picked in the form: objectives, dates, the day types as codes 0 to 4, and
     * the maximum distance. The generate button reads all of these.
     */
    public PlanOptions settings = new PlanOptions();
    /**
     * The endurance options are kept as a ToggleState. checked selects heart-rate mode, height is
     * the heart-rate percent and width is the speed percent, as the generate loop reads them.
     */
    public ToggleState enduranceOptions = new ToggleState();
    public IntervalOptions intervalOptions= new IntervalOptions();
    public SpeedOptions speedOptions= new SpeedOptions();
    public RecuperationOptions recuperationOptions= new RecuperationOptions();

    /**
     * Receives the options edited on a sub-screen. The request codes 1 to 4 match those passed to
     * startActivityForResult by the endurance, interval, speed and recuperation buttons.
     */
    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or any other result code the options already held are left untouched.
        if (resultCode == RESULT_OK) {
            // The returned JSON replaces the whole options object, not single fields, so every
            // value the sub-screen sends back becomes current.
            Gson jsonMapper = new Gson();
            if (requestCode == 1) {
                enduranceOptions = jsonMapper.fromJson(data.getStringExtra(EXTRA_ADVANCED_OPTION_ENDURANCE), ToggleState.class);
            }
            else if (requestCode == 2) {
                intervalOptions = jsonMapper.fromJson(data.getStringExtra(EXTRA_ADVANCED_OPTION_INTERVAL), IntervalOptions.class);
            }
            else if (requestCode == 3) {
                speedOptions = jsonMapper.fromJson(data.getStringExtra(EXTRA_ADVANCED_OPTION_SPEED), SpeedOptions.class);
            }
            else if (requestCode == 4) {
                recuperationOptions = jsonMapper.fromJson(data.getStringExtra(EXTRA_ADVANCED_OPTION_RECUPERATION), RecuperationOptions.class);
            }
        }
    }

    /**
     * Wires up the form in this order: find the views, set the default options, attach the
     * pickers, tag the weekday inputs, attach the advanced-option buttons, then the generate
     * button.
     */
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base class setup, the layout and
        // listeners are skipped.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_plan_generator);

        setToolbarTitle(R.string.g_plan_generator);

        planNameInput = findViewById(R.id.tiet_plan_name);
        distanceObjectiveInput = findViewById(R.id.tiet_distance_objective);
        speedObjectiveInput = findViewById(R.id.tiet_speed_objective);
        startDateInput = findViewById(R.id.tiet_start_date);
        endDateInput = findViewById(R.id.tiet_end_date);

        vo2maxSpeedInput = findViewById(R.id.tiet_vo2max_speed);
        distanceMaxInput = findViewById(R.id.tiet_distance_max);

        mondayInput = findViewById(R.id.tiet_monday);
        tuesdayInput = findViewById(R.id.tiet_tuesday);
        wednesdayInput = findViewById(R.id.tiet_wednesday);
        thursdayInput = findViewById(R.id.tiet_thursday);
        fridayInput = findViewById(R.id.tiet_friday);
        saturdayInput = findViewById(R.id.tiet_saturday);
        sundayInput = findViewById(R.id.tiet_sunday);

        enduranceButton = findViewById(R.id.mbtn_advanced_option_endurance);
        intervalButton = findViewById(R.id.mbtn_advanced_option_interval);
        speedButton = findViewById(R.id.mbtn_advanced_option_speed);
        recuperationButton = findViewById(R.id.mbtn_advanced_option_recuperation);

        generateButton = findViewById(R.id.mbtn_generate_plan);

        // These endurance defaults are what the endurance sub-screen first receives. They also
        // feed the generate loop if that screen is never opened: speed mode at 70 gives an
        // intensity of 70 * 6 * 0.01 = 4.2.
        enduranceOptions.checked = false;
        enduranceOptions.width = 70;
        enduranceOptions.height = 70;

        // These interval defaults are sent to the interval sub-screen and used by the generator
        // when that screen is never opened. In speed mode, effort at 90 gives 90 * 6 * 0.01 = 5.4
        // and recovery at 50 gives 3.0.
        intervalOptions.useHeartRate = false;
        // The products are longs: 5 * 60 = 300 for warm-up, and 60 each for recovery and effort.
        intervalOptions.warmUp = 5l * 60l;
        intervalOptions.repetitions = 6;
        intervalOptions.recovery = 1l * 60l;
        intervalOptions.effort = 1l * 60l;
        intervalOptions.recoverySpeedPercent = 50;
        intervalOptions.recoveryHeartRatePercent = 50;
        intervalOptions.effortSpeedPercent = 90;
        intervalOptions.effortHeartRatePercent = 90;

        final Context appContext = AppUtils.appContext;

        // A single listener instance is shared by every picker-style input.
        FocusKeyboardListener focusKeyboardListener = new FocusKeyboardListener();

        planNameInput.setText("Plan 1");

        distanceObjectiveInput.setOnFocusChangeListener(focusKeyboardListener);
        // Because the soft keyboard is suppressed, the field can only be changed through the
        // dialog opened by its click listener.
        distanceObjectiveInput.setShowSoftInputOnFocus(false);
        distanceObjectiveInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(PlanGeneratorActivity.this);
                builder.setTitle(getString(R.string.g_objective));
                // These six distances are shared by value and label index. The chosen position
                // picks both the text shown and the number stored, so the two arrays must stay the
                // same length and in the same order.
                final double distances[] = { 5, 10, 15, 21.1, 30, 42.2, };
                final String labels[] = new String[distances.length];
                for (int i = 0; i < distances.length; ++i) {
                    // The label is built by concatenating a double, so 5 shows as "5.0 km" and
                    // 21.1 as "21.1 km", with the unit string taken from resources.
                    labels[i] = distances[i] + " " + getString(R.string.unit_distance_km);
                }
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int position) {
                        distanceObjectiveInput.setText(labels[position]);
                        // Only the numeric distance goes into settings. The label text is for
                        // display only and is never parsed back.
                        settings.distanceObjective = distances[position];
                        dialog.dismiss();
                    }
                };
                // The first entry is always preselected, whatever value was stored before.
                builder.setSingleChoiceItems(
                        labels,
                        0,
                        onClickListener);

                builder.create().show();
            }
        });
        speedObjectiveInput.setOnFocusChangeListener(focusKeyboardListener);
        speedObjectiveInput.setShowSoftInputOnFocus(false);
        speedObjectiveInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(PlanGeneratorActivity.this);
                builder.setTitle(getString(R.string.g_objective));
                // The 50 speeds step by 0.5, from 0.5 * 1 = 0.5 up to 0.5 * 50 = 25.0, and are
                // labelled in km/h through unit code 1.
                final Double speeds[] = new Double[50];
                final String labels[] = new String[50];
                for (int i = 0; i < 50; ++i) {
                    speeds[i] = 0.50 * (i + 1);
                    labels[i] = formatSpeedWithUnit(PlanGeneratorActivity.this, 1L, speeds[i]);
                }
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int position) {
                        speedObjectiveInput.setText(labels[position]);
                        // The boxed Double from the array is unboxed into the settings field.
                        settings.speedObjective = speeds[position];
                        dialog.dismiss();
                    }
                };
                builder.setSingleChoiceItems(
                        labels,
                        0,
                        onClickListener);

                builder.create().show();
            }
        });
        // The calendar is created once and captured by both the date listener and the click
        // listener. Each new picker therefore opens on the last chosen date, and the time of day
        // at creation is kept when only year, month and day change.
        Calendar startCalendar = Calendar.getInstance();
        // This moment, taken when onCreate runs, becomes the picker's minimum, so dates before the
        // screen opened can't be chosen.
        final long startMillis = startCalendar.getTimeInMillis();
        final DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override public void onDateSet(DatePicker view, int year, int month, int day) {
                // The month from DatePicker is zero-based, as Calendar.MONTH expects, so it is
                // stored unchanged.
                startCalendar.set(Calendar.YEAR, year);
                startCalendar.set(Calendar.MONTH, month);
                startCalendar.set(Calendar.DAY_OF_MONTH, day);
                String myFormat = "MM/dd/yy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                startDateInput.setText(sdf.format(startCalendar.getTime()));
                // The stored start time is the chosen day at the time of day when the screen was
                // created. The end picker's range and the first day of the generate loop both
                // derive from it.
                settings.startDate = startCalendar.getTimeInMillis();
            }
        };
        startDateInput.setOnFocusChangeListener(focusKeyboardListener);
        startDateInput.setShowSoftInputOnFocus(false);
        startDateInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                DatePickerDialog startDatePickerDialog = new DatePickerDialog(PlanGeneratorActivity.this, android.R.style.ThemeOverlay_Material_Dialog_Alert, startDateListener, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                // A null label and listener drop the negative button, so the dialog closes only by
                // choosing a date.
                startDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener)null);
                startDatePickerDialog.getDatePicker().setMinDate(startMillis);
                startDatePickerDialog.show();
            }
        });

        final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override public void onDateSet(DatePicker view, int year, int month, int day) {
                // Each choice starts from a new calendar, so the end date keeps the current time
                // of day with the picked year, month and day.
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, month);
                endCalendar.set(Calendar.DAY_OF_MONTH, day);
                String myFormat = "MM/dd/yy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                endDateInput.setText(sdf.format(endCalendar.getTime()));
                settings.endDate = endCalendar.getTimeInMillis();
            }
        };
        endDateInput.setOnFocusChangeListener(focusKeyboardListener);
        endDateInput.setShowSoftInputOnFocus(false);
        endDateInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The end date must lie between one week and 24 weeks after the start date
                Calendar endCalendar = Calendar.getInstance();
                // The range is worked out from the stored start date each time the picker opens,
                // so choosing a new start date moves the allowed end range with it.
                endCalendar.setTimeInMillis(settings.startDate);
                endCalendar.add(Calendar.DAY_OF_YEAR, 7);
                DatePickerDialog endDatePickerDialog = new DatePickerDialog(PlanGeneratorActivity.this, android.R.style.ThemeOverlay_Material_Dialog_Alert, endDateListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),endCalendar.get(Calendar.DAY_OF_MONTH));
                endDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener)null);
                endDatePickerDialog.getDatePicker().setMinDate(endCalendar.getTimeInMillis());
                // The calendar already sits 7 days past the start, so adding 161 puts the maximum
                // at 168 days, which is 24 weeks after the start.
                endCalendar.add(Calendar.DAY_OF_YEAR, 161);
                endDatePickerDialog.getDatePicker().setMaxDate(endCalendar.getTimeInMillis());
                endDatePickerDialog.show();
            }
        });

        // One listener serves all seven weekday inputs. The Integer tag set on each input (1 for
        // Monday through 7 for Sunday) picks which settings field it reads and writes. The tags
        // are set further down in onCreate, before any click can happen.
        View.OnClickListener dayClickListener = new View.OnClickListener() {
            @Override public void onClick(final View view) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(PlanGeneratorActivity.this);
                builder.setTitle(getString(R.string.g_type));
                // The position in this list is the type code stored in settings: 0 none, 1
                // endurance, 2 interval, 3 speed, 4 recuperation.
                final String[] labels = {
                        getString(R.string.g_none), // 0
                        getString(R.string.g_type_endurance), // 1
                        getString(R.string.g_type_interval), // 2
                        getString(R.string.g_type_speed), // 3
                        getString(R.string.g_type_recuperation), // 4
                };
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int position) {
                        // The tag is read from the clicked input captured by the outer listener,
                        // not from the dialog.
                        int tag = (Integer)view.getTag();
                        if (tag == 1) {
                            settings.mondayType = position;
                        }
                        else if (tag == 2) {
                            settings.tuesdayType = position;
                        }
                        else if (tag == 3) {
                            settings.wednesdayType = position;
                        }
                        else if (tag == 4) {
                            settings.thursdayType = position;
                        }
                        else if (tag == 5) {
                            settings.fridayType = position;
                        }
                        else if (tag == 6) {
                            settings.saturdayType = position;
                        }
                        else if (tag == 7) {
                            settings.sundayType = position;
                        }
                        // After every change, each advanced-option button is enabled only while at
                        // least one weekday uses its type. Setting Monday to interval when no
                        // other day is interval enables the interval button, and changing it back
                        // to none disables it again.
                        if (1L == settings.mondayType || 1L == settings.tuesdayType || 1L == settings.wednesdayType || 1L == settings.thursdayType || 1L == settings.fridayType || 1L == settings.saturdayType || 1L == settings.sundayType) {
                            enduranceButton.setEnabled(true);
                        }
                        else {
                            enduranceButton.setEnabled(false);
                        }
                        if (2L == settings.mondayType || 2L == settings.tuesdayType || 2L == settings.wednesdayType || 2L == settings.thursdayType || 2L == settings.fridayType || 2L == settings.saturdayType || 2L == settings.sundayType) {
                            intervalButton.setEnabled(true);
                        }
                        else {
                            intervalButton.setEnabled(false);
                        }
                        if (3L == settings.mondayType || 3L == settings.tuesdayType || 3L == settings.wednesdayType || 3L == settings.thursdayType || 3L == settings.fridayType || 3L == settings.saturdayType || 3L == settings.sundayType) {
                            speedButton.setEnabled(true);
                        }
                        else {
                            speedButton.setEnabled(false);
                        }
                        if (4L == settings.mondayType || 4L == settings.tuesdayType || 4L == settings.wednesdayType || 4L == settings.thursdayType || 4L == settings.fridayType || 4L == settings.saturdayType || 4L == settings.sundayType) {
                            recuperationButton.setEnabled(true);
                        }
                        else {
                            recuperationButton.setEnabled(false);
                        }
                        // The view is cast back to a text input to show the chosen label. This
                        // works only because the listener is attached to the seven weekday inputs
                        // alone.
                        TextInputEditText inputView = (TextInputEditText)view;
                        inputView.setText(labels[position]);
                        dialog.dismiss();
                    }
                };
                // The dialog opens with the type already stored for that day checked. Casting to
                // int keeps the value usable as a list position, since the codes run from 0 to 4.
                int selectedDay = 0;
                int tag = (Integer)view.getTag();
                if (tag == 1) {
                    selectedDay = (int)settings.mondayType;
                }
                else if (tag == 2) {
                    selectedDay = (int)settings.tuesdayType;
                }
                else if (tag == 3) {
                    selectedDay = (int)settings.wednesdayType;
                }
                else if (tag == 4) {
                    selectedDay = (int)settings.thursdayType;
                }
                else if (tag == 5) {
                    selectedDay = (int)settings.fridayType;
                }
                else if (tag == 6) {
                    selectedDay = (int)settings.saturdayType;
                }
                else if (tag == 7) {
                    selectedDay = (int)settings.sundayType;
                }
                builder.setSingleChoiceItems(
                        labels,
                        selectedDay,
                        onClickListener);

                builder.create().show();
            }
        };
        mondayInput.setOnFocusChangeListener(focusKeyboardListener);
        mondayInput.setShowSoftInputOnFocus(false);
        mondayInput.setOnClickListener(dayClickListener);
        // Each day starts with the label for code 0, so the text matches a day with no training.
        mondayInput.setText(getString(R.string.g_none));
        // This tag is the weekday number that dayClickListener switches on. The seven inputs must
        // keep distinct tags from 1 to 7.
        mondayInput.setTag(1);
        tuesdayInput.setOnFocusChangeListener(focusKeyboardListener);
        tuesdayInput.setShowSoftInputOnFocus(false);
        tuesdayInput.setOnClickListener(dayClickListener);
        tuesdayInput.setText(getString(R.string.g_none));
        tuesdayInput.setTag(2);
        wednesdayInput.setOnFocusChangeListener(focusKeyboardListener);
        wednesdayInput.setShowSoftInputOnFocus(false);
        wednesdayInput.setOnClickListener(dayClickListener);
        wednesdayInput.setText(getString(R.string.g_none));
        wednesdayInput.setTag(3);
        thursdayInput.setOnFocusChangeListener(focusKeyboardListener);
        thursdayInput.setShowSoftInputOnFocus(false);
        thursdayInput.setOnClickListener(dayClickListener);
        thursdayInput.setText(getString(R.string.g_none));
        thursdayInput.setTag(4);
        fridayInput.setOnFocusChangeListener(focusKeyboardListener);
        fridayInput.setShowSoftInputOnFocus(false);
        fridayInput.setOnClickListener(dayClickListener);
        fridayInput.setText(getString(R.string.g_none));
        fridayInput.setTag(5);
        saturdayInput.setOnFocusChangeListener(focusKeyboardListener);
        saturdayInput.setShowSoftInputOnFocus(false);
        saturdayInput.setOnClickListener(dayClickListener);
        saturdayInput.setText(getString(R.string.g_none));
        saturdayInput.setTag(6);
        sundayInput.setOnFocusChangeListener(focusKeyboardListener);
        sundayInput.setShowSoftInputOnFocus(false);
        sundayInput.setOnClickListener(dayClickListener);
        sundayInput.setText(getString(R.string.g_none));
        sundayInput.setTag(7);

        vo2maxSpeedInput.setOnFocusChangeListener(focusKeyboardListener);
        vo2maxSpeedInput.setShowSoftInputOnFocus(false);
        vo2maxSpeedInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(PlanGeneratorActivity.this);
                builder.setTitle(getString(R.string.g_objective));
                // The same 0.5 to 25.0 km/h list as the speed objective is offered here.
                final Double speeds[] = new Double[50];
                final String labels[] = new String[50];
                for (int i = 0; i < 50; ++i) {
                    speeds[i] = 0.50 * (i + 1);
                    labels[i] = formatSpeedWithUnit(PlanGeneratorActivity.this, 1L, speeds[i]);
                }
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int position) {
                        vo2maxSpeedInput.setText(labels[position]);
                        // Unlike the other pickers, this value is stored through a setter rather
                        // than a direct field write.
                        settings.setVo2maxSpeed(speeds[position]);
                        dialog.dismiss();
                    }
                };
                builder.setSingleChoiceItems(
                        labels,
                        0,
                        onClickListener);

                builder.create().show();
            }
        });
        distanceMaxInput.setOnFocusChangeListener(focusKeyboardListener);
        distanceMaxInput.setShowSoftInputOnFocus(false);
        distanceMaxInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(PlanGeneratorActivity.this);
                builder.setTitle(getString(R.string.g_objective));
                // The choices are the same as for the distance objective. The value stored here is
                // the first week's endurance distance in the generator, and the objective is the
                // distance reached in the final weeks.
                final double distances[] = { 5, 10, 15, 21.1, 30, 42.2, };
                final String labels[] = new String[distances.length];
                for (int i = 0; i < distances.length; ++i) {
                    labels[i] = distances[i] + " " + getString(R.string.unit_distance_km);
                }
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int position) {
                        distanceMaxInput.setText(labels[position]);
                        settings.maxDistance = distances[position];
                        dialog.dismiss();
                    }
                };
                builder.setSingleChoiceItems(
                        labels,
                        0,
                        onClickListener);

                builder.create().show();
            }
        });

        // Each advanced-option button sends its current options as JSON and uses request code 1 to
        // 4. onActivityResult matches that code to deserialise the reply into the right field.
        enduranceButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Gson jsonMapper = new Gson();
                Intent intent = new Intent(PlanGeneratorActivity.this, PlanGeneratorAOEnduranceActivity.class);
                intent.putExtra(EXTRA_ADVANCED_OPTION_ENDURANCE, jsonMapper.toJson(enduranceOptions));
                startActivityForResult(intent, 1);
            }
        });

        intervalButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Gson jsonMapper = new Gson();
                Intent intent = new Intent(PlanGeneratorActivity.this, PlanGeneratorAOIntervalActivity.class);
                intent.putExtra(EXTRA_ADVANCED_OPTION_INTERVAL, jsonMapper.toJson(intervalOptions));
                startActivityForResult(intent, 2);
            }
        });

        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Gson jsonMapper = new Gson();
                Intent intent = new Intent(PlanGeneratorActivity.this, PlanGeneratorAOSpeedActivity.class);
                intent.putExtra(EXTRA_ADVANCED_OPTION_SPEED, jsonMapper.toJson(speedOptions));
                startActivityForResult(intent, 3);
            }
        });

        recuperationButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Gson jsonMapper = new Gson();
                Intent intent = new Intent(PlanGeneratorActivity.this, PlanGeneratorAORecuperationActivity.class);
                intent.putExtra(EXTRA_ADVANCED_OPTION_RECUPERATION, jsonMapper.toJson(recuperationOptions));
                startActivityForResult(intent, 4);
            }
        });

        // Builds the whole plan in memory, saves it in one Realm transaction, then hands over to
        // the plan list.
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Calendar currentCalendar = Calendar.getInstance();
                PlanGeneratorActivity activity = PlanGeneratorActivity.this;
                Playlist playlist = new Playlist();
                // The playlist fields carry the plan header: the name as title, the distance
                // objective as score, the speed objective as ratio, the start as position and the
                // end as duration.
                playlist.setTitle(String.valueOf(activity.planNameInput.getText()));
                playlist.setScore(activity.settings.distanceObjective);
                playlist.setRatio(activity.settings.speedObjective);
                playlist.setPosition(activity.settings.startDate);
                playlist.setDuration(activity.settings.endDate);
                currentCalendar.setTimeInMillis(activity.settings.startDate);
                // Both instants are converted in the device time zone, so whole weeks are counted
                // on local date-times.
                Instant instant1 = Instant.ofEpochMilli(activity.settings.startDate);
                Instant instant2 = Instant.ofEpochMilli(activity.settings.endDate);
                LocalDateTime localDateTime1 = LocalDateTime.ofInstant(instant1, ZoneId.systemDefault());
                LocalDateTime localDateTime2 = LocalDateTime.ofInstant(instant2, ZoneId.systemDefault());
                // WEEKS.between truncates, so a span of 84 days gives 12 and a span of 90 days
                // still gives 12.
                long weeks = ChronoUnit.WEEKS.between(localDateTime1, localDateTime2);
                // This is the weekly increase in endurance distance. For an objective of 21.1, a
                // maximum of 10 and 12 weeks it is 11.1 / 11, about 1.01 per week. Math.max keeps
                // the divisor at least 1 when the span is under two weeks.
                double stepDistance = (activity.settings.distanceObjective - activity.settings.maxDistance) / Math.max(weeks - 1, 1);
                long week = 0;
                // One entry per day with a training type; the endurance distance grows each week
                while (currentCalendar.getTimeInMillis() < activity.settings.endDate) {
                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is why
                    // 1 maps to sundayType and 2 to mondayType.
                    int weekday = currentCalendar.get(Calendar.DAY_OF_WEEK);
                    long type = 0;
                    if (weekday == 1) {
                        type = activity.settings.sundayType;
                    }
                    else if (weekday == 2) {
                        type = activity.settings.mondayType;
                    }
                    else if (weekday == 3) {
                        type = activity.settings.tuesdayType;
                    }
                    else if (weekday == 4) {
                        type = activity.settings.wednesdayType;
                    }
                    else if (weekday == 5) {
                        type = activity.settings.thursdayType;
                    }
                    else if (weekday == 6) {
                        type = activity.settings.fridayType;
                    }
                    else if (weekday == 7) {
                        type = activity.settings.saturdayType;
                    }
                    // Days with type 0 add no playlist item, but they still advance the day and
                    // the week counter below.
                    if (type != 0) {
                        Post post = new Post();
                        post.setPublished(true);
                        // The type code is kept as the weight, and the day's time in milliseconds
                        // as text in the tagline.
                        post.setWeight(type);
                        post.setTagline(String.valueOf(currentCalendar.getTimeInMillis()));
                        if (type == 1L) {
                            post.setKind(0L);
                            GeoPoint2 workoutStep = new GeoPoint2();
                            // On week w the distance is maxDistance + w * stepDistance. Using the
                            // example above, week 0 is 10 and week 11 is about 21.1.
                            workoutStep.setDistance((week * stepDistance) + activity.settings.maxDistance);
                            // In heart-rate mode height is scaled by 195 and truncated to int, so
                            // 70 gives 136. Otherwise width is scaled by 6, so 70 gives 4.2.
                            if (activity.enduranceOptions.checked == true) {
                                workoutStep.setUseHeartRate(1L);
                                workoutStep.setIntensity((int)((activity.enduranceOptions.height * 195) * 0.01));
                            }
                            else {
                                workoutStep.setUseHeartRate(0L);
                                workoutStep.setIntensity((activity.enduranceOptions.width * 6) * 0.01);
                            }
                            post.getSeries().get(0).getSegments().add(workoutStep);
                        }
                        else if (type == 2L) {
                            post.setKind(1L);
                            // The warm-up step is added only when its value is positive, with a
                            // fixed intensity of 5.00 and no heart rate.
                            if (activity.intervalOptions.warmUp > 0) {
                                GeoPoint2 workoutStep = new GeoPoint2();
                                workoutStep.setDistance(activity.intervalOptions.warmUp);
                                workoutStep.setUseHeartRate(0L);
                                workoutStep.setIntensity(5.00);
                                post.getSeries().get(0).getSegments().add(workoutStep);
                            }
                            // Alternates effort (even) and recovery (odd) steps
                            for (int i = 0; i < (activity.intervalOptions.repetitions * 2); ++i) {
                                GeoPoint2 workoutStep = new GeoPoint2();
                                // With 6 repetitions the loop makes 12 steps: effort at even
                                // indexes 0, 2 and so on up to 10, and recovery at odd indexes 1
                                // up to 11. The sequence therefore always ends on recovery.
                                if (i % 2 == 0) {
                                    workoutStep.setDistance(activity.intervalOptions.effort);
                                    if (activity.intervalOptions.useHeartRate == true) {
                                        workoutStep.setUseHeartRate(1L);
                                        // In heart-rate mode a percent of 90 gives 90 * 195 * 0.01
                                        // = 175.5. In speed mode the same percent gives 90 * 6 *
                                        // 0.01 = 5.4.
                                        workoutStep.setIntensity((activity.intervalOptions.effortHeartRatePercent * 195) * 0.01);
                                    }
                                    else {
                                        workoutStep.setUseHeartRate(0L);
                                        workoutStep.setIntensity((activity.intervalOptions.effortSpeedPercent * 6) * 0.01);
                                    }
                                }
                                else {
                                    workoutStep.setDistance(activity.intervalOptions.recovery);
                                    if (activity.intervalOptions.useHeartRate == true) {
                                        workoutStep.setUseHeartRate(1L);
                                        workoutStep.setIntensity((activity.intervalOptions.recoveryHeartRatePercent * 195) * 0.01);
                                    }
                                    else {
                                        workoutStep.setUseHeartRate(0L);
                                        workoutStep.setIntensity((activity.intervalOptions.recoverySpeedPercent * 6) * 0.01);
                                    }
                                }
                                post.getSeries().get(0).getSegments().add(workoutStep);
                            }
                        }
                        // The item's order is the day's time in milliseconds, so items sort by
                        // date.
                        PlaylistItem playlistItem = new PlaylistItem();
                        playlistItem.setOrder(currentCalendar.getTimeInMillis());
                        playlistItem.setTrack(post);
                        playlist.getItems().add(playlistItem);
                    }
                    // The counter moves up after a Sunday is handled, so each week runs Monday to
                    // Sunday. The start week is week 0 even when the start is not a Monday.
                    if (currentCalendar.get(Calendar.DAY_OF_WEEK) == 1) {
                        ++week;
                    }
                    // Stepping one calendar day at a time keeps the same local time of day across
                    // daylight-saving changes. The loop stops at the first day whose time is not
                    // before endDate.
                    currentCalendar.add(Calendar.DATE, 1);
                }
                // The plan is kept with the user's plans, which the plan list reads.
                realm.beginTransaction();
                // The realm and user used here are inherited from the base activity. Realm needs
                // the copy to happen between beginTransaction and commitTransaction, and the
                // managed copy returned by copyToRealm is what gets added to the user's plans.
                user.getPlans().add(realm.copyToRealm(playlist));
                realm.commitTransaction();
                // The generator is finished after PlanActivity starts, so going back does not
                // return to a form that was already submitted.
                Intent intent = new Intent(PlanGeneratorActivity.this, PlanActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Appends a unit label to the speed: code 1 gives km/h and code 2 gives mph. The number is
     * printed as Java's String.valueOf gives it, so 0.5 shows as "0.5 km/h".
     */
    public static String formatSpeedWithUnit(PlanGeneratorActivity activity, long unit, double speed) {
        String formattedString = null;
        if (unit == 1) {
            formattedString = String.valueOf(speed) + ' ' + activity.getString(R.string.unit_speed_km_h);
        }
        else if (unit == 2) {
            formattedString = String.valueOf(speed) + ' ' + activity.getString(R.string.unit_speed_mph);
        }
        // Any unit code other than 1 or 2 returns null.
        return formattedString;
    }

}
