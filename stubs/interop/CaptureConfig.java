// Stand-in for CameraX's Camera2 capture options (internal; not on the class path) that
// app/callbacks/DigitalZoomState is handed; not used by the app's jobs.
package interop;

import android.hardware.camera2.CaptureRequest;

import java.util.HashMap;
import java.util.Map;

public final class CaptureConfig {
    /** Collects capture request options. */
    public static final class Builder {
        public final Map<CaptureRequest.Key<?>, Object> options = new HashMap<>();

        public <T> Builder set(CaptureRequest.Key<T> key, T value) {
            options.put(key, value);
            return this;
        }
    }

    private CaptureConfig() {
    }
}
