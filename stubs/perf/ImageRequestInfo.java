// Stand-in for Fresco's image-performance state (needs native code; disguised name): the state of
// one image request, as the app's perf listeners record it.
package perf;

import com.facebook.imagepipeline.request.ImageRequest;

import controller.ControllerEventsHolder;
import image.ImageInfo;

public class ImageRequestInfo {

    public String controllerId;
    public String requestId;
    public ImageRequest imageRequest;
    public Object callerContext;
    public ControllerEventsHolder.ControllerCallerInfo callerInfo;
    public ImageInfo imageInfo;
    public boolean isPrefetch;
    public int imageLoadStatus = -1;
    public int visibilityState = -1;
    public int progress = -1;
    public String imageOriginSubcategory;
    public Throwable error;
    public long submitTimeMs = -1;
    public long requestStartTimeMs = -1;
    public long requestEndTimeMs = -1;
    public long imageSetTimeMs = -1;
    public long failureTimeMs = -1;
    public long cancelTimeMs = -1;
    public long visibleTimeMs = -1;
    public long invisibleTimeMs = -1;

    /** Clears every field back to "not known". */
    public void reset() {
        controllerId = null;
        requestId = null;
        imageRequest = null;
        callerContext = null;
        callerInfo = null;
        imageInfo = null;
        isPrefetch = false;
        imageLoadStatus = -1;
        visibilityState = -1;
        progress = -1;
        imageOriginSubcategory = null;
        error = null;
        submitTimeMs = -1;
        requestStartTimeMs = -1;
        requestEndTimeMs = -1;
        imageSetTimeMs = -1;
        failureTimeMs = -1;
        cancelTimeMs = -1;
        visibleTimeMs = -1;
        invisibleTimeMs = -1;
    }

    /** Drops what the state holds; there is no pool to return it to. */
    public void release() {
        reset();
    }
}
