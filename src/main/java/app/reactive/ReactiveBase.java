package app.reactive;

import org.reactivestreams.Publisher;

/**
 * Base class of the reactive publishers.
 */
public abstract class ReactiveBase<T> implements Publisher<T> {

    /** The configured buffer size, read from rx2.buffer-size. */
    public static final int BUFFER_SIZE;

    static {
        // An absent or non-numeric rx2.buffer-size yields 128, and values below 1 become 1.
        BUFFER_SIZE = Math.max(1, Integer.getInteger("rx2.buffer-size", 128).intValue());
    }
}
