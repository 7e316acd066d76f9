/*
 * Puts one session implementation behind SessionOperations and picks it in Builder from a mode
 * number. Builder collects the executor, scheduler, handler and repository, and mode 2 adds two
 * quirk names. build() then returns a DefaultCaptureSession when no quirk was added, or else a
 * StreamingCaptureSession that receives the quirk set. stopSession only forwards to the chosen
 * implementation.
 */
package app.callbacks;

import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;

import concurrency.PendingFuture;

import session.SessionSetup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class CaptureSessionWrapper {
    public final SessionOperations session;

    public static class Builder {
        public final SessionRepository configOptions;
        public final Executor executor;
        public final Handler handler;
        public final ScheduledExecutorService scheduler;
        /**
         * Names of workarounds that are handed to the streaming session; for any mode other than 2
         * the set stays empty.
         */
        public final Set<String> quirks = new HashSet();

        public Builder(Executor executor, ScheduledExecutorService scheduledExecutorService, Handler handler, SessionRepository registry, int i) {
            this.executor = executor;
            this.scheduler = scheduledExecutorService;
            this.handler = handler;
            this.configOptions = registry;
            // Example: mode 2 adds both names, so build() picks the streaming session, while mode
            // 1 adds none and gets the default session.
            if (i == 2) {
                this.quirks.add("deferrableSurface_close");
            }
            if (i == 2) {
                this.quirks.add("wait_for_request");
            }
        }

        // Without quirks the plain session is used.
        public CaptureSessionWrapper build() {
            if (this.quirks.isEmpty()) {
                return new CaptureSessionWrapper(
                        new DefaultCaptureSession(
                                this.configOptions
                                , this.executor
                                , this.scheduler
                                , this.handler));
            }
            return new CaptureSessionWrapper(
                    new StreamingCaptureSession(
                            this.quirks
                            , this.configOptions
                            , this.executor
                            , this.scheduler
                            , this.handler));
        }
    }

    public interface SessionOperations {
        PendingFuture<Void> openSession(CameraDevice cameraDevice, SessionSetup setup, List<DeferrableSurface> list);

        PendingFuture<List<Surface>> prepareSurfaces(List<DeferrableSurface> list, long timeout);

        boolean stop();
    }

    /**
     * The wrapper adds no behaviour of its own; every call goes to the implementation given here.
     */
    public CaptureSessionWrapper(SessionOperations sessionOperations) {
        this.session = sessionOperations;
    }

    public boolean stopSession() {
        return this.session.stop();
    }
}
