/*
 * Declares the lifecycle of a camera capture session. It opens the session on a device with a
 * session configuration, holds the session and capture configurations, and can be closed, aborted
 * or released, with opening and releasing reported through futures.
 */
package app.callbacks;

import android.hardware.camera2.CameraDevice;

import java.util.List;

import cameracore.CameraCaptureSession2;
import cameracore.CaptureConfig;

import concurrency.PendingFuture;

public interface CameraSession {
    void abort();

    void close();

    List<CaptureConfig> getCaptureConfigs();

    CameraCaptureSession2 getSessionConfig();

    PendingFuture<Void> openSession(CameraCaptureSession2 sessionConfig, CameraDevice device, CaptureSessionWrapper captureSessionWrapper);

    PendingFuture<Void> releaseAsync(boolean abortInFlightCaptures);

    void setCaptureConfigs(List<CaptureConfig> captureConfigs);

    void setSessionConfig(CameraCaptureSession2 sessionConfig);
}
