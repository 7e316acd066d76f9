// Stand-in for CameraX's device quirk list (not on the class path; disguised name): no device
// quirks are known.
package quirks;

public final class Quirks {
    private Quirks() {
    }

    public static <T extends Quirk> T get(Class<T> type) {
        return null;
    }
}
