/*
 * Supplies zoom limits from the camera's maximum digital zoom characteristic, with a fixed minimum
 * of 1; the reset, attach and capture hooks keep no state and do nothing.
 */
package app.callbacks;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;

import compat.CharacteristicsCompat;

import interop.CaptureConfig;

public final class DigitalZoomState implements ZoomController.ZoomHandler {
    public final CharacteristicsCompat characteristics;

    public DigitalZoomState(CharacteristicsCompat characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public float getMaxZoomRatio() {
        Float aFloat = this.characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // A missing value or one below 1 gives 1, so the maximum is never below the minimum; e.g.
        // 0.5 gives 1.0 and 4.0 stays 4.0.
        if (aFloat == null) {
            return 1.0F;
        } else {
            return aFloat.floatValue() < 1.0F ? 1.0F : aFloat;
        }
    }

    @Override
    public float getMinZoomRatio() {
        return 1.0F;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onAttach(CaptureConfig.Builder conf) {
    }

    @Override
    public void onCaptureCompleted(TotalCaptureResult result) {
    }
}
