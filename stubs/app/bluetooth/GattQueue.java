// Stand-in for the Polar BLE SDK's GATT transmitter (not served) that callbacks/TakePictureTask
// names.
package app.bluetooth;

public class GattQueue {
    public final GattRegistry registry = new GattRegistry();
}
