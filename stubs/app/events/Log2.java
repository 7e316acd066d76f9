// Stand-in for the Polar BLE SDK's BLE logger (not served): writes to android.util.Log and hands
// each line to the one installed listener.
package app.events;

import android.util.Log;

public final class Log2 {
    /** Receives every logged line; the default methods ignore them. */
    public interface Listener {
        default void onLog(int priority, String tag, String message) {
        }
    }

    public static final Log2 INSTANCE = new Log2();

    public final Object lock = new Object();
    public Listener listener;

    private Log2() {
    }

    private static void write(int priority, String tag, String message) {
        Log.println(priority, tag, message);
        Listener current;
        synchronized (INSTANCE.lock) {
            current = INSTANCE.listener;
        }
        if (current != null) {
            current.onLog(priority, tag, message);
        }
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void log(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }
}
