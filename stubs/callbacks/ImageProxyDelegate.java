// Compile stand-in for CameraX's forwarding image proxy (CameraX is not on the class path): passes
// every call to the wrapped image.
package callbacks;

public abstract class ImageProxyDelegate implements ImageProxy {
    public final ImageProxy image;

    protected ImageProxyDelegate(ImageProxy image) {
        this.image = image;
    }

    @Override
    public void close() {
        image.close();
    }

    @Override
    public int getFormat() {
        return image.getFormat();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public PlaneProxy[] getPlanes() {
        return image.getPlanes();
    }

    @Override
    public ImageInfo getImageInfo() {
        return image.getImageInfo();
    }
}
