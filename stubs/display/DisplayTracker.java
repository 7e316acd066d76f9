// Stand-in for a Firebase internal (not served; disguised name) that the merged callbacks/TaggedCallback names; not used by the app's jobs.
package display;

public class DisplayTracker {
    public static final DisplayTracker current = new DisplayTracker();

    private DisplayController attached;

    /** Remembers the controller as the current one. */
    public void attach(DisplayController controller) {
        attached = controller;
    }

    public DisplayController getAttached() {
        return attached;
    }
}
