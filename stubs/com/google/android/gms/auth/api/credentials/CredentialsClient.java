// Stand-in for Play services auth Credentials (Smart Lock, not served): no saved credentials,
// so turning auto sign-in off always succeeds.
package com.google.android.gms.auth.api.credentials;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CredentialsClient {

    private final Context context;
    private final CredentialsOptions options;
    private boolean autoSignInDisabled;

    CredentialsClient(Context context, CredentialsOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<Void> disableAutoSignIn() {
        autoSignInDisabled = true;
        return Tasks.forResult(null);
    }
}
