// Stand-in for the Polar BLE SDK's GATT transmit interface (not served): whether the device link is
// up.
package com.androidcommunications.polar.api.ble.model.gatt;

public interface BleGattTxInterface {
    boolean isConnected();

    // Short name under which the app's code calls the same member.
    default boolean a() {
        return isConnected();
    }
}
