// Stand-in for a library's update source (disguised name) whose subscribers
// app/callbacks/DispatchRunnable2 tells; not used by the app's jobs.
package callbacks;

public class UpdateSource {
    public enum Mode {
        DEFAULT
    }

    public interface Subscriber {
        void onUpdate(UpdateEvent event);
    }

    public static final Mode defaultMode = Mode.DEFAULT;
}
