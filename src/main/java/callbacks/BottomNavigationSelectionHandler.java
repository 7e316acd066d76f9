/*
 * Switches the recording screen's main area between four pages on each bottom-navigation pick.
 * Each page's fragment is stored in a field of FitnessActivityActivity, created on its first pick
 * and reused afterwards, and the activity's currentFragment records which page is visible; this
 * handler both reads and writes those fields. Pages are added to main_fragment_container once and
 * from then on only hidden and shown, so a page that is left keeps its fragment and views.
 */
package callbacks;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityActivity;

import app.activitysummary.LivestreamFragment;
import app.activitysummary.MapFragment;
import app.activitysummary.RunDashboardFragment;
import app.activitysummary.RunTrainingFragment;

/**
 * Bottom navigation of the recording screen: shows the page of the picked tab (training, map,
 * livestream, otherwise the dashboard), making its fragment on first use, and hides the page shown
 * before. The screen number tells which screen the handler serves; 2 is the recording screen.
 */
public final class BottomNavigationSelectionHandler implements BottomNavigationView.OnNavigationItemSelectedListener {

    public final FitnessActivityActivity activity;
    public final int screen;

    public BottomNavigationSelectionHandler(FitnessActivityActivity activity, int screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Fragment next;
        String tag;
        if (id == R.id.action_training) {
            // Made only while the field is still null, so switching back to a tab returns the same
            // instance with its state.
            if (activity.trainingFragment == null) {
                activity.trainingFragment = new RunTrainingFragment();
            }
            next = activity.trainingFragment;
            tag = "TRAINING_FRAGMENT_TAG";
        } else if (id == R.id.action_map) {
            if (activity.historyFragment == null) {
                activity.historyFragment = new MapFragment();
            }
            next = activity.historyFragment;
            tag = "MAP_FRAGMENT_TAG";
        } else if (id == R.id.action_livestream) {
            if (activity.liveStreamFragment == null) {
                activity.liveStreamFragment = new LivestreamFragment();
            }
            next = activity.liveStreamFragment;
            tag = "LIVESTREAM_FRAGMENT_TAG";
        } else {
            if (activity.dashboardFragment == null) {
                activity.dashboardFragment = new RunDashboardFragment();
            }
            next = activity.dashboardFragment;
            tag = "DASHBOARD_FRAGMENT_TAG";
        }
        // Picking the tab that is already shown commits nothing, which avoids hiding and showing
        // the same fragment.
        if (next == activity.currentFragment) {
            return true;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Null on the first pick, when nothing has been shown yet.
        if (activity.currentFragment != null) {
            transaction.hide(activity.currentFragment);
        }
        // isAdded separates a page seen before from a new one; adding an already added fragment
        // throws, so only the first pick adds it, under its tag.
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            transaction.add(R.id.main_fragment_container, next, tag);
        }
        // commit only schedules the transaction, so for a short time currentFragment names a page
        // that is not on screen yet.
        transaction.commit();
        activity.currentFragment = next;
        // Returning true lets the bottom bar mark the picked item as selected.
        return true;
    }
}
