// Stand-in for a library's update event (disguised name) that app/callbacks/DispatchRunnable2
// hands on; not used by the app's jobs.
package callbacks;

public class UpdateEvent {
    public final Object value;

    public UpdateEvent(Object value) {
        this.value = value;
    }
}
