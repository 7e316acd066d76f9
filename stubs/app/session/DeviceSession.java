// Stand-in for the Polar BLE SDK's device session (not served): one known BLE device and its
// connection state.
package app.session;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceSession {
    /** Ordinals matter to callers: 0 closed, 1 opening, 3 open, 4 closing. */
    public enum State {
        SESSION_CLOSED,
        SESSION_OPENING,
        SESSION_OPEN_PARK,
        SESSION_OPEN,
        SESSION_CLOSING
    }

    /** What the device advertised. */
    public static class Info {
        public String name = "";
        public String deviceId = "";
        public int rssi;
    }

    public State state = State.SESSION_CLOSED;
    public final Info info = new Info();
    public final BluetoothDevice device;
    public final String address;
    /** GATT services found on the device, by service UUID. */
    public final Map<UUID, Object> services = new HashMap<>();

    public DeviceSession(BluetoothDevice device, String address) {
        this.device = device;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String deviceId() {
        return info.deviceId;
    }

    public Object findService(UUID uuid) {
        return services.get(uuid);
    }

    /** The UUIDs of the services found, read when subscribed. */
    public io.reactivex.rxjava3.core.Single<java.util.List<UUID>> observe(boolean checkConnection) {
        return io.reactivex.rxjava3.core.Single.fromCallable(() -> new java.util.ArrayList<>(services.keySet()));
    }
}
