package app.camera;

import java.util.concurrent.CancellationException;

import app.callbacks.CameraScheduler;
import app.callbacks.SchedulerTask;

import config.Config;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import java.util.concurrent.Executor;

import options.Camera2Options;

/**
 * Holds the capture request options of a camera and the completer of the
 * pending option update.
 *
 */
public final class Camera2ControlImpl
{
    /**
     * active and pendingUpdate are changed by ActiveStateUpdater and setCancellationCompleter,
     * both run through executor.
     */
    public boolean active                    = false;
    public boolean  pendingUpdate            = false;

    // Lock for internal states.
    public final Object lock                 = new Object();
    public final  Executor   executor               ;
    public final  CameraScheduler
                                  cameraControl     ;
    public Camera2Options.OptionsBuilder            optionsBuilder      =
                new       Camera2Options.OptionsBuilder (      )   ;
    public Completer<Void> cancellationCompleter   ;
    /**
     * Created once per control and bound to it, so results are matched against this control's
     * completer.
     */
    public final CameraScheduler.CaptureListener captureListener =new CaptureResultListener
                                                 (this);
    /**
     * Creates a new instance.
     *
     * @param executor The executor on which option updates are run.
     */
    public Camera2ControlImpl     (                 CameraScheduler   cameraControl,
            Executor       executor
    ) {
        this.cameraControl  =
                         (cameraControl);
            this.executor   =
                     (    executor )   ;
    }

    /**
     * Builds the capture request options, tagged with the pending completer if any.
     *
     * @return the CaptureRequest option
     */
    public     Camera2Options getCaptureRequestOptions           () {
        synchronized(              lock      ) {
            Completer<Void> completer = this     .cancellationCompleter;
            // Tag the options with the completer's hash so the matching capture result
            // can complete it.
            if (               completer !=    null) {
                optionsBuilder
                        .config
                        .insertOption(
                Camera2Options
                .CAPTURE_REQUEST_KEY, Config.OptionPriority       .OPTIONAL,
                completer.  hashCode());
            }
            return              optionsBuilder.build(  );
    }   }

    /**
     * Sets the completer whose hash tags the repeating request, fails the completer it
     * replaces and updates the session when the control is active.
     *
     * @param completer The completer instance which should be attached to the repeating request.
     */
    public final void setCancellationCompleter(Completer<Void>   completer) {
            // Set first so that, when inactive, the update is remembered and submitted once the
            // control becomes active.
            pendingUpdate =  true;
        Completer<Void> This = this.cancellationCompleter;
        if (This == null) This = null;
        cancellationCompleter = completer;
        // When active, the session update is queued at once and nothing is left pending.
        if(active)                    { CameraScheduler cameraControl = this.cameraControl;
            cameraControl.executor.execute(new SchedulerTask(cameraControl, 0));
            pendingUpdate
                        =   false;
        }
        // The replaced completer is failed only after the new one is installed.
        if (This != null) {
            This.setException(new CancellationException("Camera2CameraControl was updated with new options."));
        }
    }
}
