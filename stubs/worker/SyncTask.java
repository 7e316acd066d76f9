// Stand-in for a Play services queued task (disguised name) that app/callbacks/RunServiceCallback
// cancels; not used by the app's jobs.
package worker;

import java.util.HashMap;
import java.util.HashSet;

public class SyncTask {
    /** Attribute ids registered per task id. */
    public static final HashMap<Integer, HashSet<Integer>> REGISTRY = new HashMap<>();

    /** What the task does; nothing by default. */
    public Runnable work = () -> {
    };
    public volatile boolean finished;

    public void execute() {
        work.run();
    }

    public void finish() {
        finished = true;
    }
}
