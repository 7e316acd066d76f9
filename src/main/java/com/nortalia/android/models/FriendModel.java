/*
 * Describes a friend entry whose identity is its userId. equals and hashCode look only at that
 * field, so two models for the same user count as one in sets and maps, whatever their display
 * name, picture, source flags or state.
 */
package com.nortalia.android.models;

public class FriendModel {
    private String displayName;
    private boolean isContactSource;
    private boolean isFacebookSource;
    private String profilePictureURL;
    private long state;
    private String userId;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof FriendModel)) return false;

        if (((FriendModel) obj).getUserId().equals(userId)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null userId hashes to 0; otherwise the string's own hash is used, which keeps hashCode
        // consistent with equals, since both compare userIds.
        return userId == null ? 0 : userId.hashCode();
    }

    // Getter Methods

    public String getDisplayName() {
        return displayName;
    }

    public String getProfilePictureURL() {
        return profilePictureURL;
    }

    public long getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isContactSource() {
        return isContactSource;
    }

    public boolean isFacebookSource() {
        return isFacebookSource;
    }

    // Setter Methods

    public void setContactSource(boolean contactSource) {
        isContactSource = contactSource;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFacebookSource(boolean facebookSource) {
        isFacebookSource = facebookSource;
    }

    public void setProfilePictureURL(String profilePictureURL) {
        this.profilePictureURL = profilePictureURL;
    }

    public void setState(long state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
