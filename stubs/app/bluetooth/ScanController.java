// Stand-in for the Polar BLE SDK's scan callback (not served): runs an Android LE scan while a
// client wants one and Bluetooth is on, and records each device found as a session.
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import app.events.Log2;

import java.util.ArrayList;
import java.util.List;

public class ScanController {
    public static final String TAG = "BDScanCallback";

    /** Actions for dispatch. */
    public static final int CLIENT_START_SCAN = 5;
    public static final int CLIENT_REMOVED = 6;
    public static final int BLE_POWER_OFF = 7;
    public static final int BLE_POWER_ON = 8;

    public final BleManager manager;
    public final BluetoothAdapter adapter;
    /** Filters for the next scan; null scans for every device. */
    public List<ScanFilter> filters;
    /** Start times of the scans still waiting to run. */
    public final List<Long> pending = new ArrayList<>();
    public boolean wanted;
    public boolean scanning;

    public final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(result.getDevice(), result.getRssi());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                found(result.getDevice(), result.getRssi());
            }
        }
    };

    public ScanController(BleManager manager, BluetoothAdapter adapter) {
        this.manager = manager;
        this.adapter = adapter;
    }

    public void dispatch(int action) {
        switch (action) {
            case CLIENT_START_SCAN:
                wanted = true;
                scheduleNext();
                break;
            case CLIENT_REMOVED:
                wanted = false;
                stop();
                break;
            case BLE_POWER_OFF:
                // The adapter stops scans itself; only the flag is reset.
                scanning = false;
                break;
            case BLE_POWER_ON:
                scheduleNext();
                break;
            default:
                break;
        }
    }

    /** Starts the scan when a client wants one, none runs and Bluetooth is on. */
    public void scheduleNext() {
        if (!wanted || scanning || adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        pending.add(System.currentTimeMillis());
        scanner.startScan(filters, new ScanSettings.Builder().build(), callback);
        scanning = true;
        Log2.debug(TAG, "scan started");
    }

    public void stop() {
        if (!scanning) {
            return;
        }
        scanning = false;
        if (adapter != null && adapter.isEnabled()) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(callback);
            }
        }
    }

    void found(BluetoothDevice device, int rssi) {
        String name = device.getName() == null ? "" : device.getName();
        if (manager.settings.enabled && !name.contains("Polar")) {
            return;
        }
        manager.registry.found(device, name, rssi);
    }
}
