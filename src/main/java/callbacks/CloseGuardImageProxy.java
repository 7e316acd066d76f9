package callbacks;

// Wrapper class to make sure that the original ImageProxy is closed only once.
public final class CloseGuardImageProxy extends ImageProxyDelegate {
	public boolean closed = false;

	public CloseGuardImageProxy(ImageProxy imageProxy) {
		super(imageProxy);
	}

	@Override
	public synchronized void close() {
		// The flag is checked and set under the lock, so concurrent calls forward exactly once.
		if (!closed) {
			closed = true;
			super.close();
		}
	}
}
