// Stand-in for Fresco's decoded-image info (needs native code; disguised name).
package image;

public interface ImageInfo {

    int getWidth();

    int getHeight();
}
