// Stand-in for CameraX's preview transformation holder (not on the class path; disguised name)
// that app/callbacks/ActionRunnable hands transformation updates to; keeps the latest.
package preview;

import androidx.camera.core.SurfaceRequest;

public class TransformUpdater implements SurfaceRequest.TransformationInfoListener {
    public volatile SurfaceRequest.TransformationInfo latest;

    @Override
    public void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo info) {
        latest = info;
    }
}
