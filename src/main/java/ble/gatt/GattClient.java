/*
 * Connection interface a registry holds as gatt. connect takes the registry, two UUIDs and a flag,
 * and may throw not-found or not-initialized errors; isConnected backs the connection check.
 */
package ble.gatt;

import com.androidcommunications.polar.api.ble.exceptions.BleCharacteristicNotFound;
import com.androidcommunications.polar.api.ble.exceptions.BleGattNotInitialized;
import com.androidcommunications.polar.api.ble.exceptions.BleServiceNotFound;

import java.util.UUID;

public interface GattClient extends com.androidcommunications.polar.api.ble.model.gatt.BleGattTxInterface {
    void connect(GattCharacteristicRegistry registry, UUID serviceUuid, UUID characteristicUuid, boolean enable) throws BleCharacteristicNotFound, BleGattNotInitialized, BleServiceNotFound;

    boolean isConnected();
}
