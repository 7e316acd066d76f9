/*
 * Bundles several unrelated callback bodies into one class: the constructor stores a target object
 * and a type code, and each interface method casts the target to the class it expects and acts on
 * it. attachCompleter uses the type to choose between a session controller's release completer and
 * a streaming session's start completer, and then uses it to choose between turning a messaging
 * task's bundle into a token string and returning an endpoint's application context. The other
 * methods ignore the type, so each instance must be used through the method that matches its
 * target, or the cast throws ClassCastException.
 */
package app.callbacks;

import android.os.Bundle;
import android.util.Log;

import bridge.ComponentBridge;

import androidx.core.util.Preconditions;

import com.nortalia.android.services.RunService;

import deferred.Result;
import deferred.Deferred;

import connector.Connector;

import endpoint.Endpoint;

import events.EventDispatcher;
import events.EventSource;
import events.EventTracker;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.bluetooth2.PolarBleClient;

import messaging.MessagingClient;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import tracking.RouteUpdate;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public final class CallbackDispatcher implements CapturePipeline.Stage.Listener, CallbackToFutureAdapter.Resolver, Consumer, Deferred.Listener, Continuation, EventDispatcher.FailureHandler, Action {
    // selects which of the callbacks below this instance performs
    public final int type;
    /**
     * Target the callbacks act on; its runtime class must match the branch picked by the method
     * and type, because every method casts it without checking.
     */
    public final java.lang.Object form;

    public CallbackDispatcher(final java.lang.Object form, final int type) {
        this.type = type;
        this.form = form;
    }

    @Override
    public final java.lang.Object attachCompleter(final CallbackToFutureAdapter.Completer completer) {
        // Type 1 expects a SessionController; every other value expects a StreamingCaptureSession.
        switch (this.type) {
            case 1: {
                final SessionController sessionController = (SessionController) this.form;
                // The lock makes the null check and the assignment one step for code that
                // synchronizes on the same lock; attaching a second release completer before the
                // first is cleared throws IllegalStateException from checkState.
                synchronized (sessionController.lock) {
                    Preconditions.checkState(sessionController.releaseCompleter == null, "Release completer expected to be null");
                    sessionController.releaseCompleter = completer;
                    // CallbackToFutureAdapter uses the returned object as the debug tag of the
                    // future it builds.
                    return "Release[session=" + sessionController + "]";
                }
            }

            default: {
                final StreamingCaptureSession session = (StreamingCaptureSession) this.form;
                // There is no lock or null check on this branch, so a later attachment replaces an
                // earlier completer.
                session.startStreamingCompleter = completer;
                return "StartStreamingFuture[session=" + session + "]";
            }
        }
    }

    @Override
    public final void handleFailure(Object listenerArg, Object failureArg) {
        final EventSource eventSource = (EventSource) this.form;
        final OnFailureListener failureListener = (OnFailureListener) listenerArg;
        final EventSource.Failure failure = (EventSource.Failure) failureArg;
        final HashMap<Integer, HashSet<Integer>> attributeBindings = EventSource.bindings;
        Objects.requireNonNull(eventSource);
        // The source is tracked before the listener is told, so tracking happens even if onFailure
        // throws.
        EventTracker.instance.track(eventSource);
        failureListener.onFailure(failure.getError());
        return;
    }


    @Override
    public final void onResult(final Result provider) {
        ComponentBridge form = (ComponentBridge) this.form;
        // Locking the bridge makes the delegate swap and the registration one step for other code
        // that synchronizes on it; a null result leaves delegate null and registers nothing.
        synchronized (form) {
            form.delegate = (Connector) provider.get();
            if (form.delegate != null) {
                form.delegate.register(form.listener);
            }
        }
    }


    @Override
    public final Object then(final Task task) {
        try {
            // Type 5 returns the endpoint's application context; every other type reads the task
            // result as a messaging bundle.
            switch (this.type) {
                default:
                    Objects.requireNonNull((MessagingClient)this.form);
                    // getResult(IOException.class) rethrows an IOException the task failed with,
                    // and wraps any other failure in RuntimeExecutionException.
                    final Bundle bundle = (Bundle) task.getResult(IOException.class);
                    if (bundle != null) {
                        // Keys are checked in a fixed order, so a bundle holding both
                        // registration_id and error returns the id, and unregistered is read only
                        // when there is no id.
                        String s;
                        if ((s = bundle.getString("registration_id")) != null) {
                            return s;
                        }
                        if ((s = bundle.getString("unregistered")) != null) {
                            return s;
                        }
                        // An error value of RST becomes INSTANCE_ID_RESET; any other non-null
                        // error is thrown with its own text.
                        if ("RST".equals(s = bundle.getString("error"))) {
                            throw new IOException("INSTANCE_ID_RESET");
                        }
                        if (s != null) {
                            throw new IOException(s);
                        }
                        // Reached only when none of the three keys is present; the new Throwable
                        // adds a stack trace to the warning.
                        Log.w("FirebaseMessaging", "Unexpected response: " + bundle, (Throwable)new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                    else {
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                case 5:
                    return ((Endpoint) this.form).app.getContext();
            }
        } catch (Throwable thrown) {
            // The IOExceptions above are checked, but then declares none; they leave through the
            // generic cast in rethrowUnchecked without being wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final void accept(final Object o) {
        final RunService runService = (RunService) this.form;
        final RouteUpdate update = (RouteUpdate) o;
        String runActivityExtra = RunService.RUN_ACTIVITY_INTENT_EXTRA;
        Objects.requireNonNull(runService);
        // Stored before the loop, so a listener that reads the service sees the new total.
        runService.routeTotalDistance = update.totalDistance;
        // The loop holds the lock on the listener collection, so code that adds or removes
        // listeners under the same lock cannot change it during the loop, and a listener that
        // blocks delays every later one.
        synchronized (runService.listeners) {
            for (RunService.RunListener listener : runService.listeners) {
                listener.onLocationUpdate(update.totalDistance, update.elapsed, update.speed, update.location);
            }
        }
    }

    @Override
    public final void run() {
        Objects.requireNonNull((PolarBleClient) this.form);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unchanged; the RuntimeException return
        // type only lets callers write throw before the call.
        throw (T) thrown;
    }
}
