package app.webview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import browser.TabsEventCallback;
import customtabs.TabsCallback;
import customtabs.TabsService;

/**
 * Wraps a bound Custom Tabs service. The context passed to the constructor is not kept.
 */
public class CustomTabsClientHelper {
    public final TabsService service;
    public final ComponentName componentName;

    public CustomTabsClientHelper(TabsService service, ComponentName componentName, Context context) {
        this.service = service;
        this.componentName = componentName;
    }

    /**
     * Binds to a Custom Tabs provider.
     * @param context {@link Context} to use for binding to the service.
     * @param packageName Package to bind to; not restricted when empty.
     * @param connection {@link CustomTabsServiceConnection} used for the binding.
     * @return true if the binding succeeded.
     */
    public static boolean bindCustomTabsService(Context context, String packageName,
                                         CustomTabsServiceConnection connection) {
        // Keeps the application context rather than the caller's, so the connection does not hold
        // on to an Activity.
        connection.applicationContext = context.getApplicationContext();
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        // A null or empty package leaves the intent implicit, so any installed provider may answer
        // the bind.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // BIND_WAIVE_PRIORITY stops this binding from raising the provider process's priority to
        // match the app.
        return context.bindService(intent, connection,
                Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    public AdWebViewProvider newSession(TabsEventCallback callback) {
        TabsCallback sessionCallback = new CustomTabsSessionCallback(this);
        try {
            // Returns null when the service refuses the session or the remote call fails, so
            // callers must check for null.
            return service.newSession(sessionCallback)
                    ? new AdWebViewProvider(service, sessionCallback, componentName, null) : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public boolean warmup(long flags) {
        try {
            // A failed remote call reports false, the same as a refused warmup.
            return service.warmup(flags);
        } catch (RemoteException e) {
            return false;
        }
    }
}
