// Stand-in for the Polar BLE SDK's PS-FTP client (not served): the RFC77 file transfer service of
// one device, whose MTU and device-to-host notifications GattServiceMapper enables.
package com.androidcommunications.polar.api.ble.model.gatt.client.psftp;

import ble.gatt.GattCharacteristicRegistry;
import ble.gatt.GattClient;

import java.util.UUID;

public class BlePsFtpClient extends GattCharacteristicRegistry {
    public BlePsFtpClient(GattClient gattClient) {
        super(gattClient, BlePsFtpUtils.RFC77_PFTP_SERVICE);
        addNotificationCharacteristic(BlePsFtpUtils.RFC77_PFTP_MTU_CHARACTERISTIC);
        addNotificationCharacteristic(BlePsFtpUtils.RFC77_PFTP_D2H_CHARACTERISTIC);
    }

    @Override
    public void onNotification(UUID uuid, byte[] value, int status, boolean notifying) {
    }

    @Override
    public void onStatusChange(UUID uuid, int status) {
        completePendingStatus(uuid, status);
    }
}
