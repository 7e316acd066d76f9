// Stand-in for CameraX's PreviewView (camera-view is served but not on the class path yet): a
// plain view with the stream states that app/callbacks/MultiTaskRunnable reads.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;

public class PreviewView extends FrameLayout {
    public enum StreamState {
        IDLE,
        STREAMING
    }

    /** The latest surface request of a preview bound to a camera; null while none streams here. */
    public SurfaceRequest surfaceRequest;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the surface requests of a preview use case. */
    public Preview.SurfaceProvider getSurfaceProvider() {
        return request -> surfaceRequest = request;
    }
}
