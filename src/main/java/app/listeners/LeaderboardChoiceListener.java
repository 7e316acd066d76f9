/*
 * Records the activity type picked in the leaderboard filter dialog as a pending choice. The
 * choice is applied only by the confirm listener.
 */
package app.listeners;

import android.content.DialogInterface;
import android.util.SparseIntArray;

import com.nortalia.android.activities.FriendsLeaderboardActivity;

public class LeaderboardChoiceListener implements DialogInterface.OnClickListener {
    public final FriendsLeaderboardActivity activity;
    public final SparseIntArray indexToIdArray;

    public LeaderboardChoiceListener(final FriendsLeaderboardActivity activity, final SparseIntArray indexToIdArray) {
        this.activity = activity;
        this.indexToIdArray = indexToIdArray;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Row 0 maps to -1. Any other row is looked up by index, so with which = 2 the stored id
        // is indexToIdArray.get(2), and SparseIntArray returns 0 for an index it lacks.
        if(which == 0) {
            activity.previousActivityTypeId = -1L;
        }else{
            activity.previousActivityTypeId = indexToIdArray.get(which);
        }
    }
}
