/*
 * Shows the advanced speed objective layout after BaseActivity setup, skipping it when already
 * finishing; it binds no views and returns nothing.
 */
package com.nortalia.android.activities;

import android.os.Bundle;

import app.listeners.BaseActivity;
import com.nortalia.android.R;

/**
 * Activity to edit advanced options speed objective settings.
 */
public class PlanGeneratorAOSpeedActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        setContentView(R.layout.activity_plan_generator_ao_speed);
    }
}
