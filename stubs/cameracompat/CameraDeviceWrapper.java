// Stand-in for CameraX's camera device compat (internal; not on the class path): the device state
// callback run on an executor.
package cameracompat;

import android.hardware.camera2.CameraDevice;

public class CameraDeviceWrapper {
    public static class StateCallbackExecutor {
        public final CameraDevice.StateCallback callback;

        public StateCallbackExecutor(CameraDevice.StateCallback callback) {
            this.callback = callback;
        }
    }

    /** The device calls for this API level. */
    public static class Impl {
        /** The last session asked for; the stand-in device has no hardware to configure. */
        public session.SessionSetup lastSetup;

        public void createCaptureSession(session.SessionSetup setup)
                throws androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat {
            lastSetup = setup;
        }
    }

    public final Impl impl = new Impl();
}
