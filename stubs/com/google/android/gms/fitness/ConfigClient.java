// Stand-in for Google Fit (play-services-fitness, not served): Fit settings; no Fit service.
// Turning Fit off takes back the scopes the account granted to the app.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {

    private final GoogleSignInAccount account;

    ConfigClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> disableFit() {
        GoogleSignInAccount.revokeScopes(account);
        return Tasks.forResult(null);
    }
}
