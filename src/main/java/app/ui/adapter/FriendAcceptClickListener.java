/*
 * Handles a tap on the accept button of a row whose friend has state 3. It marks the user id
 * pending on the shared adapter, swaps the row's buttons for a progress bar, and asks
 * CloudFunctionApi to accept the request. The callback then clears the pending mark and either
 * drops the friend from the adapter's list or rebinds the row to its earlier buttons.
 */
package app.ui.adapter;

import android.view.View;

import app.util2.CloudFunctionApi;
import com.nortalia.android.models.FriendModel;

public class FriendAcceptClickListener implements View.OnClickListener {
    public final FriendListAdapter.FriendHolder holder;
    public final FriendModel friend;
    public final FriendListAdapter adapter;

    public FriendAcceptClickListener(FriendListAdapter adapter, FriendModel friend, FriendListAdapter.FriendHolder holder) {
        this.adapter = adapter;
        this.friend = friend;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // pendingUserIds blocks a second accept and keeps the progress bar shown when the row is
        // rebound. The id leaves the set when the call ends.
        if (!adapter.pendingUserIds.contains(friend.getUserId())) {
            adapter.pendingUserIds.add(friend.getUserId());
            holder.addButton.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            CloudFunctionApi.acceptFriendRequest(holder.progressBar.getContext(), friend.getUserId(),
                    friend.getDisplayName(), friend.getProfilePictureURL(), new CloudFunctionApi.FriendRequestCallback() {
                        @Override
                        public void onSuccess() {
                            // Success removes the first list element equal to friend, and the full
                            // rebind shifts every later row up one position.
                            adapter.pendingUserIds.remove(friend.getUserId());
                            adapter.friends.remove(friend);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            // With the id out of the pending set, the rebind shows the accept and
                            // refuse buttons again, since the friend's state is unchanged.
                            adapter.pendingUserIds.remove(friend.getUserId());
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
