// Stand-in for a CameraX preview stream callback (internal; not on the class path) that
// app/callbacks/MultiTaskRunnable attaches: forgets the finished wait, and on failure takes the
// capture callbacks off the camera.
package cameraview;

import cameraimpl.CameraDetails;

import futures.FutureCallbacks;

import java.util.List;

public final class StreamFutureCallback implements FutureCallbacks.Callback<Object> {
    public final StreamStateObserver observer;
    public final List<Runnable> callbacks;
    public final CameraDetails camera;

    public StreamFutureCallback(StreamStateObserver observer, List<Runnable> callbacks, CameraDetails camera) {
        this.observer = observer;
        this.callbacks = callbacks;
        this.camera = camera;
    }

    @Override
    public void onSuccess(Object value) {
        observer.e = null;
    }

    @Override
    public void onFailure(Throwable t) {
        observer.e = null;
        for (Runnable callback : callbacks) {
            camera.removeCaptureCallback(callback);
        }
    }
}
