/*
 * Copies progress and origin subcategory from each status change into the shared request info,
 * then sends update event 1 to the sink on the calling thread; id and isGif are not used.
 */
package app.ixrono;

import perf.ImagePerfSink;
import perf.ImageRequestInfo;
import perf.ImageRequestStatusListener;

/** A {@link ImageRequestStatusListener} that records status into {@link ImageRequestInfo} and notifies the sink. */
public class ImageRequestEventListener implements ImageRequestStatusListener {
    public final ImageRequestInfo requestInfo;
    public final ImagePerfSink downstream;

    public ImageRequestEventListener(ImageRequestInfo requestInfo, ImagePerfSink downstream) {
        this.requestInfo = requestInfo;
        this.downstream = downstream;
    }

    @Override
    public void onStatusChanged(
            String id,
            int progress,
            boolean isGif,
            String imageOriginSubcategory) {
        requestInfo.progress = progress;
        requestInfo.imageOriginSubcategory = imageOriginSubcategory;
        // Sent after both writes so the sink sees the new values.
        downstream.notifyUpdate(requestInfo, 1);
    }
}
