package app.callbacks;

import com.nortalia.android.instantsearch.FriendSearchFriendModel;

import app.friends.FriendSearchAdapter;
import app.util2.CloudFunctionApi;

/**
 * Called when the friend request sent from a search row succeeds: the row leaves its pending state
 * and is drawn again with the new connection state. kind names the request (2: sent), as the
 * state the request stores.
 */
public final class DispatchingCallback implements CloudFunctionApi.FriendRequestCallback {
    public final FriendSearchAdapter adapter;
    public final FriendSearchFriendModel friend;
    public final int kind;

    public DispatchingCallback(FriendSearchAdapter adapter, FriendSearchFriendModel friend, int kind) {
        this.adapter = adapter;
        this.friend = friend;
        this.kind = kind;
    }

    @Override
    public void onSuccess() {
        adapter.requestingIds.remove(friend.objectId.toString());
        adapter.notifyDataSetChanged();
    }
}
