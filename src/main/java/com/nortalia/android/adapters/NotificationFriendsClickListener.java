/*
 * Opens FriendManagerActivity in mode 2 when a friend-request notification row is tapped, then
 * hides the row's new-notification dot.
 */
package com.nortalia.android.adapters;

import android.content.Intent;
import android.view.View;

import com.nortalia.android.activities.FriendManagerActivity;

public class NotificationFriendsClickListener implements View.OnClickListener {

	public final NotificationFirestorePagingAdapter.NotificationViewHolder holder;

	public NotificationFriendsClickListener(NotificationFirestorePagingAdapter adapter, NotificationFirestorePagingAdapter.NotificationViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(holder.itemView.getContext(), FriendManagerActivity.class);
		// The mode value is passed as given, and FriendManagerActivity decides what 2 selects.
		intent.putExtra(FriendManagerActivity.EXTRA_FM_MODE, 2);
		holder.itemView.getContext().startActivity(intent);

		holder.newNotificationIndicator.setVisibility(View.GONE);
	}
}
