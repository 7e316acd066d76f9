// Stand-in for a CameraX use case that owns a session surface (CameraX is not on the class path).
package callbacks;

import androidx.camera.core.impl.DeferrableSurface;

public class SessionOwner {
    public DeferrableSurface deferrableSurface;
}
