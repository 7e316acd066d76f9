// Stand-in for CameraX's asynchronous future step (not on the class path; disguised name) that the
// merged camera callbacks in app/callbacks implement; not used by the app's jobs.
package camerafutures;

import concurrency.PendingFuture;

public interface AsyncTransform {
    /** The future of the next step, given the value of the one before. */
    PendingFuture apply(Object input) throws Exception;
}
