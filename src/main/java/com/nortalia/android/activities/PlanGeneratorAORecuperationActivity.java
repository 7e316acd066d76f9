/*
 * Shows the advanced recuperation option layout after BaseActivity setup; it binds no views, reads
 * no extras and returns no result.
 */
package com.nortalia.android.activities;

import android.os.Bundle;

import app.listeners.BaseActivity;
import com.nortalia.android.R;

/**
 * Activity to edit an advanced option recuperation setting.
 */
public class PlanGeneratorAORecuperationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        setContentView(R.layout.activity_plan_generator_ao_recuperation);
    }
}
