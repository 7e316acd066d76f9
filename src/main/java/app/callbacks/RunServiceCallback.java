/*
 * Serves three callback roles, chosen by which interface method is called. As a consumer it either
 * reports a pace value to every run listener or receives a BLE client error. As a resolver it
 * schedules a camera session-config update on the camera's executor. As a task-queue listener it
 * tracks a sync task and cancels a token. Only the consumer path reads the action code.
 */
package app.callbacks;

import android.app.Application;

import app.bluetooth2.PolarBleClient;
import app.util2.AppLogger;

import com.nortalia.android.services.RunService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import com.google.android.gms.tasks.CancellationTokenSource;

import worker.SyncTask;
import worker.TaskQueue;
import worker.TaskTracker;

public final class RunServiceCallback implements CallbackToFutureAdapter.Resolver, Consumer, TaskQueue.Listener {
    public final int action;
    public final Object target;

    public RunServiceCallback(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        // Action 2 is the pace path, and every other code treats target as the BLE client.
        switch (this.action) {
            case 2:
                RunService runService = (RunService) this.target;
                Double d = (Double) obj;
                // Listeners are notified while the listener collection's lock is held, each
                // receiving the new pace and 0.
                synchronized (runService.listeners) {
                    Application application = AppLogger.application;
                    for (RunService.RunListener runListener : runService.listeners) {
                        runListener.onPaceChanged(d, 0);
                    }
                }
                return;
            default:
                PolarBleClient polarBleClient = (PolarBleClient) this.target;
                Throwable th = (Throwable) obj;
                Objects.requireNonNull(polarBleClient);
                th.getMessage();
                return;
        }
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        Camera2Camera camera = (Camera2Camera) this.target;
        // The completer is passed to the task, which runs on the camera's executor, so the future
        // is finished there.
        camera.executor.execute(new SessionConfigTask(camera, completer, 0));
        return "updateSessionConfigAsync";
    }

    @Override
    public void onEvent(Object obj, Object obj2) {
        SyncTask syncTask = (SyncTask) this.target;
        CancellationTokenSource token = (CancellationTokenSource) obj;
        HashMap<Integer, HashSet<Integer>> registry = SyncTask.REGISTRY;
        Objects.requireNonNull(syncTask);
        // The task is tracked before its token is cancelled.
        TaskTracker.INSTANCE.track(syncTask);
        token.cancel();
    }
}
