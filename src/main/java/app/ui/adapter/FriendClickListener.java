/*
 * Opens the friend profile screen for one friend. It starts the activity from the row's context
 * and passes the friend's user ID as an extra under the key that FriendProfileActivity defines.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nortalia.android.activities.FriendProfileActivity;
import com.nortalia.android.models.FriendModel;

public class FriendClickListener implements View.OnClickListener {
    public final FriendsAdapter.FriendViewHolder holder;
    public final FriendModel friend;

    public FriendClickListener(FriendsAdapter adapter, FriendsAdapter.FriendViewHolder holder, FriendModel friend) {
        this.holder = holder;
        this.friend = friend;
    }

    @Override
    public void onClick(View v) {
        Context context = this.holder.root.getContext();
        Intent intent = new Intent(context, FriendProfileActivity.class);
        intent.putExtra(FriendProfileActivity.EXTRA_FRIEND_ID, friend.getUserId());
        context.startActivity(intent);
    }
}
