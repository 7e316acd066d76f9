/*
 * Handles a successful fetch of one friend's public user document. It caches the displayName and
 * profilePictureURL fields in the adapter and clears the in-flight marker for that user. It then
 * asks the adapter to rebind every position that was waiting for this user, and those binds find
 * both values cached.
 */
package app.ui.adapter;

import com.nortalia.android.models.FriendModel;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Set;

public class FriendProfileCallback implements OnSuccessListener {
    public final FriendsAdapter adapter;
    public final FriendModel friend;

    public FriendProfileCallback(FriendsAdapter adapter, FriendModel friend) {
        this.adapter = adapter;
        this.friend = friend;
    }

    @Override
    public void onSuccess(Object o) {
        DocumentSnapshot snapshot = (DocumentSnapshot) o;
        try {
            // A missing field is cached as "", so the next bind of that row does not ask again.
            String displayName = (String) snapshot.get("displayName");
            String profilePictureURL = (String) snapshot.get("profilePictureURL");
            // Both caches are written before any rebind is queued. FriendsAdapter starts a new
            // fetch only when one of the two is missing, so the rebinds do not fetch again.
            this.adapter.displayNames.put(this.friend.getUserId(), displayName != null ? displayName : "");
            this.adapter.profilePictures.put(this.friend.getUserId(), profilePictureURL != null ? profilePictureURL : "");
            this.adapter.requestedUserIds.remove(this.friend.getUserId());

            // The positions were recorded by earlier binds. Each one gets notifyItemChanged, and
            // then the set is dropped so that later binds start from an empty set.
            Set<Integer> pendingPositions = this.adapter.pendingPositions.get(this.friend.getUserId());
            if(pendingPositions != null) {
                for(int position : pendingPositions) {
                    this.adapter.notifyItemChanged(position);
                }
                this.adapter.pendingPositions.remove(this.friend.getUserId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
