/*
 * Provides shared functions selected by kind, usable as an AndroidX Function, an RxJava Function
 * or a Task continuation. apply maps kind 0 to Boolean.TRUE, kind 1 to a Failure outcome wrapping
 * the throwable, and every other kind to its input cast to List. then returns -1 whatever the
 * task.
 */
package app.callbacks;

import androidx.arch.core.util.Function;

import messaging.ServiceState;
import results.Outcome;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.List;

public final class SwitchFunction implements Function, io.reactivex.rxjava3.functions.Function, Continuation {

    public static final SwitchFunction VOID_TO_TRUE = new SwitchFunction(0);
    public static final SwitchFunction THROWABLE_WRAPPER = new SwitchFunction(1);
    public static final SwitchFunction LIST_CAST = new SwitchFunction(2);
    public static final SwitchFunction NEGATIVE_ONE = new SwitchFunction(3);

    public final int kind;

    public SwitchFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        switch (this.kind) {
            case 0:
                Void ignored = (Void) input;
                return Boolean.TRUE;
            case 1:
                return new Outcome.Done.Failure<>(((Throwable) input));
            // Both LIST_CAST and NEGATIVE_ONE reach this branch. A non-List input throws
            // ClassCastException.
            default:
                return (List<?>) input;
        }
    }

    @Override
    public Object then(Task task) {
        Object lock = ServiceState.lock;
        // Returns a boxed -1 for every task, whether it succeeded or failed.
        return -1;
    }
}
