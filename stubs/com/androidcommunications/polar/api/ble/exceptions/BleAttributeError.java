// Stand-in for the Polar BLE SDK (not served): a GATT attribute operation failed with a status.
package com.androidcommunications.polar.api.ble.exceptions;

public class BleAttributeError extends Exception {
    public final int error;

    public BleAttributeError(String message, int error) {
        super(message + error);
        this.error = error;
    }
}
