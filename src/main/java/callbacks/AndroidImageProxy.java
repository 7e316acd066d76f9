/*
 * Adapts an android.media.Image to ImageProxy by forwarding format, size and close straight to the
 * image and wrapping each of its planes once, at construction. The plane array and the image info
 * are fixed when the object is built, so every later call returns the same objects.
 */
package callbacks;

import android.graphics.Matrix;
import android.media.Image;

import cameracore.TagBundle;

import java.nio.ByteBuffer;

// Turns an android.media.Image into an ImageProxy.
public final class AndroidImageProxy implements ImageProxy {

	public final Image image;
	public final AndroidPlaneProxy[] planes;
	public final ImageInfo imageInfo;

	public AndroidImageProxy(Image image) {
		this.image = image;

		Image.Plane[] planes = image.getPlanes();
		// Image.getPlanes may return null; an empty array is stored instead, so getPlanes here
		// never returns null.
		if (planes != null) {
			this.planes = new AndroidPlaneProxy[planes.length];
			for (int i = 0; i < planes.length; i++) {
				this.planes[i] = new AndroidPlaneProxy(planes[i]);
			}
		} else {
			this.planes = new AndroidPlaneProxy[0];
		}
		// The image info is built once from the image timestamp, an empty tag bundle, 0 and an
		// identity Matrix, and is not refreshed afterwards.
		this.imageInfo = new SimpleImageInfo(TagBundle.EMPTY, image.getTimestamp(), 0, new Matrix());
	}

	@Override
	public synchronized int getFormat() {
		return image.getFormat();
	}

	@Override
	public synchronized int getHeight() {
		return image.getHeight();
	}

	@Override
	public synchronized int getWidth() {
		return image.getWidth();
	}

	@Override
	public synchronized void close() {
		image.close();
	}

	@Override
	public synchronized ImageProxy.PlaneProxy[] getPlanes() {
		return planes;
	}

	@Override
	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public static final class AndroidPlaneProxy implements ImageProxy.PlaneProxy {

		public final Image.Plane plane;

		public AndroidPlaneProxy(Image.Plane plane) {
			this.plane = plane;
		}

		@Override
		public synchronized int getRowStride() {
			return plane.getRowStride();
		}

		@Override
		public synchronized ByteBuffer getBuffer() {
			return plane.getBuffer();
		}
	}
}
