/*
 * Decides, after the off-screen map reports loaded, whether to render again or take its snapshot.
 * It compares the value read from map.e().b with the one stored for the item's position in the
 * adapter's progressByPosition map. On a mismatch, or when no value is stored, it stores the new
 * value and calls loadMapView again. It hands the map a SnapshotListener once the two agree, or
 * when showComments is already set and nothing is stored.
 */
package app.feed;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

import app.data.model.SyncRecord;

public class CameraIdleListener implements GoogleMap.OnMapLoadedCallback {
    /**
     * Leads through MapLayoutListener to the MapFeedItem and to its shared FeedAdapter, whose maps
     * and flags this listener reads and changes.
     */
    public final MapReadyCallback readyCallback;
    public final GoogleMap map;
    public final SyncRecord place;

    public CameraIdleListener(MapReadyCallback readyCallback, GoogleMap map, SyncRecord place) {
        this.readyCallback = readyCallback;
        this.map = map;
        this.place = place;
    }

    @Override
    public void onMapLoaded() {
        Log.v("b", "p: " + readyCallback.layoutListener.item.position + ", " + "Map Loaded!");
        // Reloads the map until the zoom level matches the previous render
        if (!readyCallback.layoutListener.item.state.showComments || readyCallback.layoutListener.item.state.progressByPosition
                .containsKey(readyCallback.layoutListener.item.position)) {
            // Trace: a first load with nothing stored stores, say, 14.5 and reloads; the next load
            // reads 14.5 again, matches, and sets showComments. showComments lives on the shared
            // adapter, so once it is set, a later position with nothing stored goes straight to
            // the SKIP branch.
            if (readyCallback.layoutListener.item.state.progressByPosition.containsKey(readyCallback.layoutListener.item.position)) {
                float z1 = readyCallback.layoutListener.item.state.progressByPosition.get(readyCallback.layoutListener.item.position)
                        .floatValue();
                if (z1 != map.e().b) {
                    Log.v("b", "p: " + readyCallback.layoutListener.item.position + ", " + "ZOOM NOT EQUAL!!!" + " z1: " + z1 + ", z2: " + map.e().b);
                    readyCallback.layoutListener.item.state.progressByPosition.put(readyCallback.layoutListener.item.position, map.e().b);
                    readyCallback.layoutListener.item.loadMapView();
                    return;
                } else {
                    Log.v("b", "p: " + readyCallback.layoutListener.item.position + ", " + "goodZoomFound!" + " ZOOM EQUAL");
                    readyCallback.layoutListener.item.state.showComments = true;
                }
            } else {
                Log.v("b", "p: " + readyCallback.layoutListener.item.position + ", " + "Zoom not init, Retry for good zoom!");
                readyCallback.layoutListener.item.state.progressByPosition.put(readyCallback.layoutListener.item.position, map.e().b);
                readyCallback.layoutListener.item.loadMapView();
                return;
            }
        } else {
            Log.v("b", "p: " + readyCallback.layoutListener.item.position + ", " + "goodZoomFound!" + " SKIP");
        }
        map.s(new SnapshotListener(this));
    }
}
