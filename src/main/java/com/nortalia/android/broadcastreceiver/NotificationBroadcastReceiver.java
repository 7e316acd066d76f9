/*
 * Handles the buttons on app notifications: accepting or refusing a friend request, and accepting
 * a friend's shared activity. onReceive compares the intent action with the three action constants
 * and reads its payload from the extra keys declared here, so whatever builds those PendingIntents
 * must use the same constants. The friend-request actions show progress through
 * NotificationHelper, call CloudFunctionApi and report the outcome from its success callback. The
 * shared-activity action posts an indeterminate download notification and queues the two ids as
 * work for CopySharedFriendActivityJobIntentService.
 */
package com.nortalia.android.broadcastreceiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nortalia.android.R;
import com.nortalia.android.services.CopySharedFriendActivityJobIntentService;

import java.util.Objects;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat.Builder;

import app.util2.AppLogger;
import app.util2.CloudFunctionApi;
import app.util2.NotificationHelper;
import app.util2.ThemeUtils;

/**
 * BroadcastReceiver to receive PendingIntents from notifications.
 * */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Each action string is prefixed with the fully qualified class name, which keeps it distinct
     * from other components' actions. Sender and receiver must match it exactly.
     */
    public static final String acceptFriendRequestAction =
            NotificationBroadcastReceiver.class.getName()+".ACTION_ACCEPT_FRIEND_REQUEST";
    public static final String refuseFriendRequestAction =
            NotificationBroadcastReceiver.class.getName()+".ACTION_REFUSE_FRIEND_REQUEST";
    public static final String acceptSharedFriendActivityAction =
            NotificationBroadcastReceiver.class.getName()+".ACTION_ACCEPT_SHARED_FRIEND_ACTIVITY";

    /**
     * extraUserUuid is read by all three actions. The display name and picture URL are read only
     * for friend requests, and extraActivityUuid only for the shared activity.
     */
    public static final String extraUserUuid = NotificationBroadcastReceiver.class.getName()+".EXTRA_USER_UUID";
    public static final String extraDisplayName = NotificationBroadcastReceiver.class.getName()+".EXTRA_DISPLAY_NAME";
    public static final String extraProfilePictureUrl =
            NotificationBroadcastReceiver.class.getName()+".EXTRA_PROFILE_PICTURE_URL";
    public static final String extraActivityUuid =
            NotificationBroadcastReceiver.class.getName()+".EXTRA_ACTIVITY_UUID";

    @Override
    public void onReceive(final Context context, Intent intent) {

        intent.getAction();
        Application application = AppLogger.application;

        // Objects.equals also accepts a null action, which matches no branch, so such a broadcast
        // is ignored.
        if(Objects.equals(intent.getAction(), NotificationBroadcastReceiver.acceptFriendRequestAction)){

            final String userUuid = intent.getStringExtra(extraUserUuid);
            final String displayName = intent.getStringExtra(extraDisplayName);
            final String profilePictureUrl = intent.getStringExtra(extraProfilePictureUrl);

            // All three extras must be present; if any is missing, nothing is shown or sent.
            if(userUuid != null && displayName != null && profilePictureUrl != null) {

                // The boolean here and in notifyFriendRequestOutcome tells NotificationHelper
                // which action is running: true for accept, false for refuse.
                NotificationHelper.showFriendRequestProgress(true);

                // Only onSuccess is overridden, so the outcome notification appears only after a
                // successful call.
                CloudFunctionApi.acceptFriendRequest(context, userUuid, displayName, profilePictureUrl,
                        new CloudFunctionApi.FriendRequestCallback() {
                            @Override
                            public void onSuccess() {
                                NotificationHelper.notifyFriendRequestOutcome(true);
                            }
                        });
            }
        }else if(Objects.equals(intent.getAction(), NotificationBroadcastReceiver.refuseFriendRequestAction)){

            final String userUuid = intent.getStringExtra(extraUserUuid);
            final String displayName = intent.getStringExtra(extraDisplayName);
            final String profilePictureUrl = intent.getStringExtra(extraProfilePictureUrl);

            if(userUuid != null && displayName != null && profilePictureUrl != null) {

                NotificationHelper.showFriendRequestProgress(false);

                CloudFunctionApi.refuseFriendRequest(context, userUuid, displayName, profilePictureUrl,
                        new CloudFunctionApi.FriendRequestCallback() {
                            @Override
                            public void onSuccess() {
                                NotificationHelper.notifyFriendRequestOutcome(false);
                            }
                        });
            }
        }else if(Objects.equals(intent.getAction(), NotificationBroadcastReceiver.acceptSharedFriendActivityAction)){

            final String activityUuid = intent.getStringExtra(extraActivityUuid);
            final String userUid = intent.getStringExtra(extraUserUuid);

            // Both ids are required; without either, no notification is posted and no work is
            // queued.
            if(userUid != null && activityUuid != null) {

                // If the manager is unavailable, the notification is skipped, but the work below
                // is still queued.
                NotificationManager manager = (NotificationManager)NotificationHelper.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if(manager != null) {
                    androidx.core.app.NotificationCompat.Builder groupNotificationBuilder = new androidx.core.app.NotificationCompat.Builder(NotificationHelper.appContext, "friend_run_with");
                    groupNotificationBuilder.setSmallIcon(R.drawable.ic_friends);
                    groupNotificationBuilder.setColor(ThemeUtils.getColorFromAttr(NotificationHelper.appContext, R.attr.colorPrimary));
                    groupNotificationBuilder.setContentTitle(NotificationHelper.appContext.getString(R.string.notification_title_shared_activity_request));
                    groupNotificationBuilder.setContentText(NotificationHelper.appContext.getString(R.string.notification_msg_shared_friend_activity_download));
                    // Max 0 with indeterminate true shows a progress bar with no known length.
                    // Auto-cancel removes the notification when it is tapped.
                    groupNotificationBuilder.setProgress(0, 0, true);
                    groupNotificationBuilder.setAutoCancel(true);
                    // Posting under a fixed id replaces any notification already shown under that
                    // id instead of adding another.
                    manager.notify(5, groupNotificationBuilder.build());
                }

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                Intent jobIntent = new Intent();
                jobIntent.putExtra(CopySharedFriendActivityJobIntentService.EXTRA_USER_UUID, userUid);
                jobIntent.putExtra(CopySharedFriendActivityJobIntentService.EXTRA_ACTIVITY_UUID, activityUuid);
                // JobScheduler.enqueue with a JobWorkItem exists only from Android O, so older
                // versions fall back to JobIntentService.enqueueWork. Both paths use job id 2 for
                // the same service.
                if (jobScheduler != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    JobInfo.Builder builder = new JobInfo.Builder(2,
                            new ComponentName(context, CopySharedFriendActivityJobIntentService.class));
                    // Zero latency and a zero override deadline let the job start as soon as
                    // possible. It still needs some network and storage that is not low.
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setMinimumLatency(0)
                            .setOverrideDeadline(0)
                            .setRequiresStorageNotLow(true);
                    jobScheduler.enqueue(builder.build(), new JobWorkItem(jobIntent));
                } else {
                    JobIntentService.enqueueWork(context, CopySharedFriendActivityJobIntentService.class,
                            2, jobIntent);
                }
            }
        }
    }

}
