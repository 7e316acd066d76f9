// Stand-in for Cloud Functions' HttpsCallableResult (not served): what a function returned.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;
    /** The returned data under the short name that the app's code reads. */
    public final Object a;

    HttpsCallableResult(Object data) {
        this.data = data;
        this.a = data;
    }

    public Object getData() {
        return data;
    }
}
