// Stand-in for a Firebase component that follows its current target (not served; disguised name).
package processing;

import targets.Target;

public class Processor {
    public Target current;
    public Target.Listener listener;

    public void refresh() {
    }
}
