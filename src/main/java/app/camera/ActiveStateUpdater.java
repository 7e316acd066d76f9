package app.camera;

import androidx.fragment.app.c1_2;

import app.callbacks.CameraScheduler;
import app.callbacks.SchedulerTask;

import futures.CallbackToFutureAdapter.Completer;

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
                // The pending completer is passed with a message to c1_2.f. It is then cleared so
                // a later capture result cannot complete it again.
                Completer<Void> completer = This.cancellationCompleter;
                if (completer != null) {
                    c1_2
                        .f
                            (    "The camera control has became inactive.", completer
                            );
                    This.cancellationCompleter = null;
                }
            }
        }
    }
}
