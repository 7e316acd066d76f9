/*
 * Bridges ImageReader's image-available callback to an ImageAvailableCallback by posting a
 * CallbackTask, which carries the reader proxy and the callback, onto the given executor.
 */
package callbacks;

import android.media.ImageReader;

import app.callbacks.CallbackTask;
import cameracore.ImageReaderProxy;

import java.util.Objects;
import java.util.concurrent.Executor;

// An OnImageAvailableListener to wrap the ImageAvailableCallback.
public final class ImageReaderListener implements ImageReader.OnImageAvailableListener {

	public final AndroidImageReaderProxy readerProxy;
	public final Executor executor;
	public final ImageReaderProxy.ImageAvailableCallback listener;

	public ImageReaderListener(
			AndroidImageReaderProxy readerProxy,
			Executor executor,
			ImageReaderProxy.ImageAvailableCallback capture) {
		this.readerProxy = readerProxy;
		this.executor = executor;
		this.listener = capture;
	}

	@Override
	public final void onImageAvailable(ImageReader ignored) {
		Objects.requireNonNull(readerProxy);
		// The ImageReader argument goes unused; the task works through readerProxy, and
		// requireNonNull above throws at once if that field is null.
		executor.execute(new CallbackTask(readerProxy, listener, 2));
	}
}
