/*
 * Wraps one of several deferred actions in a Runnable so that a target object and a single
 * argument can be handed to an executor and acted on later. The integer kind picks the action.
 * Kind 0 detaches use cases from a camera controller and, once nothing stays attached, drives the
 * camera toward closing. Kinds 1 to 4 forward to a capture-session callback, a transform updater,
 * an event subscriber or a reachability check. Kind 5 runs a task under a bounded executor, and
 * any other kind fetches a bitmap into a task source. Both fields are cast without checks, so each
 * kind must be paired with matching target and argument types, or run throws ClassCastException.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import analytics.EventBus;
import asyncutil.BoundedExecutor;
import androidx.camera.core.SurfaceRequest;
import callbacks.PreviewUseCase;
import compat.Api26Callbacks;
import compat.SessionCompat;
import core.ConnectionState;
import logging.Logger;
import androidx.core.util.Preconditions;
import impl.UseCaseStates;
import messaging.ImageFetcher;
import preview.TransformUpdater;
import remote.ReachabilityMonitor;
import remote.RemoteSync;
import states.StateNames;
import com.google.android.gms.tasks.TaskCompletionSource;

// Runs the action selected by its kind on the given target and argument.
public final class ActionRunnable implements Runnable {

    /**
     * Selects the branch in run. Values 0 to 5 have their own case, and any other value falls
     * through to the image fetch.
     */
    public final int kind;
    /**
     * Each branch casts these to different types, and they are stored as given.
     */
    public final Object target, argument;

    public ActionRunnable(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = arg;
    }

    @Override
    public final void run() {
        int currentKind = this.kind;
        switch (currentKind) {
            case 0:
                CameraController camera = (CameraController) this.target;
                // The list is walked once. Entries for which isAttached returns false are skipped
                // and cause no change.
                List<CameraController.UseCaseInfo> detachUseCases = (List<CameraController.UseCaseInfo>) this.argument;
                Objects.requireNonNull(camera);
                ArrayList<String> useCasesChangedToInactive = new ArrayList<>();
                // This flag serves two purposes: first it records whether a PreviewUseCase was
                // detached, and later it is the guard for the close checks.
                boolean newSupportedChanged = false;
                for (CameraController.UseCaseInfo useCase : detachUseCases) {
                    if (camera.useCaseStates.isAttached(useCase.name())) {
                        UseCaseStates sessionConfigs = camera.useCaseStates;
                        String useCaseName = useCase.name();
                        // Removing the name from states is what detaches the use case. The
                        // collected names feed the log line and show whether anything changed.
                        sessionConfigs.states.remove(useCaseName);
                        useCasesChangedToInactive.add(useCase.name());
                        if (useCase.useCaseClass() == PreviewUseCase.class) {
                            newSupportedChanged = true;
                        }
                    }
                }

                // When no listed use case was attached, nothing else happens, so an empty list
                // leaves the camera untouched.
                if (!useCasesChangedToInactive.isEmpty()) {
                    camera.debugLog("Use cases [" + TextUtils.join(", ", useCasesChangedToInactive) + "] now DETACHED for camera", null);
                    if (newSupportedChanged) {
                        Objects.requireNonNull(camera.control.sessionHelper);
                    }
                    camera.refreshRepeating();
                    // Once the last attached config is gone, the controls are reset and
                    // deactivated and a release future is created before the state switch.
                    // Otherwise the capture session is updated for the use cases that remain.
                    if (camera.useCaseStates.attachedConfigs().isEmpty()) {
                        camera.control.resetControls();
                        camera.setSessionActive(false);
                        camera.control.setActive(false);
                        camera.releaseFuture = camera.createReleaseFuture();
                        camera.debugLog("Closing camera.", null);
                        // Reset so that case 0 below depends only on whether device is null.
                        newSupportedChanged = false;
                        // The switch value is the state's ordinal minus one. Each case takes its
                        // own close path, and any unmatched state is only logged.
                        switch (StateOrdinals.ordinalOf(camera.state) - 1) {
                            case 0:
                                if (camera.device == null) {
                                    newSupportedChanged = true;
                                }
                                // Throws IllegalStateException if a device is still present in
                                // this state.
                                Preconditions.checkState(newSupportedChanged, null);
                                camera.setState(1, null, true);
                                break;
                            case 1:
                            case 4:
                                // cancel's result decides whether the close can finish
                                // immediately. finishClose runs only after a successful cancel,
                                // and it requires an idle session.
                                newSupportedChanged = camera.reopenHandler.cancel();
                                camera.setState(5, null, true);
                                if (newSupportedChanged) {
                                    Preconditions.checkState(camera.isSessionIdle(), null);
                                    camera.finishClose();
                                }
                                break;
                            case 2:
                                camera.setState(5, null, true);
                                camera.closeCamera(false);
                                break;
                            default:
                                camera.debugLog("close() ignored due to being in state: " + StateNames.describe(camera.state), null);
                        }
                    } else {
                        camera.updateCaptureSession();
                        camera.setSessionActive(false);
                        // A new session is opened only when the camera state equals 4.
                        if (camera.state == 4) {
                            camera.openSession();
                        }
                    }

                }

                break;
            case 1:
                SessionCompat.ExecutorStateCallback wrapper = (SessionCompat.ExecutorStateCallback) this.target;
                CameraCaptureSession captureSession = (CameraCaptureSession) this.argument;
                // Goes through Api26Callbacks because onCaptureQueueEmpty is a platform callback
                // added in API 26.
                Api26Callbacks.onCaptureQueueEmpty(wrapper.callback, captureSession);
                break;
            case 2:
                ((TransformUpdater) ((SurfaceRequest.TransformationInfoListener) this.target)).onTransformationInfoUpdate(((SurfaceRequest.TransformationInfo) this.argument));
                break;
            case 3:
                ((EventBus.Subscriber) this.target).notifyUnregistered((String) this.argument);
                break;
            case 4:
                RemoteSync remoteSync = (RemoteSync) this.target;
                ReachabilityMonitor.Status status = (ReachabilityMonitor.Status) this.argument;
                Objects.requireNonNull(remoteSync);
                // Streams restart only when the new status disagrees with the tracked state.
                // REACHABLE while ONLINE and UNREACHABLE while OFFLINE are skipped. For example,
                // REACHABLE with OFFLINE passes both clauses, and so does any other status.
                if ((!status.equals(ReachabilityMonitor.Status.REACHABLE) || !remoteSync.stateTracker.state.equals(ConnectionState.ONLINE))
                        && (!status.equals(ReachabilityMonitor.Status.UNREACHABLE) || !remoteSync.stateTracker.state.equals(ConnectionState.OFFLINE))) {
                    // Even on a mismatch, nothing restarts while networkEnabled is false.
                    if (remoteSync.networkEnabled) {
                        Logger.log(1, "RemoteStore", "Restarting streams for network reachability change.");
                        remoteSync.restartStreams();
                    }
                }

                break;
            case 5:
                BoundedExecutor executor = (BoundedExecutor) this.target;
                Runnable runnable = (Runnable) this.argument;
                Objects.requireNonNull(executor);
                try {
                    runnable.run();
                } finally {
                    // The permit is returned once the runnable has returned or thrown.
                    executor.permits.release();
                }
                break;
            default:
                ImageFetcher fetcher = (ImageFetcher) this.target;
                TaskCompletionSource taskSource = (TaskCompletionSource) this.argument;
                Objects.requireNonNull(fetcher);
                try {
                    // If fetch throws any Exception, the task completes with that exception
                    // instead of letting it escape run. A normal return, even null, becomes the
                    // result.
                    Bitmap bmp = fetcher.fetch();
                    taskSource.setResult(bmp);
                } catch (Exception fetchError) {
                    taskSource.setException(fetchError);
                }
        }
    }
}
