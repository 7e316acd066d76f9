package reactive.internal;

import streams.Processor;

/**
 * Gives callers a Processor of T through this interface alone.
 */
public interface ProcessorSupplier<T> {

	Processor<T> getProcessor();

}
