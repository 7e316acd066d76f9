// Stand-in for Firebase App Check's interop provider (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 calls; not used by the app's jobs.
package appcheckapi;

public interface AppCheckInterop {
    interface TokenListener {
        void onTokenChanged(Object token);
    }

    void addListener(TokenListener listener);
}
