/*
 * Receives the author lookup result for a comment row and caches the author's name and picture URL
 * in the adapter. It then refreshes every row position that was waiting on that author.
 */
package com.nortalia.android.adapters;

import app.model2.Session;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Set;

public class CommentUserLoadListener implements OnSuccessListener<DocumentSnapshot> {

	public final FeedCommentsFirestorePagingAdapter adapter;
	public final Session comment;

	public CommentUserLoadListener(FeedCommentsFirestorePagingAdapter adapter, Session comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public void onSuccess(DocumentSnapshot documentSnapshot) {
		try {
			String displayName = (String) documentSnapshot.get("displayName");
			String pictureUrl = (String) documentSnapshot.get("profilePictureURL");
			// Nulls become empty strings because the adapter treats a null cache entry as not yet
			// loaded. Storing "" keeps it from requesting this author again.
			adapter.userDisplayNames.put(comment.source, displayName != null ? displayName : "");
			adapter.userPictureUrls.put(comment.source, pictureUrl != null ? pictureUrl : "");

			adapter.pendingUserIds.remove(comment.source);

			Set<Integer> pos = adapter.pendingPositions.get(comment.source);

			if (pos != null) {
				for (Integer p : pos) {
					adapter.notifyItemChanged(p);
				}

				adapter.pendingPositions.remove(comment.source);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
