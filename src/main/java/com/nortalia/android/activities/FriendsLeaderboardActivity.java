/*
 * Shows a leaderboard of this week's distance for the current user and their friends, which can be
 * filtered by activity type. onCreate adds up this week's local activities into a map from
 * activity type id (as a string) to distance. It then fetches the user's own Firestore document.
 * SelfSnapshotListener and then UsersPublicListener take over from there: they fill participants,
 * create the adapter and call updateLeaderboard. The type chooser dialog shares
 * selectedActivityTypeId and previousActivityTypeId with its choice and confirm listeners, and
 * updateLeaderboard turns that selection into rows. The list and the filter stay hidden behind the
 * progress bar until UsersPublicListener finishes.
 */
package com.nortalia.android.activities;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.LeaderboardAdapter;
import app.listeners.BaseActivity;
import app.listeners.LeaderboardChoiceListener;
import app.listeners.LeaderboardConfirmListener;
import app.listeners.RecordDoubleExtractor;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.data.model.SyncRecord;
import app.model2.AppEntry;
import app.model2.ClickableItem;
import app.util2.ActivityHelper;
import app.util2.AppUtils;
import app.util2.FocusKeyboardListener;

import com.nortalia.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FriendsLeaderboardActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * UsersPublicListener adds friends first and the current user last; updateLeaderboard rebuilds
     * every row from this list.
     */
    public List<Participant> participants = new ArrayList<>();

    /**
     * Only assigned once the friends' data has loaded, so updateLeaderboard must not run before
     * that point.
     */
    public LeaderboardAdapter adapter;

    public RecyclerView leaderboardView;
    public TextInputLayout activityTypeLayout;
    public TextInputEditText activityTypeInput;
    public ProgressBar progressBar;

    /**
     * Rebuilds every row from participants and the selected type, then hands the sorted list to
     * the adapter; requires adapter to be non-null.
     */
    public static void updateLeaderboard(FriendsLeaderboardActivity activity) {
        // An id of -1 stands for "All" types.
        if (activity.selectedActivityTypeId == -1) {
            activity.activityTypeInput.setText(activity.getString(R.string.g_all));
        } else {
            activity.activityTypeInput.setText(ActivityHelper.getActivityTypeLabel(activity, activity.selectedActivityTypeId));
        }

        ArrayList<ClickableItem> items = new ArrayList<>();

        for (Participant participant : activity.participants) {
            // for every row in the leaderboard
            ClickableItem item = new ClickableItem();
            item.title = participant.displayName;
            item.subtitle = participant.profilePictureUrl;
            // A participant with no map for this week keeps whatever rating a new ClickableItem
            // starts with.
            if (participant.weeklyDistances != null) {
                double distanceToBeTravelled = 0.0;
                // only count the distances of the selected activity type, or all of them
                for (Map.Entry<String, Double> trackedDistance : participant.weeklyDistances.entrySet()) {
                    if (trackedDistance.getValue() != null) {
                        // Keys are type ids in string form, parsed and compared with the selected
                        // id; e.g. with {"3": 5.0, "7": 2.5}, selecting 3 gives 5.0 and -1 gives
                        // 7.5. A key that is not numeric would throw NumberFormatException.
                        if (activity.selectedActivityTypeId == -1 || activity.selectedActivityTypeId == Double.parseDouble(trackedDistance.getKey())) {
                            // accumulate the distance.
                            distanceToBeTravelled += trackedDistance.getValue();
                        }
                    }
                }
                item.rating = distanceToBeTravelled;
            }
            item.clickListener = new LeaderboardItemClickListener(activity, participant);
            items.add(item);
        }

        // sort them all
        List<ClickableItem> sorted = items.stream().sorted(Comparator.comparingDouble(RecordDoubleExtractor.INSTANCE).reversed())
                .collect(Collectors.toList());
        // here reload the items and notify the adapter to update.
        activity.adapter.entries = sorted;
        // A full refresh is used because the new order can differ from the old one at any
        // position.
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * Holds the selection from when the dialog opened; -1 means all types.
     */
    public long previousActivityTypeId = -1;
    /**
     * Read by updateLeaderboard; -1 means all types.
     */
    public long selectedActivityTypeId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after super.onCreate, no views or queries are set
        // up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_friends_leaderboard);
        initToolbar(R.string.g_leaderboard);

        leaderboardView = findViewById(R.id.rv_leaderboard);
        activityTypeLayout = findViewById(R.id.til_activity_type);
        activityTypeInput = findViewById(R.id.tiet_activity_type);
        progressBar = findViewById(R.id.pb_leaderboard);

        // Loading state that UsersPublicListener reverses once the data is shown.
        progressBar.setVisibility(View.VISIBLE);
        leaderboardView.setVisibility(View.GONE);
        activityTypeLayout.setVisibility(View.GONE);

        // disable keyboard showing up when manually using the input
        activityTypeInput.setKeyListener(null);
        // disable keyboard showing up also when programmatically initiating an input request
        activityTypeInput.setShowSoftInputOnFocus(false);
        activityTypeInput.setOnFocusChangeListener(new FocusKeyboardListener());
        // Shows the label for the initial id -1 until updateLeaderboard replaces it.
        activityTypeInput.setText(ActivityHelper.getActivityTypeLabel(this, selectedActivityTypeId));

        activityTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(FriendsLeaderboardActivity.this);
                builder.setTitle((getString(R.string.g_activity_type)));
                ArrayList<String> labels0 = new ArrayList<>();
                ArrayList<Long> ids = new ArrayList<>();
                List<AppEntry> entries = ActivityHelper.getActivityTypes(FriendsLeaderboardActivity.this);
                for (AppEntry appEntry : entries) {
                    labels0.add(appEntry.label);
                    ids.add(appEntry.timestamp);
                }
                FriendsLeaderboardActivity activity = FriendsLeaderboardActivity.this;
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                dialogBuilder.setTitle(activity.getString(R.string.g_activity_type));
                // These two maps link type ids and dialog rows; row 0 is "All", so for ids [3, 7]
                // idByIndex becomes {1:3, 2:7} and indexById becomes {3:1, 7:2}.
                SparseIntArray indexById = new SparseIntArray();
                SparseIntArray idByIndex = new SparseIntArray();
                // "All" is the first choice, so every activity type sits one index further
                labels0.add(0, activity.getString(R.string.g_all));
                for (int i = 0; i < ids.size(); i++) {
                    // Ids come from AppEntry.timestamp and are narrowed to int as map keys.
                    idByIndex.put(i + 1, ids.get(i).intValue());
                    indexById.put(ids.get(i).intValue(), i + 1);
                }
                // Stores the current selection before the dialog can change
                // selectedActivityTypeId.
                activity.previousActivityTypeId = activity.selectedActivityTypeId;
                // SparseIntArray.get returns 0 for a missing key, so -1 or any id not in the list
                // preselects the "All" row.
                dialogBuilder.setSingleChoiceItems(labels0.toArray(new String[labels0.size()]), indexById.get((int) activity.selectedActivityTypeId),
                        new LeaderboardChoiceListener(activity, idByIndex));
                dialogBuilder.setPositiveButton(activity.getString(R.string.g_ok), new LeaderboardConfirmListener(activity));
                dialogBuilder.create().show();
            }
        });

        // Bounds of the current week (offset 0); the start also acts as the key that friends'
        // weekly data must match.
        long startTimestampInMillis = AppUtils.startOfWeekMillis(0);
        long endTimestampInMillis = AppUtils.endOfWeekMillis(0);

        // Keeps activities by their isDeleted and isTemporarySave fields whose startTimestamp
        // falls within the week bounds.
        RealmQuery<SyncRecord> realmQuery = repository.getActivities().q()
                .c("isDeleted", Boolean.FALSE)
                .c("isTemporarySave", Boolean.FALSE).g().r()
                .a("startTimestamp", startTimestampInMillis, endTimestampInMillis);

        RealmResults<SyncRecord> results = realmQuery.findAll();
        HashMap<String, Double> s = new HashMap<>();
        // sum up this week's distance per activity type
        for (SyncRecord record : results) {
            // Keyed the same way updateLeaderboard parses; e.g. two type-3 records of 2.0 and 3.5
            // give {"3": 5.5}.
            if (!s.containsKey(String.valueOf(record.getActivityTypeId()))) {
                s.put(String.valueOf(record.getActivityTypeId()), record.getDistance());
            } else {
                s.put(String.valueOf(record.getActivityTypeId()), s.get(String.valueOf(record.getActivityTypeId())) + record.getDistance());
            }
        }

        FirebaseFirestore db = FirebaseFirestore.e();
        final long startTimestampInMillis2 = startTimestampInMillis;
        // The callback is tied to this activity's lifecycle and carries the week start and local
        // totals to the next step.
        db.collection("users").document(userProfile.getUserId()).get().addOnCompleteListener(this, new SelfSnapshotListener(this, db, startTimestampInMillis2, s));
    }

    /**
     * Inner class, so instances are created through an activity instance; weeklyDistances maps
     * type id strings to distance and stays null when there is no data for this week.
     */
    public class Participant {
        public String userId = null;
        public String displayName = null;
        public String profilePictureUrl = null;
        public Map<String, Double> weeklyDistances = null;
    }
}
