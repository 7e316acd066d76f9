/*
 * Opens FriendProfileActivity for the tapped friend, passing the friend's user id under
 * EXTRA_FRIEND_ID and starting it from the picture view's context.
 */
package app.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.nortalia.android.activities.FriendProfileActivity;
import com.nortalia.android.models.FriendModel;

public class FriendProfileClickListener implements View.OnClickListener {
    public final FriendListAdapter.FriendHolder holder;
    public final FriendModel friend;

    public FriendProfileClickListener(FriendListAdapter adapter, FriendListAdapter.FriendHolder holder, FriendModel friend) {
        this.holder = holder;
        this.friend = friend;
    }

    @Override
    public void onClick(View v) {
        // The context comes from the holder's picture view, the view this listener is set on in
        // onBindViewHolder.
        Intent intent = new Intent(holder.pictureView.getContext(), FriendProfileActivity.class);
        intent.putExtra(FriendProfileActivity.EXTRA_FRIEND_ID, friend.getUserId());
        holder.pictureView.getContext().startActivity(intent);
    }
}
