/*
 * Reacts to paging load states on the friend profile by switching among the empty state, a
 * progress bar and the feed list, and adds to the profile's feed read count in Realm once loading
 * settles with content. Refresh and append are checked independently, so several blocks can run
 * for one update.
 */
package app.listeners;

import android.view.View;

import com.nortalia.android.activities.FriendProfileActivity;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FriendProfileStateHandler implements Function1<Object, Unit> {
    public final FriendProfileActivity activity;

    public FriendProfileStateHandler(FriendProfileActivity act) {
        this.activity = act;
    }

    @Override
    public Unit invoke(Object o) {
        // The argument is cast to CombinedLoadStates without a check, so any other type throws
        // ClassCastException.
        LoadState refreshState = ((CombinedLoadStates) o ).getRefresh();
        LoadState appendState = ((CombinedLoadStates) o ).getAppend();
        // An error in either load shows the empty state; if refresh is also Loading, the next
        // block still runs afterwards.
        if (refreshState instanceof LoadState.Error || appendState instanceof LoadState.Error) {
            FriendProfileActivity.showEmptyState(activity);
        }

        if (refreshState instanceof LoadState.Loading) {
            activity.noDataText.setVisibility(View.GONE);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.feedRecyclerView.setVisibility(View.GONE);
        }
        boolean appendLoading = appendState instanceof LoadState.Loading;

        if (appendState instanceof LoadState.NotLoading) {
            if (refreshState instanceof LoadState.NotLoading) {
                // Reached only when neither load is running or failed; a zero from d shows the
                // empty state instead of the list.
                if (activity.pagingAdapter.d() == 0) {

                    FriendProfileActivity.showEmptyState(activity);
                } else {
                    activity.noDataText.setVisibility(View.GONE);
                    activity.progressBar.setVisibility(View.GONE);
                    activity.feedRecyclerView.setVisibility(View.VISIBLE);
                    activity.refreshLayout.setRefreshing(false);
                    // Realm objects may only change inside a write transaction, so the counter
                    // update sits between begin and commit.
                    activity.realm.beginTransaction();

                    // Adds a page of 6 documents to the feed read count, which the next sync
                    // reports, every time both states reach c_2 with items; 10 becomes 16.
                    activity.userProfile.setFeedReadCount(activity.userProfile.getFeedReadCount()
                            + 6L
                    );

                    activity.realm.commitTransaction();
                }
            }
        }
        return null;
    }
}
