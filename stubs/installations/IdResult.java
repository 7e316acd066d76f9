// Stand-in for a Firebase installations id result (not served here; disguised name) that
// app/callbacks/TaskRunnable2 reads; not used by the app's jobs.
package installations;

public final class IdResult {
    public final String value;

    public IdResult(String value) {
        this.value = value;
    }
}
