package app.bluetooth;

import com.nortalia.android.instantsearch.FriendSearchFriendModel;

import app.friends.FriendSearchAdapter;
import app.util2.CloudFunctionApi;

/**
 * Called when the friend request sent from a search row succeeds: the row leaves its pending
 * state and is drawn again with the new connection state.
 */
public final class AcceptRequestCallback implements CloudFunctionApi.FriendRequestCallback {
    public final FriendSearchAdapter adapter;
    public final FriendSearchFriendModel friend;

    public AcceptRequestCallback(FriendSearchAdapter adapter, FriendSearchFriendModel friend) {
        this.adapter = adapter;
        this.friend = friend;
    }

    @Override
    public void onSuccess() {
        adapter.requestingIds.remove(friend.objectId.toString());
        adapter.notifyDataSetChanged();
    }
}
