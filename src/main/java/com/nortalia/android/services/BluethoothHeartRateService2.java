package com.nortalia.android.services;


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
 * hands out the service.
 */
public class BluethoothHeartRateService2 extends Service {

  public final static String CONNECTED_ACTION = BluethoothHeartRateService2.class.getName() + ".ACTION_GATT_CONNECTED";
  public final static String DISCONNECTED_ACTION = BluethoothHeartRateService2.class.getName() + ".ACTION_GATT_DISCONNECTED";
  public final static String HR_VALUE_ACTION = BluethoothHeartRateService2.class.getName() + ".ACTION_HR_VALUE";
  // The same actions under the names that the dashboards and the camera callbacks use.
  public final static String ACTION_CONNECTED = CONNECTED_ACTION;
  public final static String ACTION_DISCONNECTED = DISCONNECTED_ACTION;
  public final static String ACTION_GATT_STATE = DISCONNECTED_ACTION;
  public final static String ACTION_GATT_DATA = HR_VALUE_ACTION;
  public final static String D = DISCONNECTED_ACTION;
  public final static String E = HR_VALUE_ACTION;
  public final static String ACTION_HEART_RATE_CONNECTED = CONNECTED_ACTION;
  public final static String ACTION_HEART_RATE_DISCONNECTED = DISCONNECTED_ACTION;
  public final static String ACTION_HEART_RATE_DATA = HR_VALUE_ACTION;
  public final static String BATTERY_VALUE_ACTION = BluethoothHeartRateService2.class.getName() + ".ACTION_BATTERY_VALUE";
  public final static String EXTRA_HR_VALUE = BluethoothHeartRateService2.class.getName() + ".EXTRA_HR_VALUE";
  /** EXTRA_HR_VALUE under the name that the dashboards read it by. */
  public final static String EXTRA_HEART_RATE = EXTRA_HR_VALUE;
  public final static String EXTRA_BATTERY_VALUE = BluethoothHeartRateService2.class.getName() + ".EXTRA_BATTERY_VALUE";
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
    ((ServiceConfig) client.central).settings.enabled = false;
    // The anonymous SensorListener overrides nothing, so stream events get only the base
    // behaviour.
    client.listener = new SensorListener(this) {
    };
    client.central.start();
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
    public BluethoothHeartRateService2 getService() {
      return BluethoothHeartRateService2.this;
    }
  }

  /**
   * Receives the client's session events; the session dispatcher broadcasts connects and
   * disconnects through the service held in this$0.
   */
  public static class SensorListener extends SensorStreamBase {
    public final Service this$0;

    public SensorListener(Service service) {
      this.this$0 = service;
    }
  }
}
