// Stand-in for a Firestore auth credentials holder (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 fills; not used by the app's jobs.
package auth;

import authapi.InternalAuth;

import java.util.concurrent.atomic.AtomicReference;

public final class TokenProviderHolder {
    public final AtomicReference<InternalAuth> provider = new AtomicReference<>();
}
