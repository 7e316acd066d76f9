// Stand-in for CameraX's capture bundle (not on the class path; disguised name): the stages of one
// picture.
package cameracore;

import java.util.ArrayList;
import java.util.List;

public class CaptureBundle {
    public final List<CaptureStage> stages = new ArrayList<>();

    public List<CaptureStage> getCaptureStages() {
        return stages;
    }
}
