package com.nortalia.android.instantsearch;

/**
 * One user found by the friend search: a hit of the "users" search index, which holds the public
 * user documents. objectId is the user's id.
 */
public class FriendSearchFriendModel {
    public String objectId;
    public String displayName;
    public String avatarUrl;
    public String facebookId;
}
