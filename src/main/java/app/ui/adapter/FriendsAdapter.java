/*
 * Lists friends with a name and an avatar, loading missing profile details on demand from the
 * Firestore collection "usersPublic". A bind first uses the model's own fields and then the
 * displayNames and profilePictures caches. If either value is still missing, it records the
 * position under the user ID, starts at most one request per user, and shows an empty row.
 * FriendProfileCallback fills the caches and refreshes the recorded positions, and the next bind
 * of each one copies the values into the FriendModel.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.models.FriendModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendsAdapter extends RecyclerView.Adapter {
    /**
     * Caches keyed by user ID. An empty string stands for a field the document lacked, and it
     * counts as present because it is not null.
     */
    public Map<String, String> displayNames = new HashMap<>();
    public Map<String, String> profilePictures = new HashMap<>();
    /**
     * Positions bound while a user's details were missing. It is a set, so binding the same
     * position twice records it once.
     */
    public Map<String, Set<Integer>> pendingPositions = new HashMap<>();
    /**
     * User IDs whose fetch is in flight. The failure listener removes the ID, so a later bind of
     * that friend can try again.
     */
    public Set<String> requestedUserIds = new HashSet<>();
    public List<FriendModel> friends;

    public FriendsAdapter(List<FriendModel> friends) {
        this.friends = friends;
    }

    @Override
    public int getItemCount() {
        return this.friends.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FriendViewHolder friendViewHolder = (FriendViewHolder) holder;

        FriendModel friend = friends.get(position);

        // A friend whose model already has both fields set skips the caches and any fetch.
        if(friend.getDisplayName() == null || friend.getProfilePictureURL() == null) {
            String displayName = this.displayNames.get(friend.getUserId());
            String profilePictureURL = this.profilePictures.get(friend.getUserId());
            if (displayName == null || profilePictureURL == null) {
                Set<Integer> positions = this.pendingPositions.get(friend.getUserId());
                if(positions == null) {
                    positions = new HashSet<>();
                    this.pendingPositions.put(friend.getUserId(), positions);
                }
                positions.add(position);
                // A request for this user is already running, and its callback will refresh this
                // position too, since the position was just added above.
                if(this.requestedUserIds.contains(friend.getUserId())) {
                    // request in progress
                } else {
                    this.requestedUserIds.add(friend.getUserId());
                    DocumentReference userReference = FirebaseFirestore.getInstance().collection("usersPublic").document(friend.getUserId());
                    userReference.get().addOnSuccessListener(new FriendProfileCallback(this, friend))
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    requestedUserIds.remove(friend.getUserId());
                                }
                            });
                }
                // The row is cleared, including its click listener, because a recycled holder may
                // still show another friend's name and picture.
                friendViewHolder.nameText.setText(null);
                friendViewHolder.avatarView.setImageURI((String) null);
                friendViewHolder.avatarView.setOnClickListener(null);
                return;
            }
            // Copying the values into the model means later binds of this friend pass the null
            // check above and skip the caches.
            friend.setDisplayName(displayName);
            friend.setProfilePictureURL(profilePictureURL);
        }

        friendViewHolder.nameText.setText(friend.getDisplayName());
        friendViewHolder.avatarView.setImageURI(friend.getProfilePictureURL());
        friendViewHolder.avatarView.setOnClickListener(new FriendClickListener(this, friendViewHolder, friend));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_feed_like, parent, false);
        return new FriendViewHolder(view);
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public SimpleDraweeView avatarView;
        public TextView nameText;

        public FriendViewHolder(@NonNull View root) {
            super(root);
            this.root = root;

            this.avatarView = root.findViewById(R.id.spv_friend);
            this.nameText = root.findViewById(R.id.tv_friend_name);
        }
    }
}
