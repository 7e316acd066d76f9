package com.nortalia.android.services;

import helpers.StringUtils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.bluetooth.ServiceConfig;

import app.sensor.stream.SensorStreamHandler;

import app.bluetooth2.PolarBleClient;

import app.sensor.stream.SensorStreamBase;

/**
 * Bound service that starts a PolarBleClient on creation and releases it on destroy. Its binder
 * exposes no methods.
 */
public class BluethoothHeartRateService2 extends Service {

  public final static String CONNECTED_ACTION = StringUtils.appendToClassName(BluethoothHeartRateService2.class, new StringBuilder(), ".ACTION_GATT_CONNECTED");
  public final static String DISCONNECTED_ACTION = StringUtils.appendToClassName(BluethoothHeartRateService2.class, new StringBuilder(), ".ACTION_GATT_DISCONNECTED");
  public final static String HR_VALUE_ACTION = StringUtils.appendToClassName(BluethoothHeartRateService2.class, new StringBuilder(), ".ACTION_HR_VALUE");
  public final static String BATTERY_VALUE_ACTION = StringUtils.appendToClassName(BluethoothHeartRateService2.class, new StringBuilder(), ".ACTION_BATTERY_VALUE");
  public final static String EXTRA_HR_VALUE = StringUtils.appendToClassName(BluethoothHeartRateService2.class, new StringBuilder(), ".EXTRA_HR_VALUE");
  public final static String EXTRA_BATTERY_VALUE = StringUtils.appendToClassName(BluethoothHeartRateService2.class, new StringBuilder(), ".EXTRA_BATTERY_VALUE");
  public final IBinder binder = new HeartRateService2Binder();
  public SensorStreamHandler heartRateManager = null;

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    PolarBleClient client = new PolarBleClient(this, 7);
    heartRateManager = client;
    ((ServiceConfig) client.connector).settings.enabled = false;
    // The anonymous SensorStreamBase overrides nothing, so stream events get only the base
    // behaviour.
    client.listener = new SensorStreamBase() {
    };
    client.connector.start();
  }

  @Override
  public void onDestroy() {
    // heartRateManager stays null if onCreate threw before assigning it, hence the check.
    if (heartRateManager != null) {
      heartRateManager.release();
    }
    super.onDestroy();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  public class HeartRateService2Binder extends Binder {
  }
}
