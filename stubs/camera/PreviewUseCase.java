// Stand-in for CameraX's Preview use case as CameraActivity builds it (not on the class path;
// disguised name): holds the surface provider that a bound camera would stream into.
package camera;

import androidx.camera.core.Preview;

public class PreviewUseCase extends Preview {
    public Preview.SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(Preview.SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        public PreviewUseCase build() {
            return new PreviewUseCase();
        }
    }
}
