/*
 * Lets the user pick a Bluetooth LE heart rate device whose name contains "Polar" and returns its
 * address to the caller as a result extra. onCreate binds to the heart rate service if an address
 * is already saved and sets up the list. It then makes sure both location permissions are granted
 * (request code 2) and Bluetooth is on (request code 1) before calling startScan. Scan results
 * come into scanCallback, which skips addresses it has already seen. Tapping a row returns that
 * row's address. A tap on a view without a tag returns "NONE" and disconnects the saved device
 * through the bound service.
 */
package com.nortalia.android.activities;


import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.DeviceScanAdapter;
import app.listeners.BaseActivity;
import app.camera.CallbackAdapter;
import app.model2.LabelPair;
import app.callbacks.ScanStopRunnable;
import app.util2.AppUtils;

import com.nortalia.android.R;
import com.nortalia.android.services.BluethoothHeartRateService2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import polar.com.sdk.api.errors.PolarInvalidArgument;

public class HeartRateDeviceScanActivity extends BaseActivity {
    /**
     * The key is prefixed with MainActivity's class name, so any reader of the result must use
     * this constant.
     */
    public static final String EXTRA_DEVICE_ADDRESS_KEY = MainActivity.class.getName() + ".EXTRA_DEVICE_ADDRESS";
    /**
     * Devices in the order they were found; DeviceScanAdapter shows this same list.
     */
    public List<LabelPair> devices = new ArrayList<>();
    /**
     * The scanner reports the same device many times, so addresses are recorded here to add each
     * device only once.
     */
    public Set<String> seenAddresses = new HashSet<>();
    public Handler handler;
    public boolean scanning;
    public RecyclerView.Adapter deviceAdapter;
    public SwipeRefreshLayout refreshLayout;
    public BluethoothHeartRateService2 heartRateService;
    /**
     * Set from bindService's return value; onDestroy unbinds only when it is true.
     */
    public boolean bound = false;
    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }


        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            final BluetoothDevice device = result.getDevice();
            final String deviceName = device.getName();
            // Devices with no name are skipped, and the match on "Polar" is case-sensitive.
            final boolean isPolarDevice = deviceName != null && deviceName.contains("Polar");
            if (isPolarDevice) {
                String deviceAddress = device.getAddress();
                if (!seenAddresses.contains(deviceAddress)) {
                    LabelPair label = new LabelPair();
                    label.key = device.getName();
                    label.value = device.getAddress();
                    seenAddresses.add(device.getAddress());
                    devices.add(label);
                    deviceAdapter.notifyItemRangeInserted(devices.size(), 1);
                }
            }
        }
    };
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // bound to the heart rate service, keep a reference to it
            bound = true;
            BluethoothHeartRateService2.HeartRateService2Binder binder = (BluethoothHeartRateService2.HeartRateService2Binder) service;
            heartRateService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // bound stays true here, so onDestroy still unbinds.
            heartRateService = null;
        }
    };

    /**
     * Expects the permissions to be granted and Bluetooth to be on; if no BluetoothManager is
     * available, it does nothing.
     */
    public final void startScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // stop the scan again after ten seconds
        Runnable endScanRunnable = new ScanStopRunnable(this, bluetoothLeScanner, 5);
        // The stop runnable is posted before the scan starts and runs ten seconds later.
        handler.postDelayed(endScanRunnable, 10 * 1000);
        // The swipe-refresh spinner marks that a scan is running.
        refreshLayout.setRefreshing(true);
        scanning = true;
        bluetoothLeScanner.startScan(scanCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the enable-Bluetooth request; if the user declines, the screen closes.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startScan();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_device_scan);
        this.initToolbar(R.string.preference_title_heart_rate_monitor);

        // Binds only when a device is already saved, since the service is used only to disconnect
        // that device.
        if (repository.getSettings().getHeartRateDeviceAddress() != null) {
            // Bind to ble service
            Intent intent = new Intent(this, BluethoothHeartRateService2.class);
            bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        handler = new Handler();
        refreshLayout = findViewById(R.id.srl_device_scan);
        refreshLayout.setOnRefreshListener(new CallbackAdapter(this, 2));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HeartRateDeviceScanActivity.this, /* orientation */ RecyclerView.VERTICAL, /* reverseStack */ false);
        View.OnClickListener masterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag means the "no device" choice rather than a scanned device.
                LabelPair catchSettledDevice = (LabelPair) v.getTag();
                Intent intent = new Intent();
                if (catchSettledDevice == null) {
                    intent.setClass(v.getContext(), MainActivity.class);

                    // Indicate to the activity result that no device has been selected.
                    intent.putExtra(EXTRA_DEVICE_ADDRESS_KEY, "NONE");

                    // bound can be true before onServiceConnected has run, so heartRateService is
                    // checked separately.
                    if (repository.getSettings().getHeartRateDeviceAddress() != null && bound && heartRateService != null) {
                        String deviceAddress = repository.getSettings().getHeartRateDeviceAddress();
                        app.sensor.stream.SensorStreamHandler bleApi = heartRateService.heartRateManager;
                        if (bleApi != null) {
                            try {
                                bleApi.disconnectDevice(deviceAddress);
                            } catch (PolarInvalidArgument e) {
                                // A failed disconnect is only printed; the "NONE" result is still
                                // returned.
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    intent.setClass(v.getContext(), MainActivity.class);
                    intent.putExtra(EXTRA_DEVICE_ADDRESS_KEY, catchSettledDevice.value);
                }
                // Both choices return RESULT_OK, so the caller tells them apart by the extra
                // alone.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        };
        deviceAdapter = new DeviceScanAdapter(repository, devices, masterListener);
        RecyclerView rvDevice = findViewById(R.id.rv_device_scan);
        rvDevice.setHasFixedSize(true);
        rvDevice.setLayoutManager(linearLayoutManager);
        rvDevice.setAdapter(deviceAdapter);


        // Both coarse and fine location must be granted before a scan can start.
        boolean allPermissionGranted =
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!allPermissionGranted) {
            // The answer arrives in onRequestPermissionsResult with code 2.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            if (!AppUtils.isBluetoothEnabled(this)) {
                // If Bluetooth is not enabled, then ask for it
                Intent requestBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(requestBluetoothIntent, 1);
            } else {
                startScan();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // Any denied permission closes the screen; an empty result array passes this loop and
            // goes on to the Bluetooth check.
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            if (!AppUtils.isBluetoothEnabled(this)) {
                // If Bluetooth is not enabled, then ask for it
                Intent requestBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(requestBluetoothIntent, 1);
            } else {
                startScan();
            }
        }
    }
}
