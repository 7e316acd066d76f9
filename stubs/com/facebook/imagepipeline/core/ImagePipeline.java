// Stand-in for Fresco (needs native code): SimpleDraweeView decodes each URI when it is set and
// keeps no shared cache, so evicting has nothing to drop.
package com.facebook.imagepipeline.core;

import android.net.Uri;

public class ImagePipeline {

    public void evictFromCache(Uri uri) {
        // No memory or disk cache exists in the stand-in.
    }
}
