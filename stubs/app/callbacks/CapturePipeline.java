// Stand-in for CameraX's Camera2 capture pipeline (internal; not on the class path): the pieces
// that capture steps hand completers to.
package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class CapturePipeline {
    private CapturePipeline() {
    }

    /** A step of a capture. */
    public static final class Stage {
        /** Told about a step; marker only. */
        public interface Listener {
        }

        private Stage() {
        }
    }

    /** Waits for the 3A state that a capture needs. */
    public static class ResultWaiter {
        public CallbackToFutureAdapter.Completer completer;

        /** The future of the capture result to wait for; the given result is already here. */
        public concurrency.PendingFuture waitFor(android.hardware.camera2.TotalCaptureResult result) {
            androidx.concurrent.futures.ResolvableFuture<android.hardware.camera2.TotalCaptureResult> done =
                    androidx.concurrent.futures.ResolvableFuture.create();
            done.set(result);
            return camerafutures.FutureChain.from(done);
        }
    }

    /** The still-capture pipeline of one camera. */
    public static class Pipeline {
        /** How long to wait for flash to settle, in nanoseconds. */
        public static final long FLASH_CHECK_TIMEOUT = java.util.concurrent.TimeUnit.SECONDS.toNanos(5);

        public final CameraScheduler cameraControl;
        public final ResultWaiter resultWaiter = new ResultWaiter();
        public final quirks.AeQuirk aeQuirk = new quirks.AeQuirk();
        public int template = -1;
        public boolean isLegacy;
        public long timeoutNanos = java.util.concurrent.TimeUnit.SECONDS.toNanos(1);

        public Pipeline(CameraScheduler cameraControl) {
            this.cameraControl = cameraControl;
        }
    }

    /** One still capture going through the pipeline. */
    public static class PipelineTask {
    }

    /** Whether a capture with this flash mode (0 auto, 1 on, 2 off) needs the flash. */
    public static boolean needsFlash(int flashMode, android.hardware.camera2.TotalCaptureResult result) {
        switch (flashMode) {
            case 0:
                Integer aeState = result == null ? null : result.get(android.hardware.camera2.CaptureResult.CONTROL_AE_STATE);
                return aeState != null && aeState == android.hardware.camera2.CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED;
            case 1:
                return true;
            default:
                return false;
        }
    }

    /** Turns the torch on for a capture. */
    public static class TorchTask {
        public final CameraScheduler cameraControl;

        public TorchTask(CameraScheduler cameraControl) {
            this.cameraControl = cameraControl;
        }
    }
}
