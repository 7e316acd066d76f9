/*
 * Runs one of five deferred tasks picked by the action code. These are refreshing a state
 * notifier, binding the camera once its provider future is ready, dispatching a deferred action
 * for scheduled work, marking a stream open and arming its idle timer, and running a sync task.
 * Every code other than 0 to 3, negatives included, takes the sync-task path.
 */
package app.callbacks;

import com.nortalia.android.activities.CameraActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import android.util.Log;

import cameracore.DeferredAction;

import cameraimpl.StateNotifier;

import remote.StreamHandler;
import firestoreremote.StreamState;

import logging.Logger;

import scheduling.ScheduledWork;

import worker.SyncTask;

public final class TaskRunnable implements Runnable {
    public final int action;
    public final Object target;

    public TaskRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ((StateNotifier) this.target).refresh();
                return;
            case 1:
                CameraActivity cameraActivity = (CameraActivity) this.target;
                int flag = CameraActivity.DEFAULT_FLAG;
                Objects.requireNonNull(cameraActivity);
                try {
                    // get() blocks until the provider future is done. If it fails or the wait is
                    // interrupted, the camera is left unbound and the error is logged.
                    cameraActivity.bindCamera(cameraActivity.cameraProviderFuture.get());
                    return;
                } catch (ExecutionException | InterruptedException e) {
                    if (e instanceof InterruptedException) {
                        // Restores the interrupt flag that the interrupted wait cleared, so code
                        // further up the thread can still see the interrupt.
                        Thread.currentThread().interrupt();
                    }
                    Log.e("TaskRunnable", "Camera provider unavailable; camera not bound", e);
                    return;
                }
            case 2:
                ScheduledWork work = (ScheduledWork) this.target;
                // The work is wrapped in a deferred action with code 3 and handed to its own
                // dispatcher.
                work.dispatcher.dispatch(new DeferredAction(work, 3));
                return;
            case 3:
                StreamHandler.Listener observer = (StreamHandler.Listener) this.target;
                Logger.log(1, observer.outer.getClass().getSimpleName(), "(%x) Stream is open", System.identityHashCode(observer.outer));
                StreamHandler stream = observer.outer;
                // The stream is marked Open and its backoff is reset as soon as the open is
                // reported.
                stream.state = StreamState.Open;
                stream.backoff.reset();
                StreamHandler current = observer.outer;
                // Schedule the idle timer only once.
                if (current.idleTimer == null) {
                    // The timer fires after the idle timeout on the stream's queue and runs the
                    // stream's action 4. Its handle is kept so that later opens find it set.
                    current.idleTimer = current.queue.enqueueAfterDelay(current.timerId, StreamHandler.IDLE_TIMEOUT, new StreamRunnable(current, 4));
                    return;
                }
                return;
            default:
                SyncTask syncTask = (SyncTask) this.target;
                HashMap<Integer, HashSet<Integer>> registry = SyncTask.REGISTRY;
                try {
                    syncTask.execute();
                    return;
                } finally {
                    // finish runs whether execute returns or throws, and an exception still
                    // propagates after it.
                    syncTask.finish();
                }
        }
    }
}
