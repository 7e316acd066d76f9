/*
 * Runs one of three deferred actions chosen by type: handing an update event to a subscriber,
 * passing a capture result to each of a dispatcher's listeners, or recording the current time on a
 * timed executor before running a wrapped task.
 */
package app.callbacks;

import android.hardware.camera2.TotalCaptureResult;

import callbacks.UpdateEvent;
import callbacks.UpdateSource;

import timing.TimedExecutor;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;

public final class DispatchRunnable2 implements Runnable {
  public final java.lang.Object form;
  public final java.lang.Object argument;
  // selects which of the actions below this instance performs
  public final int type;

  @Override
  public final void run() {
    // Types 1 and 0 are listed; every other value takes the timed-executor branch.
    switch (this.type) {
      case 1: {
        final UpdateSource.Subscriber subscriber = (UpdateSource.Subscriber)this.form;
        final UpdateEvent event = (UpdateEvent)this.argument;
        final UpdateSource.Mode mode = UpdateSource.defaultMode;
        subscriber.onUpdate(event);
        break;
      }
      case 0: {
        final CameraScheduler.ResultDispatcher dispatcher = (CameraScheduler.ResultDispatcher)this.form;
        final TotalCaptureResult totalCaptureResult = (TotalCaptureResult)this.argument;
        Objects.requireNonNull(dispatcher);
        // listeners that report completion are removed after this result
        final HashSet<CameraScheduler.CaptureListener> set = new HashSet<>();
        // Listeners are removed only after the loop ends, so the collection being iterated is not
        // changed during the loop; a listener that returns false stays for the next result.
        for (final CameraScheduler.CaptureListener listener : dispatcher.listeners) {
          if (listener.onCaptureResult(totalCaptureResult)) {
            set.add(listener);
          }
        }
        if (!set.isEmpty()) {
          dispatcher.listeners.removeAll(set);
          break;
        }
        break;
      }
      default: {
        final TimedExecutor timedExecutor = (TimedExecutor)this.form;
        final Runnable runnable = (Runnable)this.argument;
        Objects.requireNonNull(timedExecutor);
        // The time is taken before the task runs, so it records when the run started, not when it
        // ended.
        timedExecutor.lastRunTime = new Date().getTime();
        runnable.run();
        break;
      }
    }
  }

  public DispatchRunnable2(final java.lang.Object form, final java.lang.Object argument, final int type) {
    this.type = type;
    this.form = form;
    this.argument = argument;
  }
}
