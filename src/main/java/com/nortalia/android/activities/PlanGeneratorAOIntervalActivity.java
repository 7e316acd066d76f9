/*
 * Lets the user edit one interval-workout options object. The object is read as JSON from the
 * launching intent into settings, changed through picker dialogs, a heart-rate switch and two seek
 * bars, and written back as JSON in the activity result when Save is tapped. updateRecuperationUi
 * and updateActiveUi redraw the percentage labels and bars from settings for whichever mode
 * useHeartRate selects (heart rate or VO2Max pace). They also keep the recuperation percentage no
 * higher than the active one. The listeners write into the shared settings object first and then
 * call these redraw methods, so the views follow settings.
 */
package com.nortalia.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.listeners.BaseActivity;
import app.model2.IntervalOptions;
import app.util2.AppUtils;
import app.util2.FocusKeyboardListener;
import com.google.gson.Gson;
import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Activity to edit an advanced option interval setting.
 */
public class PlanGeneratorAOIntervalActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;

    public Switch useHrSwitch;
    public TextInputEditText warmupTimeInput;
    public TextInputEditText intervalCountInput;
    public TextInputEditText recuperationTimeInput;
    public TextInputEditText activeTimeInput;
    public TextView recuperationPercentageLabel;
    public SeekBar recuperationPercentageBar;
    public TextView activePercentageLabel;
    public SeekBar activePercentageBar;
    public MaterialButton saveButton;

    /**
     * Options being edited. They are built from the intent extra in onCreate and serialized back
     * whole on save, so IntervalOptions fields this screen never edits pass through with the
     * values they arrived with.
     */
    public IntervalOptions settings;

    /**
     * Updates the recuperation UI.
     */
    public final void updateRecuperationUi() {
        // Shows the recovery value for the current mode. If it now exceeds the matching effort
        // value, effort is raised to equal it and the active row is redrawn. Example: heart-rate
        // recovery 80 with effort 70 sets effort to 80. updateActiveUi then finds effort not below
        // recovery and does not call back, so the mutual calls stop after one round.
        if (settings.useHeartRate) {
            // CompoundButton notifies its listener only when the checked state actually changes,
            // so setting the state the switch already has does not re-enter the switch listener.
            useHrSwitch.setChecked(true);
            if (settings.recoveryHeartRatePercent > settings.effortHeartRatePercent) {
                settings.effortHeartRatePercent = settings.recoveryHeartRatePercent;
                updateActiveUi();
            }
            recuperationPercentageLabel.setText(
                    "Recuperation HR Max Percentage (" + settings.recoveryHeartRatePercent + ")"
            );
            // Once the bar listeners are attached, a changed progress here notifies the bar
            // listener, which writes the same value back and redraws. An unchanged progress does
            // not notify, so the loop settles.
            recuperationPercentageBar.setProgress(settings.recoveryHeartRatePercent);
        } else {
            useHrSwitch.setChecked(false);
            if (settings.recoverySpeedPercent > settings.effortSpeedPercent) {
                settings.effortSpeedPercent = settings.recoverySpeedPercent;
                updateActiveUi();
            }
            recuperationPercentageLabel.setText(
                    "Recuperation VO2Max Pace Percentage (" + settings.recoverySpeedPercent + ")"
            );
            recuperationPercentageBar.setProgress(settings.recoverySpeedPercent);
        }
    }

    /**
     * Updates the active UI.
     */
    public final void updateActiveUi() {
        // Mirror of updateRecuperationUi: if effort for the current mode is below recovery,
        // recovery is lowered to match. Example: pace effort 60 with recovery 75 sets recovery to
        // 60. updateRecuperationUi then sees recovery not above effort and stops.
        if (settings.useHeartRate) {
            useHrSwitch.setChecked(true);
            if (settings.effortHeartRatePercent < settings.recoveryHeartRatePercent) {
                settings.recoveryHeartRatePercent = settings.effortHeartRatePercent;
                updateRecuperationUi();
            }
            activePercentageLabel.setText(
                    "Active HR Max Percentage (" + settings.effortHeartRatePercent + ")"
            );
            activePercentageBar.setProgress(settings.effortHeartRatePercent);
        } else {
            useHrSwitch.setChecked(false);
            if (settings.effortSpeedPercent < settings.recoverySpeedPercent) {
                settings.recoverySpeedPercent = settings.effortSpeedPercent;
                updateRecuperationUi();
            }
            activePercentageLabel.setText(
                    "Active VO2Max Pace Percentage (" + settings.effortSpeedPercent + ")"
            );
            activePercentageBar.setProgress(settings.effortSpeedPercent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity; returning here skips building the
        // screen in that case.
        if (isFinishing()) return;
        setContentView(R.layout.activity_plan_generator_ao_interval);
        setToolbarTitle(R.string.g_plan_generator);

        useHrSwitch = findViewById(R.id.sw_use_hr);
        warmupTimeInput = findViewById(R.id.tiet_warmup_time);
        intervalCountInput = findViewById(R.id.tiet_interval_count);
        recuperationTimeInput = findViewById(R.id.tiet_interval_recuperation_time);
        activeTimeInput = findViewById(R.id.tiet_interval_active_time);
        recuperationPercentageLabel = findViewById(R.id.tv_recuperation_percentage);
        recuperationPercentageBar = findViewById(R.id.sb_recuperation_percentage);
        activePercentageLabel = findViewById(R.id.tv_active_percentage);
        activePercentageBar = findViewById(R.id.sb_active_percentage);
        saveButton = findViewById(R.id.mbtn_save);

        // Expects the launching intent to carry the options as JSON under
        // PlanGeneratorActivity.EXTRA_ADVANCED_OPTION_INTERVAL. The save button returns the result
        // under the same key.
        settings = new Gson()
                .fromJson(getIntent().getStringExtra(PlanGeneratorActivity.EXTRA_ADVANCED_OPTION_INTERVAL), IntervalOptions.class);

        // This first draw runs before any listener is attached, so its setChecked and setProgress
        // calls do not feed back into settings. Both calls are needed because each method redraws
        // only its own row unless clamping triggers the other.
        updateRecuperationUi();
        updateActiveUi();

        // Toggling switches which pair of percentage fields both bars show and edit. The other
        // pair keeps its values, so switching back restores them.
        useHrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.useHeartRate = isChecked;
                updateRecuperationUi();
                updateActiveUi();
            }
        });

        Context appContext = AppUtils.appContext;
        View.OnFocusChangeListener editTextFocusListener = new FocusKeyboardListener();

        warmupTimeInput.setOnFocusChangeListener(editTextFocusListener);
        // The soft keyboard is suppressed because values come only from the picker dialog opened
        // on click.
        warmupTimeInput.setShowSoftInputOnFocus(false);
        warmupTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(PlanGeneratorAOIntervalActivity.this);
                dialogBuilder.setTitle(getString(R.string.g_objective));
                // Fixed warm-up choices in the unit the AppUtils duration formatters take. The
                // labels are built from the same array in the same order, so the index which maps
                // a tapped label back to its value.
                Double[] items = {60d, 120d, 180d, 240d, 300d, 360d, 420d, 480d, 540d, 600d};
                String[] labels = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    labels[i] = AppUtils.formatDurationWithUnits(
                            items[i].longValue(),
                            false,
                            false,
                            false
                    );
                }
                final String[] labelsList = labels;
                // Index 0 is preselected whatever the current warm-up value is.
                dialogBuilder.setSingleChoiceItems(
                        labelsList,
                        0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                warmupTimeInput.setText(labelsList[which]);
                                // Stores the integer form of the chosen entry, not the label text;
                                // the label only updates the visible field.
                                settings.warmUp = items[which].intValue();
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });
        // Shows the stored warm-up on open using formatDuration, while the dialog entries use
        // formatDurationWithUnits.
        warmupTimeInput.setText(AppUtils.formatDuration(settings.warmUp, false, false, false));

        intervalCountInput.setOnFocusChangeListener(editTextFocusListener);
        intervalCountInput.setShowSoftInputOnFocus(false);
        intervalCountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(PlanGeneratorAOIntervalActivity.this);
                dialogBuilder.setTitle(getString(R.string.g_objective));
                Double[] items = {2d, 3d, 4d, 5d, 6d, 7d, 8d, 9d, 10d, 11d, 12d};
                String[] labels = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    // Labels come from String.valueOf on a Double, so the entry for 2 reads 2.0
                    // while repetitions receives the integer 2.
                    labels[i] = String.valueOf(items[i]);
                }
                final String[] labelsList = labels;
                dialogBuilder.setSingleChoiceItems(
                        labelsList,
                        0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                intervalCountInput.setText(labelsList[which]);
                                settings.repetitions = items[which].intValue();
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });
        // Initial text is the stored repetition count, shown before any dialog is opened.
        intervalCountInput.setText(String.valueOf(settings.repetitions));

        recuperationTimeInput.setOnFocusChangeListener(editTextFocusListener);
        recuperationTimeInput.setShowSoftInputOnFocus(false);
        recuperationTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(PlanGeneratorAOIntervalActivity.this);
                dialogBuilder.setTitle(getString(R.string.g_objective));
                // Same choice list as the active-time picker; recovery takes the chosen entry's
                // integer value.
                Double[] items = {10d, 20d, 30d, 45d, 60d, 90d, 120d, 150d, 180d, 240d, 300d};
                String[] labels = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    labels[i] = AppUtils.formatDurationWithUnits(
                            items[i].longValue(),
                            false,
                            false,
                            false
                    );
                }
                final String[] labelsList = labels;
                dialogBuilder.setSingleChoiceItems(
                        labelsList,
                        0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                recuperationTimeInput.setText(labelsList[which]);
                                settings.recovery = items[which].intValue();
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });
        // Shows the stored recovery duration when the screen opens.
        recuperationTimeInput.setText(AppUtils.formatDuration(settings.recovery, false, false, false));

        activeTimeInput.setOnFocusChangeListener(editTextFocusListener);
        activeTimeInput.setShowSoftInputOnFocus(false);
        activeTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(PlanGeneratorAOIntervalActivity.this);
                dialogBuilder.setTitle(getString(R.string.g_objective));
                Double[] items = {10d, 20d, 30d, 45d, 60d, 90d, 120d, 150d, 180d, 240d, 300d};
                String[] labels = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    labels[i] = AppUtils.formatDurationWithUnits(
                            items[i].longValue(),
                            false,
                            false,
                            false
                    );
                }
                final String[] labelsList = labels;
                dialogBuilder.setSingleChoiceItems(
                        labelsList,
                        0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activeTimeInput.setText(labelsList[which]);
                                // effort holds the active-phase duration; the active percentage is
                                // edited separately by activePercentageBar.
                                settings.effort = items[which].intValue();
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });
        activeTimeInput.setText(AppUtils.formatDuration(settings.effort, false, false, false));

        recuperationPercentageBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check, so this runs both for user drags and for setProgress
                // calls made by the redraw methods. It writes into the pair that useHeartRate
                // currently selects, after which updateRecuperationUi may raise effort to the new
                // recovery value.
                if (settings.useHeartRate) {
                    settings.recoveryHeartRatePercent = progress;
                } else {
                    settings.recoverySpeedPercent = progress;
                }
                updateRecuperationUi();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        activePercentageBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging the active bar below recovery pulls recovery down through
                // updateActiveUi. For example, recovery 70 and a drag to 65 leaves both at 65.
                if (settings.useHeartRate) {
                    settings.effortHeartRatePercent = progress;
                } else {
                    settings.effortSpeedPercent = progress;
                }
                updateActiveUi();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serializes the whole edited settings object and returns RESULT_OK. Leaving any
                // other way sets no result, so by Android default the caller receives
                // RESULT_CANCELED and no data.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(
                        PlanGeneratorActivity.EXTRA_ADVANCED_OPTION_INTERVAL,
                        new Gson().toJson(settings)
                );
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
