// Stand-in for the Polar BLE SDK's GATT connection (not served): its command queue.
package app.bluetooth;

import gatt.CommandQueue;

public class BleConnection {
    public static final String TAG = "BDGattCallback";

    public final CommandQueue commandQueue = new CommandQueue();
}
