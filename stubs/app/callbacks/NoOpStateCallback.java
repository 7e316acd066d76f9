// Stand-in for CameraX's no-op session state callback (internal; not on the class path) that
// app/callbacks/CompositeSessionListener uses when it is given no callbacks.
package app.callbacks;

import android.hardware.camera2.CameraCaptureSession;

public final class NoOpStateCallback extends CameraCaptureSession.StateCallback {
    @Override
    public void onConfigured(CameraCaptureSession session) {
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
    }
}
