// Stand-in for Fresco's base controller listener (needs native code; disguised name): every
// callback does nothing unless overridden.
package controller;

public class BaseImageControllerListener {

    public void onRequestSubmitted(String controllerId, ControllerEventsHolder.ControllerCallerInfo callerInfo) {
    }

    public void onImageSet(String controllerId, Object imageInfo, ControllerEventsHolder.ControllerCallerInfo callerInfo) {
    }

    public void onRequestFailed(String controllerId, Throwable throwable,
            ControllerEventsHolder.ControllerCallerInfo callerInfo) {
    }

    public void onRequestReleased(String controllerId, Object callerContext,
            ControllerEventsHolder.ControllerCallerInfo callerInfo) {
    }
}
