// Stand-in for the Polar BLE SDK's session implementation (not served): holds the GATT link of one
// device.
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import app.session.DeviceSession;

public class BleDeviceConnection extends DeviceSession {
    public BluetoothGatt gatt;

    public BleDeviceConnection(BluetoothDevice device, String address) {
        super(device, address);
    }

    /** Asks the device for its services again. */
    public void refresh() {
        if (gatt != null) {
            gatt.discoverServices();
        }
    }

    /** Drops the link; the session ends closed. */
    public void close() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        state = State.SESSION_CLOSED;
    }
}
