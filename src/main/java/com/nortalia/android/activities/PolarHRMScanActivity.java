/*
 * Scans for Polar heart-rate sensors and returns the one the user taps to the caller. onCreate
 * sets up the device list, then passes two gates before scanning. The first is location
 * permissions (request code 2, answered in onRequestPermissionsResult); the second is Bluetooth
 * being on (request code 1, answered in onActivityResult). A refusal at either gate finishes the
 * activity. startScan creates the client once, and onResume, onPause and onDestroy then act on
 * that same client through the scanner field.
 */
package com.nortalia.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bluetooth2.PolarBleClient;
import app.listeners.BaseActivity;
import app.model2.LabelPair;
import app.sensor.stream.SensorStreamHandler;
import app.ui.adapter.DeviceScanAdapter;
import app.util2.AppUtils;
import com.nortalia.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Polar HRMS Scan interface
 */
public class PolarHRMScanActivity extends BaseActivity {

    // Extras
    public static final String DEVICE_ADDRESS_EXTRA = PolarHRMScanActivity.class.getName() + ".EXTRA_DEVICE_ADDRESS";

    // Sensor stream
    public SensorStreamHandler scanner = null;
    public RecyclerView.Adapter deviceAdapter;
    /**
     * Backing list handed to DeviceScanAdapter in onCreate.
     */
    public List<LabelPair> devices = new ArrayList<>();

    /**
     * Constructor.
     */
    public PolarHRMScanActivity() {
        new HashSet<>();
    }

    /**
     * Creates the client only while scanner is null, so repeated calls from the onCreate,
     * permission-result or Bluetooth-result paths do nothing once a client exists. The lifecycle
     * methods test the same field before touching the client.
     */
    public final void startScan() {
        if (scanner == null) {
            scanner = new PolarBleClient(this, 7);

            // Scan, ensuring any existing scan has been clear
            scanner.stopScan();
            scanner.startScan();
            scanner.startAutoConnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the Bluetooth enable prompt, is handled here; declining it closes
        // the scan screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                startScan();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        setContentView(R.layout.activity_device_scan);
        setToolbarTitle(R.string.g_sensors_scanning);

        SwipeRefreshLayout refreshView = findViewById(R.id.srl_device_scan);
        refreshView.setEnabled(false);

        View.OnClickListener selectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag holds its LabelPair. A tapped view with no tag returns the
                // literal NONE instead of a device address.
                LabelPair device = (LabelPair) v.getTag();
                Intent returnIntent = new Intent();
                if (device == null) {
                    returnIntent.setClass(v.getContext(), MainActivity.class);
                    returnIntent.putExtra(DEVICE_ADDRESS_EXTRA, "NONE");
                } else {
                    returnIntent.setClass(v.getContext(), MainActivity.class);
                    returnIntent.putExtra(DEVICE_ADDRESS_EXTRA, device.value);
                }
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        };

        // Orientation 1 is RecyclerView.VERTICAL, and the layout is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        deviceAdapter = new DeviceScanAdapter(user, devices, selectedListener);
        RecyclerView deviceList = findViewById(R.id.rv_device_scan);
        deviceList.setHasFixedSize(true);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setAdapter(deviceAdapter);

        // Check if we have needed permissions to scan
        boolean permissionsGranted;
        permissionsGranted = false;
        // Scanning needs both coarse and fine location granted; missing either one triggers a
        // request for both.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = true;
        }
        if (!permissionsGranted) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    2
            );
        } else {
            // Scanning starts here only when Bluetooth is already enabled; otherwise the user is
            // asked to enable it, and onActivityResult starts it.
            if (!AppUtils.isBluetoothEnabled(this)) {
                startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
            } else {
                startScan();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a client created by startScan is stopped and released. If permissions or Bluetooth
        // were refused, scanner is still null and nothing runs.
        if (scanner != null) {
            scanner.stopScan();
            scanner.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While a client exists, pausing calls startScan on it; auto-connect is restarted
        // separately in onResume.
        if (scanner != null)
            scanner.startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2) {

            // Do not allow scan if no permissions
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }

            if (!AppUtils.isBluetoothEnabled(this)) {
                startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
            } else {
                startScan();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scanner != null)
            scanner.startAutoConnect();
    }
}
