/*
 * Opens a friend's fitness activity summary when a shared-activity notification row is tapped. It
 * passes the requester's user id and activity id, then hides the row's new-notification dot.
 */
package com.nortalia.android.adapters;

import android.content.Intent;
import android.view.View;

import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.nortalia.android.models.NotificationModel;

public class NotificationActivityClickListener implements View.OnClickListener {

	public final NotificationModel model;
	public final NotificationFirestorePagingAdapter.NotificationViewHolder holder;

	public NotificationActivityClickListener(NotificationFirestorePagingAdapter adapter, NotificationModel model, NotificationFirestorePagingAdapter.NotificationViewHolder holder) {
		this.model = model;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// With either id missing, the tap does nothing and the dot stays as it was.
		if (model.getRequesterUserId() != null && model.getRequesterActivityId() != null) {
			Intent summaryIntent = new Intent(holder.itemView.getContext(), FriendFitnessActivitySummaryActivity.class);
			summaryIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_USER_ID, model.getRequesterUserId());
			summaryIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_ACTIVITY_ID, model.getRequesterActivityId());
			holder.itemView.getContext().startActivity(summaryIntent);

			// The dot is hidden only on this holder. The seen flag is handled when the row is
			// bound.
			holder.newNotificationIndicator.setVisibility(View.GONE);
		}
	}
}
