/*
 * Shows a route map thumbnail for a feed entry, and renders and caches one when no cached image
 * exists. createView shows a saved JPEG when the entry is marked cached and the file exists.
 * Otherwise, while the adapter is refreshing, it starts one render per position, and for another
 * user's remote entry it first fetches and parses the activity from Firestore into place.
 * loadMapView then adds an off-screen MapView whose chain of callbacks (MapLayoutListener,
 * MapReadyCallback, CameraIdleListener, SnapshotListener, UpdateImageTask) writes the file and
 * swaps it into mapImage.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.firestore.model.ResourcePath;

import com.nortalia.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import io.realm.Realm;

import java.io.File;
import java.util.Objects;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.facebook.drawee.drawable.ScalingUtils;

import com.google.firebase.firestore.core.Query;


import app.data.model.Memo;
import app.data.model.SyncRecord;

import app.sync.SyncTask;

import app.util2.ActivityHelper;
import app.util2.FileUtils;
import app.util2.ThemeUtils;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.model.DocumentKey;

public class MapFeedItem extends FeedItem {
    /**
     * Both are set in createView and toggled later by the render chain, so createView must run
     * before loadMapView.
     */
    public SimpleDraweeView mapImage;
    public TextView mapLabel;
    public static final int ZERO = 0;

    @Override
    public View createView(Context context, ViewGroup viewGroup) {
        ViewGroup mapLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_feed_pager_item_map,
                viewGroup, false);
        // Kept on the item because loadMapView hangs its MapLayoutListener on this view's tree
        // observer.
        rootView = mapLayout;
        mapImage = mapLayout.findViewById(R.id.spv_map);
        mapLabel = mapLayout.findViewById(R.id.tv_map);

        Drawable mapPlaceholder = context.getResources().getDrawable(R.drawable.ic_map, null);
        mapPlaceholder.setTint(ThemeUtils.resolveColor(context, R.attr.colorOnSurface));
        mapImage.getHierarchy().o(
                mapPlaceholder,
                ScalingUtils.ScaleType.CENTER_INSIDE);

        // Stays false unless a cached file is found, and that decides whether a render is
        // considered below.
        boolean imageSet = false;

        File mapFile;
        // This branch covers only remote entries owned by a user other than the session user; the
        // session user's own entries use place and the local path below.
        if (isRemote && !Objects.equals(state.session.getUserId(), feed.getUserId())) {
            Realm realm = state.realm;
            // Looks up the cache marker by the feed's uuid and userId; SnapshotListener stores a
            // Memo with status 97 after writing another user's snapshot.
            Memo memo = realm.where(Memo.class)
                    .equalTo("uuid", feed.getUuid())
                    .equalTo("userId", feed.getUserId())
                    .findFirst();
            // A cached file counts only when a Memo exists, it has status 97 or the position is in
            // hiddenIds, and the file at serverThumbPath exists; short-circuiting assigns mapFile
            // only once the earlier parts hold.
            if (memo != null && (memo.getStatus() != 0 && memo.getStatus() == 97 ||
                    state.hiddenIds.contains(position))
                    && (mapFile =
                    new File(FileUtils.serverThumbPath(context,
                            feed.getUserId(),
                            feed.getUuid(),
                            feed.getTimestamp()))).exists()) {
                imageSet = true;
                mapImage.setVisibility(View.VISIBLE);
                mapLabel.setVisibility(View.INVISIBLE);
                Uri uri = Uri.fromFile(mapFile);
                mapImage.setImageURI(uri);
            }
            if (!imageSet) {
                // Renders only while the adapter is refreshing; otherwise this branch leaves
                // visibility as inflated.
                if (state.isRefreshing) {
                    // expandedIds makes the fetch and render start at most once per position, even
                    // if createView runs again for it.
                    if (!state.expandedIds.contains(position)) {
                        state.expandedIds.add(position);
                        FirebaseFirestore fs = FirebaseFirestore.e();
                        fs.d();

                        // Builds users/{userId} with the same segment checks Firestore applies to references
                        ResourcePath activity = ResourcePath.fromString("users");
                        Query fqb = Query.atPath(activity);
                        Objects.requireNonNull(fqb);
                        Objects.requireNonNull(fs);
                        // The collection path must give an odd value from q() and the document
                        // path an even one, or an IllegalArgumentException ends createView.
                        if (activity.q() % 2 != 1) {
                            throw new IllegalArgumentException(
                                    "Invalid collection reference. Collection " +
                                            "references must have an odd number of segments, but "
                                            +
                                            activity.e() + " has " + activity.q());
                        }
                        String userId = feed.getUserId();
                        // A null userId throws NullPointerException with this message before any
                        // path is built.
                        java.util.Objects.requireNonNull(userId, "Provided document path must not be null.");
                        ResourcePath documentPath = (ResourcePath) fqb.getPath().append(ResourcePath.fromString(userId));
                        if (documentPath.q() % 2 != 0) {
                            throw new IllegalArgumentException(
                                    "Invalid document reference. Document " +
                                            "references must have an even number of segments, but "
                                            +
                                            documentPath.e() + " has " + documentPath.q());
                        }
                        DocumentReference baseRef =
                                new DocumentReference(new DocumentKey(documentPath), fs);

                        // Reads the activity document named by the feed uuid under the user's
                        // reference; the nested callbacks run when the read and then the parse
                        // complete.
                        baseRef.b("activities").o(feed.getUuid())
                                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    // Parsing is itself asynchronous, so its result is handled in
                                    // a second listener.
                                    Task<SyncRecord> syncRecordTask = SyncTask.parseActivity(task.getResult());
                                    syncRecordTask.addOnCompleteListener(new OnCompleteListener<SyncRecord>() {
                                        @Override
                                        public void onComplete(Task<SyncRecord> task) {
                                            if (task.isSuccessful()) {
                                                final SyncRecord place = task.getResult();
                                                // A missing or invalid record shows the text label.
                                                // A failed fetch or parse shows the text label too.
                                                if (place != null && ActivityHelper.isValid(place)) {
                                                    // place must be stored before loadMapView, which
                                                    // tags the MapView with it for MapReadyCallback to
                                                    // read.
                                                    MapFeedItem.this.place = place;
                                                    loadMapView();
                                                } else {
                                                    mapLabel.setVisibility(View.VISIBLE);
                                                    mapImage.setVisibility(View.INVISIBLE);
                                                }
                                            } else {
                                                mapLabel.setVisibility(View.VISIBLE);
                                                mapImage.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });
                                } else {
                                    mapLabel.setVisibility(View.VISIBLE);
                                    mapImage.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                    // Both views hide while a render is pending; UpdateImageTask shows mapImage
                    // once the snapshot file exists.
                    mapImage.setVisibility(View.INVISIBLE);
                    mapLabel.setVisibility(View.INVISIBLE);
                    Log.v("b", "p: " + position + ", Load " + feed.getUuid() + " bitmap map from google map api!");
                }
            }
        } else {
            // Own entries need a non-null place here; status 97 is what SnapshotListener sets on
            // place after saving, and hiddenIds is the fallback it uses when the adapter has no
            // Realm.
            if (((place.getMapSnapshotStatus() != 0 && place.getMapSnapshotStatus() == 97) ||
                    state.hiddenIds.contains(position))
                    && (mapFile =
                    new File(FileUtils.localThumbPath(context,
                            state.session.getUserId(),
                            feed.getUuid(),
                            place.getStartTime()))).exists()) {
                imageSet = true;
                mapImage.setVisibility(View.VISIBLE);
                mapLabel.setVisibility(View.INVISIBLE);
                Uri uri = Uri.fromFile(mapFile);
                mapImage.setImageURI(uri);
            }
            if (!imageSet) {
                if (state.isRefreshing) {
                    if (!state.expandedIds.contains(position)) {
                        state.expandedIds.add(position);
                        // Local entries already hold place, so rendering starts directly without a
                        // fetch.
                        loadMapView();
                    }
                    mapImage.setVisibility(View.INVISIBLE);
                    mapLabel.setVisibility(View.INVISIBLE);
                    Log.v("b", "p: " + position + ", Load " + feed.getUuid() + " bitmap map from google map api!");
                } else {
                    // Not refreshing and no cached file: the text label replaces the image.
                    mapLabel.setVisibility(View.VISIBLE);
                    mapImage.setVisibility(View.INVISIBLE);
                }
            }
        }
        return mapLayout;
    }

    /**
     * Needs createView to have run, since it registers on this.rootView; each call inflates and
     * adds a new MapView, including each retry from CameraIdleListener.
     */
    public final void loadMapView() {
        DisplayMetrics metrics = new DisplayMetrics();
        state.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // Map height is fixed at 260dp (780 px at density 3), while width is the full display
        // width.
        int mPaddingVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260,
                state.activity.getResources().getDisplayMetrics());
        final MapView mapView = (MapView) state.activity.getLayoutInflater().inflate(R.layout.view_lite_map, null);
        MapsInitializer.initialize(mapView.getContext().getApplicationContext());
        mapView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, mPaddingVertical);
        // Off-screen placement: the map is only rendered to take a snapshot
        params.topMargin = -height;
        params.leftMargin = -width;
        mapView.setLayoutParams(params);
        // MapReadyCallback reads the record back from this tag and stops if it is null.
        mapView.setTag(place);

        mapView.setClickable(false);
        mapView.b(null);
        mapView.c();
        mapView.setElevation(100);
        final ViewGroup rootView = (ViewGroup) state.activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Attaching to the activity's content view lets the map take part in layout;
        // SnapshotListener removes it from this same container.
        rootView.addView(mapView);
        mapView.forceLayout();

        // The map is requested only after a global layout of the item's view; the listener carries
        // the container so the map can be detached later.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new MapLayoutListener(this, mapView, rootView));


    }
}
