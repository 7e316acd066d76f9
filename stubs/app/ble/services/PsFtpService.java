// Stand-in for the Polar BLE SDK's PFC service client (not served): the status and data
// characteristics whose notifications GattServiceMapper enables.
package app.ble.services;

import ble.gatt.GattCharacteristicRegistry;
import ble.gatt.GattClient;

import java.util.UUID;

public class PsFtpService extends GattCharacteristicRegistry {
    public static final UUID SERVICE_UUID = UUID.fromString("6217ff4b-fb31-1140-ad5a-a45545d7ecf3");
    public static final UUID STATUS_CHARACTERISTIC = UUID.fromString("6217ff4c-c8ec-b1fb-1380-3ad986708e2d");
    public static final UUID DATA_CHARACTERISTIC = UUID.fromString("6217ff4d-91bb-91d0-7e2a-7cd3bda8a1f3");

    public PsFtpService(GattClient gattClient) {
        super(gattClient, SERVICE_UUID);
        addNotificationCharacteristic(STATUS_CHARACTERISTIC);
        addNotificationCharacteristic(DATA_CHARACTERISTIC);
    }

    /**
     * Notifications are dropped in this stub, unlike the Polar SDK's PFC client, which processes
     * the data the device sends.
     */
    @Override
    public void onNotification(UUID uuid, byte[] value, int status, boolean notifying) {
    }

    @Override
    public void onStatusChange(UUID uuid, int status) {
        completePendingStatus(uuid, status);
    }
}
