// Stand-in for a Firebase component that a listener attaches to (not served; disguised name).
package targets;

public interface Target {
    interface Listener {
    }

    void attach(Listener listener);
}
