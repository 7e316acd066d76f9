// Stand-in for CameraX's Camera2 camera implementation (internal; not on the class path) whose
// executor app/callbacks/RunServiceCallback uses; not used by the app's jobs.
package app.callbacks;

import java.util.concurrent.Executor;

public class Camera2Camera {
    /** Runs the camera's work in order. */
    public final Executor executor;

    public Camera2Camera(Executor executor) {
        this.executor = executor;
    }
}
