/*
 * Handles a tap on the run-with import button by sending an explicit broadcast to
 * NotificationBroadcastReceiver, asking it to accept the shared friend activity.
 */
package app.activitysummary;

import android.content.Intent;
import android.view.View;

import com.nortalia.android.broadcastreceiver.NotificationBroadcastReceiver;
import com.google.android.material.button.MaterialButton;

public class ImportButtonClickListener implements View.OnClickListener {
	public final ActivitySummaryFragment fragment;
	public final MaterialButton importButton;

	public ImportButtonClickListener(ActivitySummaryFragment _fragment, MaterialButton _importButton) {
		fragment = _fragment;
		importButton = _importButton;
	}

	@Override
	public void onClick(View view) {
		// Disabled at once so that further taps cannot send the same request again; it is not
		// re-enabled here.
		importButton.setEnabled(false);

		Intent notificationBroadcastIntent = new Intent(
				fragment.getActivity(),
				NotificationBroadcastReceiver.class
		);

		notificationBroadcastIntent.setAction(NotificationBroadcastReceiver.acceptSharedFriendActivityAction);
		// Carries the fragment's userId (the record's owner) and the record's UUID, the same pair
		// the fragment uses to detect an existing import.
		notificationBroadcastIntent.putExtra(
				NotificationBroadcastReceiver.extraUserUuid,
				fragment.userId
		);

		notificationBroadcastIntent.putExtra(
				NotificationBroadcastReceiver.extraActivityUuid,
				fragment.activity.getUuid()
		);

		fragment.getContext().sendBroadcast(notificationBroadcastIntent);
	}
}
