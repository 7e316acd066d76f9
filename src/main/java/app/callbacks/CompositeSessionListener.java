/*
 * Fans capture-session state events out to many receivers. CompositeSessionListener copies a list
 * of listeners and forwards each event to them in list order. StateCallbackListener turns a list
 * of platform CameraCaptureSession.StateCallback objects into one listener, converting the session
 * with toCompat().toCameraCaptureSession() before each call. Events are delivered synchronously on
 * the caller's thread, so an exception from one listener stops delivery to the listeners after it.
 */
package app.callbacks;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import compat.Api23Callbacks;
import compat.Api26Callbacks;

import java.util.ArrayList;
import java.util.List;

// Forwards every session event to all wrapped listeners.
public final class CompositeSessionListener extends CaptureSession.StateListener {
    /**
     * Holds its own copy of the constructor list, so later changes to the caller's list do not
     * affect delivery.
     */
    public final List<CaptureSession.StateListener> listeners = new ArrayList<>();

    public CompositeSessionListener(List<CaptureSession.StateListener> listeners) {
        this.listeners.addAll(listeners);
    }

    @Override
    public void onActive(CaptureSession session) {
        for (CaptureSession.StateListener listener : listeners) {
            listener.onActive(session);
        }
    }

    @Override
    public void onCaptureQueueEmpty(CaptureSession session) {
        for (CaptureSession.StateListener listener : listeners) {
            listener.onCaptureQueueEmpty(session);
        }
    }

    @Override
    public void onClosed(CaptureSession session) {
        for (CaptureSession.StateListener listener : listeners) {
            listener.onClosed(session);
        }
    }

    @Override
    public void onConfigureFailed(CaptureSession session) {
        for (CaptureSession.StateListener listener : listeners) {
            listener.onConfigureFailed(session);
        }
    }

    @Override
    public void onConfigured(CaptureSession session) {
        for (CaptureSession.StateListener listener : listeners) {
            listener.onConfigured(session);
        }
    }

    @Override
    public void onReady(CaptureSession session) {
        for (CaptureSession.StateListener listener : listeners) {
            listener.onReady(session);
        }
    }

    @Override
    public void onIdle(CaptureSession session) {
        for (CaptureSession.StateListener listener : listeners) {
            listener.onIdle(session);
        }
    }

    @Override
    public void onSurfacePrepared(CaptureSession session, Surface surface) {
        for (CaptureSession.StateListener listener : listeners) {
            listener.onSurfacePrepared(session, surface);
        }
    }

    /**
     * Presents a list of platform callbacks as one session listener.
     */
    public static class StateCallbackListener extends CaptureSession.StateListener {
        public final CameraCaptureSession.StateCallback callback;

        public StateCallbackListener(List<CameraCaptureSession.StateCallback> callbacks) {
            CameraCaptureSession.StateCallback selectedCallback;
            // An empty list gets a no-op callback, and a single callback is used directly. Two or
            // more callbacks are combined in a MultiStateCallback.
            if (callbacks.isEmpty()) {
                selectedCallback = new NoOpStateCallback();
            } else if (callbacks.size() == 1) {
                selectedCallback = callbacks.get(0);
            } else {
                selectedCallback = new MultiStateCallback(callbacks);
            }
            this.callback = selectedCallback;
        }

        @Override
        public void onCaptureQueueEmpty(CaptureSession session) {
            // Routed through Api26Callbacks because the platform added onCaptureQueueEmpty in API
            // 26.
            Api26Callbacks.onCaptureQueueEmpty(callback, session.toCompat().toCameraCaptureSession());
        }

        @Override
        public void onActive(CaptureSession session) {
            callback.onActive(session.toCompat().toCameraCaptureSession());
        }

        @Override
        public void onClosed(CaptureSession session) {
            callback.onClosed(session.toCompat().toCameraCaptureSession());
        }

        @Override
        public void onConfigureFailed(CaptureSession session) {
            callback.onConfigureFailed(session.toCompat().toCameraCaptureSession());
        }

        @Override
        public void onConfigured(CaptureSession session) {
            callback.onConfigured(session.toCompat().toCameraCaptureSession());
        }

        @Override
        public void onReady(CaptureSession session) {
            callback.onReady(session.toCompat().toCameraCaptureSession());
        }

        @Override
        public void onIdle(CaptureSession session) {
        }

        @Override
        public void onSurfacePrepared(CaptureSession session, Surface surface) {
            // Routed through Api23Callbacks because the platform added onSurfacePrepared in API
            // 23.
            Api23Callbacks.onSurfacePrepared(callback, session.toCompat().toCameraCaptureSession(), surface);
        }
    }
}
