/*
 * A Runnable that carries a target and an argument and does one deferred job chosen by kind. Kind
 * 0 installs a camera cancellation completer. Kind 1 closes one or two capture sessions. Kind 2
 * logs a stream response and passes it on. Kind 3 resets a gRPC channel. Any other kind fetches a
 * messaging token.
 */
package app.camera;

import app.callbacks.MultiTaskRunnable;

import com.google.firebase.messaging.FirebaseMessaging;

import core.CaptureSession;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import grpc.Channel;

import logging.Logger;

import remote.GrpcCallProvider;
import remote.StreamHandler;

import com.google.android.gms.tasks.TaskCompletionSource;

/** Runs one of several deferred tasks, chosen by {@code kind}. */
public final class SwitchTask implements Runnable {
    public final  int    kind;
    public final Object target;
    public final Object argument;

    public SwitchTask(Object target, Object argument, int kind) {
        this.kind   = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override public final void run() {
        switch(kind) {
            // Queued by DispatchCallback.attachCompleter, so setCancellationCompleter runs on the
            // camera control's executor.
            case 0:
                ((Camera2ControlImpl)this.target).
                    setCancellationCompleter((Completer)this.argument);
                break;
            case 1:
                CaptureSession captureSession = (CaptureSession) this.target;
                CaptureSession newSession = (CaptureSession) this.argument;
                captureSession.close();
                // The second session may be absent, so only the first one is closed
                // unconditionally.
                if (newSession != null) {
                    newSession.close();
                }
                break;
            case 2:
                StreamHandler.Listener listener = (StreamHandler.Listener)this.target;
                Object resp = this.argument;
                // The identity hash is printed in hex so log lines from different stream instances
                // can be told apart.
                Logger.log
                    (   1,
                        listener.outer.getClass().getSimpleName(),
                        "(%x) Stream received: %s",
                        System.identityHashCode(listener.outer),
                        resp
                    );
                listener.outer.onReceived(resp);
                break;
            case 3:
                GrpcCallProvider This = (GrpcCallProvider) this.target;
                Channel value = (Channel) this.argument;
                Logger.log(1, "GrpcCallProvider", "connectivityAttemptTimer elapsed. Resetting the channel.");
                // The channel is reset before the follow-up task is queued, so that task runs
                // against the fresh channel.
                This.resetChannel();
                This.executor.execute
                    (    new MultiTaskRunnable(This, value, 7)
                    );
                break;
            default:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging)this.target;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
                try {
                    // Tasks.await blocks the calling thread, so this branch has to run off the
                    // main thread. Any failure, including an interrupted wait, is passed to the
                    // TaskCompletionSource instead of being thrown.
                    String str = com.google.android.gms.tasks.Tasks.await(firebaseMessaging.getToken());
                    taskCompletionSource.setResult(str);
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                }
                break;
        }
    }
}
