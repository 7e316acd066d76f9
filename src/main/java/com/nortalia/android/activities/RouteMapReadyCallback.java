/*
 * Draws a workout's recorded route on a map and snapshots it to a PNG file that becomes the share
 * image. When the map is ready it adds one polyline per session with points, while growing
 * latitude bounds and a longitude range that may cross the 180° meridian. With more than one point
 * in total, it adds distance markers and fits the camera to those bounds with padding. Once the
 * map has loaded it saves a snapshot to the thumbnail path, removes the map view, evicts the
 * file's URI from Fresco's cache and shows it in sdvShare on the UI thread. Any exception during
 * setup is caught and printed.
 */
package com.nortalia.android.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.util2.FileUtils;
import app.util2.RouteMapUtils;

public class RouteMapReadyCallback implements OnMapReadyCallback {
    public final FitnessActivityShareActivity activity;
    public final MapStyleOptions mapConfig;
    public final ViewGroup container;
    public final MapView mapView;

    public RouteMapReadyCallback(FitnessActivityShareActivity activity, MapStyleOptions mapConfig, ViewGroup container, MapView mapView) {
        this.activity = activity;
        this.mapConfig = mapConfig;
        this.container = container;
        this.mapView = mapView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {

            // Customize the styling of the base map.
            googleMap.d();
            googleMap.j(mapConfig);

            // Latitude bounds start at the infinities so the first point sets both; longitudes
            // start as NaN, which marks that no point has been seen yet.
            double minLat = Double.POSITIVE_INFINITY;
            double maxLat = Double.NEGATIVE_INFINITY;
            double minLng = Double.NaN;
            double maxLng = Double.NaN;
            int numberOfPoints = 0;
            for (WorkoutSession measurement : activity.record.getSessions()) {
                // Sessions without points add no polyline and leave the bounds untouched.
                if (measurement.getPoints().size() > 0) {
                    LatLng[] points = new LatLng[measurement.getPoints().size()];
                    for (int i = 0; i < measurement.getPoints().size(); i++) {
                        Viewport viewport = measurement.getPoints().get(i);
                        points[i] = new LatLng(viewport.getLatitude(), viewport.getLongitude());
                        com.google.android.gms.common.internal.Preconditions.checkNotNull(points[i], "point must not be null");

                        // Update view bounds
                        minLat = Math.min(minLat, points[i].a);
                        maxLat = Math.max(maxLat, points[i].a);
                        // Update view longitude values if either are NaN, or one is between the others.
                        double lng = points[i].b;
                        if (Double.isNaN(minLng)) {
                            minLng = lng;
                            maxLng = lng;
                        } else {
                            // The minLng and maxLng refer to a possibly flipped area longitudinally.
                            if (minLng <= maxLng) {
                                // For a point outside the range, the code compares its westward
                                // gap to minLng with its eastward gap from maxLng and extends the
                                // nearer side: with 10..20 and lng 5, the gaps are
                                // (10-5+360)%360=5 and (5-20+360)%360=345, so minLng becomes 5.
                                if (!(minLng <= lng && lng <= maxLng)) {
                                    if (((minLng - lng + 360.0) % 360.0)
                                            < ((lng - maxLng + 360.0) % 360.0)) {
                                        minLng = lng;
                                    } else {
                                        maxLng = lng;
                                    }
                                }
                            // Otherwise, the region is already flipped, so we only need to consider
                            // interval distances there.
                            } else if (!(minLng <= lng) && !(lng <= maxLng)) {
                                if (((minLng - lng + 360.0) % 360.0)
                                        < ((lng - maxLng + 360.0) % 360.0)) {
                                    minLng = lng;
                                } else {
                                    maxLng = lng;
                                }
                            }
                        }
                        // numberOfPoints counts points across all sessions, not per session.
                        numberOfPoints++;
                    }
                    // Each session's polyline takes that session's route style.
                    googleMap.b(RouteMapUtils.createPolylineOptions(this.activity, points, measurement.getRouteStyle()));
                }
            }

            // With zero or one point, no markers, camera fit or snapshot happen; the checkState
            // below always passes here because the first point has already replaced the NaN.
            if (numberOfPoints > 1) {
                List<LatLng> newWrapper = RouteMapUtils.interpolatePoints(activity.record.getSessions(), this.activity.userProfile.getSettings().getUnitSystem());
                RouteMapUtils.createFilteredDistanceMarkers(this.activity, newWrapper, googleMap, activity.userProfile.getSettings().getUnitSystem(), false);

                com.google.android.gms.common.internal.Preconditions.checkState(!Double.isNaN(minLng), "no included points");
                // LatLngBounds takes southwest then northeast corners and allows a southwest
                // longitude greater than the northeast one to express a range crossing 180°.
                LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
                // 8 dp in pixels; at a density of 2.0 that is 16 px, giving 48 px top padding and
                // 16 px on the other sides.
                int mapPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        8, activity.getResources().getDisplayMetrics());
                googleMap.setPadding(mapPadding, mapPadding * 3, mapPadding, mapPadding);
                // Padding 0 here relies on the map padding set above; this newLatLngBounds form
                // needs the map view already laid out, and an exception from it is caught by the
                // outer catch.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

                googleMap.k(1);
                // The snapshot waits for the map-loaded callback so the tiles and route are drawn
                // before capture.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                // The file name is built by FileUtils.localThumbPath from the user
                                // id, the record id with "-test" appended, and the record's start
                                // timestamp.
                                File savedPath = new File(FileUtils.localThumbPath(activity, activity.userProfile.getUserId(), activity.record.getId() + "-test", activity.record.getStartTimestamp()));
                                // Write to new file
                                try {
                                    // A write failure is only printed; the steps below still run
                                    // and point the image view at that path.
                                    FileOutputStream outputStream = new FileOutputStream(savedPath);
                                    // A PNG is lossless, so the quality value 100 has no effect on
                                    // it.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                container.removeView(mapView);
                                googleMap.k(0);
                                googleMap.d();

                                final Uri uri = Uri.fromFile(savedPath);
                                // Evicting the URI makes Fresco reload the new file instead of
                                // showing a cached image stored under the same path.
                                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);
                                // runOnUiThread runs the update at once on the UI thread, or posts
                                // it there from any other thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.binding.sdvShare.setImageURI(uri);
                                    }
                                });
                            }
                        });

                    }
                });
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
