// Stand-in for Fresco's base request listener (needs native code; disguised name): every callback
// does nothing unless overridden.
package listener;

import com.facebook.imagepipeline.request.ImageRequest;

public class BaseRequestListener {

    public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
    }

    public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
    }

    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
    }

    public void onRequestCancellation(String requestId) {
    }
}
