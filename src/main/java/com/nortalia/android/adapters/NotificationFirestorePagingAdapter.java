/*
 * Pages notification documents into rows for three types: friend requests, accepted friend
 * requests and shared friend activities. Each row gets a requester avatar, a message and its own
 * tap targets. Binding an unseen notification shows the red indicator, sends a chain carrying
 * "isSeen" and true for that document, and marks the local model seen. The requester's details
 * come from an account found through AppUtils.findRecordById or from caches that
 * NotificationUserLoadListener fills. A row without a cached name is bound blank and its position
 * remembered, and at most one lookup per requester is in flight.
 */
package com.nortalia.android.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.UserAccount;
import app.data.model.UserProfile;
import app.ui.adapter.ViewInflater;
import app.util2.AppUtils;
import app.util2.ThemeUtils;

import com.nortalia.android.R;
import com.nortalia.android.models.NotificationModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationFirestorePagingAdapter extends FirestorePagingAdapter<NotificationModel, NotificationFirestorePagingAdapter.NotificationViewHolder> {

	public UserProfile session;

	/**
	 * Maps a requester id to a display name. Only NotificationUserLoadListener fills it, and it
	 * always stores a non-null name.
	 */
	public Map<String, String> userDisplayNames = new HashMap<String, String>();
	/**
	 * Maps a requester id to a picture URL. The value may be null when the requester has no
	 * picture or the lookup failed.
	 */
	public Map<String, String> userPictureUrls = new HashMap<String, String>();
	public Map<String, Set<Integer>> pendingPositions = new HashMap<String, Set<Integer>>();
	public Set<String> pendingUserIds = new HashSet<String>();

	public Activity activity;

	public NotificationFirestorePagingAdapter(FirestorePagingOptions<NotificationModel> options, UserProfile session, Activity activity) {
		super(options);

		this.session = session;
		this.activity = activity;
	}

	@Override
	public void onBindViewHolder(NotificationViewHolder viewHolder, int i, NotificationModel item) {
		NotificationViewHolder holder = viewHolder;
		NotificationModel notification = item;
		String displayName;
		Uri pictureUri;

		if (!"friendRequest".equals(notification.getType()) &&
				!"acceptedFriendRequest".equals(notification.getType()) &&
				!"sharedFriendActivity".equals(notification.getType())) {
			return;
		}

		if (!notification.getIsSeen()) {
			holder.newNotificationIndicator.setVisibility(View.VISIBLE);
			FirebaseAuth mAuth = FirebaseAuth.getInstance();
			FirebaseUser mFirebaseUser = mAuth.getCurrentUser();
			FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
			// The chain starts from the signed-in Firebase user and the document id from
			// getItem(i), so a current user is required whenever an unseen item is bound.
			mFirestore.b("users")
					.o(mFirebaseUser.f())
					.b("notifications")
					.o(getItem(i).getId())
					.h("isSeen", true);
			// Setting the local flag means later binds of this same model take the else branch and
			// hide the indicator.
			notification.setIsSeen(true);
		} else {
			holder.newNotificationIndicator.setVisibility(View.GONE);
		}


		UserAccount account = AppUtils.findRecordById(session, notification.getRequesterUserId());

		if (account != null) {
			pictureUri = Uri.parse(account.getProfilePictureUrl());
			displayName = account.getDisplayName();
		} else {
			displayName = userDisplayNames.get(notification.getRequesterUserId());
			String pictureUrl = userPictureUrls.get(notification.getRequesterUserId());
			pictureUri = null;

			// Only a missing name triggers a lookup, since the listener may cache a null picture
			// URL. With a name but no picture, the row binds with pictureUri null and the
			// placeholder shows.
			if (displayName == null) {
				Set<Integer> pos = pendingPositions.get(notification.getRequesterUserId());

				if (pos == null) {
					pos = new HashSet<Integer>();
					pendingPositions.put(notification.getRequesterUserId(), pos);
				}

				pos.add(i);

				if (!pendingUserIds.contains(notification.getRequesterUserId())) {
					pendingUserIds.add(notification.getRequesterUserId());

					FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();

					mFirestore.b("usersPublic").o(notification.getRequesterUserId()).c()
							.addOnCompleteListener(activity, new NotificationUserLoadListener(this, notification));
				}

				// Clear the picture, the message and both click listeners, so a recycled holder
				// shows nothing from its previous notification.
				holder.profilePicture.setImageURI((String) null);
				holder.profilePicture.setOnClickListener(null);
				holder.messageText.setText(null);
				holder.itemView.setOnClickListener(null);
				return;
			}

			if (pictureUrl != null) {
				pictureUri = Uri.parse(pictureUrl);
			}
		}

		holder.profilePicture.setImageURI(pictureUri);

		// mutate() keeps the tint on this copy. The tinted person icon appears while the picture
		// loads or when pictureUri is null.
		Drawable defaultProfilePicture = ContextCompat.getDrawable(activity.getApplicationContext(),
				R.drawable.ic_person).mutate();
		defaultProfilePicture.setTint(ThemeUtils.resolveColor(activity, R.attr.colorOnSurface));
		defaultProfilePicture.setTintMode(PorterDuff.Mode.SRC_IN);
		// Put the tinted person icon into hierarchy layer 1
		holder.profilePicture.getHierarchy().setPlaceholderImage(defaultProfilePicture);

		// Profile Click Listener
		holder.profilePicture.setOnClickListener(new NotificationProfileClickListener(this, notification, holder));

		// Each type picks its message format with the requester's name. Friend requests open the
		// friend manager and shared activities open the activity summary, while accepted requests
		// set no row listener here.
		if ("friendRequest".equals(notification.getType())) {
			holder.messageText.setText(holder.itemView.getContext().getString(R.string.notification_msg_friend_request, displayName));
			holder.itemView.setOnClickListener(new NotificationFriendsClickListener(this, holder));
		} else if ("acceptedFriendRequest".equals(notification.getType())) {
			holder.messageText.setText(holder.itemView.getContext().getString(R.string.notification_msg_friend_request_accepted, displayName));
		} else if ("sharedFriendActivity".equals(notification.getType())) {
			holder.messageText.setText(holder.itemView.getContext().getString(R.string.notification_msg_shared_friend_activity, displayName));
			holder.itemView.setOnClickListener(new NotificationActivityClickListener(this, notification, holder));
		}
	}

	@Override
	public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = ViewInflater.inflate(parent, R.layout.item_notification, parent, false);
		return new NotificationViewHolder(view);
	}

	public class NotificationViewHolder extends RecyclerView.ViewHolder {

		public View itemView;
		public SimpleDraweeView profilePicture;
		public TextView messageText;
		public FrameLayout newNotificationIndicator;

		public NotificationViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			profilePicture = itemView.findViewById(R.id.spv_notification);
			messageText = itemView.findViewById(R.id.tv_notification);
			newNotificationIndicator = itemView.findViewById(R.id.fl_new_notification_red_circle);
		}
	}
}
