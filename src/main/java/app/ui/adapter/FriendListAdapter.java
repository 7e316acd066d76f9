/*
 * Shows a list of friends, each row with a picture, a name, source icons and an action area chosen
 * from the friend's numeric state. Each bind builds fresh click listeners that hold this adapter,
 * the friend and the holder. Those listeners write pendingUserIds, change the friend list or a
 * friend's state, then call notifyDataSetChanged so onBindViewHolder redraws the rows. The
 * pendingUserIds check comes before the state checks, so a row with a call in flight shows only
 * its progress bar, whatever its state.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.models.FriendModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backs getItemCount and binding by position; the listeners remove friends from it on success,
     * so it must be a list that supports remove.
     */
    public List<FriendModel> friends;
    /**
     * User ids with an add, accept, refuse, retry or unfriend call in flight; an id is added
     * before the call and removed in both callbacks.
     */
    public Set<String> pendingUserIds = new HashSet<>();

    public FriendListAdapter(List<FriendModel> friends) {
        this.friends = friends;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendHolder h = (FriendHolder) holder;
        FriendModel friend = friends.get(position);
        h.pictureView.setImageURI(friend.getProfilePictureURL());
        h.pictureView.setOnClickListener(new FriendProfileClickListener(this, h, friend));
        h.nameText.setText(friend.getDisplayName());
        // The two source icons are set independently, so a friend from both sources shows both.
        if (friend.isFacebookSource()) {
            h.facebookIcon.setVisibility(View.VISIBLE);
        } else {
            h.facebookIcon.setVisibility(View.GONE);
        }
        if (friend.isContactSource()) {
            h.contactsIcon.setVisibility(View.VISIBLE);
        } else {
            h.contactsIcon.setVisibility(View.GONE);
        }
        if (pendingUserIds.contains(friend.getUserId())) {
            h.addButton.setVisibility(View.GONE);
            h.refuseButton.setVisibility(View.GONE);
            h.progressBar.setVisibility(View.VISIBLE);
        } else if (friend.getState() == 0L) {
            h.addButton.setVisibility(View.VISIBLE);
            h.refuseButton.setVisibility(View.GONE);
            h.progressBar.setVisibility(View.GONE);
            h.addButton.setText(R.string.g_add);
            h.addButton.setEnabled(true);
            h.addButton.setOnClickListener(new FriendAddClickListener(this, friend, h));
        } else if (friend.getState() == 1L) {
            h.addButton.setVisibility(View.VISIBLE);
            h.refuseButton.setVisibility(View.GONE);
            h.progressBar.setVisibility(View.GONE);
            h.addButton.setText(R.string.g_unfriend);
            h.addButton.setEnabled(true);
            h.addButton.setOnClickListener(new FriendUnfriendClickListener(this, friend, h));
        } else if (friend.getState() == 2L) {
            h.addButton.setVisibility(View.VISIBLE);
            h.refuseButton.setVisibility(View.GONE);
            h.progressBar.setVisibility(View.GONE);
            // The sent button stays disabled, so a listener left on it from an earlier bind cannot
            // fire.
            h.addButton.setText(R.string.g_sent);
            h.addButton.setEnabled(false);
        } else if (friend.getState() == 3L) {
            h.addButton.setVisibility(View.VISIBLE);
            h.refuseButton.setVisibility(View.VISIBLE);
            h.progressBar.setVisibility(View.GONE);
            h.addButton.setText(R.string.g_accept);
            h.refuseButton.setText(R.string.g_refuse);
            h.addButton.setEnabled(true);
            h.refuseButton.setEnabled(true);
            h.addButton.setOnClickListener(new FriendAcceptClickListener(this, friend, h));
            h.refuseButton.setOnClickListener(new FriendRefuseClickListener(this, friend, h));
        } else if (friend.getState() == -1L) {
            h.addButton.setVisibility(View.VISIBLE);
            h.refuseButton.setVisibility(View.GONE);
            h.progressBar.setVisibility(View.GONE);
            h.addButton.setText(R.string.g_accept);
            h.addButton.setEnabled(true);
            // Same label as state 3, but without the refuse button.
            h.addButton.setOnClickListener(new FriendRetryClickListener(this, friend, h));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Every row uses this one layout, since getItemViewType is not overridden and every view
        // type is 0.
        v = ViewInflater.inflate(parent, R.layout.item_friend_manager, parent, false);
        return new FriendHolder(v);
    }

    /**
     * Looks up each row view once per inflated item, so binding only sets text, visibility and
     * listeners.
     */
    public class FriendHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public SimpleDraweeView pictureView;
        public TextView nameText;
        public MaterialButton addButton;
        public MaterialButton refuseButton;
        public ImageView facebookIcon, contactsIcon;
        public ProgressBar progressBar;

        public FriendHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.pictureView = itemView.findViewById(R.id.spv_profile_picture);
            this.nameText = itemView.findViewById(R.id.tv_display_name);
            this.addButton = itemView.findViewById(R.id.mbtn_add_user);
            this.refuseButton = itemView.findViewById(R.id.mbtn_refuse_user);
            this.facebookIcon = itemView.findViewById(R.id.iv_source_facebook);
            this.contactsIcon = itemView.findViewById(R.id.iv_source_contacts);
            this.progressBar = itemView.findViewById(R.id.pb_add_user);
        }
    }
}
