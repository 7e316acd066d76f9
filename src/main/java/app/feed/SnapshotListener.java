/*
 * Saves the map snapshot as a JPEG thumbnail, marks it cached and swaps it into the item. Another
 * user's remote entry writes to serverThumbPath and records a Memo with status 97. An own entry
 * writes to localThumbPath and sets status 97 on the record, and with no Realm either kind adds
 * the position to hiddenIds instead. It then detaches the off-screen MapView and posts
 * UpdateImageTask with the file's URI.
 */
package app.feed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import app.data.model.Memo;

import app.util2.FileUtils;

public class SnapshotListener implements GoogleMap.SnapshotReadyCallback {
    public final CameraIdleListener cameraIdleListener;

    public SnapshotListener(CameraIdleListener cameraIdleListener) {
        this.cameraIdleListener = cameraIdleListener;
    }

    @Override
    public void onSnapshotReady(final Bitmap bitmap) {
        File mapFile;
        // Uses the same owner test as createView to choose between the server and local thumbnail
        // paths.
        if (cameraIdleListener.readyCallback.layoutListener.item.isRemote &&
                !Objects.equals(cameraIdleListener.readyCallback.layoutListener.item.state.session.getUserId(),
                        cameraIdleListener.readyCallback.layoutListener.item.feed.getUserId())) {
            // The path is keyed by the feed owner, the record identifier and the feed timestamp.
            String pathMap = FileUtils.serverThumbPath(cameraIdleListener.readyCallback.layoutListener.item.state.activity,
                    cameraIdleListener.readyCallback.layoutListener.item.feed.getUserId(),
                    cameraIdleListener.place.getIdentifier(),
                    cameraIdleListener.readyCallback.layoutListener.item.feed.getTimestamp());
            mapFile = new File(pathMap);
            boolean written = false;
            try {
                // FileOutputStream replaces any earlier file at this path.
                FileOutputStream out = new FileOutputStream(mapFile);
                // Quality 100 is the highest JPEG setting. An IOException is only logged, and the
                // entry is then left unmarked.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without Realm, the position goes into hiddenIds. createView accepts that in place of
            // status 97.
            // A snapshot that was not written is not marked cached.
            if (written && cameraIdleListener.readyCallback.layoutListener.item.state.realm == null) {
                cameraIdleListener.readyCallback.layoutListener.item.state.hiddenIds.add(cameraIdleListener.readyCallback.layoutListener.item.position);
            } else if (written) {
                Memo memo = new Memo();
                memo.setName(cameraIdleListener.place.getIdentifier());
                memo.setUserId(cameraIdleListener.readyCallback.layoutListener.item.feed.getUserId());
                memo.setStatus(97L);
                // The Memo, named by the record identifier, is stored through w0 between realm.a()
                // and realm.i().
                cameraIdleListener.readyCallback.layoutListener.item.state.realm.a();
                cameraIdleListener.readyCallback.layoutListener.item.state.realm.w0(memo);
                cameraIdleListener.readyCallback.layoutListener.item.state.realm.i();
            }
        } else {

            // The path is keyed by the session user, the record identifier and the record start
            // time.
            String pathMap = FileUtils.localThumbPath(cameraIdleListener.readyCallback.layoutListener.item.state.activity,
                    cameraIdleListener.readyCallback.layoutListener.item.state.session.getUserId(),
                    cameraIdleListener.place.getIdentifier(),
                    cameraIdleListener.place.getStartTime());
            mapFile = new File(pathMap);
            boolean written = false;
            try {
                FileOutputStream out = new FileOutputStream(mapFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A snapshot that was not written is not marked cached.
            if (written && cameraIdleListener.readyCallback.layoutListener.item.state.realm == null) {
                cameraIdleListener.readyCallback.layoutListener.item.state.hiddenIds.add(cameraIdleListener.readyCallback.layoutListener.item.position);
            } else if (written) {

                // The status change on place sits between realm.a() and realm.i(), the same
                // bracketing used for the Memo above.
                cameraIdleListener.readyCallback.layoutListener.item.state.realm.a();
                cameraIdleListener.place.setMapSnapshotStatus(97L);
                cameraIdleListener.readyCallback.layoutListener.item.state.realm.i();
            }
        }

        // loadMapView added this MapView to the container; removing it ends the off-screen render.
        cameraIdleListener.readyCallback.layoutListener.container.removeView(cameraIdleListener.readyCallback.layoutListener.mapView);
        cameraIdleListener.map.k(0);
        cameraIdleListener.map.d();
        Uri uri = Uri.fromFile(mapFile);
        // Evicting the URI from Fresco's cache makes the rewritten file decode afresh instead of
        // showing an older image cached under the same URI.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);
        Log.v("b", "p: " + cameraIdleListener.readyCallback.layoutListener.item.position + ", " + "onSnapshotDone");
        // runOnUiThread makes the view changes in UpdateImageTask run on the UI thread.
        cameraIdleListener.readyCallback.layoutListener.item.state.activity.runOnUiThread(new UpdateImageTask(this, uri));
    }
}
