/*
 * Defers one of four callback deliveries as a Runnable, where the action code decides how first
 * and second are cast and which listener receives second. Code 0 publishes a state event to a
 * notifier. Code 1 reports a closed camera device to a state callback. Code 2 hands a reader to an
 * image-available listener, and every other code posts an event to a relay's sink.
 */
package app.callbacks;

import android.hardware.camera2.CameraDevice;

import java.util.Objects;

import cameracompat.CameraDeviceWrapper;

import cameracore.WrappedImageReader;

import cameraimpl.ImageReaderHandle;
import cameraimpl.StateNotifier;

import events.Event;
import events.EventRelay;

import states.StateEvent;

public final class CallbackTask implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;

    public CallbackTask(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The codes are tested as 0, then 1, then "not 2", so every value other than 0, 1 and 2,
        // negatives included, reaches the relay branch.
        int index = this.action;
        if (index == 0) {
            ((StateNotifier) this.first).publish((StateEvent) this.second);
        } else if (index == 1) {
            CameraDeviceWrapper.StateCallbackExecutor callbackExecutor = (CameraDeviceWrapper.StateCallbackExecutor) this.first;
            callbackExecutor.callback.onClosed((CameraDevice) this.second);
        } else if (index != 2) {
            EventRelay relay = (EventRelay) this.first;
            relay.sink.post((Event) this.second);
        } else {
            WrappedImageReader reader = (WrappedImageReader) this.first;
            ImageReaderHandle.OnImageAvailableListener listener = (ImageReaderHandle.OnImageAvailableListener) this.second;
            Objects.requireNonNull(reader);
            listener.onImageAvailable(reader);
        }
    }
}
