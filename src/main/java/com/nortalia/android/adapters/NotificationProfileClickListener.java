/*
 * Opens the requester's friend profile when a notification's avatar is tapped, then hides the
 * row's new-notification dot.
 */
package com.nortalia.android.adapters;

import android.content.Intent;
import android.view.View;

import com.nortalia.android.activities.FriendProfileActivity;
import com.nortalia.android.models.NotificationModel;

public class NotificationProfileClickListener implements View.OnClickListener {

	public final NotificationModel model;
	public final NotificationFirestorePagingAdapter.NotificationViewHolder holder;

	public NotificationProfileClickListener(NotificationFirestorePagingAdapter adapter, NotificationModel model, NotificationFirestorePagingAdapter.NotificationViewHolder holder) {
		this.model = model;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// The context comes from the tapped view. Unlike the comment author listener, there is no
		// check for the signed-in user, so the requester id always opens FriendProfileActivity.
		Intent friendProfileIntent = new Intent(v.getContext(), FriendProfileActivity.class);
		friendProfileIntent.putExtra(FriendProfileActivity.EXTRA_FRIEND_ID, model.getRequesterUserId());
		v.getContext().startActivity(friendProfileIntent);

		holder.newNotificationIndicator.setVisibility(View.GONE);
	}
}
