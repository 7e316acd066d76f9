package reactive.internal;

import org.reactivestreams.Publisher;

/**
 * Gives callers the Publisher of T through this interface alone.
 */
public interface PublisherSupplier<T> {

	/**
	 * @return the source of T
	 */
	Publisher<T> getPublisher();

}
