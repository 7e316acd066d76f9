// Stand-in for a library's executor that notes when it last ran work (disguised name), used by
// app/callbacks/DispatchRunnable2; not used by the app's jobs.
package timing;

public class TimedExecutor {
    /** When work last ran, in milliseconds since the epoch. */
    public volatile long lastRunTime;
}
