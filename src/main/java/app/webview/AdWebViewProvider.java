/*
 * Supplies a web view that is already loading a URL, returned as a PendingResult through
 * AsyncSupplier. supply builds the view through WebViewFactory, wraps it in a WebViewFuture,
 * attaches a DispatchingListener to its client, and then starts the load. The five fields are
 * typed Object because three constructors store different kinds of values in them, and supply
 * casts them to the types of the five-argument constructor.
 */
package app.webview;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;

import com.google.android.gms.internal.ads.zzcpa;

import adcore.AdComponent;
import adcore.AdServices;
import common.AdClientConfig;
import common.AdEventListener;
import common.AdEventTracker;
import common.AdSizeSpec;
import common.AdVersionInfo;
import common.AdViewContainer;
import common.AdWebView;
import common.AdWebViewClient;
import common.AdWebViewClientImpl;
import common.AdWebViewImpl;
import common.AsyncSupplier;
import common.PendingResult;
import common.WebViewFactory;
import common.WebViewFuture;
import customtabs.TabsCallback;
import customtabs.TabsService;
import listeners.DispatchingListener;

public final class AdWebViewProvider implements AsyncSupplier {

    /**
     * The field names match the five-argument constructor. The other two constructors put
     * unrelated values into the same slots, so the names describe only that case.
     */
    public final Object context;
    public final Object settings;
    public final Object listener;
    public final Object adConfig;

    public final Object url;
    public AdWebViewProvider(TabsService client, TabsCallback callback,
                      ComponentName componentName, PendingIntent sessionId) {
        this.context = new Object();
        this.settings = client;
        this.listener = callback;
        this.adConfig = componentName;
        this.url = sessionId;
    }

    public AdWebViewProvider(AdEventListener listener, AdViewContainer adView,
                 Long timestamp, String signature) {
        this.url = this;
        this.listener = listener;
        this.adConfig = adView;
        this.context = timestamp;
        this.settings = signature;
    }

    /**
     * Only values from this constructor fit the casts in supply. Calling supply on an instance
     * built by another constructor throws ClassCastException.
     */
    public AdWebViewProvider(Context context, AdClientConfig settings, AdVersionInfo listener,
                 AdComponent adConfig, String url) {
        this.context = context;
        this.settings = settings;
        this.listener = listener;
        this.adConfig = adConfig;
        this.url = url;
    }

    @Override
    public final PendingResult supply() throws zzcpa {
        Context context = (Context) this.context;
        AdClientConfig settings = (AdClientConfig) this.settings;
        AdVersionInfo listener = (AdVersionInfo) this.listener;
        AdComponent adConfig = (AdComponent) this.adConfig;
        String url = (String) this.url;
        WebViewFactory factory = AdServices.instance.webViewFactory;

        AdWebView adWebView = WebViewFactory.create(context, AdSizeSpec.create(), "", false, false, settings, null,
                (AdVersionInfo) listener, null, null, adConfig, new AdEventTracker(), null, null);
        WebViewFuture webView = new WebViewFuture<>(adWebView);
        // These casts assume the factory returns an AdWebViewImpl whose client is an
        // AdWebViewClientImpl; any other type throws ClassCastException.
        AdWebViewImpl impl = (AdWebViewImpl) adWebView;
        AdWebViewClient client = impl.getClient();
        ((AdWebViewClientImpl) client).loadListener = new DispatchingListener(webView, 5);
        // The load listener is attached before loadUrl, so it is already in place when loading
        // starts. The future is returned without waiting for the load to finish.
        impl.webView.loadUrl(url);
        return webView;
    }
}
