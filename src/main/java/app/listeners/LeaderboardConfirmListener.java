/*
 * Applies the pending leaderboard activity type when the dialog is confirmed, closes the dialog
 * and drops focus from the type input.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortalia.android.activities.FriendsLeaderboardActivity;

public class LeaderboardConfirmListener implements DialogInterface.OnClickListener {
    public final FriendsLeaderboardActivity activity;

    public LeaderboardConfirmListener(final FriendsLeaderboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The leaderboard is reloaded only when the pending id differs from the current one, so
        // confirming an unchanged choice triggers no update.
        if(activity.previousActivityTypeId != activity.selectedActivityTypeId) {
            activity.selectedActivityTypeId = activity.previousActivityTypeId;
            FriendsLeaderboardActivity.updateLeaderboard(activity);
        }
        dialog.dismiss();
        activity.activityTypeInput.clearFocus();
    }
}
