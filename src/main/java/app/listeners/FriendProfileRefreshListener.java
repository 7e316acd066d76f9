/*
 * Turns each swipe-to-refresh gesture on the friend profile into a call to p on the activity's
 * pagingAdapter; FriendProfileStateHandler clears the spinner once both loads settle and d is
 * nonzero.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortalia.android.activities.FriendProfileActivity;

public class FriendProfileRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final FriendProfileActivity activity;

    public FriendProfileRefreshListener(FriendProfileActivity act) {
        this.activity = act;
    }

    @Override
    public void onRefresh() {
        activity.pagingAdapter.p();

    }
}
