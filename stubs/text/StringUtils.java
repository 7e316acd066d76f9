// Stand-in for a CameraX text helper (not on the class path; disguised name) that
// app/callbacks/CaptureRequestCallback calls; not used by the app's jobs.
package text;

public final class StringUtils {
    private StringUtils() {
    }

    /** The name of a capture failure reason. */
    public static String reasonString(int reason) {
        return reason == 1 ? "ERROR" : "UNKNOWN";
    }
}
