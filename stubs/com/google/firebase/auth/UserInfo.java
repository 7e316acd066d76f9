// Stand-in for Firebase Auth (not served): one sign-in provider of an account.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getEmail();

    String getDisplayName();

    Uri getPhotoUrl();

    // Short name under which the app's code calls the same member.
    default String h() {
        return getProviderId();
    }
}
