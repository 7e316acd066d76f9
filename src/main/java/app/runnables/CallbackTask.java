/*
 * A Runnable that carries two untyped objects and an integer kind. When run, it casts the objects
 * to the types that kind expects and performs one small callback: reporting the current screen to
 * a measurement service, cancelling futures, finishing a service bind, forwarding a disconnect,
 * reporting ad impressions, sending an active-view update to a JS bridge, reading a config flag
 * under a monitor, or delivering a task result to a listener. Which role first and second play
 * depends on kind, and a wrong pairing fails with ClassCastException at run time. The only state
 * is the three final fields.
 */
package app.runnables;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ViewGroup;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import billing.BillingLog;
import ipc.ServiceConnector;
import ipc.ServiceProxy;
import ipc.TaskRunnable;

import measurement.EventTracker;
import measurement.Flags;
import measurement.MeasurementService;
import measurement.ScreenInfo;
import measurement.ScreenReporter;
import measurement.ScreenServiceConnection;

import ads.AdFuture;
import ads.ImpressionReporter;
import ads.JsBridge;

import tasks.CompletionListener;
import tasks.ListenerHolder;
import tasks.TaskResult;

import org.json.JSONObject;

public final class CallbackTask implements Runnable {
    /**
     * Selects the branch in run. Kinds 0 to 7 each have their own case, and any other value falls
     * to the default, which delivers a result to a listener.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    // same as the three-argument form, with the two objects swapped
    public CallbackTask(Object first, Object second, int kind, android.support.v4.media.a_2 marker) {
        this(second, first, kind);
    }

    public CallbackTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // kind selects which action is run on the two objects
        int type = this.kind;
        // Used only by kind 4, where it records whether a ViewGroup was supplied.
        boolean state = false;
        switch (type) {
            // Kind 6: first is a ScreenInfo or null, and second is the ScreenReporter. Without a
            // bound remote service, the failure is logged and the screen is not sent.
            case 6:
                Object event = this.second;
                ScreenReporter service = (ScreenReporter) event;
                MeasurementService service2 = service.remoteService;
                if (service2 == null) {
                    service.host.logger().error.log("Failed to send current screen to service");
                    return;
                }
                try {
                    Object eventData = this.first;
                    ScreenInfo data = (ScreenInfo) eventData;
                    // A null ScreenInfo still sends a call, with id 0 and a null name and class,
                    // alongside the package name.
                    if (data == null) {
                        long id = 0L;
                        String name = null;
                        String cls = null;
                        Object transport = this.second;
                        ScreenReporter controller = (ScreenReporter) transport;
                        String pkg = controller.host.context.getPackageName();
                        service2.setCurrentScreen(id, name, cls, pkg);
                    } else {
                        long id2 = data.id;
                        String name2 = data.name;
                        String cls2 = data.className;
                        Object transport2 = this.second;
                        ScreenReporter controller2 = (ScreenReporter) transport2;
                        String pkg2 = controller2.host.context.getPackageName();
                        service2.setCurrentScreen(id2, name2, cls2, pkg2);
                    }
                    ((ScreenReporter) this.second).onServiceUsed();
                    return;
                } catch (RemoteException err) {
                    Object realEvent = this.second;
                    ScreenReporter helper = (ScreenReporter) realEvent;
                    String msg = "Failed to send current screen to the service";
                    helper.host.logger().error.logValue(msg, err);
                    return;
                }
            // Kind 2: second is the AdFuture and first is another Future. The inner future is
            // cancelled, with interruption, only when the AdFuture itself is already cancelled;
            // otherwise nothing happens.
            case 2:
                Object event2 = this.second;
                Object event3 = this.first;
                AdFuture source = (AdFuture) event2;
                Future fut = (Future) event3;
                if (!source.isCancelled()) return;
                fut.cancel(true);
                return;
            // Kind 1: first is the ServiceConnector and second is the IBinder from the connection.
            // All work happens under the connector's monitor, the same lock DispatchTask kind 1
            // takes before checking for a bind timeout, so the two cannot interleave.
            case 1:
                Object session = this.first;
                Object extra = this.second;
                ServiceConnector connector = (ServiceConnector) session;
                IBinder target = (IBinder) extra;
                synchronized (connector) {
                    // A null binder fails the connector with code 0 and leaves state unchanged.
                    if (target == null) {
                        connector.fail(0, "Null service connection");
                        return;
                    }
                    try {
                        Object factory = this.second;
                        Object binder = factory;
                        // The ServiceProxy constructor is declared to throw RemoteException; if it
                        // does, the connector fails with code 0 and the exception message.
                        ServiceProxy proxy = new ServiceProxy((IBinder) binder);
                        Object payload = this.first;
                        ServiceConnector manager = (ServiceConnector) payload;
                        manager.service = proxy;
                    } catch (RemoteException err2) {
                        Object error = this.first;
                        String detail = err2.getMessage();
                        ServiceConnector client = (ServiceConnector) error;
                        client.fail(0, detail);
                        return;
                    }
                    // Only after the proxy is stored does state become 2 and a TaskRunnable with
                    // mode 0 get queued on the owner's executor. Because DispatchTask kind 1 fails
                    // the connector only while state is 1, a timeout check that runs after this
                    // point does nothing.
                    ServiceConnector helper = (ServiceConnector) this.first;
                    helper.state = 2;
                    helper.owner.executor.execute(new TaskRunnable(helper, 0));
                    return;
                }

            // Kind 7: first is the ComponentName and second is the ScreenServiceConnection; the
            // disconnect is forwarded with the reporter that connection holds.
            case 7:
                Object icon = this.second;
                Object label = this.first;
                ScreenReporter.onDisconnected(((ScreenServiceConnection) icon).reporter, (ComponentName) label);
                return;

            // Kind 4: first is the ImpressionReporter and second is an optional ViewGroup. Whether
            // the ViewGroup is present becomes the flag passed with each impression.
            case 4:
                Object holder = this.first;
                Object parent = this.second;
                ImpressionReporter view = (ImpressionReporter) holder;
                ViewGroup group = (ViewGroup) parent;
                if (group != null) state = true;

                // Nothing is reported until the ad has a response. Formats 1 and 2 report once,
                // with the format number as text; for example, format 2 yields
                // reportImpression(id, "2", flag). Format 6 reports twice, as "2" and then "1".
                // Any other format reports nothing.
                if (view.ad.getResponse() != null) {
                    int method = view.ad.getFormat();
                    if (method == 2 || view.ad.getFormat() == 1) {
                        int index = view.ad.getFormat();
                        String text = String.valueOf(index);
                        String label2 = view.adInfo.id;
                        boolean flag = state;
                        view.tracker.reportImpression(label2, text, flag);
                        return;
                    }
                    int flow = view.ad.getFormat();
                    int expected = 6;
                    if (flow == expected) {
                        String label3 = view.adInfo.id;
                        String method2 = "2";
                        boolean flag2 = state;
                        view.tracker.reportImpression(label3, method2, flag2);
                        String label4 = view.adInfo.id;
                        String method3 = "1";
                        boolean flag3 = state;
                        view.tracker.reportImpression(label4, method3, flag3);
                        return;
                    }
                }
                return;

            // Kind 3: first is the JsBridge and second is the JSONObject, which is dispatched
            // under the AFMA_updateActiveView event name.
            case 3:
                Object payload = this.first;
                Object json = this.second;
                JsBridge client = (JsBridge) payload;
                JSONObject obj = (JSONObject) json;
                client.dispatchEvent("AFMA_updateActiveView", obj);
                return;

            // Kind 5: first is an AtomicReference that serves as both the result slot and the
            // monitor, and second is the EventTracker. The flag value looked up for the app id is
            // stored. The finally block calls notify even when the lookup throws, so one thread
            // waiting on that reference is still woken.
            case 5:
                Object ref = this.first;
                AtomicReference gate = (AtomicReference) ref;
                synchronized (gate) {
                    try {
                        AtomicReference result = (AtomicReference) this.first;
                        Object client2 = this.second;
                        EventTracker parent2 = (EventTracker) client2;
                        result.set(parent2.host.config.getValue(parent2.host.identity().appId(), Flags.CONFIG_FLAG));
                    } finally {
                        ((AtomicReference) this.first).notify();
                    }
                }
                return;
            // Kind 0: first is a Future and second is an optional Runnable. If the future has
            // neither finished nor been cancelled, it is cancelled with interruption, a warning is
            // logged, and a non-null Runnable then runs on this same thread.
            case 0:
                Object holder2 = this.first;
                Object callback = this.second;
                Future future2 = (Future) holder2;
                Runnable task = (Runnable) callback;
                boolean finished = future2.isDone();
                if (finished) return;
                boolean cancelled = future2.isCancelled();
                if (cancelled) return;

                future2.cancel(true);
                BillingLog.warn("BillingClient", "Async task is taking too long, cancel it!");
                if (task != null)
                    task.run();
                return;
            // Any other kind: first is the TaskResult and second is the ListenerHolder. The
            // listener is read and invoked while holding the holder's lock, so other code that
            // takes that lock waits until the callback returns. A null listener means the result
            // is dropped.
            default:
                Object wrapper2 = this.second;
                ListenerHolder management = (ListenerHolder) wrapper2;
                synchronized (management.lock) {
                    CompletionListener listener = ((ListenerHolder) this.second).listener;
                    if (listener == null) return;
                    Object result2 = this.first;
                    TaskResult metadata = (TaskResult) result2;
                    listener.onComplete(metadata);
                    return;
                }
        }
    }
}
