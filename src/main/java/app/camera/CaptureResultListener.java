/*
 * Completes the owner's pending cancellation completer once a capture result shows that the tagged
 * request reached the camera. The tag's "Camera2CameraControl" entry must equal the completer's
 * hashCode, which getCaptureRequestOptions inserted into the options.
 */
package app.camera;

import android.hardware.camera2.TotalCaptureResult;

import app.callbacks.CameraScheduler;

import config.CaptureRequestTag;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

public final class CaptureResultListener implements CameraScheduler.CaptureListener {
    public final Camera2ControlImpl owner;

    public CaptureResultListener     ( Camera2ControlImpl o) {
                                                owner = o;
    }

    @Override public final boolean onCaptureResult(TotalCaptureResult result) {
        Completer<Void> completer = null;
        Object tag;
        Camera2ControlImpl owner = this.owner;
        // With no pending completer, the result's tag is not inspected.
        if (owner.cancellationCompleter != null) {
            tag    = result.getRequest().getTag ();
            if(tag instanceof CaptureRequestTag) {
                Integer value = (Integer)
                        ((CaptureRequestTag) tag)
                            .     tags .get("Camera2CameraControl");
                if (value != null &&
                    value.equals(owner.cancellationCompleter.hashCode())) {
                    completer = owner.cancellationCompleter;
                    // The field is cleared before set is called, so a later result with the same
                    // tag finds nothing to complete.
                    owner.cancellationCompleter = null;
        }   }   }
        if (completer != null) {
            completer.set((null));
        }
        return false;
    }
}
