/*
 * Handles a tap on the accept button shown for a friend in state -1. It runs the same accept call
 * as FriendAcceptClickListener with the friend's id, name and picture URL, and hides the buttons
 * behind the progress bar until the callback clears the pending mark. Success removes the friend
 * from the adapter's list; failure rebinds the row as it was.
 */
package app.ui.adapter;

import android.view.View;

import app.util2.CloudFunctionApi;
import com.nortalia.android.models.FriendModel;

public class FriendRetryClickListener implements View.OnClickListener {
    public final FriendListAdapter.FriendHolder holder;
    public final FriendModel friend;
    public final FriendListAdapter adapter;

    public FriendRetryClickListener(FriendListAdapter adapter, FriendModel friend, FriendListAdapter.FriendHolder holder) {
        this.adapter = adapter;
        this.friend = friend;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The pending check keeps repeated taps from stacking calls for the same id. The id leaves
        // the set when the call ends.
        if (!adapter.pendingUserIds.contains(friend.getUserId())) {
            adapter.pendingUserIds.add(friend.getUserId());
            holder.addButton.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            CloudFunctionApi.acceptFriendRequest(holder.progressBar.getContext(), friend.getUserId(),
                    friend.getDisplayName(), friend.getProfilePictureURL(), new CloudFunctionApi.FriendRequestCallback() {
                        @Override
                        public void onSuccess() {
                            adapter.pendingUserIds.remove(friend.getUserId());
                            // List.remove uses equals, so the first element equal to friend leaves
                            // the list and the rows after it move up one position.
                            adapter.friends.remove(friend);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            // The state stays -1 after a failure, so the row gets its accept
                            // button back for another try.
                            adapter.pendingUserIds.remove(friend.getUserId());
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
