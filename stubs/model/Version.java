// Stand-in for a Firestore snapshot version (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 reads; not used by the app's jobs.
package model;

public final class Version implements Comparable<Version> {
    public static final Version NONE = new Version(0);

    /** Microseconds since the epoch. */
    public final long micros;

    public Version(long micros) {
        this.micros = micros;
    }

    @Override
    public int compareTo(Version other) {
        return Long.compare(micros, other.micros);
    }

    @Override
    public String toString() {
        return "Version(" + micros + ")";
    }
}
