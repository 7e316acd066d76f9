// Stand-in for yasea's camera preview view (not served): a plain view that reports camera parameters.
package net.ossrs.yasea;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

public class SrsCameraView extends View {
    /** Told the parameters of each camera the publisher opens. */
    public static class CameraCallbacksHandler {
        public void onCameraParameters(Camera.Parameters params) {
        }
    }

    CameraCallbacksHandler callbacksHandler;

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraCallbacksHandler(CameraCallbacksHandler handler) {
        this.callbacksHandler = handler;
    }
}
