// Stand-in for Cloud Functions for Firebase (not served): each callable function the app names
// runs here in the process, on the Firestore and Auth stand-ins' data (see CloudFunctions).
package com.google.firebase.functions;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFunctions {
    private static final Map<String, FirebaseFunctions> INSTANCES = new HashMap<>();

    private final String region;

    private FirebaseFunctions(String region) {
        this.region = region;
    }

    public static FirebaseFunctions getInstance() {
        return getInstance("us-central1");
    }

    public static synchronized FirebaseFunctions getInstance(String regionOrCustomDomain) {
        FirebaseFunctions functions = INSTANCES.get(regionOrCustomDomain);
        if (functions == null) {
            functions = new FirebaseFunctions(regionOrCustomDomain);
            INSTANCES.put(regionOrCustomDomain, functions);
        }
        return functions;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name, new HttpsCallableOptions.Builder().build());
    }

    public HttpsCallableReference getHttpsCallable(String name, HttpsCallableOptions options) {
        return new HttpsCallableReference(name, options);
    }
}
