/*
 * Handles a tap on the refuse button of a row whose friend has state 3. It marks the user id
 * pending, hides both buttons behind the progress bar, and calls
 * CloudFunctionApi.refuseFriendRequest. Success drops the friend from the adapter's list and
 * failure keeps it; both clear the pending mark and rebind all rows.
 */
package app.ui.adapter;

import android.view.View;

import app.util2.CloudFunctionApi;
import com.nortalia.android.models.FriendModel;

public class FriendRefuseClickListener implements View.OnClickListener {
    public final FriendListAdapter.FriendHolder holder;
    public final FriendModel friend;
    public final FriendListAdapter adapter;

    public FriendRefuseClickListener(FriendListAdapter adapter, FriendModel friend, FriendListAdapter.FriendHolder holder) {
        this.adapter = adapter;
        this.friend = friend;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The shared pending set also blocks a refuse while an accept for the same id is running.
        if (!adapter.pendingUserIds.contains(friend.getUserId())) {
            adapter.pendingUserIds.add(friend.getUserId());
            holder.addButton.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            CloudFunctionApi.refuseFriendRequest(holder.progressBar.getContext(), friend.getUserId(),
                    friend.getDisplayName(), friend.getProfilePictureURL(), new CloudFunctionApi.FriendRequestCallback() {
                        @Override
                        public void onSuccess() {
                            adapter.pendingUserIds.remove(friend.getUserId());
                            adapter.friends.remove(friend);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            // The friend keeps state 3, so the rebind shows the accept and refuse
                            // buttons again.
                            adapter.pendingUserIds.remove(friend.getUserId());
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
