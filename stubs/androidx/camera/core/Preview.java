// Compile stand-in for CameraX's Preview use case (camera-core is served but not on the class path
// yet): only the surface provider interface that app/callbacks/TaskRunnable2 calls.
package androidx.camera.core;

public class Preview {
    /** Hands out surfaces for the preview. */
    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }
}
