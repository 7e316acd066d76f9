/*
 * Waits for one global layout of the item's view, then asks the MapView for its map with a
 * MapReadyCallback.
 */
package app.feed;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.MapView;

public class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MapFeedItem item;
    public final MapView mapView;
    public final ViewGroup container;

    public MapLayoutListener(MapFeedItem item, MapView mapView, ViewGroup container) {
        this.item = item;
        this.mapView = mapView;
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layout passes do not request the map again.
        item.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mapView.a(new MapReadyCallback(this));
    }
}
