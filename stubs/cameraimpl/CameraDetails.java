// Stand-in for CameraX's internal camera info (internal; not on the class path) that the preview
// stream callbacks of app/callbacks/MultiTaskRunnable wait on; not used by the app's jobs. Each
// capture result runs the callbacks added.
package cameraimpl;

import java.util.ArrayList;
import java.util.List;

public class CameraDetails {
    private final List<Runnable> captureCallbacks = new ArrayList<>();

    public synchronized void addCaptureCallback(Runnable callback) {
        captureCallbacks.add(callback);
    }

    public synchronized void removeCaptureCallback(Runnable callback) {
        captureCallbacks.remove(callback);
    }

    /** A capture result came in. */
    public void onCaptureCompleted() {
        List<Runnable> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(captureCallbacks);
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }
}
