// Stand-in for a Firebase component defaults holder (not served; disguised name) that
// app/callbacks/CommonCallbacks reads; not used by the app's jobs.
package config;

public final class Defaults {
    /** How many defaults are registered. */
    public static int count;

    private Defaults() {
    }
}
