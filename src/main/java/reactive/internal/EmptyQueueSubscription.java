/*
 * A subscription and fusion queue that is always empty: poll returns null, isEmpty is true, offer
 * throws and requests are ignored, while subclasses may still override cancel and drainPending.
 */
package reactive.internal;

import io.reactivex.rxjava3.operators.QueueSubscription;
import subscriptions.Subscription;

public abstract class EmptyQueueSubscription<T> implements QueueSubscription<T>, Subscription<T> {

	@Override
	public void cancel() {
	}

	@Override
	public final void clear() {
	}

	@Override
	public void drainPending() {
	}

	@Override
	public final boolean isEmpty() {
		return true;
	}

	@Override
	public final void request(long n) {
	}

	@Override
	public final int requestFusion(int mode) {
		// Only async fusion is granted: with ASYNC being 2, a request for ANY (3) returns 2, and a
		// request for SYNC (1) returns 0.
		return mode & 2;
	}

	@Override
	public final boolean offer(T e) {
		throw new UnsupportedOperationException("Should not be called!");
	}

	@Override
	public final T poll() {
		return null;
	}
}
