// Stand-in for CameraX's camera characteristics compat (internal; not on the class path) that the
// merged camera callbacks in app/callbacks read; not used by the app's jobs. Reads the platform
// characteristics, or nothing when there are none.
package compat;

import android.hardware.camera2.CameraCharacteristics;

public class CharacteristicsCompat implements CharacteristicsView {
    public final CameraCharacteristics characteristics;

    public CharacteristicsCompat(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics == null ? null : characteristics.get(key);
    }
}
