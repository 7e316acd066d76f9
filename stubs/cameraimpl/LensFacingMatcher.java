// Stand-in for CameraX's lens-facing camera filter (not on the class path; disguised name): keeps
// the cameras facing one way (0 front, 1 back).
package cameraimpl;

import java.util.ArrayList;
import java.util.List;

import camera.CameraMatcher;

public final class LensFacingMatcher implements CameraMatcher {
    public final int lensFacing;

    public LensFacingMatcher(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    @Override
    public List<Integer> filter(List<Integer> lensFacings) {
        List<Integer> kept = new ArrayList<>();
        for (Integer facing : lensFacings) {
            if (facing == lensFacing) {
                kept.add(facing);
            }
        }
        return kept;
    }
}
