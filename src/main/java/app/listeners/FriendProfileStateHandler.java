package app.listeners;

import android.view.View;

import com.nortalia.android.activities.FriendProfileActivity;

public class FriendProfileStateHandler implements il.l_2 {
    public final FriendProfileActivity activity;

    public FriendProfileStateHandler(FriendProfileActivity act) {
        this.activity = act;
    }

    @Override
    public Object invoke(Object o) {
        a2.q0_2 refreshState = ((a2.p_2) o ). a;
        a2.q0_2 appendState = ((a2.p_2) o ). c;
        // An a_2 state in either refresh or append shows the empty state; the later checks can
        // still change the views.
        if (refreshState instanceof a2.q0_2.a_2 || appendState instanceof a2.q0_2.a_2) {
            FriendProfileActivity.showEmptyState(activity);
        }

        // A b_2 refresh state hides the text and the list and shows the progress bar.
        if (refreshState instanceof a2.q0_2.b_2) {
            activity.noDataText.setVisibility(View.GONE);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.feedRecyclerView.setVisibility(View.GONE);
        }
        boolean appendLoading = appendState instanceof a2.q0_2.b_2;

        if (appendState instanceof a2.q0_2.c_2) {
            if (refreshState instanceof a2.q0_2.c_2) {
                // When both states are c_2 and d() returns zero, the empty state is shown.
                if (activity.pagingAdapter.d() == 0) {
                    FriendProfileActivity.showEmptyState(activity);
                } else {
                    activity.noDataText.setVisibility(View.GONE);
                    activity.progressBar.setVisibility(View.GONE);
                    activity.feedRecyclerView.setVisibility(View.VISIBLE);
                    activity.refreshLayout.setRefreshing(false);
                    activity.presenter.stopLoading();

                    // Adds 6 to the exercise count every time both states reach c_2 with items;
                    // for example, 10 becomes 16.
                    activity.userProfile.setExerciseCount(activity.userProfile.getExerciseCount()
                            + 6L
                    );

                    activity.presenter.startLoading();
                }
            }
        }
        return null;
    }
}
