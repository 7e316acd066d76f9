/*
 * Opens a tabbed list of activity types: a ViewPager filled by TrainingPagerAdapter and linked to
 * a TabLayout. Intent extras choose the starting tab, and a nonzero selection type limits the
 * screen to one tab with no tab bar.
 */
package com.nortalia.android.activities;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.TrainingPagerAdapter;
import app.listeners.BaseActivity;

import com.nortalia.android.R;
import com.google.android.material.tabs.TabLayout;

public class FitnessActivityTypeListActivity extends BaseActivity {
    public static final String EXTRA_ACTIVITY_TYPE =
            FitnessActivityTypeListActivity.class.getName() + ".EXTRA_ACTIVITY_TYPE";
    public static final String EXTRA_IS_SELECTION_ENABLED =
            FitnessActivityTypeListActivity.class.getName() + ".EXTRA_IS_SELECTION_ENABLED";
    public static final String EXTRA_IS_INDOOR =
            FitnessActivityTypeListActivity.class.getName() + ".EXTRA_IS_INDOOR";
    public static final String EXTRA_SELECTION_TYPE =
            FitnessActivityTypeListActivity.class.getName() + ".EXTRA_SELECTION_TYPE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_fitness_activity_type_list);
        setupToolbar(R.string.g_activity_types);

        // Without the extra, the indoor flag falls back to the stored setting.
        boolean isIndoor = getIntent().getBooleanExtra(EXTRA_IS_INDOOR, dataStore.getSettings().isIndoor());
        // 0, the default, means no selection type was given.
        long selectionType = getIntent().getLongExtra(EXTRA_SELECTION_TYPE, 0L);

        ViewPager pager = findViewById(R.id.vp_activity_type);
        TabLayout tabs = findViewById(R.id.tl_activity_type);

        TrainingPagerAdapter madapter = new TrainingPagerAdapter(getSupportFragmentManager(), this, selectionType);
        pager.setAdapter(madapter);

        tabs.setupWithViewPager(pager);

        // With no selection type, an indoor start opens the second page (index 1). With a
        // selection type, only the first tab stays.
        if (selectionType == 0) {
            if (isIndoor) {
                pager.setCurrentItem(1);
            }
        } else {
            // Remove the second tab and hide the tab bar
            tabs.removeTabAt(1);
            tabs.setVisibility(View.GONE);
        }
    }

    // Names under which callers in other files call the same members.
    public static final String EXTRA_ACTIVITY_TYPE_ID = EXTRA_ACTIVITY_TYPE;

    /**
     * Same string as EXTRA_IS_INDOOR, so a value put under this name is read as the indoor flag.
     */
    public static final String EXTRA_FROM_SECONDARY_LIST = EXTRA_IS_INDOOR;
}
