/*
 * Handles a tap on the add button of a row whose friend has state 0. It marks the user id pending,
 * shows the row's progress bar at once, and sends a friend request through CloudFunctionApi with
 * the friend's id, name and picture URL. Both callbacks clear the pending mark and call
 * notifyDataSetChanged, so the adapter redraws the row from the friend's state.
 */
package app.ui.adapter;

import android.view.View;

import app.util2.CloudFunctionApi;
import com.nortalia.android.models.FriendModel;

public class FriendAddClickListener implements View.OnClickListener {
    public final FriendListAdapter.FriendHolder holder;
    public final FriendModel friend;
    public final FriendListAdapter adapter;

    public FriendAddClickListener(FriendListAdapter adapter, FriendModel friend, FriendListAdapter.FriendHolder holder) {
        this.adapter = adapter;
        this.friend = friend;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A tap while the id is already pending does nothing, so no second request starts for the
        // same user.
        if (!adapter.pendingUserIds.contains(friend.getUserId())) {
            adapter.pendingUserIds.add(friend.getUserId());
            // Changing visibility here shows the spinner without waiting for a rebind;
            // onBindViewHolder applies the same three settings to any pending id.
            holder.addButton.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            CloudFunctionApi.sendFriendRequest(holder.progressBar.getContext(),
                    friend.getUserId(), friend.getDisplayName(),
                    friend.getProfilePictureURL(), new CloudFunctionApi.FriendRequestCallback() {
                        @Override
                        public void onSuccess() {
                            // State 2 rebinds the row as a disabled "sent" button; a failure
                            // rebinds it with its add button.
                            adapter.pendingUserIds.remove(friend.getUserId());
                            friend.setState(2L);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            adapter.pendingUserIds.remove(friend.getUserId());
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
