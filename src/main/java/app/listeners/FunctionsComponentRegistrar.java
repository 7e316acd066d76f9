/*
 * Supplies the default FirebaseFunctions instance as a component factory through one shared
 * INSTANCE, and chains a callable function call after another task.
 */
package app.listeners;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableOptions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Component factory that delegates to {@link FunctionsRegistrar}.
 */
public final class FunctionsComponentRegistrar implements ComponentFactory<Object> {

    public final static FunctionsComponentRegistrar INSTANCE;

    @Override
    public Object create(ComponentContainer container) {

        // The container is ignored; every call returns FirebaseFunctions.getInstance().
        return FirebaseFunctions.getInstance();
    }

    static {
        FunctionsComponentRegistrar functionsComponentRegistrar = new FunctionsComponentRegistrar();
        INSTANCE = functionsComponentRegistrar;
    }

    public static Task callFunction(FirebaseFunctions rpcEndpoint, final String str, final HashMap hashMap, final HttpsCallableOptions options, Task task) {
      // The prior task's outcome is discarded: continueWithTask runs this after success or failure
      // alike, and the returned task tracks only the callable, which is sent the given map.
      Continuation<Object, Task<HttpsCallableResult>> onCompleteTarget = ignored -> rpcEndpoint.getHttpsCallable(str, options).call(hashMap);
      return task.continueWithTask(onCompleteTarget);
    }
}
