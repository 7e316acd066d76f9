// Stand-in for a CameraX auto-exposure device quirk (not on the class path; disguised name) that
// app/callbacks/CaptureRequestFunction reads; not used by the app's jobs.
package quirks;

public class AeQuirk implements Quirk {
    /** Whether the device has the quirk. */
    public boolean applies;
    /** Whether the workaround is switched on. */
    public boolean enabled;
}
