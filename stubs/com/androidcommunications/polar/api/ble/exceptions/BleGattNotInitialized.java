// Stand-in for the Polar BLE SDK (not served): BLE failure.
package com.androidcommunications.polar.api.ble.exceptions;

public class BleGattNotInitialized extends Exception {
    public BleGattNotInitialized() {
        super("BleGattNotInitialized");
    }
}
