// Stand-in for Fresco's monotonic clock (needs native code; disguised name).
package time;

public interface Clock {

    /** Milliseconds on a clock that never goes back. */
    long now();
}
