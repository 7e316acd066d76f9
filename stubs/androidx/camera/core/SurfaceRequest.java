// Compile stand-in for CameraX's SurfaceRequest (CameraX is not on the class path): a request for
// a surface that is answered once with a result.
package androidx.camera.core;

import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public class SurfaceRequest {
    public static final class Result {
        public static final int RESULT_SURFACE_USED_SUCCESSFULLY = 0;

        public final int code;
        public final Surface surface;

        public Result(int code, Surface surface) {
            this.code = code;
            this.surface = surface;
        }
    }

    /** How the surface's content is to be transformed for display. */
    public static class TransformationInfo {
        public final android.graphics.Rect cropRect;
        public final int rotationDegrees;

        public TransformationInfo(android.graphics.Rect cropRect, int rotationDegrees) {
            this.cropRect = cropRect;
            this.rotationDegrees = rotationDegrees;
        }
    }

    /** Told when the transformation changes. */
    public interface TransformationInfoListener {
        void onTransformationInfoUpdate(TransformationInfo info);
    }

    public Surface surface;

    public void provideSurface(Surface surface, Executor executor, Consumer<Result> resultListener) {
        this.surface = surface;
        executor.execute(() -> resultListener.accept(new Result(Result.RESULT_SURFACE_USED_SUCCESSFULLY, surface)));
    }
}
