// Stand-in for Firebase Dynamic Links (not served here): a built link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();

    // Short name under which the app's code calls the same member.
    default Uri u() {
        return getShortLink();
    }
}
