// Compile stand-in for CameraX's TextureView preview implementation (CameraX is not on the class
// path): the pending surface request.
package androidx.camera.view;

import androidx.camera.core.SurfaceRequest;

public class TextureViewImpl {
    public SurfaceRequest mSurfaceRequest;
}
