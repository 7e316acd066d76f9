// Stand-in for the Polar BLE SDK's secured GATT session (not served): the service clients of one
// device and whether the device accepted the pairing.
package app.bluetooth;

import ble.gatt.GattCharacteristicRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleSession {
    /** The Polar PS-FTP service, which needs an authenticated link. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000feee-0000-1000-8000-00805f9b34fb");

    public final List<GattCharacteristicRegistry> clients = new ArrayList<>();
    public boolean authenticated;
    public boolean started;

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void startSession() {
        started = true;
    }
}
