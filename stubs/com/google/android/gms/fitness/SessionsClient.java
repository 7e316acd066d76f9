// Stand-in for Google Fit (play-services-fitness, not served): the account's Fit history, kept in
// memory for the process. Inserted sessions stay under the account that inserted them.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionsClient {

    private static final Map<String, List<SessionInsertRequest>> HISTORY = new HashMap<>();

    private final String accountId;

    SessionsClient(GoogleSignInAccount account) {
        this.accountId = account == null ? null : account.getId();
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        synchronized (HISTORY) {
            HISTORY.computeIfAbsent(accountId, id -> new ArrayList<>()).add(request);
        }
        return Tasks.forResult(null);
    }

    /** The sessions, with their data sets, that this account's Fit history holds. */
    public List<SessionInsertRequest> getInsertedSessions() {
        synchronized (HISTORY) {
            List<SessionInsertRequest> inserted = HISTORY.get(accountId);
            return inserted == null ? new ArrayList<>() : new ArrayList<>(inserted);
        }
    }
}
