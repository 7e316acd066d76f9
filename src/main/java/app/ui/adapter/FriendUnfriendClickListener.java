/*
 * Handles a tap on the unfriend button of a row whose friend has state 1. It marks the user id
 * pending, shows the progress bar, and calls CloudFunctionApi.unfriend with only the user id.
 * Success removes the friend from the adapter's list, and both callbacks clear the pending mark
 * and rebind every row.
 */
package app.ui.adapter;

import android.view.View;

import app.util2.CloudFunctionApi;
import com.nortalia.android.models.FriendModel;

public class FriendUnfriendClickListener implements View.OnClickListener {
    public final FriendListAdapter.FriendHolder holder;
    public final FriendModel friend;
    public final FriendListAdapter adapter;

    public FriendUnfriendClickListener(FriendListAdapter adapter, FriendModel friend, FriendListAdapter.FriendHolder holder) {
        this.adapter = adapter;
        this.friend = friend;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The pending check blocks a second call while one is in flight. The id stays in the
        // pending set until the call ends.
        if (!adapter.pendingUserIds.contains(friend.getUserId())) {
            adapter.pendingUserIds.add(friend.getUserId());
            holder.addButton.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            CloudFunctionApi.unfriend(holder.progressBar.getContext(), friend.getUserId(),
                    new CloudFunctionApi.FriendRequestCallback() {
                        @Override
                        public void onSuccess() {
                            adapter.pendingUserIds.remove(friend.getUserId());
                            // Removing the friend shrinks getItemCount by one, and the rows after
                            // it shift up on the full rebind.
                            adapter.friends.remove(friend);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            // The state is still 1, so the rebind restores the unfriend button.
                            adapter.pendingUserIds.remove(friend.getUserId());
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
