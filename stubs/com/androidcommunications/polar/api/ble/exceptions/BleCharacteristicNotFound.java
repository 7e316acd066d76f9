// Stand-in for the Polar BLE SDK (not served): BLE failure.
package com.androidcommunications.polar.api.ble.exceptions;

public class BleCharacteristicNotFound extends Exception {
    public BleCharacteristicNotFound() {
        super("BleCharacteristicNotFound");
    }
}
