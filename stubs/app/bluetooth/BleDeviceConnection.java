// Stand-in for the Polar BLE SDK's session implementation (not served): holds the GATT link of one
// device and is the GATT client that the device's service clients switch notifications through.
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.androidcommunications.polar.api.ble.exceptions.BleCharacteristicNotFound;
import com.androidcommunications.polar.api.ble.exceptions.BleGattNotInitialized;
import com.androidcommunications.polar.api.ble.exceptions.BleServiceNotFound;

import app.session.DeviceSession;
import ble.gatt.GattCharacteristicRegistry;
import ble.gatt.GattClient;

import java.util.UUID;

public class BleDeviceConnection extends DeviceSession implements GattClient {
    /** The Client Characteristic Configuration descriptor that turns notifications on and off. */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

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

    /** Drops the link; the session ends closed before the link is told, so it is closed once. */
    public void close() {
        BluetoothGatt link = gatt;
        gatt = null;
        state = State.SESSION_CLOSED;
        if (link != null) {
            link.disconnect();
            link.close();
        }
    }

    /**
     * Turns the characteristic's notifications on or off, on the device too (by writing its client
     * configuration descriptor); the device's answer reaches the registry through onStatusChange.
     */
    @Override
    public void connect(GattCharacteristicRegistry registry, UUID serviceUuid, UUID characteristicUuid, boolean enable)
            throws BleCharacteristicNotFound, BleGattNotInitialized, BleServiceNotFound {
        BluetoothGatt link = gatt;
        if (link == null) {
            throw new BleGattNotInitialized();
        }
        BluetoothGattService service = link.getService(serviceUuid);
        if (service == null) {
            throw new BleServiceNotFound();
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            throw new BleCharacteristicNotFound();
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            throw new BleCharacteristicNotFound();
        }
        link.setCharacteristicNotification(characteristic, enable);
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        link.writeDescriptor(descriptor);
    }

    @Override
    public boolean isConnected() {
        return gatt != null && state == State.SESSION_OPEN;
    }
}
