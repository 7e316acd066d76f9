/*
 * A Runnable carrying one untyped target and an integer kind. When run, it casts target to the
 * type that kind expects and performs one action: registering an ad listener, posting a device
 * update to the UI thread, failing a service bind still pending, starting or refreshing ad
 * components, attaching a spacer view, clearing an expired app set ID, or, by default, logging a
 * campaign event from a cached referrer. Kind 2 does nothing. Pairing a kind with the wrong target
 * type fails with ClassCastException when run.
 */
package app.runnables;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Objects;
import java.util.concurrent.Executor;

import adlisteners.AdListener;
import adservices.AdServices;
import appset.AppSetStore;
import com.nortalia.android.activities.SkuDetailsRunnable;
import ipc.ServiceConnector;
import ipc.TaskRunnable;

import measurement.EventTracker;
import measurement.ReferrerHandler;

import ads.AdChannel;
import ads.AdConfig;
import ads.AdController;
import ads.AdFilter;
import ads.AdOverlay;
import ads.EventProcessor;
import ads.Refresher;
import ads.ThreadChecker;

public final class DispatchTask implements Runnable {
    /**
     * Kinds 0 to 10 each have their own case; any other value, such as 11, runs the referrer
     * default.
     */
    public final int kind;
    public final Object target;

    public DispatchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind selects which action is run against target
        switch (kind) {
            // Kind 3: target is an AdListener, which is added to the registry held by the
            // AdServices singleton.
            case 3:
                Object helper = target;
                AdListener listener = (AdListener) helper;
                AdServices.instance.registry.add(listener);
                return;

            // Kind 0: target is cast to BleController and then to ScanHolder, so it must be both.
            // The static BleDevice.current is read here on the calling thread and handed to the
            // task that later runs on the activity's UI thread.
            case 0:
                {
                    BleController holder = (BleController) target;
                    DeviceState record = BleDevice.current;
                    ScanHolder manager = (ScanHolder) holder;
                    Activity activity = manager.outer.host.activity;
                    Runnable task = new SkuDetailsRunnable(manager, record, null);
                    activity.runOnUiThread(task);
                    return;
                }

            // Kind 1 is the bind-timeout check. Under the connector's monitor, the same one
            // CallbackTask kind 1 holds when the binder arrives, the connector fails with code 1
            // only if state is still 1. Once the binder has moved state to 2, this does nothing.
            case 1:
                ServiceConnector connector = (ServiceConnector) target;
                synchronized (connector) {
                    int state = connector.state;
                    if (state == 1) {
                        connector.fail(1, "Timed out while binding");
                    }
                }
                return;

            // Kind 2 only breaks out of the switch, and run returns with no effect.
            case 2:
                break;

            // Kind 4: target is an EventProcessor, and process runs on this thread.
            case 4:
                Object events = target;
                EventProcessor processor = (EventProcessor) events;
                processor.process();
                return;

            // Kind 5: the spacer is created on first use, full width (-1 is MATCH_PARENT) and zero
            // height. It is added only when the container is not already its parent, so repeated
            // runs attach it once.
            case 5:
                Object panel = target;
                AdOverlay manager = (AdOverlay) panel;
                View header = manager.spacer;
                if (header == null) {
                    View gap = new View(manager.container.getContext());
                    manager.spacer = gap;
                    gap.setLayoutParams(new FrameLayout.LayoutParams(-1, 0));
                }
                View view2 = manager.container;
                View child = manager.spacer;
                if (view2 != child.getParent())
                    manager.container.addView(manager.spacer);
                return;

            // Kind 6: target is an AdController, which is started on this thread.
            case 6:
                Object holder2 = target;
                AdController controller = (AdController) holder2;
                controller.start();
                return;

            // Kind 7 only casts target to AdFilter and throws NullPointerException when it is
            // null.
            case 7:
                Object gate = target;
                AdFilter filter = (AdFilter) gate;
                Objects.requireNonNull(filter);
                return;

            // Kind 8: on the main thread, state change 5 is applied directly. On any other thread,
            // a TaskRunnable with mode 8 is queued on the channel owner's executor instead.
            case 8:
                Object adTarget = target;
                AdChannel channel = (AdChannel) adTarget;
                Objects.requireNonNull(channel);
                ThreadChecker config = AdConfig.instance.threadChecker;
                boolean flag = ThreadChecker.isMainThread();
                if (flag) {
                    channel.onStateChanged(5);
                    return;
                }
                Executor executor = channel.owner.executor();
                TaskRunnable mode = new TaskRunnable(channel, 8);
                executor.execute(mode);
                return;

            case 9:
                Object slider = target;
                Refresher animator = (Refresher) slider;
                animator.refresh();
                return;

            // Kind 10: an expiry of -1 means the ID never expires. Otherwise the stored values are
            // removed once the current time is strictly past the expiry; for example, expiry 1000
            // and now 1001 clears them, but now 1000 does not.
            case 10:
                Object storage = target;
                AppSetStore store = (AppSetStore) storage;
                long expiry = store.getExpiryTime();
                long now = System.currentTimeMillis();
                boolean expired = (expiry != -1L && now > expiry);
                if (expired) {
                    Context ctx = store.context;
                    SharedPreferences prefs = ctx.getSharedPreferences("app_set_id_storage", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    // commit writes synchronously and returns false on failure. A failed removal
                    // is only logged, and the second removal below still runs.
                    boolean cleared = editor.remove("app_set_id").commit();
                    if (!cleared) {
                        Context c2 = store.context;
                        String pkg = c2.getPackageName();
                        String tag = "AppSet";
                        StringBuilder sb = new StringBuilder();
                        sb.append("Failed to clear app set ID generated for App ");
                        sb.append(pkg);
                        Log.e(tag, sb.toString());
                    }
                    Context c3 = store.context;
                    SharedPreferences prefs2 = c3.getSharedPreferences("app_set_id_storage", 0);
                    SharedPreferences.Editor editor2 = prefs2.edit();
                    boolean cleared2 = editor2.remove("app_set_id_last_used_time").commit();
                    if (!cleared2) {
                        Context c4 = store.context;
                        String pkg2 = c4.getPackageName();
                        String tag2 = "AppSet";
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("Failed to clear app set ID last used time for App ");
                        sb2.append(pkg2);
                        Log.e(tag2, sb2.toString());
                    }
                }
                return;

            // Any other kind: target is an EventTracker, and its ReferrerHandler is processed.
            // checkThread is called before anything else. Nothing further happens unless
            // shouldProcess is true.
            default:
                ReferrerHandler session = ((EventTracker) target).referrerHandler;
                session.host.scheduler().checkThread();

                boolean running = session.shouldProcess();
                if (running) {
                    boolean enabled = session.isCacheExpired();
                    if (enabled) {
                        // Expired cache: the stored referrer is cleared first, then an _cmpx event
                        // is logged with origin auto, source and medium "(not set)", _cis intent
                        // and _cc 1.
                        session.host.prefs().cachedReferrer.set(null);

                        Bundle extras = new Bundle();
                        extras.putString("source", "(not set)");
                        extras.putString("medium", "(not set)");
                        extras.putString("_cis", "intent");
                        extras.putLong("_cc", 1L);

                        String id = "auto";
                        String name = "_cmpx";
                        Bundle params = extras;
                        session.host.analytics().logEvent(id, name, params);

                    } else {
                        // Valid cache: an empty or null referrer is only logged. Either way, the
                        // stored referrer is cleared once this branch ends.
                        String last = session.host.prefs().cachedReferrer.get();

                        boolean empty = TextUtils.isEmpty(last);
                        if (empty) {
                            session.host.logger().debug.log("Cache still valid but referrer not found");

                        } else {
                            long elapsed = session.host.prefs().referrerTimestamp.get();

                            // stored time rounded down to the hour, one hour back
                            long window = elapsed / 3600000L;
                            // For example, a stored 9,000,000 gives 9,000,000 / 3,600,000 = 2,
                            // minus 1 = 1, so the bucket is 3,600,000. A stored 0 gives
                            // -3,600,000.
                            long delta = -1L;
                            long start = delta + window;
                            long bucket = start * 3600000L;

                            // The referrer string is parsed as a URI. Each query parameter becomes
                            // a string attribute, and the URI path becomes the event origin,
                            // falling back to "app" when there is no path.
                            Uri uri = Uri.parse(last);
                            Bundle attrs = new Bundle();
                            String path = uri.getPath();
                            Pair pair = new Pair(path, attrs);

                            Iterable names = uri.getQueryParameterNames();
                            for (String key : (Iterable<String>) names) {
                                // getQueryParameter returns only the first value of a repeated
                                // key, so a duplicated parameter is logged once with its first
                                // value.
                                String val = uri.getQueryParameter(key);
                                attrs.putString(key, val);
                            }

                            // pair.second is the same Bundle as attrs, so the _cc set here is part
                            // of the logged parameters.
                            Bundle bundle = (Bundle) pair.second;
                            bundle.putLong("_cc", bucket);

                            Object origin = pair.first;
                            String src = (origin == null) ? "app" : (String) origin;

                            String type = "_cmp";
                            session.host.analytics().logEvent(src, type, attrs);
                        }

                        session.host.prefs().cachedReferrer.set(null);
                    }

                    // Reached after either cache branch, so the referrer timestamp is reset to 0
                    // every time shouldProcess is true.
                    long zero = 0L;
                    session.host.prefs().referrerTimestamp.set(zero);
                }
        }
    }
}
