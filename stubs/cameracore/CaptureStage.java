// Stand-in for CameraX's capture stage (not on the class path; disguised name): one request of a
// capture bundle.
package cameracore;

public class CaptureStage {
    public final int id;
    public final CaptureConfig captureConfig;

    public CaptureStage(int id, CaptureConfig captureConfig) {
        this.id = id;
        this.captureConfig = captureConfig;
    }

    public int getId() {
        return id;
    }

    public CaptureConfig getCaptureConfig() {
        return captureConfig;
    }
}
