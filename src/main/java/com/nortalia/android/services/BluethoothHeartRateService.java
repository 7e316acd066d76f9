/*
 * Bound service holding a GATT callback that turns heart-rate sensor events into app broadcasts.
 * Control runs in a fixed order: a connect broadcasts and starts service discovery, and discovery
 * enables notifications on the heart-rate measurement characteristic. Each later notification is
 * decoded in onCharacteristicChanged and broadcast as an int extra. Battery level is broadcast
 * only when a read completes, and discovery issues no such read.
 */
package com.nortalia.android.services;


import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

public class BluethoothHeartRateService extends Service {

  /**
   * Broadcast actions and extras are prefixed with the class name so receivers can filter on them
   * without clashing with other apps' actions.
   */
  public final static String CONNECTED_ACTION = BluethoothHeartRateService.class.getName() + ".ACTION_GATT_CONNECTED";
  public final static String DISCONNECTED_ACTION = BluethoothHeartRateService.class.getName() + ".ACTION_GATT_DISCONNECTED";
  public final static String HR_VALUE_ACTION = BluethoothHeartRateService.class.getName() + ".ACTION_HR_VALUE";
  public final static String BATTERY_VALUE_ACTION = BluethoothHeartRateService.class.getName() + ".ACTION_BATTERY_VALUE";
  public final static String EXTRA_HR_VALUE = BluethoothHeartRateService.class.getName() + ".EXTRA_HR_VALUE";
  public final static String EXTRA_BATTERY_VALUE = BluethoothHeartRateService.class.getName() + ".EXTRA_BATTERY_VALUE";
  /**
   * Characteristic and descriptor lookups match on these values with equals, so a device reporting
   * any other UUID is ignored.
   */
  public final static UUID heartRateMeasurementUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
  public final static UUID heartRateServiceUuid = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
  public final static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  public final static UUID batteryServiceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
  public final static UUID batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
  /**
   * The binder exposes no methods, so clients learn of events only through the broadcasts.
   */
  public final IBinder binder = new HeartRateBinder();

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  public class HeartRateBinder extends Binder {
  }

  private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

    // Only the connected and disconnected states are handled; any other state and the status
    // argument are ignored, so nothing is broadcast for them.
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      String action;
      switch (newState) {
        case BluetoothProfile.STATE_CONNECTED:
          action = CONNECTED_ACTION;
          sendBroadcast(new Intent(action));
          Log.i("BluethoothHeartRateService", "Connected to GATT server.");
          // Notifications cannot be enabled until the services are known, so discovery must follow
          // the connect.
          gatt.discoverServices();
          break;
        case BluetoothProfile.STATE_DISCONNECTED:
          action = DISCONNECTED_ACTION;
          Log.i("BluethoothHeartRateService", "Disconnected from GATT server.");
          sendBroadcast(new Intent(action));
          break;
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      super.onServicesDiscovered(gatt, status);
      // On failure the status is only logged and notifications stay off, so no heart-rate values
      // will arrive.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        for (BluetoothGattService service : gatt.getServices()) {
          if (service.getUuid().equals(heartRateServiceUuid)) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
              if (characteristic.getUuid().equals(heartRateMeasurementUuid)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
                // Both steps are needed: this call enables delivery on the phone side, and the
                // descriptor write below tells the sensor to start sending.
                gatt.setCharacteristicNotification(characteristic, true);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
              }
            }
          } else if (service.getUuid().equals(batteryServiceUuid)) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
              if (characteristic.getUuid().equals(batteryLevelUuid)) {
                // the battery level is not requested here
              }
            }
          }
        }
      } else {
        Log.w("BluethoothHeartRateService", "onServicesDiscovered received: " + status);
      }
    }

    // Reached only after a characteristic read completes; only a successful read of the battery
    // level characteristic is broadcast.
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        if (characteristic.getUuid().equals(batteryLevelUuid)) {
          byte value = characteristic.getValue()[0];
          Intent intent = new Intent(BATTERY_VALUE_ACTION);
          // Only the first byte of the value is used, widened to an int for the extra.
          intent.putExtra(EXTRA_BATTERY_VALUE, (int) value);
          sendBroadcast(intent);
        }
      }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      if (characteristic.getUuid().equals(heartRateMeasurementUuid)) {
        // This is special handling for the Heart Rate Measurement profile.  Data
        // parsing is carried out as per profile specifications.
        byte[] value = characteristic.getValue();
        // Bit 0 of the flags byte picks an 8-bit or a 16-bit heart-rate field.
        int flag = value[0] & 0x01;
        final int heartRate;
        if (flag == 1) {
          // The 16-bit form is little-endian: bytes {0x01, 0x2C, 0x01} give 0x2C + (0x01 << 8) =
          // 44 + 256 = 300.
          heartRate = (value[1] & 0xFF) + ((value[2] & 0xFF) << 8);
        } else {
          // The 8-bit form is read unsigned: bytes {0x00, 0x48} give 72, and a byte of 0xC8 gives
          // 200 rather than a negative number.
          heartRate = value[1] & 0xFF;
        }
        Intent intent = new Intent(HR_VALUE_ACTION);
        intent.putExtra(EXTRA_HR_VALUE, heartRate);
        sendBroadcast(intent);
      }
    }
  };
}
