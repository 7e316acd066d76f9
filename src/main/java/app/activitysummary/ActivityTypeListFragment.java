/*
 * Shows a list of activity types for the user to pick from and hands the choice back to the host
 * activity as an OK result before finishing it. onViewCreated reads the session from a
 * BaseActivity host, picks which types to show from selectionMode, and wires a RecyclerView
 * adapter whose click listener builds the result intent. onActivityResult sends back a fixed
 * result when a screen started with request code 1 or 2 returns OK.
 */
package app.activitysummary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityTypeListActivity;

import app.bluetooth.FilterPredicate;
import app.listeners.BaseActivity;
import app.model2.AppEntry;
import app.data.model.UserProfile;
import app.ui.adapter.ActivityTypeAdapter;
import app.util2.ActivityHelper;
import app.util2.SessionStatePredicate;

import java.util.List;
import java.util.stream.Collectors;

public class ActivityTypeListFragment extends Fragment {
    /**
     * Session of the host, copied in onViewCreated and passed on to the adapter.
     */
    public UserProfile settings;
    /**
     * 0 keeps types passing FilterPredicate.FLAG, 1 keeps those passing
     * SessionStatePredicate.INSTANCE, and 2 keeps all of them. It is read in onViewCreated, so it
     * must be set before the view is created to take effect.
     */
    public int selectionMode = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. A returning screen with code 1 also ends this list, reporting
        // id 0 and not from the secondary list.
        if (requestCode == 1 && resultCode == -1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE_ID, 0L);
            resultIntent.putExtra(FitnessActivityTypeListActivity.EXTRA_FROM_SECONDARY_LIST, false);
            getActivity().setResult(-1, resultIntent);
            getActivity().finish();
        }
        // Code 2 yields the same result as code 1.
        if (requestCode == 2 && resultCode == -1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE_ID, 0L);
            resultIntent.putExtra(FitnessActivityTypeListActivity.EXTRA_FROM_SECONDARY_LIST, false);
            getActivity().setResult(-1, resultIntent);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_fitness_activity_type_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Activity activity = getActivity();
        // Only a BaseActivity host carries the session; any other host is finished at the end
        // without building the list.
        if (activity instanceof BaseActivity) {
            UserProfile settings = ((BaseActivity) activity).session;
            this.settings = settings;
            // Without a session nothing can be listed, so the host is closed.
            if (settings == null) {
                activity.finish();
                return;
            }
            // Selection stays enabled when the host intent carries no such extra.
            boolean booleanExtra = activity.getIntent().getBooleanExtra(FitnessActivityTypeListActivity.EXTRA_IS_SELECTION_ENABLED, true);
            RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.rv_activity_type);
            List<AppEntry> activityTypes = null;
            int mode = this.selectionMode;
            // A mode other than 0, 1 or 2 leaves the list null when it is handed to the adapter.
            if (mode == 0) {
                activityTypes = (List) ActivityHelper.getActivityTypes(getContext()).stream().filter(FilterPredicate.FLAG).collect(Collectors.toList());
            } else if (mode == 1) {
                activityTypes = (List) ActivityHelper.getActivityTypes(getContext()).stream().filter(SessionStatePredicate.INSTANCE).collect(Collectors.toList());
            } else if (mode == 2) {
                activityTypes = ActivityHelper.getActivityTypes(getContext());
            }
            // The adapter is told whether the mode 1 list is shown and whether selection is
            // enabled.
            ActivityTypeAdapter activityTypeAdapter = new ActivityTypeAdapter(this.settings, activityTypes, new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Each row view carries its AppEntry as its tag, and the entry's timestamp
                    // field is sent as the chosen type id.
                    AppEntry appEntry = (AppEntry) clickedView.getTag();
                    Intent intent = new Intent();
                    intent.putExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE_ID, appEntry.timestamp);
                    // Tells the caller whether the pick came from the mode 1 list.
                    intent.putExtra(FitnessActivityTypeListActivity.EXTRA_FROM_SECONDARY_LIST, ActivityTypeListFragment.this.selectionMode == 1);
                    ActivityTypeListFragment.this.getActivity().setResult(-1, intent);
                    ActivityTypeListFragment.this.getActivity().finish();
                }
            }, mode == 1, booleanExtra);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(activityTypeAdapter);
            // Lets the RecyclerView skip relayout of itself when items change, since its size does
            // not depend on the content.
            recyclerView.setHasFixedSize(true);
            return;
        }
        activity.finish();
    }
}
