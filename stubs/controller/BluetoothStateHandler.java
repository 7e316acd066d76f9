// Stand-in for the Polar BLE SDK's power-state handler (not served).
package controller;

import v4.BluetoothClient;

public interface BluetoothStateHandler extends BluetoothClient.StateCallback {
    void onBluetoothEnabledChanged(boolean enabled);
}
