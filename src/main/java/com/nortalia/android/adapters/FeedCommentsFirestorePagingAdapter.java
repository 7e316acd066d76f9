/*
 * Pages comment documents into rows showing the author's avatar and name, a relative time or a
 * sync-problem icon, and the comment text. Author details come from the signed-in session, from an
 * account that AppUtils.findRecordById finds in that session, or from two caches that
 * CommentUserLoadListener fills asynchronously. Until an author is cached, the row is bound blank
 * and its position is kept in pendingPositions. When a lookup succeeds, those positions are
 * notified, so onBindViewHolder runs again and finds the data.
 */
package com.nortalia.android.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.UserAccount;
import app.data.model.UserProfile;
import app.model2.Session;
import app.ui.adapter.ViewInflater;
import app.util2.AppUtils;
import app.util2.ThemeUtils;

import com.nortalia.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FeedCommentsFirestorePagingAdapter extends FirestorePagingAdapter<Session, FeedCommentsFirestorePagingAdapter.CommentViewHolder> {

	public UserProfile session;

	public Map<String, String> userDisplayNames = new HashMap<String, String>();
	public Map<String, String> userPictureUrls = new HashMap<String, String>();
	/**
	 * Maps an author id to the adapter positions that were bound blank while that author's details
	 * were missing. The entry is removed once the details arrive.
	 */
	public Map<String, Set<Integer>> pendingPositions = new HashMap<String, Set<Integer>>();
	/**
	 * Holds author ids whose lookup is in flight, so rebinding several rows by the same author
	 * starts only one request.
	 */
	public Set<String> pendingUserIds = new HashSet<String>();

	public FeedCommentsFirestorePagingAdapter(FirestorePagingOptions<Session> options, UserProfile session) {
		super(options);

		this.session = session;
	}

	@Override
	public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = ViewInflater.inflate(parent, R.layout.item_feed_comments, parent, false);
		return new CommentViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CommentViewHolder viewHolder, int i, Session item) {
		Session comment = item;
		CommentViewHolder holder = viewHolder;
		Uri pictureUri;
		String displayName = null;

		if (Objects.equals(comment.source, session.getUserId())) {
			pictureUri = AppUtils.getAvatarUri(session);
			displayName = session.getDisplayName();
		} else {
			UserAccount account = AppUtils.findRecordById(session, comment.source);

			if (account != null) {
				pictureUri = Uri.parse(account.getProfilePictureUrl());
				displayName = account.getDisplayName();
			} else {
				displayName = userDisplayNames.get(comment.source);
				String pictureUrl = userPictureUrls.get(comment.source);

				// Either entry missing means not loaded yet. Example: comments at positions 3 and
				// 7 share an unknown author. Binding 3 stores {3} and starts a request, binding 7
				// adds 7 without a second request, and success notifies both.
				if (displayName == null || pictureUrl == null) {
					Set<Integer> pos = pendingPositions.get(comment.source);

					if (pos == null) {
						pos = new HashSet<Integer>();
						pendingPositions.put(comment.source, pos);
					}

					pos.add(i);

					if (!pendingUserIds.contains(comment.source)) {
						pendingUserIds.add(comment.source);

						FirebaseFirestore.getInstance().b("usersPublic")
								.o(comment.source)
								.c()
								.addOnSuccessListener(new CommentUserLoadListener(this, comment))
								.addOnFailureListener(new OnFailureListener() {
									@Override
									public void onFailure(Exception e) {
										// Only the in-flight mark is cleared, so the next bind of
										// a waiting row starts a new request. Its position stays
										// in pendingPositions.
										pendingUserIds.remove(comment.source);
									}
								});
					}

					// Blank every view and drop the click listener, so a recycled holder doesn't
					// keep the previous comment's content while this one waits.
					holder.authorName.setText(null);
					holder.commentText.setText(null);
					holder.relativeTimestamp.setText(null);
					holder.profilePicture.setImageURI((String) null);
					holder.profilePicture.setOnClickListener(null);
					holder.relativeTimestamp.setVisibility(View.GONE);
					holder.syncProblemIcon.setVisibility(View.GONE);

					return;
				}

				pictureUri = Uri.parse(pictureUrl);
			}
		}

		holder.profilePicture.setImageURI(pictureUri);
		holder.profilePicture.setOnClickListener(new CommentAuthorClickListener(this, comment, holder));
		holder.authorName.setText(displayName);

		// Now is read once per bind. With SECOND_IN_MILLIS resolution, a comment 30 seconds old
		// reads in seconds instead of being rounded to minutes.
		Calendar c = Calendar.getInstance();
		long timeInMillis = c.getTimeInMillis();

		// Calculate relative timestamp
		holder.relativeTimestamp.setText(DateUtils.getRelativeTimeSpanString(comment.startTime, timeInMillis, DateUtils.SECOND_IN_MILLIS));

		if (comment.active) {
			// An active comment shows this icon in place of the timestamp. mutate() gives this row
			// its own drawable state, so the accent tint doesn't change other users of the
			// resource. The else branch restores the timestamp for recycled holders.
			Drawable icon = holder.itemView.getContext().getDrawable(R.drawable.ic_sync_problem).mutate();
			icon.setTint(ThemeUtils.resolveColor(holder.syncProblemIcon.getContext(), R.attr.colorAccent));
			icon.setTintMode(PorterDuff.Mode.SRC_IN);
			holder.syncProblemIcon.setImageDrawable(icon);
			holder.relativeTimestamp.setVisibility(View.GONE);
			holder.syncProblemIcon.setVisibility(View.VISIBLE);
		} else {
			holder.relativeTimestamp.setVisibility(View.VISIBLE);
			holder.syncProblemIcon.setVisibility(View.GONE);
		}

		holder.commentText.setText(comment.type);
	}

	public class CommentViewHolder extends RecyclerView.ViewHolder {

		public View itemView;
		public SimpleDraweeView profilePicture;
		public TextView authorName, relativeTimestamp, commentText;
		public ImageView syncProblemIcon;

		public CommentViewHolder(View itemView) {
			super(itemView);

			this.itemView = itemView;
			profilePicture = itemView.findViewById(R.id.spv_profile_picture);
			authorName = itemView.findViewById(R.id.tv_comments_author);
			relativeTimestamp = itemView.findViewById(R.id.tv_comments_relative_timestamp);
			commentText = itemView.findViewById(R.id.tv_comments);
			syncProblemIcon = itemView.findViewById(R.id.iv_comments_sync_problem);
		}
	}
}
