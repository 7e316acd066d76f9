/*
 * Starts opening a capture session for a synchronized session and ties its completion to a future
 * completer. Under the session lock, it releases the previous surfaces, increments the use count
 * of each new surface, and stores the new list. It then records the completer and asks the device
 * wrapper to create the session from the setup.
 */
package app.callbacks;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.core.impl.DeferrableSurface;

import java.util.List;

import cameracompat.CameraDeviceWrapper;

import session.SessionSetup;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import androidx.core.util.Preconditions;

public final class OpenSessionResolver implements CallbackToFutureAdapter.Resolver {
    public final CameraDeviceWrapper listener;
    public final SynchronizedSessionImpl session;
    public final List surfaces;

    public OpenSessionResolver(SynchronizedSessionImpl session, List list, CameraDeviceWrapper deviceWrapper, SessionSetup setup) {
        this.session = session;
        this.surfaces = list;
        this.listener = deviceWrapper;
        this.config = setup;
    }

    public final SessionSetup config;

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) throws CameraAccessExceptionCompat, DeferrableSurface.SurfaceClosedException {
        SynchronizedSessionImpl syncSession = this.session;
        List list = this.surfaces;
        CameraDeviceWrapper deviceWrapper = this.listener;
        SessionSetup setup = this.config;
        synchronized (syncSession.lock) {
            synchronized (syncSession.lock) {
                syncSession.releaseSurfaces();
                androidx.camera.core.impl.DeferrableSurfaces.incrementAll(list);
                syncSession.surfaces = list;
            }
            // A second open on the same session fails here, because the completer may be set only
            // once. The check runs before any session is created.
            Preconditions.checkState(syncSession.openCompleter == null, "The openCaptureSessionCompleter can only set once!");
            syncSession.openCompleter = completer;
            deviceWrapper.impl.createCaptureSession(setup);
        }
        // The returned string only labels the future for debugging.
        return "openCaptureSession[session=" + syncSession + "]";
    }
}
