// Stand-in for R8's enum switch map of CameraX's camera states (internal; not on the class path)
// that app/callbacks/ActionRunnable reads; states are already numbers here.
package app.callbacks;

public final class StateOrdinals {
    private StateOrdinals() {
    }

    public static int ordinalOf(int state) {
        return state;
    }
}
