// Stand-in for CameraX's session configuration compat (internal; not on the class path) that the
// merged camera callbacks in app/callbacks pass to the device; not used by the app's jobs.
package session;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class SessionSetup {
    /** The outputs of the session. */
    public final List<Surface> outputs = new ArrayList<>();
    /** The session type, 0 for a regular session. */
    public int sessionType;
}
