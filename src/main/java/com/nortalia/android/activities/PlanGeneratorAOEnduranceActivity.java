/*
 * Lets the user edit one endurance setting that arrives as JSON and returns it to the calling
 * screen. The switch chooses between a heart-rate-max percentage kept in settings.height and a
 * VO2Max pace percentage kept in settings.width, and the single slider edits whichever one is
 * selected. setSettings must fill settings before refreshUi or any listener runs. The save button
 * and the save menu item both serialize settings back under the same extra and finish.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;

import app.listeners.BaseActivity;
import app.model2.ToggleState;
import com.google.gson.Gson;

public class PlanGeneratorAOEnduranceActivity extends BaseActivity {

    public Switch useHrSwitch;
    public TextView percentageLabel;
    public SeekBar percentageSeekBar;
    public MaterialButton saveButton;

    /**
     * Decoded from the intent in setSettings; refreshUi and every listener read it without a null
     * check, so the caller must supply the extra.
     */
    public ToggleState settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_plan_generator_ao_endurance);

        setToolbarTitle(R.string.g_plan_generator);

        useHrSwitch = (Switch) findViewById(R.id.sw_use_hr);
        percentageLabel = (TextView) findViewById(R.id.tv_percentage);
        percentageSeekBar = (SeekBar) findViewById(R.id.sb_percentage);
        saveButton = (MaterialButton) findViewById(R.id.mbtn_save);

        // The views are synced before any listener is attached, so this first refreshUi does not
        // write back into settings.
        setSettings();
        refreshUi();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });
        useHrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.checked = isChecked;
                refreshUi();
            }
        });
        percentageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider writes to whichever field the switch selects. When the switch flips,
                // refreshUi moves the slider to the newly selected field's value, and the callback
                // that follows writes that same value back, leaving both fields unchanged.
                if (settings.checked) {
                    settings.height = progress;
                } else {
                    settings.width = progress;
                }
                refreshUi();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setSettings() {
        Gson mapper = new Gson();
        String json = getIntent().getStringExtra(PlanGeneratorActivity.EXTRA_ADVANCED_OPTION_ENDURANCE);
        settings = mapper.fromJson(json, ToggleState.class);
    }

    /**
     * Copies settings into the views: switch state, label text with the active value and slider
     * position.
     */
    public final void refreshUi() {
        if (settings.checked) {
            useHrSwitch.setChecked(true);
            percentageLabel.setText("HR Max Percentage (" + settings.height + ")");
            percentageSeekBar.setProgress(settings.height);
        } else {
            useHrSwitch.setChecked(false);
            percentageLabel.setText("VO2Max Pace Percentage (" + settings.width + ")");
            percentageSeekBar.setProgress(settings.width);
        }
    }

    public final void saveResult() {
        Intent intent = new Intent();

        Gson mapper = new Gson();
        String json = mapper.toJson(settings);

        intent.putExtra(PlanGeneratorActivity.EXTRA_ADVANCED_OPTION_ENDURANCE, json);

        // -1 is RESULT_OK; the caller gets the edited JSON under the same extra key it sent.
        setResult(-1, intent);
        finish();
    }
}
