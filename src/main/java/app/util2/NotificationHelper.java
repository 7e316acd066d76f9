/*
 * Builds and posts the app's notifications through NotificationManager. One is an ongoing status
 * notification for a running activity; it is drawn from a shared RemoteViews and reposted on each
 * update. The others are alerts for friend requests, friend activities, shared activities, feed
 * comments and likes. All state is static, so appContext, and for the status notification
 * remoteViews, must be assigned before any method runs. The fixed notification ids decide which
 * posts replace which: 1 status, 2 friend request with its progress and outcome, 3 request
 * accepted, 4 friend activity, 5 shared activity request and download result, 6 comment, 7 like.
 */
package app.util2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.TransactionTooLargeException;
import android.view.View;
import android.widget.RemoteViews;

import com.nortalia.android.R;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendManagerActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.broadcastreceiver.NotificationBroadcastReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NotificationHelper {

    /**
     * Used for every system service, string, theme color, PendingIntent and builder in this class.
     * It must be set before any method is called.
     */
    public static Context appContext;
    /**
     * Layout of the status notification. updateActivityNotification writes into it and
     * buildServiceNotification attaches it, so it must exist before the first update. Values set
     * in one update stay in it until a later update overwrites them.
     */
    public static RemoteViews remoteViews;

    /**
     * Builds the ongoing status notification around remoteViews but does not post it. A null
     * targetIntent leaves the notification without a tap action.
     */
    public static androidx.core.app.NotificationCompat.Builder buildServiceNotification(Intent targetIntent){
        PendingIntent serviceNotificationPendingIntent = null;
        if(targetIntent != null) {
            // From Android 12 on, every PendingIntent must declare its mutability, so FLAG_MUTABLE
            // is added there. Older releases treat a PendingIntent as mutable without the flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild replace the extras of
                // the earlier PendingIntent for the same target. The tap therefore always carries
                // the latest targetIntent's extras.
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        // On Android 8.0 and later, a notification is not shown unless a channel with this id has
        // been created.
        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "activity_service");
        notificationBuilder.setSmallIcon(R.drawable.ic_run_designer);
        // attach the style only if it changed
        androidx.core.app.NotificationCompat.Style style = new androidx.core.app.NotificationCompat.DecoratedCustomViewStyle();
        notificationBuilder.setStyle(style);
        notificationBuilder.setCustomContentView(remoteViews);
        // flag 16: auto cancel
        notificationBuilder.setAutoCancel(false);
        // 2 is the value of NotificationCompat.PRIORITY_MAX. Priority only applies below Android
        // 8.0; from then on the channel's importance is used.
        notificationBuilder.setPriority(2);
        // no sound
        notificationBuilder.setSound(null);
        // flag 8: only alert once
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setContentIntent(serviceNotificationPendingIntent);
        // flag 2: ongoing
        notificationBuilder.setOngoing(true);
        return notificationBuilder;
    }

    /**
     * Posts under id 3 the notice that someone accepted the user's friend request, with their
     * picture as large icon. Tapping it starts MainActivity with CLEAR_TOP, so an existing
     * instance in the task is brought forward and the activities above it are closed.
     */
    public static void notifyFriendRequestAccepted(String displayName, String profilePictureUrl){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){
            Intent targetIntent = new Intent(appContext, MainActivity.class);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent serviceNotificationPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // FLAG_ONE_SHOT lets the tap intent fire only once. The activity summary taps use
                // their notification ids as request codes and every other PendingIntent here uses
                // 0; matching ignores extras, so within a request code only the target component
                // and action keep them apart.
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 0, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            } else {
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 0, targetIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The picture is fetched synchronously on the calling thread. This method must
            // therefore run off the main thread, where Android forbids network access.
            Bitmap bitmap = null;
            try {
                URL url = new URL(profilePictureUrl);
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "friend_request");
            notificationBuilder.setSmallIcon(R.drawable.ic_friends);
            // The accent color is the theme's colorPrimary attribute, resolved against appContext.
            notificationBuilder.setColor(ThemeUtils.resolveColorAttr(appContext, net.ossrs.yasea.R.attr.colorPrimary));
            notificationBuilder.setContentTitle(appContext.getString(R.string.notification_title_friend_request));
            notificationBuilder.setContentText(appContext.getString(R.string.notification_msg_friend_request_accepted, displayName));
            // flag 16: auto cancel
            notificationBuilder.setAutoCancel(true);
            // The default notification sound is only used below Android 8.0; from then on the
            // channel's sound applies.
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setContentIntent(serviceNotificationPendingIntent);

            // Id 3 is used only here, so a newer acceptance notice replaces an older one instead
            // of stacking.
            notificationManager.notify(3,notificationBuilder.build());
        }
    }

    /**
     * Posts under id 6 the notice that someone commented on the user's activity. No content intent
     * is set, so the notification has no tap target.
     */
    public static void notifyFeedComment(String commenterName, String profilePictureUrl){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap bitmap = null;
            try {
                URL url = new URL(profilePictureUrl);
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "feed_comment");
            notificationBuilder.setSmallIcon(R.drawable.ic_friends);
            notificationBuilder.setColor(ThemeUtils.resolveColorAttr(appContext, net.ossrs.yasea.R.attr.colorPrimary));
            notificationBuilder.setContentTitle(appContext.getString(R.string.notification_title_feed_comment));
            // The message takes two arguments: the commenter's name and the localized word for an
            // activity, lower-cased. For example, the name "Ann" and the word "Activity" are
            // passed as "Ann" and "activity".
            notificationBuilder.setContentText(appContext.getString(R.string.notification_msg_feed_comment, commenterName, appContext.getString(R.string.g_activity).toLowerCase()));
            // flag 16: auto cancel
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setLargeIcon(bitmap);

            // The id is fixed, so a later comment notice replaces this one.
            notificationManager.notify(6,notificationBuilder.build());
        }
    }

    /**
     * Works like notifyFeedComment but for likes, on its own channel and under id 7, so comment
     * and like notices can show side by side.
     */
    public static void notifyFeedLike(String commenterName, String profilePictureUrl){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap bitmap = null;
            try {
                URL url = new URL(profilePictureUrl);
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "feed_like");
            notificationBuilder.setSmallIcon(R.drawable.ic_friends);
            notificationBuilder.setColor(ThemeUtils.resolveColorAttr(appContext, net.ossrs.yasea.R.attr.colorPrimary));
            notificationBuilder.setContentTitle(appContext.getString(R.string.notification_title_feed_like));
            notificationBuilder.setContentText(appContext.getString(R.string.notification_msg_feed_like, commenterName, appContext.getString(R.string.g_activity).toLowerCase()));
            // flag 16: auto cancel
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setLargeIcon(bitmap);

            notificationManager.notify(7,notificationBuilder.build());
        }
    }

    /**
     * Posts under id 4 that a friend recorded an activity. Tapping opens the summary screen with
     * that user's uuid and activity uuid as extras.
     */
    public static void notifyFriendActivity(String userUuid, String displayName, String profilePictureUrl, String activityUuid){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){
            Intent targetIntent = new Intent(appContext, FriendFitnessActivitySummaryActivity.class);
            targetIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_USER_UUID, userUuid);
            targetIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_ACTIVITY_UUID, activityUuid);
            PendingIntent serviceNotificationPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 4 keeps this PendingIntent apart from the shared-activity one,
                // which targets the same activity class with code 5. With FLAG_UPDATE_CURRENT, the
                // newest friend activity's uuids replace the previous ones, just as the
                // notification replaces the old one under id 4.
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 4, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 4, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap bitmap = null;
            try {
                URL url = new URL(profilePictureUrl);
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "friend_activity");
            notificationBuilder.setSmallIcon(R.drawable.ic_friends);
            notificationBuilder.setColor(ThemeUtils.resolveColorAttr(appContext, net.ossrs.yasea.R.attr.colorPrimary));
            notificationBuilder.setContentTitle(appContext.getString(R.string.notification_title_friend_activity));
            notificationBuilder.setContentText(appContext.getString(R.string.notification_msg_friend_activity, displayName));
            // flag 16: auto cancel
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setContentIntent(serviceNotificationPendingIntent);

            notificationManager.notify(4,notificationBuilder.build());
        }
    }

    /**
     * Posts under id 2 an incoming friend request with Refuse and Accept buttons. The body opens
     * the friend manager with mode 2. Each button sends a broadcast to
     * NotificationBroadcastReceiver carrying the sender's uuid, name and picture URL.
     */
    public static void notifyFriendRequest(String userUuid, String displayName, String profilePictureUrl){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){
            Intent targetIntent = new Intent(appContext, FriendManagerActivity.class);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            targetIntent.putExtra(FriendManagerActivity.EXTRA_FM_MODE, 2);
            PendingIntent serviceNotificationPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 0, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            } else {
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 0, targetIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            Intent acceptIntent = new Intent(appContext, NotificationBroadcastReceiver.class);
            // The accept and refuse intents share component and request code 0, so only their
            // different actions keep them two separate PendingIntents.
            acceptIntent.setAction(NotificationBroadcastReceiver.acceptFriendRequestAction);
            acceptIntent.putExtra(NotificationBroadcastReceiver.extraUserUuid, userUuid);
            acceptIntent.putExtra(NotificationBroadcastReceiver.extraDisplayName, displayName);
            acceptIntent.putExtra(NotificationBroadcastReceiver.extraProfilePictureUrl, profilePictureUrl);
            PendingIntent acceptPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // FLAG_UPDATE_CURRENT lets a second request overwrite this PendingIntent's extras.
                // For example, a request from user A followed by one from user B leaves Accept
                // carrying B's uuid. That matches the notification under id 2, which by then shows
                // B.
                acceptPendingIntent = PendingIntent.getBroadcast(appContext, 0, acceptIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                acceptPendingIntent = PendingIntent.getBroadcast(appContext, 0, acceptIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Intent refuseIntent = new Intent(appContext, NotificationBroadcastReceiver.class);
            refuseIntent.setAction(NotificationBroadcastReceiver.refuseFriendRequestAction);
            refuseIntent.putExtra(NotificationBroadcastReceiver.extraUserUuid, userUuid);
            refuseIntent.putExtra(NotificationBroadcastReceiver.extraDisplayName, displayName);
            refuseIntent.putExtra(NotificationBroadcastReceiver.extraProfilePictureUrl, profilePictureUrl);
            PendingIntent refusePendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                refusePendingIntent = PendingIntent.getBroadcast(appContext, 0, refuseIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                refusePendingIntent = PendingIntent.getBroadcast(appContext, 0, refuseIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap bitmap = null;
            try {
                URL url = new URL(profilePictureUrl);
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "friend_request");
            notificationBuilder.setSmallIcon(R.drawable.ic_friends);
            notificationBuilder.setColor(ThemeUtils.resolveColorAttr(appContext, net.ossrs.yasea.R.attr.colorPrimary));
            notificationBuilder.setContentTitle(appContext.getString(R.string.notification_title_friend_request));
            notificationBuilder.setContentText(appContext.getString(R.string.notification_msg_friend_request, displayName));
            // flag 16: auto cancel
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setContentIntent(serviceNotificationPendingIntent);
            // Buttons appear in the order they are added: Refuse first, then Accept. Icon 0 means
            // no icon resource.
            notificationBuilder.addAction(0, appContext.getString(R.string.g_refuse), refusePendingIntent);
            notificationBuilder.addAction(0, appContext.getString(R.string.g_accept), acceptPendingIntent);

            // Id 2 is shared with showFriendRequestProgress and notifyFriendRequestOutcome. They
            // replace this notification and with it its buttons.
            notificationManager.notify(2,notificationBuilder.build());
        }
    }

    /**
     * Posts under id 5 a friend's request to share an activity. The body opens the activity's
     * summary, and the Import button broadcasts the user uuid and activity uuid to
     * NotificationBroadcastReceiver.
     */
    public static void notifySharedActivityRequest(String userUuid, String displayName, String profilePictureUrl, String activityUuid){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){
            Intent targetIntent = new Intent(appContext, FriendFitnessActivitySummaryActivity.class);
            targetIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_USER_UUID, userUuid);
            targetIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_ACTIVITY_UUID, activityUuid);
            PendingIntent serviceNotificationPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 5, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                serviceNotificationPendingIntent = PendingIntent.getActivity(appContext, 5, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Intent importIntent = new Intent(appContext, NotificationBroadcastReceiver.class);
            importIntent.setAction(NotificationBroadcastReceiver.acceptSharedFriendActivityAction);
            importIntent.putExtra(NotificationBroadcastReceiver.extraUserUuid, userUuid);
            importIntent.putExtra(NotificationBroadcastReceiver.extraActivityUuid, activityUuid);
            PendingIntent importPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 is also used by the accept and refuse broadcasts, but the
                // distinct action keeps this PendingIntent separate from them.
                importPendingIntent = PendingIntent.getBroadcast(appContext, 0, importIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                importPendingIntent = PendingIntent.getBroadcast(appContext, 0, importIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap bitmap = null;
            try {
                URL url = new URL(profilePictureUrl);
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "friend_run_with");
            notificationBuilder.setSmallIcon(R.drawable.ic_friends);
            notificationBuilder.setColor(ThemeUtils.resolveColorAttr(appContext, net.ossrs.yasea.R.attr.colorPrimary));
            notificationBuilder.setContentTitle(appContext.getString(R.string.notification_title_shared_activity_request));
            notificationBuilder.setContentText(appContext.getString(R.string.notification_msg_shared_friend_activity, displayName));
            // flag 16: auto cancel
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setContentIntent(serviceNotificationPendingIntent);
            notificationBuilder.addAction(0, appContext.getString(R.string.g_import), importPendingIntent);

            // notifyActivityDownloaded posts under the same id 5 and channel, so it replaces this
            // request.
            notificationManager.notify(5,notificationBuilder.build());
        }
    }

    /**
     * Replaces the friend request notification under id 2 with text saying the request is being
     * accepted or refused. It adds an indeterminate progress bar: max 0 and progress 0 with the
     * indeterminate flag set show an animated bar with no fraction.
     */
    public static void showFriendRequestProgress(boolean isAccepting){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){

            // The flag only picks between the two localized messages; the title stays the friend
            // request title.
            String message = isAccepting?appContext.getString(R.string.notification_msg_friend_request_accepting):appContext.getString(R.string.notification_msg_friend_request_refusing);

            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "friend_request");
            notificationBuilder.setSmallIcon(R.drawable.ic_friends);
            notificationBuilder.setColor(ThemeUtils.resolveColorAttr(appContext, net.ossrs.yasea.R.attr.colorPrimary));
            notificationBuilder.setContentTitle(appContext.getString(R.string.notification_title_friend_request));
            notificationBuilder.setContentText(message);
            // indeterminate progress
            notificationBuilder.setProgress(0, 0, true);
            // flag 16: auto cancel
            notificationBuilder.setAutoCancel(true);

            // No buttons are added, so the Accept and Refuse actions disappear once this replaces
            // the request.
            notificationManager.notify(2,notificationBuilder.build());
        }
    }

    /**
     * Posts the final result of an accept or refuse under id 2, which ends the progress state. The
     * message is a fixed English string chosen by isAccepted.
     */
    public static void notifyFriendRequestOutcome(boolean isAccepted){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){

            String message = isAccepted?"Friend request accepted successfully!":"Friend request refused successfully!";

            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "friend_request");
            notificationBuilder.setSmallIcon(R.drawable.ic_friends);
            notificationBuilder.setColor(ThemeUtils.resolveColorAttr(appContext, net.ossrs.yasea.R.attr.colorPrimary));
            notificationBuilder.setContentTitle(appContext.getString(R.string.notification_title_friend_request));
            notificationBuilder.setContentText(message);
            // flag 16: auto cancel
            notificationBuilder.setAutoCancel(true);

            notificationManager.notify(2,notificationBuilder.build());
        }
    }

    /**
     * Writes the title, chronometer, distance and heart rate into the shared remoteViews, then
     * reposts the status notification under id 1. Returns true once posted. Returns false when the
     * notification service is unavailable or posting throws.
     */
    public static boolean updateActivityNotification(String title, Intent targetIntent, long chronoBase, boolean currentDirection, boolean chronoTicking, boolean hideDuration, boolean showStats, String distance, String hr){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){

            remoteViews.setTextViewText(R.id.tv_title,title);

            // When showStats is false, the chronometer and time label keep whatever the previous
            // call set.
            if(showStats) {
                // chronoBase is on the elapsedRealtime clock, as setChronometer requires.
                // chronoTicking starts or stops the display, and currentDirection true makes it
                // count down toward the base.
                remoteViews.setChronometer(R.id.chrono, chronoBase, null, chronoTicking);
                remoteViews.setChronometerCountDown(R.id.chrono, currentDirection);

                if (hideDuration) {
                    // INVISIBLE rather than GONE keeps the chronometer's space, so the rest of the
                    // row does not move.
                    remoteViews.setTextViewText(R.id.tv_time, null);
                    remoteViews.setViewVisibility(R.id.chrono, View.INVISIBLE);
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, appContext.getString(R.string.g_time) + ":");
                    remoteViews.setViewVisibility(R.id.chrono, View.VISIBLE);
                }
            }

            // A null distance blanks both the label and the value. Any non-null distance shows the
            // localized label followed by a colon.
            if(distance == null){
                remoteViews.setTextViewText(R.id.tv_distance,null);
                remoteViews.setTextViewText(R.id.tv_distance_value,null);
            }else{
                remoteViews.setTextViewText(R.id.tv_distance, appContext.getString(R.string.g_distance) + ":");
                remoteViews.setTextViewText(R.id.tv_distance_value,distance);
            }

            // Heart rate follows the same rule: null blanks both texts, any other value shows the
            // label and the value.
            if(hr == null){
                remoteViews.setTextViewText(R.id.tv_hr,null);
                remoteViews.setTextViewText(R.id.tv_hr_value,null);
            }else{
                remoteViews.setTextViewText(R.id.tv_hr, appContext.getString(R.string.g_heart_rate) + ":");
                remoteViews.setTextViewText(R.id.tv_hr_value,hr);
            }

            try {
                // Posting parcels the notification, including remoteViews, across the binder. When
                // that exceeds the transaction limit, the cause is TransactionTooLargeException
                // and the method returns false without logging. Any other failure is logged
                // through AppLogger before returning false.
                notificationManager.notify(1, buildServiceNotification(targetIntent).build());
            }catch(Exception ex){
                if(ex.getCause() != null && ex.getCause() instanceof TransactionTooLargeException){
                    return false;
                }else{
                    AppLogger.logException(ex);
                    return false;
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Replaces the shared activity request under id 5 with a fixed English success message.
     */
    public static void notifyActivityDownloaded(){

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){

            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "friend_run_with");
            notificationBuilder.setSmallIcon(R.drawable.ic_friends);
            notificationBuilder.setColor(ThemeUtils.resolveColorAttr(appContext, net.ossrs.yasea.R.attr.colorPrimary));
            notificationBuilder.setContentTitle(appContext.getString(R.string.notification_title_shared_activity_request));
            notificationBuilder.setContentText("Activity downloaded successfully!");
            // flag 16: auto cancel
            notificationBuilder.setAutoCancel(true);

            notificationManager.notify(5,notificationBuilder.build());
        }
    }

    // Names under which callers in other files call the same members.
    public static boolean updateNotification(String title, Intent targetIntent, long chronoBase, boolean currentDirection, boolean chronoTicking, boolean hideDuration, boolean showStats, String distance, String hr) {
        return NotificationHelper.updateActivityNotification(title, targetIntent, chronoBase, currentDirection, chronoTicking, hideDuration, showStats, distance, hr);
    }
}
