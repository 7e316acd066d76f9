/*
 * Shows one stored workout record as a tabbed summary, with up to five fragments (summary, map,
 * charts, splits, pictures) switched by a bottom navigation bar. onCreate finds the record by the
 * uuid in the intent and reuses any fragments the manager restored under their key tags. onResume
 * rebuilds the navigation items from the record and falls back to the first tab when the saved tab
 * is gone. The selection listener and onResume share activeId, addedIds and fragments, so exactly
 * one attached fragment stays visible. The options menu opens share, details or edit screens, or
 * marks the record for a new sync.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.nortalia.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.listeners.BaseActivity;
import app.data.model.SyncRecord;
import app.model2.IconEntry;
import app.activitysummary.ActivitySummaryFragment;
import app.activitysummary.FitnessSummaryChartsFragment;
import app.activitysummary.PicturePagerFragment;
import app.activitysummary.SplitsFragment;
import app.activitysummary.SummaryMapFragment;
import app.util2.ActivityHelper;
import app.util2.SyncJobScheduler;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FitnessActivitySummaryActivity extends BaseActivity {
    /**
     * Intent extra key, built from the class name, that carries the uuid looked up in onCreate;
     * EXTRA_ID below holds the same string.
     */
    public static final String EXTRA_RUN_ACTIVITY_UUID = FitnessActivitySummaryActivity.class.getName() + ".EXTRA_RUN_ACTIVITY_UUID";

    /**
     * Record shown on every tab; onCreate finishes the screen when the lookup yields nothing.
     */
    public SyncRecord activity;
    public String activityUuid;
    public Fragment currentFragment;
    /**
     * Key of the shown tab. It is both a menu item id and a key of fragments, because onResume
     * uses each IconEntry color as the item id. -1 matches no item, so the first resume falls back
     * to the first tab.
     */
    public int activeId = -1;

    /**
     * Keys whose fragment is already in the fragment manager; the listener and onResume add a
     * fragment only when its key is missing here, and otherwise just show it.
     */
    public Set<Integer> addedIds = new HashSet<>();
    /**
     * Keys 1 to 5 map to the summary, map, charts, splits and pictures fragments; each is attached
     * with String.valueOf(key) as its tag.
     */
    public Map<Integer, Fragment> fragments = new HashMap<>();
    public FragmentManager fragmentManager = getSupportFragmentManager();
    public List<IconEntry> navItems;

    public BottomNavigationView bottomNavigation;

    @Override
    public Realm getRealm() {
        return realm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops here if the activity is already finishing after the base setup, so no layout or
        // lookup work is done.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_fitness_activity_summary);
        setupToolbar(R.string.g_activity);

        activityUuid = getIntent().getStringExtra(EXTRA_RUN_ACTIVITY_UUID);

        // Looks up the stored record by uuid; when h finds nothing, activity stays null and the
        // check below closes the screen.
        RealmQuery<SyncRecord> activityQ = dataStore.getActivities().where();
        activityQ.f("uuid", activityUuid);
        activity = activityQ.h();

        if (activity == null) {
            finish();
            return;
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);
        FrameLayout container = findViewById(R.id.main_fragment_container);
        ProgressBar mProgressBar = findViewById(R.id.pb_summary);

        // Reuses a fragment the manager restored under tag "1" after recreation and marks it
        // added, so no second copy is attached; otherwise a new one is created. Keys 2 to 5 below
        // follow the same pattern.
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(1));
        if (fragment == null) {
            fragment = new ActivitySummaryFragment();
        } else {
            addedIds.add(1);
        }
        fragments.put(1, fragment);

        fragment = fragmentManager.findFragmentByTag(String.valueOf(2));
        if (fragment == null) {
            fragment = new SummaryMapFragment();
        } else {
            addedIds.add(2);
        }
        fragments.put(2, fragment);

        fragment = fragmentManager.findFragmentByTag(String.valueOf(3));
        if (fragment == null) {
            fragment = new FitnessSummaryChartsFragment();
        } else {
            addedIds.add(3);
        }
        fragments.put(3, fragment);

        fragment = fragmentManager.findFragmentByTag(String.valueOf(4));
        if (fragment == null) {
            fragment = new SplitsFragment();
        } else {
            addedIds.add(4);
        }
        fragments.put(4, fragment);

        fragment = fragmentManager.findFragmentByTag(String.valueOf(5));
        if (fragment == null) {
            fragment = new PicturePagerFragment();
        } else {
            addedIds.add(5);
        }
        fragments.put(5, fragment);

        // After recreation, restored fragments may all be visible at once; hiding each one leaves
        // onResume and the listener to show exactly one.
        if (savedInstanceState != null) {
            for (Map.Entry<Integer, Fragment> entry : fragments.entrySet()) {
                if (entry.getValue().isAdded() && !entry.getValue().isHidden()) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(entry.getValue());
                    ft.commit();
                }
            }
        }

        // Display selected fragment
        BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The order equals the item's index in navItems because onResume adds item n with
                // order n. For example, tapping the third item gives p = 2, and if the navItems
                // colors are 1, 3, 4 that selects key 4, the splits fragment.
                int p = item.getOrder();

                Fragment fragment1 = fragments.get(navItems.get(p).color);

                // Hides every visible fragment, not only currentFragment, so a fragment left
                // visible by restoration is covered too.
                for (Map.Entry<Integer, Fragment> entry : fragments.entrySet()) {
                    if (entry.getValue().isAdded() && !entry.getValue().isHidden()) {
                        FragmentTransaction hideTransaction = fragmentManager.beginTransaction();
                        hideTransaction.hide(entry.getValue());
                        hideTransaction.commit();
                    }
                }

                // The first selection of a key attaches its fragment to the container, tagged with
                // the key; later selections only show it.
                if (!addedIds.contains(navItems.get(p).color)) {
                    addedIds.add(navItems.get(p).color);

                    FragmentTransaction addTransaction = fragmentManager.beginTransaction();
                    addTransaction.add(R.id.main_fragment_container, fragment1, String.valueOf(navItems.get(p).color));
                    addTransaction.commit();
                } else {
                    FragmentTransaction showTransaction = fragmentManager.beginTransaction();
                    showTransaction.show(fragment1);
                    showTransaction.commit();
                }
                currentFragment = fragment1;
                // The item id equals the color, so activeId stays usable as a fragments key.
                activeId = item.getItemId();

                return true;
            }
        };

        bottomNavigation.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);


        // The content is revealed and the progress bar hidden only once the fragments and the
        // listener are in place.
        container.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The menu variant depends on whether hasMap reports a map for this record.
        if (ActivityHelper.hasMap(activity)) {
            inflater.inflate(R.menu.menu_run_summary, menu);
        } else {
            inflater.inflate(R.menu.menu_run_summary_without_map, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Share, details and edit each start their screen with the record's uuid under that
            // screen's own extra key.
            case R.id.action_share:
                Intent shareIntent = new Intent(FitnessActivitySummaryActivity.this, FitnessActivityShareActivity.class);
                shareIntent.putExtra(FitnessActivityShareActivity.EXTRA_ACTIVITY_UUID, activity.getUuid());
                startActivity(shareIntent);
                return true;
            case R.id.action_details:
                Intent detailsIntent = new Intent(FitnessActivitySummaryActivity.this, FitnessActivitySummaryDetailsActivity.class);
                detailsIntent.putExtra(FitnessActivitySummaryDetailsActivity.EXTRA_RUN_ACTIVITY_UUID, activity.getUuid());
                startActivity(detailsIntent);
                return true;
            case R.id.action_edit:
                Intent editIntent = new Intent(FitnessActivitySummaryActivity.this, FitnessActivityEditActivity.class);
                editIntent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID, activity.getUuid());
                startActivity(editIntent);
                return true;
            case R.id.action_resync:
                // The flag changes are made between realm.a() and realm.i(). Clearing synced and
                // uploaded marks the record for a new sync, which scheduleSync then requests.
                realm.a();
                activity.setSynced(false);
                activity.setUploaded(false);
                realm.i();

                SyncJobScheduler.scheduleSync(this, 0, false, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves activeId so that onRestoreInstanceState, which runs after onCreate and before
        // onResume, can bring back the same tab.
        outState.putInt("ACTIVE_ID", activeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key gives 0, which matches no fragments key and leaves currentFragment null.
        activeId = savedInstanceState.getInt("ACTIVE_ID");
        currentFragment = fragments.get(activeId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFinishing()) {
            return;
        }

        // A record that was deleted while this screen was in the background closes the screen with
        // a message.
        if (activity.isDeleted()) {
            Toast.makeText(this,
                    getString(R.string.g_msg_activity_is_deleted),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The tabs are rebuilt on every resume from the record's current state. The menu is
        // cleared first so that items are not duplicated.
        navItems = ActivityHelper.getNavigationItems(this, activity);

        bottomNavigation.getMenu().clear();
        boolean _activeExists = false;
        for (int n = 0; n < navItems.size(); n++) {
            IconEntry entry = navItems.get(n);
            if (entry.color == activeId) {
                _activeExists = true;
            }
            // The item id is entry.color and the order is n; the selection listener relies on
            // both.
            bottomNavigation.getMenu().add(Menu.NONE, entry.color, n, entry.label).setIcon(entry.icon);
        }

        // For example, on the first resume activeId is -1, so the first entry (say color 1)
        // becomes active and the summary fragment is added with tag "1". If that key was added
        // before, its fragment is shown instead, hiding the previous one when there is one.
        if (!_activeExists) {
            Fragment _currentFragment = currentFragment;

            activeId = navItems.get(0).color;
            currentFragment = fragments.get(activeId);

            if (!addedIds.contains(navItems.get(0).color)) {
                addedIds.add(navItems.get(0).color);

                FragmentTransaction addTransaction = fragmentManager.beginTransaction();
                addTransaction.add(R.id.main_fragment_container, currentFragment, String.valueOf(navItems.get(0).color));
                addTransaction.commit();
            } else {
                if (_currentFragment == null) {
                    FragmentTransaction showTransaction = fragmentManager.beginTransaction();
                    showTransaction.show(currentFragment);
                    showTransaction.commit();
                } else {
                    FragmentTransaction switchTransaction = fragmentManager.beginTransaction();
                    switchTransaction.hide(_currentFragment);
                    switchTransaction.show(currentFragment);
                    switchTransaction.commit();
                }
            }
        }
        bottomNavigation.setSelectedItemId(activeId);

        // Don't display navigation if there's nothing to navigate between
        if (navItems.size() <= 1) {
            bottomNavigation.setVisibility(View.GONE);
        } else {
            bottomNavigation.setVisibility(View.VISIBLE);
        }
    }

    // Names under which callers in other files call the same members.
    public static final String EXTRA_ID = EXTRA_RUN_ACTIVITY_UUID;
}
