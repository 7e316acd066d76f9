// Compile stand-in for CameraX's CameraAccessExceptionCompat (camera-camera2 is served but not on
// the class path yet) that app/callbacks/OpenSessionResolver declares.
package androidx.camera.camera2.internal.compat;

public class CameraAccessExceptionCompat extends Exception {
    private final int reason;

    public CameraAccessExceptionCompat(int reason, String message) {
        super(message);
        this.reason = reason;
    }

    public final int getReason() {
        return reason;
    }
}
