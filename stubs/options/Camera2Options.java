// Stand-in for CameraX's Camera2 capture request options (internal; not on the class path).
package options;

import config.Config;

import java.util.HashMap;
import java.util.Map;

public final class Camera2Options {
    /** The option under which a request's tag is kept. */
    public static final String CAPTURE_REQUEST_KEY = "camera2.captureRequest.tag";

    public final Map<String, Object> options;

    Camera2Options(Map<String, Object> options) {
        this.options = options;
    }

    public static final class OptionsBuilder {
        public final Config config = new Config();

        public Camera2Options build() {
            return new Camera2Options(new HashMap<>(config.values));
        }
    }
}
