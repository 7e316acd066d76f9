/*
 * Shares five constant callback instances whose work depends on the interface method called rather
 * than on the type: apply tests a list for a TRUE element and accept logs a failed wait for
 * encryption to start. The type is read only in run, and no case there changes any state.
 */
package app.callbacks;

import app.bluetooth.BleConnection;
import app.bluetooth.BleScanner;

import deferred.Result;
import deferred.Deferred;

import config.Defaults;

import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import app.events.Log2;

import java.util.List;

public final class CommonCallbacks implements Function, Consumer, Deferred.Listener, Action {
  public static final CommonCallbacks TRUTHY_CHECKER = new CommonCallbacks(0);
  public static final CommonCallbacks UNUSED_CALLBACK = new CommonCallbacks(1);
  public static final CommonCallbacks BLE_SCANNER_INIT = new CommonCallbacks(2);
  public static final CommonCallbacks EMPTY_ACTION = new CommonCallbacks(3);
  public static final CommonCallbacks EMPTY_CALLBACK = new CommonCallbacks(4);
  // selects what run() does
  public final int type;

  public CommonCallbacks(int type) {
    this.type = type;
  }

  @Override
  public final Object apply(final Object o) {
    // contains compares with equals and returns a boxed Boolean, so an empty list gives false and
    // [false, true] gives true; a null argument throws NullPointerException.
    return ((List)o).contains(Boolean.TRUE);
  }

  @Override
  public final void accept(final Object o) {
    // The argument must be a Throwable; if its localized message is null, the logged text ends
    // with the word null.
    Log2.log(BleConnection.TAG, new StringBuilder("Wait encryption start failed: ").append(((Throwable)o).getLocalizedMessage()).toString());
  }

  @Override
  public final void onResult(final Result provider) {
    final int count = Defaults.count;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 2: {
        String name = BleScanner.NAME;
        return;
      }
      default:
        return;
    }
  }
}
