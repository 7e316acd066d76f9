// Stand-in for CameraX's camera state names (internal; not on the class path) that
// app/callbacks/ActionRunnable logs; not used by the app's jobs.
package states;

public final class StateNames {
    private static final String[] NAMES = {"UNKNOWN", "INITIALIZED", "PENDING_OPEN", "OPENING", "OPENED", "CLOSING", "REOPENING", "RELEASING", "RELEASED"};

    private StateNames() {
    }

    public static String describe(int state) {
        return state >= 0 && state < NAMES.length ? NAMES[state] : "UNKNOWN";
    }
}
