// Stand-in for Cloud Functions' HttpsCallableReference (not served): calls one named function.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Completes at once from an in-process run; the SDK calls over HTTPS.
 */
public class HttpsCallableReference {
    private final String name;
    private final HttpsCallableOptions options;

    HttpsCallableReference(String name, HttpsCallableOptions options) {
        this.name = name;
        this.options = options;
    }

    public Task<HttpsCallableResult> call() {
        return call(null);
    }

    public Task<HttpsCallableResult> call(Object data) {
        try {
            return Tasks.forResult(new HttpsCallableResult(CloudFunctions.run(name, data)));
        } catch (FirebaseFunctionsException e) {
            return Tasks.forException(e);
        }
    }
}
