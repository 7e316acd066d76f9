// Part of the Cloud Firestore stand-in (not served): snapshot listeners, told on the main looper
// once at the start and again whenever a write changes what they see.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Objects;
import java.util.function.Supplier;

final class Listeners {
    private Listeners() {
    }

    static <T> ListenerRegistration watch(final FirebaseFirestore firestore, final Activity activity,
                                          final Supplier<T> snapshots, final EventListener<T> listener) {
        final Object[] last = new Object[1];
        final boolean[] removed = new boolean[1];
        final Runnable watcher = new Runnable() {
            @Override
            public void run() {
                if (removed[0]) {
                    return;
                }
                T snapshot = snapshots.get();
                if (last[0] != null && Objects.equals(key(last[0]), key(snapshot))) {
                    return;
                }
                last[0] = snapshot;
                // The error argument is always null here, while Firestore calls the listener with
                // a null value and an exception when a listen fails.
                listener.onEvent(snapshot, null);
            }
        };
        final ListenerRegistration registration = new ListenerRegistration() {
            @Override
            public void remove() {
                removed[0] = true;
                firestore.removeWatcher(watcher);
            }
        };
        firestore.addWatcher(watcher);
        firestore.post(watcher);
        if (activity != null) {
            // An activity-scoped listener is removed when the activity stops.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity stopped) {
                    if (stopped == activity) {
                        registration.remove();
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle b) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                }
            });
        }
        return registration;
    }

    private static Object key(Object snapshot) {
        if (snapshot instanceof DocumentSnapshot) {
            return ((DocumentSnapshot) snapshot).contents();
        }
        if (snapshot instanceof QuerySnapshot) {
            return ((QuerySnapshot) snapshot).contents();
        }
        return snapshot;
    }
}
