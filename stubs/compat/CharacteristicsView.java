// Stand-in for CameraX's camera characteristics view (internal; not on the class path) that the
// merged camera callbacks in app/callbacks read; not used by the app's jobs.
package compat;

import android.hardware.camera2.CameraCharacteristics;

public interface CharacteristicsView {
    <T> T get(CameraCharacteristics.Key<T> key);
}
