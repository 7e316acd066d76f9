// Stand-in for a CameraX session-config update step (internal; not on the class path) that
// app/callbacks/RunServiceCallback queues; not used by the app's jobs. There is no capture session
// to update, so the update is done at once.
package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class SessionConfigTask implements Runnable {
    public final Camera2Camera camera;
    public final CallbackToFutureAdapter.Completer completer;
    public final int kind;

    public SessionConfigTask(Camera2Camera camera, CallbackToFutureAdapter.Completer completer, int kind) {
        this.camera = camera;
        this.completer = completer;
        this.kind = kind;
    }

    @Override
    public void run() {
        completer.set(null);
    }
}
