// Stand-in for CameraX's CameraFilter (not on the class path; disguised name): keeps the cameras
// that fit, each camera given by its lens facing.
package camera;

import java.util.List;

public interface CameraMatcher {
    List<Integer> filter(List<Integer> lensFacings);
}
