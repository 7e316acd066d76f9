// Stand-in for CameraX's default capture bundles (CameraX is not on the class path): one stage
// with an empty config.
package callbacks;

import cameracore.CaptureBundle;
import cameracore.CaptureConfig;
import cameracore.CaptureStage;
import cameracore.MutableOptionsBundle;

import java.util.ArrayList;

public final class Constants {
    private Constants() {
    }

    public static CaptureBundle defaultOptions() {
        CaptureBundle bundle = new CaptureBundle();
        bundle.stages.add(new CaptureStage(0, new CaptureConfig(-1, new MutableOptionsBundle(), new ArrayList<>())));
        return bundle;
    }
}
