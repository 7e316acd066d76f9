/*
 * Lists SyncRecord results as feed cards. Each bind copies one record into a new FeedModel, takes
 * the user ID from the profile, and replaces zero privacy values with the profile's defaults. The
 * model then goes to the helper app.util2.FeedAdapter, which is given the activity, realm,
 * profile, a network-state flag and, once the adapter is attached, the RecyclerView.
 * getItemViewType returns 1 for every position, so every row is an ActivityViewHolder inflated
 * from the feed activity layout.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.models.FeedModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.util2.ActivityHelper;
import app.util2.AppUtils;
import app.viewholder.ActivityViewHolder;
import app.viewholder.BaseViewHolder;

public class FeedAdapter extends RecyclerView.Adapter {
    public app.util2.FeedAdapter feedHelper;
    public UserProfile profile;
    public RealmResults<SyncRecord> results;

    public FeedAdapter(AppCompatActivity activity, Realm realm, RealmResults<SyncRecord> results, UserProfile appSession) {
        feedHelper = new app.util2.FeedAdapter();
        feedHelper.activity = activity;
        feedHelper.realm = realm;
        feedHelper.session = appSession;
        // The network state is read once, here, and is not refreshed by this adapter.
        feedHelper.isRefreshing = AppUtils.isNetworkConnected(activity);

        Objects.requireNonNull(feedHelper);

        this.profile = appSession;
        this.results = results;
    }

    @Override
    public int getItemCount() {
        return this.results.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The helper's recyclerView stays unset until the adapter is attached to a RecyclerView.
        feedHelper.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder cardViewHolder = (BaseViewHolder) holder;

        UserProfile session = profile;
        RealmResults<SyncRecord> baseRecords = results;

        SyncRecord activity = baseRecords.get(position);

        // A new FeedModel is built on every bind, so nothing carries over between recycled rows.
        // Its type 1 matches the view type this adapter reports.
        FeedModel feedItem = new FeedModel();
        feedItem.setUuid(activity.getUuid());
        feedItem.setType(1L);
        feedItem.setTimestamp(activity.getTimestamp());
        feedItem.setUserId(session.getUserId());
        feedItem.setName(activity.getName());
        feedItem.setStartTimestamp(activity.getStartTimestamp());
        feedItem.setActivityType(activity.getActivityType());
        feedItem.setIndoor(activity.isIndoor());
        feedItem.setManual(activity.isManual());
        feedItem.setHasLocationData(ActivityHelper.hasLocationData(activity));
        feedItem.setDistance(activity.getDistance());
        feedItem.setChronoTime(activity.getChronoTime());
        feedItem.setGhostActivityUUID(activity.getGhostActivityUUID());
        feedItem.setRouteUUID(activity.getRouteUUID());
        // The record's run-with IDs are appended to the list the new model starts with, rather
        // than replacing it.
        feedItem.getRunWithUserIDList().addAll(activity.getRunWithUserIDList());
        feedItem.setTrainingUUID(activity.getTrainingUUID());
        feedItem.setImportedFromActivityUUID(activity.getImportedFromActivityUUID());
        feedItem.setImportedFromUserID(activity.getImportedFromUserID());

        // A privacy of 0 is replaced by the profile's default. For example, a record value of 0
        // with a default of 2 gives 2, and a record value of 3 stays 3. The map privacy below
        // follows the same rule with its own default.
        if (activity.getPrivacy() == 0) {
            feedItem.setPrivacy(session.getSettings().getDefaultPrivacy());
        } else {
            feedItem.setPrivacy(activity.getPrivacy());
        }
        if (activity.getPrivacyMap() == 0) {
            feedItem.setPrivacyMap(session.getSettings().getDefaultPrivacyMap());
        } else {
            feedItem.setPrivacyMap(activity.getPrivacyMap());
        }

        feedHelper.bind(cardViewHolder, position, feedItem, false, true, null, null);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewCardType) {
        BaseViewHolder cardViewHolder;
        // The int view type is widened and compared with 1L. Since getItemViewType returns 1, the
        // branch that builds a BaseViewHolder around an empty View is not reached from this
        // adapter.
        if (viewCardType == 1L) {
            View view = ViewInflater.inflate(parent, R.layout.item_feed_activity, parent, false);
            cardViewHolder = new ActivityViewHolder(view);
        } else {
            cardViewHolder = new BaseViewHolder(new View(parent.getContext()));
        }
        return cardViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
