// Stand-in for Fresco's controller listener extras (needs native code; disguised name).
package controller;

import java.util.Map;

public class ControllerEventsHolder {

    /** Extra data about the caller of an image request. */
    public static class ControllerCallerInfo {

        public Map<String, Object> componentExtras;
        public Map<String, Object> pipeExtras;
    }
}
