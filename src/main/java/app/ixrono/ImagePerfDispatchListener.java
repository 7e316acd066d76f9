/*
 * Turns image controller callbacks into timestamped writes on a request info object and forwards
 * them to the downstream sink as update or finish notifications. Each callback reads clock.now()
 * once and fills fields through acquireInfo, which returns the same pooledInfo every time. It then
 * calls dispatchUpdate and, for submit, failure and release, dispatchFinish. Both dispatch methods
 * ask startHandlerIfEnabled on every call. With logging on, the notification is queued on one
 * static handler thread shared by all instances; with it off, the sink runs inline on the caller's
 * thread.
 */
package app.ixrono;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.Closeable;
import java.util.Objects;

import common.Supplier;
import controller.BaseImageControllerListener;
import controller.ControllerEventsHolder;
import image.ImageInfo;
import perf.ImagePerfSink;
import perf.ImagePerfSinkProvider;
import perf.ImageRequestInfo;
import time.Clock;

/**
 * A controller listener that records image request state and passes it to an {@link
 * ImagePerfSinkProvider}, on a {@link Handler} thread when logging is enabled.
 */
public class ImagePerfDispatchListener extends BaseImageControllerListener implements Closeable {
    public final Clock clock;
    /**
     * Single mutable object written by every callback and handed to the sink; queued messages hold
     * this same reference, so later writes are visible when they run.
     */
    public final ImageRequestInfo pooledInfo;
    public final Supplier<Boolean> loggingEnabled;
    public final Supplier<Boolean> verboseLoggingEnabled;

    /**
     * Static, so a single dispatch thread serves every instance. Each message runs against the
     * downstream of the instance that sent it.
     */
    public static Handler dispatchHandler;
    /**
     * Must also implement ImagePerfSink, because every dispatch path casts it and would throw
     * ClassCastException otherwise.
     */
    public final ImagePerfSinkProvider downstream;

    public ImagePerfDispatchListener(
            Clock clock,
            ImageRequestInfo pooledInfo,
            ImagePerfSinkProvider downstream,
            Supplier<Boolean> loggingEnabled,
            Supplier<Boolean> verboseLoggingEnabled) {
        this.clock = clock;
        this.pooledInfo = pooledInfo;
        this.downstream = downstream;
        this.loggingEnabled = loggingEnabled;
        this.verboseLoggingEnabled = verboseLoggingEnabled;
    }

    @Override
    public void onRequestSubmitted(
            String controllerId, ControllerEventsHolder.ControllerCallerInfo callerContext) {
        boolean isImageSet;
        long nowMs = clock.now();
        ImageRequestInfo info = acquireInfo();
        info.callerInfo = callerContext;
        info.controllerId = controllerId;
        // Statuses 3, 5 and 6 count as already set: status 3 skips the update, while status 0
        // stamps cancelTimeMs and sends update event 4 before the finish.
        isImageSet = info.imageLoadStatus == 3 || info.imageLoadStatus == 5 || info.imageLoadStatus == 6;
        if (!isImageSet) {
            info.cancelTimeMs = nowMs;
            dispatchUpdate(info, 4);
        }
        // Runs whether or not the update was sent, so every submit ends with finish event 2.
        info.visibilityState = 2;
        info.invisibleTimeMs = nowMs;
        dispatchFinish(info, 2);
    }

    @Override
    public void onRequestFailed(
            String controllerId,
            Throwable throwable,
            ControllerEventsHolder.ControllerCallerInfo callerContext) {
        long nowMs = clock.now();
        ImageRequestInfo info = acquireInfo();
        info.callerInfo = callerContext;
        info.failureTimeMs = nowMs;
        info.controllerId = controllerId;
        // Stored before dispatchUpdate so the sink sees the error and failure time with update
        // event 5.
        info.error = throwable;
        dispatchUpdate(info, 5);
        info.visibilityState = 2;
        info.invisibleTimeMs = nowMs;
        dispatchFinish(info, 2);
    }

    @Override
    public void onImageSet(
            String controllerId,
            Object callerContext,
            ControllerEventsHolder.ControllerCallerInfo imageInfo) {
        // Throws ClassCastException unless callerContext is an ImageInfo or null.
        ImageInfo info = (ImageInfo) callerContext;
        long nowMs = clock.now();
        ImageRequestInfo requestInfo = acquireInfo();
        requestInfo.callerInfo = imageInfo;
        requestInfo.imageSetTimeMs = nowMs;
        // Set and end times come from one reading, and unlike the submit and failure callbacks no
        // finish follows update event 3.
        requestInfo.requestEndTimeMs = nowMs;
        requestInfo.controllerId = controllerId;
        requestInfo.imageInfo = info;
        dispatchUpdate(requestInfo, 3);
    }

    @Override
    public void onRequestReleased(
            String controllerId,
            Object callerContext,
            ControllerEventsHolder.ControllerCallerInfo r) {
        long nowMs = clock.now();
        ImageRequestInfo info = acquireInfo();
        // Clears the info before stamping so fields from the previous request do not carry over;
        // resetting after the writes would wipe them.
        info.reset();
        info.submitTimeMs = nowMs;
        info.controllerId = controllerId;
        info.callerContext = callerContext;
        info.callerInfo = r;
        dispatchUpdate(info, 0);
        info.visibilityState = 1;
        info.visibleTimeMs = nowMs;
        dispatchFinish(info, 1);
    }

    @Override
    public void close() {
        ImageRequestInfo info = acquireInfo();
        // Releases the pooled object itself, since acquireInfo hands back pooledInfo.
        info.release();
    }

    public final ImageRequestInfo acquireInfo() {
        return Boolean.FALSE.booleanValue()
                ? new ImageRequestInfo()
                : pooledInfo;
    }

    // Lazily starts the shared dispatch thread when logging is enabled.
    public final boolean startHandlerIfEnabled() {
        // Checked on every call, so changing the setting switches later notifications between
        // inline and queued delivery.
        boolean isLoggingEnabled = loggingEnabled.get();
        if (!isLoggingEnabled) {
            return false;
        }

        // Double-checked creation under the class lock lets only one thread be started even when
        // several instances reach this point together.
        if (dispatchHandler == null) {
            synchronized (ImagePerfDispatchListener.class) {
                if (dispatchHandler == null) {
                    HandlerThread dispatchThread = new HandlerThread("ImagePerfControllerListener2Thread");
                    dispatchThread.start();
                    // getLooper waits until the started thread has prepared its looper and returns
                    // null only if the thread is not alive, which requireNonNull turns into an
                    // exception.
                    Looper looper = dispatchThread.getLooper();
                    Objects.requireNonNull(looper);
                    // The handler keeps the downstream of whichever instance created it first.
                    dispatchHandler = new ListenerMessageHandler(looper, downstream);
                }
            }
        }
        return isLoggingEnabled;
    }

    public final void dispatchUpdate(ImageRequestInfo info, int event) {

        if (startHandlerIfEnabled()) {
            Handler handler = dispatchHandler;
            Objects.requireNonNull(handler);
            // Handler runs the lambda set as the message callback, not handleMessage; what, arg1
            // and obj carry the same update in the form handleMessage reads.
            Message message = Message.obtain(handler, () -> ((ImagePerfSink) downstream).notifyUpdate(info, event));
            message.what = 1;
            message.arg1 = event;
            message.obj = info;
            dispatchHandler.sendMessage(message);
        } else {
            ((ImagePerfSink) downstream).notifyUpdate(info, event);
        }
    }

    public final void dispatchFinish(ImageRequestInfo info, int event) {
        if (startHandlerIfEnabled()) {
            Handler handler = dispatchHandler;
            Objects.requireNonNull(handler);
            // Same scheme as dispatchUpdate, with what 2 marking a finish instead of an update.
            Message message = Message.obtain(handler, () -> ((ImagePerfSink) downstream).notifyFinish(info, event));
            message.what = 2;
            message.arg1 = event;
            message.obj = info;
            dispatchHandler.sendMessage(message);
        } else {
            ((ImagePerfSink) downstream).notifyFinish(info, event);
        }
    }

    /**
     * Decodes messages by what: 1 becomes notifyUpdate and 2 notifyFinish on the stored
     * downstream, with arg1 as the event; other values are ignored.
     */
    public static class ListenerMessageHandler extends Handler {
        public final ImagePerfSinkProvider downstream;

        public ListenerMessageHandler(Looper looper, ImagePerfSinkProvider downstream) {
            super(looper);
            this.downstream = downstream;
        }

        @Override
        public void handleMessage(Message message) {
            Object obj = message.obj;
            Objects.requireNonNull(obj);
            ImageRequestInfo info = (ImageRequestInfo) obj;
            switch (message.what) {
                case 1:
                    ImagePerfSinkProvider provider = downstream;
                    int event = message.arg1;
                    ((ImagePerfSink) provider).notifyUpdate(info, event);
                    break;
                case 2:
                    ImagePerfSinkProvider provider2 = downstream;
                    int event2 = message.arg1;
                    ((ImagePerfSink) provider2).notifyFinish(info, event2);
                    break;
            }

        }
    }
}
