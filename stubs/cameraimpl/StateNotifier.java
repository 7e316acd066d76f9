// Stand-in for CameraX's live camera state holder (internal; not on the class path): keeps the
// latest state and tells its observers.
package cameraimpl;

import states.StateEvent;

import java.util.ArrayList;
import java.util.List;

public class StateNotifier {
    public interface Observer {
        void onState(StateEvent state);
    }

    public final List<Observer> observers = new ArrayList<>();
    public StateEvent current;

    public void publish(StateEvent state) {
        current = state;
        refresh();
    }

    /** Tells every observer the latest state again. */
    public void refresh() {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onState(current);
        }
    }
}
