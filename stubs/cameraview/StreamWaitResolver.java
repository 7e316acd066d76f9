// Stand-in for a CameraX preview stream step (internal; not on the class path) that
// app/callbacks/MultiTaskRunnable runs: waits for the camera's next capture result.
package cameraview;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import cameraimpl.CameraDetails;

import java.util.List;

public final class StreamWaitResolver implements CallbackToFutureAdapter.Resolver {
    public final StreamStateObserver observer;
    public final CameraDetails camera;
    /** The callbacks added, so that a failure can take them off again. */
    public final List<Runnable> callbacks;

    public StreamWaitResolver(StreamStateObserver observer, CameraDetails camera, List<Runnable> callbacks) {
        this.observer = observer;
        this.camera = camera;
        this.callbacks = callbacks;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        Runnable[] self = new Runnable[1];
        self[0] = () -> {
            completer.set(null);
            camera.removeCaptureCallback(self[0]);
        };
        callbacks.add(self[0]);
        camera.addCaptureCallback(self[0]);
        return "waitForCaptureResult";
    }
}
