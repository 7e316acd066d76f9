package app.callbacks;

import android.hardware.camera2.CameraDevice;

import java.util.List;

import cameraimpl.CameraCaptureSession2;
import cameraimpl.CaptureRequestConfig;

import concurrency.PendingFuture;

/**
 * Lifecycle of one camera capture session: open it with a config and device, queue capture
 * configs, then release or close it.
 */
public interface CameraSession {
    void abort();

    void close();

    List<CaptureRequestConfig> getCaptureConfigs();

    CameraCaptureSession2 getSessionConfig();

    PendingFuture<Void> openSession(CameraCaptureSession2 sessionConfig, CameraDevice device, CaptureSessionWrapper captureSessionWrapper);

    /**
     * The flag chooses whether captures already in flight are aborted during release.
     */
    PendingFuture<Void> releaseAsync(boolean abortInFlightCaptures);

    void setCaptureConfigs(List<CaptureRequestConfig> captureConfigs);

    void setSessionConfig(CameraCaptureSession2 sessionConfig);
}
