// Stand-in for the Polar BLE SDK's device listener base (not served): connects sessions and
// starts device discovery.
package app.events;

import app.log.ErrorReporter;
import app.session.DeviceSession;

public abstract class Events {
    /** Told when Bluetooth turns on or off. */
    public interface StateCallback {
        void updateListener(boolean ready);
    }

    public ErrorReporter logger;

    public abstract void connect(DeviceSession session);

    public abstract void start();
}
