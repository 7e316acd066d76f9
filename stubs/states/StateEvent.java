// Stand-in for CameraX's camera state value (internal; not on the class path).
package states;

public class StateEvent {
    public final String name;

    public StateEvent(String name) {
        this.name = name;
    }
}
