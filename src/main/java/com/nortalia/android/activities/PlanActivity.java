/*
 * Shows the plan screen: after the base setup, unless the activity is finishing, it sets the
 * layout and toolbar title.
 */
package com.nortalia.android.activities;

import android.os.Bundle;

import com.nortalia.android.R;

import app.listeners.BaseActivity;

public class PlanActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_plan);

        setToolbarTitle(R.string.g_plan);
    }
}
