package app.callbacks;

import android.bluetooth.le.BluetoothLeScanner;

import com.nortalia.android.activities.HeartRateDeviceScanActivity;

/**
 * Ends a device scan started by HeartRateDeviceScanActivity: the scan is stopped and the refresh
 * indicator hidden. kind only tags the posting site.
 */
public final class ScanStopRunnable implements Runnable {
    public final HeartRateDeviceScanActivity activity;
    public final BluetoothLeScanner scanner;
    public final int kind;

    public ScanStopRunnable(HeartRateDeviceScanActivity activity, BluetoothLeScanner scanner, int kind) {
        this.activity = activity;
        this.scanner = scanner;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.scanning = false;
        activity.refreshLayout.setRefreshing(false);
        // The scanner is null when Bluetooth was off when the scan was requested.
        if (scanner != null) {
            scanner.stopScan(activity.scanCallback);
        }
    }
}
