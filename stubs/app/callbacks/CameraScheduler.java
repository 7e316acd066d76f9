// Stand-in for CameraX's Camera2 camera control (internal; not on the class path): the executor that
// camera control work runs on.
package app.callbacks;

import android.hardware.camera2.TotalCaptureResult;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.Executor;

public class CameraScheduler {
    /** Sees each capture result; true removes the listener. */
    public interface CaptureListener {
        boolean onCaptureResult(TotalCaptureResult result);
    }

    /** The torch of the camera; the stand-in camera has no flash unit to drive. */
    public static class TorchControl {
        public boolean torchOn;

        public void enableTorch(CallbackToFutureAdapter.Completer<Void> completer, boolean on) {
            torchOn = on;
            completer.set(null);
        }
    }

    public final Executor executor;
    public final TorchControl torchControl = new TorchControl();
    /** How many session-option updates were asked for. */
    public int sessionUpdates;

    public CameraScheduler(Executor executor) {
        this.executor = executor;
    }

    /**
     * Sends capture requests to the camera. The stand-in camera has no device, so each request is
     * cancelled.
     */
    public void submitRequests(java.util.List<cameracore.CaptureConfig> requests) {
        for (cameracore.CaptureConfig request : requests) {
            for (capture.CaptureCallback callback : request.captureCallbacks) {
                callback.onCaptureCancelled();
            }
        }
    }

    /** Hands each capture result to its listeners. */
    public static class ResultDispatcher {
        public final java.util.Set<CaptureListener> listeners = new java.util.HashSet<>();
    }

    /**
     * Whether the result's request was made at or after the given request time, read from a
     * number tagged on the request.
     */
    public static boolean isRequestAfter(TotalCaptureResult result, long requestTime) {
        Object tag = result.getRequest() == null ? null : result.getRequest().getTag();
        return tag instanceof Number && ((Number) tag).longValue() >= requestTime;
    }
}
