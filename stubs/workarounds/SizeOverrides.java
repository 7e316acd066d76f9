// Stand-in for a CameraX display-size workaround (not on the class path; disguised name) that
// app/callbacks/DisplaySizeResolver reads: no device quirk is known.
package workarounds;

import quirks.Quirks;
import quirks.SizeQuirk;

public class SizeOverrides {
    public final SizeQuirk quirk = Quirks.get(SizeQuirkHolder.class);

    /** The quirk type looked up. */
    public interface SizeQuirkHolder extends SizeQuirk {
    }
}
