/*
 * Holds one notification record as plain fields with getters and setters. The requester's user id,
 * display name, picture URL and activity id are stored beside the notification's own id, type,
 * seen flag and time.
 */
package com.nortalia.android.models;

import com.google.firebase.Timestamp;

public class NotificationModel {
    /**
     * Type names stored as strings. setType accepts any string, so these are the values the class
     * names, not a checked set.
     */
    public static final String TYPE_SHARED_FRIEND_ACTIVITY = "sharedFriendActivity";
    public static final String TYPE_FRIEND_REQUEST = "friendRequest";
    public static final String TYPE_ACCEPTED_FRIEND_REQUEST = "acceptedFriendRequest";

    /**
     * Exposed through getIsSeen and setIsSeen, so the bean property is named isSeen rather than
     * seen.
     */
    private boolean isSeen;
    private String notificationId;
    private String requesterActivityId;
    private String requesterDisplayName;
    private String requesterProfilePictureURL;
    private String requesterUserId;
    /**
     * A Firebase Timestamp, held exactly as given; it stays null until setTimestamp stores one.
     */
    private Timestamp timestamp;
    private String type;

    public boolean getIsSeen() {
        return isSeen;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getRequesterActivityId() {
        return requesterActivityId;
    }

    public String getRequesterDisplayName() {
        return requesterDisplayName;
    }

    public String getRequesterProfilePictureURL() {
        return requesterProfilePictureURL;
    }

    public String getRequesterUserId() {
        return requesterUserId;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setRequesterActivityId(String requesterActivityId) {
        this.requesterActivityId = requesterActivityId;
    }

    public void setRequesterDisplayName(String requesterDisplayName) {
        this.requesterDisplayName = requesterDisplayName;
    }

    public void setRequesterProfilePictureURL(String requesterProfilePictureURL) {
        this.requesterProfilePictureURL = requesterProfilePictureURL;
    }

    public void setRequesterUserId(String requesterUserId) {
        this.requesterUserId = requesterUserId;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
