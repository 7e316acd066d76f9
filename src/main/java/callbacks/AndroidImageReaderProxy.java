/*
 * Adapts an android.media.ImageReader to ImageReaderProxy, wrapping each acquired Image in an
 * AndroidImageProxy and forwarding the other calls unchanged. Every method that touches the reader
 * is synchronized on this proxy, so acquiring, closing and listener changes never overlap.
 * Image-available events reach the caller through an ImageReaderListener, which hands the work to
 * the caller's executor.
 */
package callbacks;

import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import cameracore.ImageReaderProxy;
import handlers.MainThreadHandlers;

import java.util.concurrent.Executor;

/**
 * Implementation of the ImageReaderProxy wrapping an android.media.ImageReader.
 */
public final class AndroidImageReaderProxy implements ImageReaderProxy {

	public final ImageReader imageReader;

	public AndroidImageReaderProxy(ImageReader imageReader) {
		this.imageReader = imageReader;
	}

	@Override
	public synchronized ImageProxy acquireLatestImage() {
		Image image = null;
		try {
			image = imageReader.acquireLatestImage();
		} catch (RuntimeException re) {
			// Handle cases where exceptions are thrown when ImageReader or Surface were closed
			// before all Images acquired.
			if (!"ImageReaderContext is not initialized".equals(re.getMessage())) {
				throw re;
			}
		}

		// A null image, whether from an empty reader or from the swallowed exception, yields null
		// rather than a proxy; any other RuntimeException has already been rethrown.
		return image == null ? null : new AndroidImageProxy(image);
	}

	@Override
	public synchronized ImageProxy acquireNextImage() {
		Image image = null;
		try {
			image = imageReader.acquireNextImage();
		} catch (RuntimeException re) {
			// Handle cases where exceptions are thrown when ImageReader or Surface were closed
			// before all Images acquired.
			if (!"ImageReaderContext is not initialized".equals(re.getMessage())) {
				throw re;
			}
		}

		return image == null ? null : new AndroidImageProxy(image);
	}

	@Override
	public synchronized void close() {
		imageReader.close();
	}

	@Override
	public synchronized int getImageFormat() {
		return imageReader.getImageFormat();
	}

	@Override
	public synchronized int getHeight() {
		return imageReader.getHeight();
	}

	@Override
	public synchronized int getWidth() {
		return imageReader.getWidth();
	}

	@Override
	public synchronized Surface getSurface() {
		return imageReader.getSurface();
	}

	@Override
	public synchronized void setImageListener(final ImageReaderProxy.ImageAvailableCallback listener, Executor executor) {
		ImageReaderListener readerListener = new ImageReaderListener(this, executor, listener);
		// Each call builds a fresh listener and replaces any earlier one on the reader; the
		// reader's callback runs on the handler from MainThreadHandlers, and the listener then
		// moves the work onto executor.
		imageReader.setOnImageAvailableListener(readerListener, MainThreadHandlers.handler());
	}

	@Override
	public synchronized void clearImageListener() {
		imageReader.setOnImageAvailableListener(null, null);
	}

	@Override
	public synchronized int getMaxImages() {
		return imageReader.getMaxImages();
	}
}
