// Stand-in for the Polar BLE SDK's queued GATT command (not served).
package app.bluetooth;

public class BleCommand {
    public final String name;

    public BleCommand(String name) {
        this.name = name;
    }
}
