/*
 * Runs on the UI thread after a snapshot is saved, showing mapImage with the saved file and hiding
 * the text label.
 */
package app.feed;

import android.net.Uri;
import android.util.Log;
import android.view.View;

public class UpdateImageTask implements Runnable {
    public final SnapshotListener snapshotListener;
    public final Uri uri;

    public UpdateImageTask(SnapshotListener snapshotListener, Uri uri) {
        this.snapshotListener = snapshotListener;
        this.uri = uri;
    }

    @Override
    public void run() {
        Log.v("b", "p: " + snapshotListener.cameraIdleListener.readyCallback.layoutListener.item.position + ", " +
                "UPDATE IMAGE AFTER GETTING MAP");
        snapshotListener.cameraIdleListener.readyCallback.layoutListener.item.mapImage.setVisibility(View.VISIBLE);
        snapshotListener.cameraIdleListener.readyCallback.layoutListener.item.mapLabel.setVisibility(View.INVISIBLE);
        // The URI was evicted from Fresco's cache in SnapshotListener, so this loads the newly
        // written file.
        snapshotListener.cameraIdleListener.readyCallback.layoutListener.item.mapImage.setImageURI(uri);
    }
}
