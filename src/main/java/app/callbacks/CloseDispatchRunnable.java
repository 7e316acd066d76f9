/*
 * Runs one of four deferred actions chosen by type, each casting target and argument to the pair
 * it expects: releasing a surface and its texture, reporting a closed capture session to a wrapped
 * callback, queueing a BLE command, or submitting an item to a sync queue.
 */
package app.callbacks;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import app.bluetooth.BleCommand;
import app.bluetooth.BleConnection;

import compat.SessionCompat;

import gatt.CommandQueue;

import items.SyncItem;

import sync.SyncQueue;

import java.util.Objects;

public final class CloseDispatchRunnable implements Runnable {
  public final java.lang.Object target;
  public final java.lang.Object argument;
  // selects which of the actions below this instance performs
  public final int type;

  @Override
  public final void run() {
    // Types 0, 1 and 2 are listed; any other value, 3 included, falls to the sync-queue branch.
    switch (this.type) {
      default: {
        ((SyncQueue)this.target).submit((SyncItem)this.argument);
        break;
      }
      case 2: {
        final BleConnection connection = (BleConnection)this.target;
        final BleCommand command = (BleCommand)this.argument;
        final CommandQueue queue = connection.commandQueue;
        // The command is queued before the listener check, so a null listener throws only after
        // the command is already in the queue.
        queue.enqueue(command, 6);
        Objects.requireNonNull(queue.listener);
        break;
      }
      case 1: {
        ((SessionCompat.CallbackAdapter)this.target).callback.onClosed((CameraCaptureSession)this.argument);
        break;
      }
      case 0: {
        final Surface surface = (Surface)this.target;
        final SurfaceTexture surfaceTexture = (SurfaceTexture)this.argument;
        // The surface is released first, then the texture behind it.
        surface.release();
        surfaceTexture.release();
        break;
      }
    }
  }

  public CloseDispatchRunnable(final java.lang.Object target, final java.lang.Object argument, final int type) {
    this.type = type;
    this.target = target;
    this.argument = argument;
  }
}
