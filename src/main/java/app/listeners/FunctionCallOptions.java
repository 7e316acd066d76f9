package app.listeners;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableOptions;

import java.util.Map;

/**
 * Options and the ready task for FunctionCalls.call.
 */
public final class FunctionCallOptions {

    private FunctionCallOptions() {
    }

    /**
     * The task a call waits for: it completes once providerReady has, and fails with its
     * exception. attempts must be positive (the callers pass 5).
     */
    @SuppressWarnings("unchecked")
    public static Task<Void> create(FirebaseFunctions functions, int attempts, Task<?> providerReady) {
        if (attempts <= 0) {
            throw new IllegalArgumentException("attempts must be positive");
        }
        return ((Task<Object>) providerReady).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return Tasks.forResult(null);
            }
        });
    }

    /**
     * Puts key/value into the call data (for example "push" = true) and returns default options.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static HttpsCallableOptions withEntry(Map data, String key, Object value) {
        data.put(key, value);
        return new HttpsCallableOptions.Builder().build();
    }
}
