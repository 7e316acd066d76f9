// Stand-in for the Polar BLE SDK (not served): BLE failure.
package com.androidcommunications.polar.api.ble.exceptions;

public class BleDisconnected extends Exception {
    public BleDisconnected() {
        super("BleDisconnected");
    }
}
