// Stand-in for a CameraX display-size device quirk (not on the class path; disguised name) that
// app/callbacks/DisplaySizeResolver reads; not used by the app's jobs.
package quirks;

import android.util.Size;

public interface SizeQuirk extends Quirk {
    /** The size to use for the given kind of output, or null. */
    Size getSize(int kind);
}
