// Stand-in for Firestore's assertion helper (not served; disguised name) that the merged callbacks
// in app/callbacks call; not used by the app's jobs.
package checks;

public final class Checks {
    private Checks() {
    }

    /** Fails with the formatted message when the condition does not hold. */
    public static void verify(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new AssertionError("INTERNAL ASSERTION FAILED: " + String.format(format, args));
        }
    }
}
