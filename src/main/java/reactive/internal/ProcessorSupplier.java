package reactive.internal;

import io.reactivex.rxjava3.core.Flowable;

/**
 * Gives callers a Flowable of T through this interface alone.
 */
public interface ProcessorSupplier<T> {

	Flowable<T> getProcessor();

}
