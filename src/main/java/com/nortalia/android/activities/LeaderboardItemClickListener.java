/*
 * Click handler for a leaderboard row. If the row's userId equals the local profile's user id it
 * opens ProfileActivity; otherwise it opens FriendProfileActivity with the row's id in
 * EXTRA_FRIEND_ID.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.view.View;

public class LeaderboardItemClickListener implements View.OnClickListener {
    public final FriendsLeaderboardActivity activity;
    public final FriendsLeaderboardActivity.Participant item;

    public LeaderboardItemClickListener(FriendsLeaderboardActivity activity, FriendsLeaderboardActivity.Participant item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // item.userId must not be null, since equals is called on it; the user's own row needs no
        // id extra because ProfileActivity is given none.
        if (item.userId.equals(activity.userProfile.getUserId())) {
            intent = new Intent(activity, ProfileActivity.class);
            activity.startActivity(intent);
        } else {
            intent = new Intent(activity, FriendProfileActivity.class);
            intent.putExtra(FriendProfileActivity.EXTRA_FRIEND_ID, item.userId);
            activity.startActivity(intent);
        }
    }
}
