package app.camera;

import java.util.concurrent.CancellationException;

import app.callbacks.CameraScheduler;
import app.callbacks.SchedulerTask;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

/**
 * Applies an active-state change to a Camera2ControlImpl.
 */
public final class ActiveStateUpdater implements Runnable {
    public final Camera2ControlImpl owner;
    public final boolean active;

    public ActiveStateUpdater (    Camera2ControlImpl o, boolean active  ) {
                                                   owner = o; this.active = active;
    }

    @Override public final void run() {
        Camera2ControlImpl This = owner;
        boolean             value = active ;
        // Nothing happens when the state is unchanged.
        if (This.active != value) {
            This.active = value;
            if (value) { /* Activated from inactive camera control */
                // An update deferred while inactive is submitted now, once, and the flag is
                // cleared.
                if (This.pendingUpdate) {
                    CameraScheduler cameraControl = This.cameraControl;
                    cameraControl.executor.execute(new SchedulerTask(cameraControl, 0));
                    This.pendingUpdate = false;
                }
            } else { /* Deactivated from active camera control */
                // The pending completer fails with a cancellation message. It is then cleared so
                // a later capture result cannot complete it again.
                Completer<Void> completer = This.cancellationCompleter;
                if (completer != null) {
                    completer
                        .setException
                            (    new CancellationException("The camera control has became inactive.")
                            );
                    This.cancellationCompleter = null;
                }
            }
        }
    }
}
