/*
 * Packages one of ten actions as a Runnable that an executor can run later; kind picks the action,
 * target receives it and argument is its single input. Most kinds forward to a wrapped listener,
 * such as session active, camera unavailable, image available, surface requested, id result, event
 * registration or intent handling. Kind 0 marks a camera use case inactive and updates the capture
 * session. Kind 5 waits on a surface's termination future, then updates global surface counts or
 * throws. Types are fixed per kind and cast without checks.
 */
package app.callbacks;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.Preview;

import java.util.Objects;

import analytics.EventBus;
import android.util.Log;
import callbacks.MetadataReader;
import androidx.camera.core.SurfaceRequest;
import androidx.core.util.Consumer;
import compat.CameraManagerHelper;
import compat.SessionCompat;
import cameraimpl.ImageReaderHandle;
import installations.IdResult;
import messaging.IntentHandler;
import sessions.SessionManager;


// Runs the action selected by its kind on the given target and argument.
public final class TaskRunnable2 implements Runnable {

    /**
     * Values 0 to 8 have their own case. Any other value passes argument to an IntentHandler.
     */
    public final int kind;
    public final Object target, argument;

    public TaskRunnable2(Object target, Object object, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = object;
    }

    @Override
    public final void run() {
        int currentKind = this.kind;
        switch (currentKind) {
            case 0:
                CameraController camera = (CameraController) this.target;
                String useCaseName = (String) this.argument;
                Objects.requireNonNull(camera);
                camera.debugLog(new StringBuilder().append("Use case ").append(useCaseName).append(" INACTIVE").toString(), null);
                // The use case is marked inactive before updateCaptureSession, so the session
                // update sees the new state.
                camera.useCaseStates.setInactive(useCaseName);
                camera.updateCaptureSession();
                break;
            case 1:
                SessionCompat.ExecutorStateCallback wrapper = (SessionCompat.ExecutorStateCallback) this.target;
                CameraCaptureSession captureSession = (CameraCaptureSession) this.argument;
                wrapper.callback.onActive(captureSession);
                break;
            case 2:
                CameraManagerHelper.ExecutorAvailabilityCallback availabilityWrapper =
                        (CameraManagerHelper.ExecutorAvailabilityCallback) this.target;
                String cameraId = (String) this.argument;
                availabilityWrapper.callback.onCameraUnavailable(cameraId);
                break;
            case 3:
                MetadataReader.ReaderListener listener = (MetadataReader.ReaderListener) this.target;
                ImageReaderHandle.OnImageAvailableListener callback =
                        (ImageReaderHandle.OnImageAvailableListener) this.argument;
                // The callback receives the object held by the listener's outer instance, not the
                // listener itself.
                callback.onImageAvailable(listener.this$0);
                break;
            case 4:
                Surface surface = (Surface) this.argument;
                ((Consumer) this.target)
                        .accept(new SurfaceRequest.Result(4, surface));
                break;
            case 5:
                DeferrableSurface deferrable = (DeferrableSurface) this.target;
                String stackTrace = (String) this.argument;
                Size size = DeferrableSurface.SIZE_UNDEFINED;
                Objects.requireNonNull(deferrable);
                try {
                    // get blocks the running thread until the termination future completes.
                    deferrable.terminationFuture.get();
                    // On success, the total count is decremented and logged together with the used
                    // count. For example, a total of 3 becomes 2.
                    deferrable.printGlobalDebugCounts("Surface terminated", DeferrableSurface.TOTAL_COUNT.decrementAndGet(), DeferrableSurface.USED_COUNT.get());
                    break;
                } catch (Exception e) {
                    Log.e("DeferrableSurface",
                            new StringBuilder().
                                    append("Unexpected surface termination for ").
                                    append(deferrable).
                                    append("\nStack Trace:\n").
                                    append(stackTrace).toString());
                    Object lock = deferrable.lock;
                    synchronized (lock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", deferrable, deferrable.closed, deferrable.useCount), e);
                    }
                }
            case 6:
                SurfaceRequest request = (SurfaceRequest) this.argument;
                Preview.SurfaceProvider provider = (Preview.SurfaceProvider) this.target;
                provider.onSurfaceRequested(request);
                break;
            case 7:
                SessionManager.IdListener sessionListener = (SessionManager.IdListener) this.target;
                IdResult result = (IdResult) this.argument;
                // Only the result's value is handed to the listener.
                sessionListener.onId(result.value);
                break;
            case 8:
                ((EventBus.Subscriber) this.target).notifyRegistered((String) this.argument);
                break;
            default:
                ((IntentHandler) this.target).handle((Intent) this.argument);
        }
    }
}
