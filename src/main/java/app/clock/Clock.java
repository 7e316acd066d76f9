package app.clock;

/**
 * The app's wall clock, in epoch milliseconds.
 */
public final class Clock {

    private Clock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
