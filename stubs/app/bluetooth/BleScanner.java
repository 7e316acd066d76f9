// Stand-in for the Polar BLE SDK's scanner names (not served).
package app.bluetooth;

public final class BleScanner {
    public static final String NAME = "BDScanCallback";

    private BleScanner() {
    }
}
