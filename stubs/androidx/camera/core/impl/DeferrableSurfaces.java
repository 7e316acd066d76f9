// Compile stand-in for CameraX's DeferrableSurfaces helper (CameraX is not on the class path) that
// app/callbacks/OpenSessionResolver calls.
package androidx.camera.core.impl;

import java.util.List;

public final class DeferrableSurfaces {
    private DeferrableSurfaces() {
    }

    /** Marks every surface as used once more; on a closed one, nothing is marked. */
    public static void incrementAll(List<DeferrableSurface> surfaces) throws DeferrableSurface.SurfaceClosedException {
        for (DeferrableSurface surface : surfaces) {
            synchronized (surface.lock) {
                if (surface.useCount == 0 && surface.closed) {
                    throw new DeferrableSurface.SurfaceClosedException("Cannot begin use on a closed surface.", surface);
                }
            }
        }
        for (DeferrableSurface surface : surfaces) {
            surface.incrementUseCount();
        }
    }
}
