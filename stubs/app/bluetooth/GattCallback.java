// Stand-in for the Polar BLE SDK's GATT callback (not served) that callbacks/TakePictureTask names.
package app.bluetooth;

import android.bluetooth.BluetoothGattCallback;

public class GattCallback extends BluetoothGattCallback {
    public static final String TAG = "GattCallback";
}
