/*
 * Shows the crop editor for one saved activity: onCreate loads the SyncRecord whose uuid arrives
 * in EXTRA_RUN_ACTIVITY_UUID, keeps the value realm.I returns for it in the activity field, and
 * places an ActivityCropFragment in the main container. When no record matches, the screen
 * finishes before any fragment is added.
 */
package com.nortalia.android.activities;


import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.activitysummary.ActivityCropFragment;
import app.data.model.SyncRecord;
import app.listeners.BaseActivity;

import com.nortalia.android.R;

import io.realm.RealmQuery;

public class FitnessActivityEditCropActivity extends BaseActivity {
	public static final String EXTRA_RUN_ACTIVITY_UUID = FitnessActivityEditCropActivity.class.getName() + ".EXTRA_RUN_ACTIVITY_UUID";
	public SyncRecord activity;

	public FragmentManager fragmentManager = getSupportFragmentManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isFinishing()) {
			return;
		}

		// Set layout
		setContentView(R.layout.activity_fitness_activity_edit_crop);

		// Set action bar
		setToolbarTitle(R.string.g_crop);

		// Get activity
		String runActivityUuid = getIntent().getStringExtra(EXTRA_RUN_ACTIVITY_UUID);
		RealmQuery<SyncRecord> query = dataManager.getSyncRecords().where();
		query.f("uuid", runActivityUuid);
		activity = query.h();
		if (activity == null) {
			finish();
			return;
		}
		activity = realm.I(activity);

		// Add crop fragment
		ActivityCropFragment cropFragment = new ActivityCropFragment();
		// The tag check keeps a fragment restored by the FragmentManager after recreation from
		// getting a duplicate.
		if (fragmentManager.findFragmentByTag("TAG_EDIT_CROP_FRAGMENT") == null) {
			fragmentManager.beginTransaction().add(R.id.main_fragment_container, cropFragment, "TAG_EDIT_CROP_FRAGMENT").commit();
		}
	}
}
