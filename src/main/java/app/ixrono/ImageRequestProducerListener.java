/*
 * Stamps request timing and identity into one shared info object as the pipeline reports request
 * start, success, failure and cancellation. It notifies no one, leaving the values for whoever
 * later reads the info.
 */
package app.ixrono;

import com.facebook.imagepipeline.request.ImageRequest;

import listener.BaseRequestListener;
import perf.ImageRequestInfo;
import time.Clock;

/** A {@link BaseRequestListener} that records request timing into {@link ImageRequestInfo}. */
public class ImageRequestProducerListener extends BaseRequestListener {
    public final Clock clock;
    public final ImageRequestInfo requestInfo;

    public ImageRequestProducerListener(Clock clock, ImageRequestInfo requestInfo) {
        this.clock = clock;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onRequestStart(
            ImageRequest request,
            Object callerContext,
            String requestId,
            boolean isPrefetch) {
        // Start overwrites every identity field, including callerContext, which the later
        // callbacks leave as set here.
        requestInfo.requestStartTimeMs = clock.now();
        requestInfo.imageRequest = request;
        requestInfo.callerContext = callerContext;
        requestInfo.requestId = requestId;
        requestInfo.isPrefetch = isPrefetch;
    }

    @Override
    public void onRequestSuccess(
            ImageRequest request,
            String requestId,
            boolean isPrefetch) {
        // Success and failure write the same fields; the failure's throwable is not stored.
        requestInfo.requestEndTimeMs = clock.now();
        requestInfo.imageRequest = request;
        requestInfo.requestId = requestId;
        requestInfo.isPrefetch = isPrefetch;
    }

    @Override
    public void onRequestFailure(
            ImageRequest request,
            String requestId,
            Throwable throwable,
            boolean isPrefetch) {
        requestInfo.requestEndTimeMs = clock.now();
        requestInfo.imageRequest = request;
        requestInfo.requestId = requestId;
        requestInfo.isPrefetch = isPrefetch;
    }

    @Override
    public void onRequestCancellation(
            String requestId) {
        // Cancellation only has the id, so imageRequest and isPrefetch keep their values from
        // earlier callbacks.
        requestInfo.requestEndTimeMs = clock.now();
        requestInfo.requestId = requestId;
    }
}
