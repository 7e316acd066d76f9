// Part of the FirebaseUI Firestore paging stand-in (FirebaseUI not served): builds the caller's
// androidx.paging CombinedLoadStates by reflection, so the stand-in compiles without
// androidx.paging; callers that listen to load states have it on their class path.
package com.firebase.ui.firestore.paging;

import java.lang.reflect.Constructor;

final class LoadStates {
    private LoadStates() {
    }

    // kind: 0 loading, 1 not loading, 2 error
    static Object loadState(int kind, boolean endReached, Throwable error) throws ReflectiveOperationException {
        switch (kind) {
            case 0:
                return Class.forName("androidx.paging.LoadState$Loading").getField("INSTANCE").get(null);
            case 1:
                return Class.forName("androidx.paging.LoadState$NotLoading").getConstructor(boolean.class).newInstance(endReached);
            default:
                return Class.forName("androidx.paging.LoadState$Error").getConstructor(Throwable.class).newInstance(error);
        }
    }

    static Object combined(Object refresh, Object prepend, Object append) throws ReflectiveOperationException {
        Class<?> loadState = Class.forName("androidx.paging.LoadState");
        Class<?> statesClass = Class.forName("androidx.paging.LoadStates");
        Object source = statesClass.getConstructor(loadState, loadState, loadState).newInstance(refresh, prepend, append);
        Class<?> combinedClass = Class.forName("androidx.paging.CombinedLoadStates");
        for (Constructor<?> constructor : combinedClass.getConstructors()) {
            if (constructor.getParameterCount() == 5) {
                return constructor.newInstance(refresh, prepend, append, source, null);
            }
        }
        throw new NoSuchMethodException("CombinedLoadStates(refresh, prepend, append, source, mediator)");
    }
}
