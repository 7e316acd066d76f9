package app.rx.functions;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/** All standard Consumers and Actions used by operators to sequence computations. */
public final class Functions {

    /** Singleton consumer that on call completes normally. */
    public static final Consumer<Object> EMPTY_CONSUMER = new EmptyConsumer();

    /** Singleton consumer that hands its Throwable parameter to the global error handler. */
    public static final Consumer<Throwable> ERROR_CONSUMER = new ErrorConsumer();

    /** A singleton Action which does nothing when called. */
    public static final Action EMPTY_ACTION = new EmptyAction();

    /** A singleton Runnable which does nothing when run. */
    public static final Runnable EMPTY_RUNNABLE = new EmptyRunnable();

    /** A EmptyConsumer, which does nothing when accept an parameter. */
    public static final class EmptyConsumer implements Consumer<Object> {
        /**
         * Ignores its argument. Use the shared EMPTY_CONSUMER instance instead of creating new
         * ones.
         */
        @Override
        public void accept(Object v) {
            // nothing to do
        }

        @Override
        public String toString() {
            // Fixed names make the shared instances recognisable in debug output.
            return "EmptyConsumer";
        }
    }

    /** Action which does nothing. */
    public static final class EmptyAction implements Action {
        /**
         * Shared as EMPTY_ACTION. It has no state, so one instance serves every caller.
         */
        @Override
        public void run() {
            // nothing
        }

        @Override
        public String toString() {
            return "EmptyAction";
        }
    }

    /** Runnable which does nothing. */
    public static final class EmptyRunnable implements Runnable {
        /**
         * Shared as EMPTY_RUNNABLE. It has no state, so one instance serves every caller.
         */
        @Override
        public void run() {
            // nothing
        }

        @Override
        public String toString() {
            return "EmptyRunnable";
        }
    }

    /** A consumer which passes its Throwable parameter, wrapped into an OnErrorNotImplementedException, to the global error handler. */
    public static final class ErrorConsumer implements Consumer<Throwable> {
        /**
         * The wrapper marks this as an error that reached a subscriber with no error handler
         * before it goes to the global handler.
         */
        @Override
        public void accept(Throwable t) {
            RxJavaPlugins.onError(new OnErrorNotImplementedException(t));
        }
    }
}
