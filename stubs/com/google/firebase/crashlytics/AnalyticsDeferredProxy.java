// Stand-in for a Crashlytics internal named by merged callback code: forwards analytics events to
// an analytics connector once one is available; there is none here, so it records nothing.
package com.google.firebase.crashlytics;

public class AnalyticsDeferredProxy {

    public static void a(AnalyticsDeferredProxy proxy, Object event) {
    }
}
