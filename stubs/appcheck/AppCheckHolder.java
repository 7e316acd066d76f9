// Stand-in for a Firestore App Check credentials holder (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 fills; not used by the app's jobs.
package appcheck;

import appcheckapi.AppCheckInterop;

import java.util.concurrent.atomic.AtomicReference;

public final class AppCheckHolder {
    public final AtomicReference<AppCheckInterop> provider = new AtomicReference<>();
}
