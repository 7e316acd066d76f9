/*
 * Handles taps on a comment author's avatar by opening a profile screen. A match between the
 * comment's source and the session user id opens the signed-in user's own ProfileActivity; any
 * other author opens FriendProfileActivity for that author. The comments adapter creates one of
 * these for each comment it binds with known author details.
 */
package com.nortalia.android.adapters;

import android.content.Intent;
import android.view.View;

import app.model2.Session;

import com.nortalia.android.activities.FriendProfileActivity;
import com.nortalia.android.activities.ProfileActivity;

public class CommentAuthorClickListener implements View.OnClickListener {

	public final FeedCommentsFirestorePagingAdapter adapter;
	public final Session comment;
	public final FeedCommentsFirestorePagingAdapter.CommentViewHolder holder;

	public CommentAuthorClickListener(FeedCommentsFirestorePagingAdapter adapter, Session comment, FeedCommentsFirestorePagingAdapter.CommentViewHolder holder) {
		this.adapter = adapter;
		this.comment = comment;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		Intent profileIntent;

		// Check if user is current user
		if (comment.source.equals(adapter.session.getUserId())) {
			profileIntent = new Intent(holder.itemView.getContext(), ProfileActivity.class);
		} else {
			// Open friend profile of this user
			profileIntent = new Intent(holder.itemView.getContext(), FriendProfileActivity.class);
			profileIntent.putExtra(FriendProfileActivity.EXTRA_FRIEND_ID, comment.source);
		}

		holder.itemView.getContext().startActivity(profileIntent);
	}
}
