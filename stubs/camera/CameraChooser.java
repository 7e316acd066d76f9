// Stand-in for CameraX's CameraSelector (not on the class path; disguised name): picks the first
// camera that every matcher keeps, in the matchers' order.
package camera;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class CameraChooser {
    public final LinkedHashSet<CameraMatcher> matchers;

    public CameraChooser(LinkedHashSet<CameraMatcher> matchers) {
        this.matchers = matchers;
    }

    /** The lens facing of the chosen camera, or null when none of the cameras fits. */
    public Integer select(List<Integer> lensFacings) {
        List<Integer> kept = new ArrayList<>(lensFacings);
        for (CameraMatcher matcher : matchers) {
            kept = matcher.filter(kept);
        }
        return kept.isEmpty() ? null : kept.get(0);
    }
}
