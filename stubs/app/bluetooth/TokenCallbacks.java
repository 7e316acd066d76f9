// Stand-in for an App Check token listener (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 registers; not used by the app's jobs.
package app.bluetooth;

import appcheckapi.AppCheckInterop;

public final class TokenCallbacks implements AppCheckInterop.TokenListener {
    public static final TokenCallbacks LISTENER = new TokenCallbacks();

    /** The last token told. */
    public volatile Object token;

    @Override
    public void onTokenChanged(Object token) {
        this.token = token;
    }
}
