/*
 * Relays Bluetooth adapter power changes to a BLE manager. The constructor registers an inner
 * broadcast receiver for adapter state-change intents. On each intent the receiver reads the
 * adapter's current state. On power off or on it logs, dispatches an event code to the manager's
 * stateEvents and tells any state callback whether Bluetooth is enabled. On power off it also
 * walks the manager's device registry, raising a disconnect for some devices and cancelling
 * pending connections for the rest.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import controller.BluetoothStateHandler;
import v4.BluetoothClient;
import app.events.Log2;

import java.util.HashSet;

public class BluetoothStateReceiver {
  public Context context;
  public BluetoothAdapter adapter;
  public StateListener listener;

  public BluetoothStateReceiver(BluetoothAdapter adapter, Context context, StateListener listener) {
    this.adapter = adapter;
    this.context = context;
    this.context.registerReceiver(
        receiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
    this.listener = listener;
  }

  /**
   * Field initializers run before the constructor body, so this receiver already exists when the
   * constructor registers it.
   */
  public BroadcastReceiver receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (action != null && action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
            // The state is read from the adapter when the intent arrives, not from the intent
            // itself; turning-on and turning-off states match neither branch and are ignored.
            if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
              // Bluetooth off
              BleManager manager = (BleManager) listener;
              Log2.warn("g", "BLE powered off");
              manager.stateEvents.dispatch(7);
              BluetoothClient.StateCallback callback = manager.stateCallback;
              if (callback != null) {
                ((BluetoothStateHandler) callback).onBluetoothEnabledChanged(false);
              }
              // Devices in states 1, 3 and 4 get a disconnect callback, the others are cancelled
              for (BleDeviceConnection device :
                  (HashSet<BleDeviceConnection>) (HashSet) manager.deviceRegistry.devices.values()) {
                // Ordinals tie this check to the declaration order of the state enum, so
                // reordering its constants changes which devices get a disconnect and which are
                // cancelled.
                int ordinal = device.state.ordinal();
                if (ordinal != 1 && ordinal != 3 && ordinal != 4) {
                  manager.pendingConnections.cancel(device);
                  continue;
                }
                // Status 0 and new state 0 are the GATT success and disconnected values, so the
                // manager's GATT callback sees an ordinary disconnect for this device's handle.
                manager.gattCallback.onConnectionStateChange(device.gatt, 0, 0);
              }
            } else if (adapter.getState() == BluetoothAdapter.STATE_ON) {
              // Bluetooth on
              BleManager manager = (BleManager) listener;
              Log2.info("g", "BLE powered on");
              manager.stateEvents.dispatch(8);
              BluetoothClient.StateCallback callback = manager.stateCallback;
              if (callback != null) {
                ((BluetoothStateHandler) callback).onBluetoothEnabledChanged(true);
              }
            }
          }
        }
      };

  /**
   * Carries no methods; onReceive casts the listener to BleManager, so any other implementation
   * fails with ClassCastException on the first on or off broadcast.
   */
  public interface StateListener {}
}
