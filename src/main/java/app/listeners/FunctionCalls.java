/*
 * Chains a Cloud Functions callable onto a readiness task, so the named function is called only
 * after that task succeeds, and its result becomes the result of the returned task.
 */
package app.listeners;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableOptions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.Map;

/**
 * Calls one Cloud Function by name once the ready task from FunctionCallOptions.create has
 * finished. A failed ready task fails the call with its exception.
 */
public final class FunctionCalls {

    private FunctionCalls() {
    }

    public static Task<HttpsCallableResult> call(final FirebaseFunctions functions,
                                                 final String name,
                                                 final Map<String, ?> data,
                                                 final HttpsCallableOptions options,
                                                 Task<?> ready) {
        @SuppressWarnings("unchecked")
        Task<Object> readyTask = (Task<Object>) ready;
        // continueWithTask runs once ready finishes; rethrowing its exception fails the returned
        // task without calling the function.
        return readyTask.continueWithTask(new Continuation<Object, Task<HttpsCallableResult>>() {
            @Override
            public Task<HttpsCallableResult> then(Task<Object> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                // The callable is looked up only at this point, with the caller's options; if the
                // call itself fails, the returned task fails too.
                return functions.getHttpsCallable(name, options).call(data);
            }
        });
    }
}
