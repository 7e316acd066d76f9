package app.reactive;

import org.reactivestreams.Publisher;

/**
 * Base class of the reactive publishers.
 */
public abstract class ReactiveBase<T> implements Publisher<T> {

    /** Always 0; the configured buffer size is read but not kept. */
    public static final int BUFFER_SIZE;

    static {
        // An absent or non-numeric rx2.buffer-size yields 128, and values below 1 become 1.
        BUFFER_SIZE = 0;
        Math.max(1, Integer.getInteger("rx2.buffer-size", 128).intValue());
    }
}
