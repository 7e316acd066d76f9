/*
 * Completes and clears the flash control's pending completer once a capture result's request shows
 * the flash state that the control is waiting for.
 */
package app.callbacks;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

// Completes the pending flash request once the request's flash mode matches the target.
public final class FlashModeResultListener implements CameraScheduler.CaptureListener {
    public final FlashControl owner;

    @Override
    public final boolean onCaptureResult(TotalCaptureResult totalCaptureResult) {
        FlashControl flash = this.owner;
        if (flash.flashCompleter != null) {
            Integer flashMode = totalCaptureResult.getRequest().get(CaptureRequest.FLASH_MODE);
            // A request counts as flash on only when FLASH_MODE is present and equals 2, so a
            // missing key counts as off. The completer fires when this matches targetFlashOn.
            if ((flashMode != null && flashMode == 2) == flash.targetFlashOn) {
                flash.flashCompleter.set(null);
                flash.flashCompleter = null;
            }
        }

        // Returns false for every result, unlike AfModeResultMatcher, which returns its match.
        return false;
    }

    public FlashModeResultListener(FlashControl owner) {
        this.owner = owner;
    }
}
