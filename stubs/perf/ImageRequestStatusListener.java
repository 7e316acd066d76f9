// Stand-in for Fresco's image status listener (needs native code; disguised name).
package perf;

public interface ImageRequestStatusListener {

    void onStatusChanged(String id, int progress, boolean isGif, String imageOriginSubcategory);
}
