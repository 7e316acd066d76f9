/*
 * Completes a requester lookup started by the notification adapter, on success or failure alike.
 * It caches a display name, falling back to the unknown-user string, and a picture URL that may
 * stay null. It then clears the in-flight mark and notifies every row position waiting on that
 * requester.
 */
package com.nortalia.android.adapters;

import com.nortalia.android.R;
import com.nortalia.android.models.NotificationModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.Set;

public class NotificationUserLoadListener implements OnCompleteListener<DocumentSnapshot> {

	public final NotificationFirestorePagingAdapter adapter;
	public final NotificationModel model;

	public NotificationUserLoadListener(NotificationFirestorePagingAdapter adapter, NotificationModel model) {
		this.adapter = adapter;
		this.model = model;
	}

	@Override
	public void onComplete(Task<DocumentSnapshot> task) {
		// These defaults hold for a failed task, a null result or a missing document. The adapter
		// therefore always gets a non-null name and won't request this requester again.
		String displayName = adapter.activity.getString(R.string.g_unknown);
		String pictureUrl = null;

		if (task.isSuccessful() && task.getResult() != null) {
			try {
				DocumentSnapshot doc = task.getResult();

				if (doc.exists()) {
					if (doc.get("displayName") != null) displayName = (String) doc.get("displayName");
					// The picture field is taken as is, so a document without it caches null and
					// the row binds with the placeholder.
					pictureUrl = (String) doc.get("profilePictureURL");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (task.getException() instanceof FirebaseFirestoreException) {
			FirebaseFirestoreException exception = (FirebaseFirestoreException)task.getException();

			if (exception.getCode() == FirebaseFirestoreException.Code.NOT_FOUND) {
				// Nothing is done here; the default name is kept
			}
		}

		try {
			adapter.userDisplayNames.put(model.getRequesterUserId(), displayName);
			adapter.userPictureUrls.put(model.getRequesterUserId(), pictureUrl);

			adapter.pendingUserIds.remove(model.getRequesterUserId());

			Set<Integer> pos = adapter.pendingPositions.get(model.getRequesterUserId());

			if (pos != null) {
				for (Integer p : pos) {
					adapter.notifyItemChanged(p);
				}

				adapter.pendingPositions.remove(model.getRequesterUserId());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
