package app.util2;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the app's pending asynchronous work by name ("cirFirebaseAuth", "cirHandler", ...) so that
 * an instrumented UI test can wait until the app is idle. Each begin (start, startTrace,
 * beginSection) must be matched by an end (stop, stopTrace, endSection). Outside a test run the
 * counters are kept too but nothing waits on them.
 *
 * isTestRun and the checks built on it tell the app that it runs under an instrumentation test,
 * which skips work that a test can't drive (sync jobs, update checks, the location settings
 * dialog, ads and hint warnings).
 */
public final class TraceLog {

    private static final Map<String, Integer> counters = new HashMap<>();
    private static Boolean testRun;

    private TraceLog() {
    }

    /** True when the Espresso test runner is on the class path, i.e. under an instrumented test. */
    public static synchronized boolean isTestRun() {
        if (testRun == null) {
            boolean found;
            try {
                Class.forName("androidx.test.espresso.Espresso");
                found = true;
            } catch (ClassNotFoundException | LinkageError e) {
                found = false;
            }
            testRun = found;
        }
        return testRun;
    }

    public static boolean isEnabled() {
        return isTestRun();
    }

    public static boolean isTraceEnabled() {
        return isTestRun();
    }

    public static boolean isSyncDisabled() {
        return isTestRun();
    }

    public static synchronized void begin(String name) {
        Integer count = counters.get(name);
        counters.put(name, count == null ? 1 : count + 1);
    }

    /** A surplus end is ignored, so the count never goes below zero. */
    public static synchronized void end(String name) {
        Integer count = counters.get(name);
        if (count == null || count <= 1) {
            counters.remove(name);
        } else {
            counters.put(name, count - 1);
        }
    }

    public static void start(String name) {
        begin(name);
    }

    public static void stop(String name) {
        end(name);
    }

    public static void startTrace(String name) {
        begin(name);
    }

    public static void stopTrace(String name) {
        end(name);
    }

    public static void beginSection(String name) {
        begin(name);
    }

    public static void endSection(String name) {
        end(name);
    }
}
