// Stand-in for the Polar BLE SDK's device listener API (not served): its power-state callback type.
package v4;

public interface BluetoothClient {
    interface StateCallback {
    }
}
