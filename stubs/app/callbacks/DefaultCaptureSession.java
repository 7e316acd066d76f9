// Stand-in for CameraX's synchronized capture session (internal; not on the class path) that
// app/callbacks/CaptureSessionWrapper builds; not used by the app's jobs. The stand-in camera has
// no device, so a session opens at once and prepares no surfaces.
package app.callbacks;

import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.DeferrableSurfaces;
import androidx.concurrent.futures.ResolvableFuture;

import camerafutures.FutureChain;
import concurrency.PendingFuture;
import session.SessionSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public class DefaultCaptureSession extends SynchronizedSessionImpl implements CaptureSessionWrapper.SessionOperations {
    public final Executor executor;
    public final ScheduledExecutorService scheduler;
    public final Handler handler;
    public boolean stopped;

    public DefaultCaptureSession(SessionRepository repository, Executor executor, ScheduledExecutorService scheduler, Handler handler) {
        super(repository, new SynchronizedSession.StateCallback() {
        });
        this.executor = executor;
        this.scheduler = scheduler;
        this.handler = handler;
    }

    /**
     * Completes at once and ignores the device and setup, unlike CameraX, which completes only
     * once the camera device has configured a capture session.
     */
    @Override
    public PendingFuture<Void> openSession(CameraDevice cameraDevice, SessionSetup setup, List<DeferrableSurface> list) {
        ResolvableFuture<Void> opened = ResolvableFuture.create();
        try {
            DeferrableSurfaces.incrementAll(list);
            synchronized (lock) {
                surfaces = new ArrayList(list);
            }
            synchronized (repository.lock) {
                repository.openSessions.add(this);
            }
            opened.set(null);
        } catch (DeferrableSurface.SurfaceClosedException e) {
            opened.setException(e);
        }
        return FutureChain.from(opened);
    }

    /**
     * Always gives an empty list and ignores the timeout, unlike CameraX, which gives the Surface
     * of each deferrable surface.
     */
    @Override
    public PendingFuture<List<Surface>> prepareSurfaces(List<DeferrableSurface> list, long timeout) {
        ResolvableFuture<List<Surface>> prepared = ResolvableFuture.create();
        prepared.set(new ArrayList<>());
        return FutureChain.from(prepared);
    }

    @Override
    public boolean stop() {
        synchronized (lock) {
            if (stopped) {
                return false;
            }
            stopped = true;
        }
        synchronized (repository.lock) {
            repository.openSessions.remove(this);
        }
        return true;
    }
}
