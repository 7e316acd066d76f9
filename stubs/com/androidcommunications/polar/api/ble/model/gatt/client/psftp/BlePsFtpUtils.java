// Stand-in for the Polar BLE SDK's PS-FTP constants (not served): the RFC77 file transfer UUIDs.
package com.androidcommunications.polar.api.ble.model.gatt.client.psftp;

import java.util.UUID;

public final class BlePsFtpUtils {
    public static final UUID RFC77_PFTP_SERVICE = UUID.fromString("0000feee-0000-1000-8000-00805f9b34fb");
    public static final UUID RFC77_PFTP_MTU_CHARACTERISTIC = UUID.fromString("fb005c51-02e7-f387-1cad-8acd2d8df0c8");
    public static final UUID RFC77_PFTP_D2H_CHARACTERISTIC = UUID.fromString("fb005c52-02e7-f387-1cad-8acd2d8df0c8");

    private BlePsFtpUtils() {
    }
}
