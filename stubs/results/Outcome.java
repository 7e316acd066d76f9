// Stand-in for a library's operation outcome type (disguised name) that
// app/callbacks/SwitchFunction builds; not used by the app's jobs.
package results;

public abstract class Outcome<T> {
    /** A finished operation. */
    public abstract static class Done<T> extends Outcome<T> {
        /** Finished with an error. */
        public static final class Failure<T> extends Done<T> {
            public final Throwable error;

            public Failure(Throwable error) {
                this.error = error;
            }
        }
    }
}
