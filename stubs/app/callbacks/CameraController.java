// Stand-in for CameraX's Camera2 camera implementation (internal; not on the class path) that the
// merged camera callbacks in app/callbacks drive; not used by the app's jobs. There is no camera
// device, so opening and closing only change the state number.
package app.callbacks;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import impl.UseCaseStates;

public class CameraController {
    /** One use case as the camera knows it. */
    public interface UseCaseInfo {
        String name();

        Class<?> useCaseClass();
    }

    /** The camera's controls. */
    public static class Control {
        /** Helper of the preview session, or null. */
        public Object sessionHelper;
        public boolean active;

        public void resetControls() {
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    /** Reopens the camera after an error; nothing is pending here. */
    public static class ReopenHandler {
        public boolean pending;

        public boolean cancel() {
            boolean was = pending;
            pending = false;
            return was;
        }
    }

    public final UseCaseStates useCaseStates = new UseCaseStates();
    public final Control control = new Control();
    public final ReopenHandler reopenHandler = new ReopenHandler();
    /** The camera state number, as StateNames names it. */
    public int state = 1;
    public CameraDevice device;
    public ListenableFuture<Void> releaseFuture;
    public boolean sessionActive;

    public void debugLog(String message, Throwable error) {
        Log.d("Camera2CameraImpl", message, error);
    }

    public void refreshRepeating() {
    }

    public void updateCaptureSession() {
    }

    public void openSession() {
    }

    public void setSessionActive(boolean active) {
        sessionActive = active;
    }

    public ListenableFuture<Void> createReleaseFuture() {
        ResolvableFuture<Void> released = ResolvableFuture.create();
        released.set(null);
        return released;
    }

    public void setState(int state, Object error, boolean notify) {
        this.state = state;
    }

    public boolean isSessionIdle() {
        return true;
    }

    public void finishClose() {
        device = null;
        setState(1, null, true);
    }

    public void closeCamera(boolean abortInFlightCaptures) {
        device = null;
    }
}
