/*
 * Handles Firebase Cloud Messaging token refreshes and data messages for the signed-in user.
 * onNewToken subscribes to the "PUSH_RC" topic, stores the token on the LivestreamSettings row in
 * the settings Realm, and merges it into the user's Firestore document under devicesMap, keyed by
 * the device id read from that same row. onMessageReceived dispatches on the "messageId" data
 * field, and most branches act only when the signed-in Firebase user's uid equals the message's
 * targetUserId. Each branch that touches local data opens its own Realm and closes it in a finally
 * block. Depending on the branch it updates friend records, posts notifications gated by the
 * profile's enabled notification types, schedules a sync, flags a pending config update, signs
 * out, re-reads subscriptions from the server, or uploads log files to Firebase Storage.
 */
package com.nortalia.android.services;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.data.model.LivestreamSettings;
import app.data.model.SyncRecord;
import app.data.model.UserAccount;
import app.data.model.UserProfile;

import app.sync.SyncTask;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.AuthHelper;
import app.util2.FileUtils;
import app.util2.NotificationHelper;
import app.util2.SyncJobScheduler;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final int LOG_LEVEL;

    static {
        LOG_LEVEL = 0;
    }

    /**
     * The local save must run before the Firestore write, because the device id read from the
     * settings row in the first step becomes the map key in the second. If no LivestreamSettings
     * row exists, the token is not stored locally and deviceId stays null for the Firestore step.
     */
    @Override
    public void onNewToken(String token) {
        FirebaseMessaging.getInstance().subscribeToTopic("PUSH_RC");

        Realm realm = AppUtils.openSettingsRealm();
        String deviceId = null;
        try {
            LivestreamSettings settings = realm.where(LivestreamSettings.class).findFirst();
            if (settings != null) {
                deviceId = settings.getDeviceId();
                // Realm writes need an open transaction. An exception here is logged rather than
                // thrown, and the finally block still closes the realm.
                realm.beginTransaction();
                settings.setFcmToken(token);
                realm.commitTransaction();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            realm.close();
        }

        // The catch only sees exceptions thrown while building and starting the write. The result
        // of the asynchronous set() is never observed, so a server-side failure goes unreported.
        try {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            FirebaseUser fireUser = FirebaseAuth.getInstance().getCurrentUser();
            if (fireUser != null) {
                com.google.firebase.firestore.DocumentReference userRef = firestore.collection("users")
                        .document(fireUser.getUid());
                Map<String, Object> userData = new HashMap<>();
                Map<String, Object> deviceData = new HashMap<>();
                Map<String, Object> deviceInfoData = new HashMap<>();
                deviceInfoData.put("fcmToken", token);
                deviceData.put(deviceId, deviceInfoData);
                userData.put("devicesMap", deviceData);
                // Merge keeps the other fields of the user document and merges nested maps. For
                // example, token "abc" with device id "d1" writes {devicesMap: {d1: {fcmToken:
                // "abc"}}}, replacing only d1's fcmToken and leaving other devices' entries in
                // place.
                userRef.set(userData, SetOptions.merge());
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }

    }

    /**
     * Only data payloads are handled. A message with no data, or with no messageId, does nothing,
     * and a messageId that matches no branch is ignored silently.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getData().size() > 0) {
            String messageId = message.getData().get("messageId");
            if (messageId != null) {
                // Finds the requester in the profile's friends list by id. If the requester is
                // absent, a new UserAccount is created from the message's name and picture. If
                // present, only the status changes, so the stored name and picture are not
                // refreshed. Either way the friend status becomes 3.
                if (messageId.equals("friendRequest")) {
                    String targetUserId = message.getData().get("targetUserId");
                    String requesterUserId = message.getData().get("requesterUserId");
                    String requesterDisplayName = message.getData().get("requesterDisplayName");
                    String requesterProfilePictureURL = message.getData().get("requesterProfilePictureURL");

                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    // Ignores messages meant for a different uid than the one signed in on this
                    // device, and all messages when nobody is signed in.
                    if (firUser != null && firUser.getUid().equals(targetUserId)) {
                        Realm realm = AppUtils.openUserRealm();
                        try {
                            UserProfile userProfile = AppUtils.getUserProfile(realm);
                            UserAccount userFriend = userProfile.getFriends().where()
                                    .equalTo("id", requesterUserId)
                                    .findFirst();

                            // Adding the new object to the managed friends list inside the
                            // transaction is what persists it. The lookup above runs before the
                            // transaction opens.
                            realm.beginTransaction();
                            if (userFriend == null) {
                                userFriend = new UserAccount();
                                userFriend.setId(requesterUserId);
                                userFriend.displayName = requesterDisplayName;
                                userFriend.setProfilePictureURL(requesterProfilePictureURL);
                                userFriend.setFriendStatus(3L);
                                userProfile.getFriends().add(userFriend);
                            } else {
                                userFriend.setFriendStatus(3L);
                            }
                            realm.commitTransaction();

                            // Only the notification depends on type 1 being enabled. The Realm
                            // write above happens whatever the settings are.
                            if (userProfile.getNotificationSettings().getEnabledTypes().contains(1L)) {
                                NotificationHelper.notifyFriendRequest(
                                        requesterUserId,
                                        requesterDisplayName,
                                        requesterProfilePictureURL
                                );
                            }
                        } finally {
                            realm.close();
                        }
                    }
                } else if (messageId.equals("acceptedFriendRequest")) {
                    String targetUserId = message.getData().get("targetUserId");
                    String requesterUserId = message.getData().get("requesterUserId");
                    String requesterDisplayName = message.getData().get("requesterDisplayName");
                    String requesterProfilePictureURL = message.getData().get("requesterProfilePictureURL");

                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firUser != null && firUser.getUid().equals(targetUserId)) {
                        Realm realm = AppUtils.openUserRealm();
                        try {
                            UserProfile userProfile = AppUtils.getUserProfile(realm);
                            UserAccount userFriend = userProfile.getFriends().where()
                                    .equalTo("id", requesterUserId)
                                    .findFirst();

                            realm.beginTransaction();
                            if (userFriend == null) {
                                userFriend = new UserAccount();
                                userFriend.setId(requesterUserId);
                                userFriend.displayName = requesterDisplayName;
                                userFriend.setProfilePictureURL(requesterProfilePictureURL);
                                userFriend.setFriendStatus(1L);
                                userProfile.getFriends().add(userFriend);
                            } else {
                                userFriend.setFriendStatus(1L);
                            }
                            realm.commitTransaction();

                            if (userProfile.getNotificationSettings().getEnabledTypes().contains(1L)) {
                                NotificationHelper.notifyFriendRequestAccepted(
                                        requesterDisplayName,
                                        requesterProfilePictureURL
                                );
                            }
                        } finally {
                            realm.close();
                        }
                    }
                } else if (messageId.equals("friendActivity")) {
                    String targetUserId = message.getData().get("targetUserId");                  // User ID that should receive the notification
                    String requesterUserId = message.getData().get("requesterUserId");            // ID of the user that created the activity
                    String requesterDisplayName = message.getData().get("requesterDisplayName");
                    String requesterProfilePictureURL = message.getData().get("requesterProfilePictureURL");
                    String requesterActivityId = message.getData().get("requesterActivityId");

                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firUser != null && firUser.getUid().equals(targetUserId)) {
                        Realm realm = AppUtils.openUserRealm();
                        try {
                            UserProfile userProfile = AppUtils.getUserProfile(realm);
                            if (userProfile.getNotificationSettings().getEnabledTypes().contains(2L)) {
                                NotificationHelper.notifyFriendActivity(
                                        requesterUserId,
                                        requesterDisplayName,
                                        requesterProfilePictureURL,
                                        requesterActivityId
                                );
                            }
                        } finally {
                            realm.close();
                        }
                    }
                } else if (messageId.equals("sharedFriendActivity")) {
                    String targetUserId = message.getData().get("targetUserId");                  // User ID that should receive the notification
                    String requesterUserId = message.getData().get("requesterUserId");            // ID of the user that created the activity
                    String requesterDisplayName = message.getData().get("requesterDisplayName");
                    String requesterProfilePictureURL = message.getData().get("requesterProfilePictureURL");
                    String requesterActivityId = message.getData().get("requesterActivityId");

                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firUser != null && firUser.getUid().equals(targetUserId)) {
                        Realm realm = AppUtils.openUserRealm();
                        try {
                            UserProfile userProfile = AppUtils.getUserProfile(realm);
                            if (userProfile.getNotificationSettings().getEnabledTypes().contains(3L)) {
                                NotificationHelper.notifySharedActivityRequest(
                                        requesterUserId,
                                        requesterDisplayName,
                                        requesterProfilePictureURL,
                                        requesterActivityId);
                            }
                        } finally {
                            realm.close();
                        }
                    }
                } else if (messageId.equals("feedLike")) {
                    String targetUserId = message.getData().get("targetUserId");          // User ID that should receive the notification
                    String requesterUserId = message.getData().get("requesterUserId");
                    String feedId = message.getData().get("feedId");
                    String feedType = message.getData().get("feedType");

                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firUser != null && firUser.getUid().equals(targetUserId)) {
                        Realm realm = AppUtils.openUserRealm();
                        try {
                            UserProfile userProfile = AppUtils.getUserProfile(realm);

                            if (userProfile.getNotificationSettings().getEnabledTypes().contains(5L)) {
                                UserAccount userAccount = AppUtils.getFriend(userProfile, requesterUserId);
                                // feedType is parsed as a number, so "1" posts the notification
                                // and any other number such as "2" posts nothing.
                                if (Long.valueOf(feedType) == 1L) {
                                    String requesterDisplayName = userAccount.getDisplayName();
                                    String requesterProfilePictureURL = userAccount.getProfilePictureURL();
                                    Long.valueOf(feedType);
                                    NotificationHelper.notifyFeedLike(
                                            requesterDisplayName,
                                            requesterProfilePictureURL);
                                }
                            }
                        } finally {
                            realm.close();
                        }
                    }
                } else if (messageId.equals("feedComment")) {
                    String targetUserId = message.getData().get("targetUserId");          // User ID that should receive the notification
                    String requesterUserId = message.getData().get("requesterUserId");    // ID of the user that added the comment
                    String feedId = message.getData().get("feedId");

                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firUser != null && firUser.getUid().equals(targetUserId)) {
                        Realm realm = AppUtils.openUserRealm();
                        try {
                            UserProfile userProfile = AppUtils.getUserProfile(realm);
                            if (userProfile.getNotificationSettings().getEnabledTypes().contains(4L)) {
                                UserAccount userAccount = AppUtils.getFriend(userProfile, requesterUserId);
                                SyncRecord syncRecord = userProfile.getSyncRecords().where()
                                        .equalTo("uuid", feedId)
                                        .findFirst();

                                if (syncRecord != null) {
                                    String requesterDisplayName = userAccount.getDisplayName();
                                    String requesterProfilePictureURL = userAccount.getProfilePictureURL();
                                    NotificationHelper.notifyFeedComment(
                                            requesterDisplayName,
                                            requesterProfilePictureURL);
                                }
                            }
                        } finally {
                            realm.close();
                        }
                    }
                } else if (messageId.equals("masterSyncChanged")) {
                    String targetUserId = message.getData().get("targetUserId");          // User ID that should receive the notification

                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firUser != null && firUser.getUid().equals(targetUserId)) {
                        SyncJobScheduler.scheduleSync(this,
                                0, false, false);
                    }
                } else if (messageId.equals("remoteConfigUpdated")) {
                    Realm realm = AppUtils.openSettingsRealm();
                    try {
                        LivestreamSettings livestreamSettings = realm.where(LivestreamSettings.class).findFirst();
                        realm.beginTransaction();
                        livestreamSettings.setConfigUpdatePending(true);
                        realm.commitTransaction();
                    } finally {
                        realm.close();
                    }
                } else if (messageId.equals("signOut")) {
                    String targetUserId = message.getData().get("targetUserId");
                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firUser != null && firUser.getUid().equals(targetUserId)) {
                        AuthHelper.signOut(this);
                    }
                } else if (messageId.equals("purchaseUpdate")) {
                    String targetUserId = message.getData().get("targetUserId");
                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firUser != null && firUser.getUid().equals(targetUserId)) {
                        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

                        DocumentReference userRef = firestore.collection("users")
                                .document(targetUserId);
                        // The listener runs later on another callback, so it opens and closes its
                        // own Realm there. Realm instances are confined to the thread that opened
                        // them.
                        userRef.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    Realm realm = AppUtils.openUserRealm();
                                    try {
                                        UserProfile userProfile = AppUtils.getUserProfile(realm);
                                        SyncTask.syncSubscriptions(

                                                task.getResult(),
                                                realm,
                                                userProfile
                                        );
                                    } finally {
                                        realm.close();
                                    }
                                }
                            }
                        });

                    }
                } else if (messageId.equals("uploadLogFiles")) {
                    FirebaseUser firUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firUser != null) {
                        ArrayList<java.io.File> dirFiles = new ArrayList<>();
                        FileUtils.collectFiles(new java.io.File(FileUtils.logsDirectory(this)), dirFiles);
                        for (java.io.File logFile : dirFiles) {
                            // Builds the path users/{uid}/private/logs/{fileName}. For example,
                            // uid "u1" and file "app.log" give users/u1/private/logs/app.log.
                            StorageReference logReference = FirebaseStorage.getInstance().getReference()
                                    .child("users")
                                    .child(firUser.getUid())
                                    .child("private")
                                    .child("logs")
                                    .child(logFile.getName());
                            // Uploads are started together and never awaited, so this handler
                            // returns before any upload finishes.
                            logReference.putFile(Uri.fromFile(logFile))
                                    .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                                            if (task.isSuccessful()) {
                                                int logLevel = MyFirebaseMessagingService.LOG_LEVEL;
                                                Application application = AppLogger.application;
                                            } else {
                                                // A failed upload is only logged. It is not retried.
                                                AppLogger.logError(task.getException());
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }
}
