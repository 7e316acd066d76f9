// Stand-in for Firebase Dynamic Links (not served here): no link service. An incoming long link
// gives its deep link; any other intent carries no dynamic link (the result is null, so callers
// use the intent's own URI). New links are built locally in the long-link form.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // A long link (prefix/?link=<deep link>&...) is read on the device, as Firebase reads it.
        android.net.Uri data = intent == null ? null : intent.getData();
        if (data != null && data.isHierarchical() && data.getQueryParameter("link") != null) {
            return Tasks.forResult(new PendingDynamicLinkData(android.net.Uri.parse(data.getQueryParameter("link"))));
        }
        return Tasks.forResult(null);
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
