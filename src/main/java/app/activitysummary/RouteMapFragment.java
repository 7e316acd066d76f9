/*
 * Draws a stored route on a Google map inside the route screen. onViewCreated takes the
 * RouteActivity host, and onResume copies the host route's points into a LatLng array for the
 * polyline and a Viewport list for distance markers, then registers for the map through
 * LayoutReadyCallbackHolder. drawRoute runs from onResult once the map arrives, or straight from
 * onResume when the map is already held; it needs both points and map to be set. It draws the line
 * and markers, fits the camera to the route bounds and sets a zoom floor after the move.
 */
package app.activitysummary;

import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.nortalia.android.activities.RouteActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.ossrs.yasea.R;

import app.data.model.GeoPoint;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.util2.AppLogger;
import app.util2.LayoutReadyCallbackHolder;
import app.util2.RouteMapUtils;
import app.util2.ThemeUtils;

public class RouteMapFragment extends SupportMapFragment implements LayoutReadyCallbackHolder.LayoutResultCallback {
    /**
     * Log tag taken from the class name.
     */
    public static final String TAG = RouteMapFragment.class.getSimpleName();
    public GoogleMap map;
    /**
     * Route as map coordinates, in the same order as the route's points.
     */
    public LatLng[] points;
    /**
     * The same points as Viewports, the form RouteMapUtils receives inside a WorkoutSession.
     */
    public RealmList<Viewport> routePoints;
    public RouteActivity routeActivity;

    public final void drawRoute() {
        // A single-point or empty route draws nothing and leaves the camera alone.
        if (this.points.length > 1) {
            this.map.d();
            GoogleMap googleMap = this.map;
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.J(this.points);
            // The line takes the theme's primary colour and is 7 pixels wide.
            polylineOptions.color(ThemeUtils.getThemeColor(getContext(), R.attr.colorPrimary));
            polylineOptions.width(7.0f);
            googleMap.b(polylineOptions);
            // Bounds of the route, with the longitude span taken across the antimeridian where shorter
            double south = Double.POSITIVE_INFINITY;
            double north = Double.NEGATIVE_INFINITY;
            double west = Double.NaN;
            LatLng[] latLngArr = this.points;
            double east = Double.NaN;
            for (LatLng latLng : latLngArr) {
                com.google.android.gms.common.internal.Preconditions.checkNotNull(latLng, "point must not be null");
                south = Math.min(south, latLng.latitude);
                north = Math.max(north, latLng.latitude);
                double longitude = latLng.longitude;
                if (Double.isNaN(west)) {
                    west = longitude;
                    east = west;
                } else if (west <= east ? !(west <= longitude) || !(longitude <= east) : !(west <= longitude) && !(longitude <= east)) {
                    if (((west - longitude + 360.0) % 360.0)
                            < ((longitude - east + 360.0) % 360.0)) {
                        west = longitude;
                    } else {
                        east = longitude;
                    }
                }
            }
            // Holds here, since the length check guarantees that points were seen.
            com.google.android.gms.common.internal.Preconditions.checkState(!Double.isNaN(west), "no included points");
            LatLngBounds latLngBounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
            // The route is wrapped as a single session with zero elapsed time, the shape
            // interpolatePoints takes.
            ArrayList<WorkoutSession> arrayList = new ArrayList<>();
            WorkoutSession workoutSession = new WorkoutSession();
            workoutSession.elapsed = 0L;
            workoutSession.entries = this.routePoints;
            arrayList.add(workoutSession);
            // Distance markers follow the unit system from the host session's settings.
            List<LatLng> interpolatedPoints = RouteMapUtils.interpolatePoints(arrayList, this.routeActivity.session.getSettings().getUnitSystem());
            RouteMapUtils.createDistanceMarkers(getContext(), interpolatedPoints, this.map, this.routeActivity.session.getSettings().getUnitSystem());
            GoogleMap googleMap2 = this.map;
            Objects.requireNonNull(googleMap2);
            // Keeps the camera target inside the route bounds.
            googleMap2.setLatLngBoundsForCameraTarget(latLngBounds);
            // Moves the camera to the bounds with 50 pixels of padding over 1 ms; the callback's
            // onFinish runs once the move is done.
            this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50), 1, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    String tag = RouteMapFragment.TAG;
                    String logTag = RouteMapFragment.TAG;
                    float zoom = RouteMapFragment.this.map.e().b;
                    Application application = AppLogger.application;
                    GoogleMap googleMap3 = RouteMapFragment.this.map;
                    // Zoom out two levels from the fitted bounds
                    float maxZoom = googleMap3.e().b - 2.0f;
                    googleMap3.setMinZoomPreference(maxZoom);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        RouteActivity routeActivity = this.routeActivity;
        if (routeActivity != null) {
            // Rebuilt on every resume, so the arrays match the host's route at that moment.
            LatLng[] latLngArr = new LatLng[routeActivity.route.getPoints().size()];
            this.points = latLngArr;
            this.routePoints = new RealmList<>();
            for (int i = 0; i < this.routeActivity.route.getPoints().size(); i++) {
                GeoPoint point = this.routeActivity.route.getPoints().get(i);
                this.points[i] = new LatLng(point.getLatitude(), point.getLongitude());
                Viewport viewport = new Viewport();
                viewport.setLatitude(point.getLatitude());
                viewport.setLongitude(point.getLongitude());
                this.routePoints.add(viewport);
            }
            // Registers this fragment for the map; its onResult stores the map and draws.
            new LayoutReadyCallbackHolder(this, this);
            // On a later resume the map is already held, so the route is redrawn right away.
            if (this.map != null) {
                drawRoute();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The cast assumes a RouteActivity host; onResume skips all work while this is null.
        this.routeActivity = (RouteActivity) getActivity();
    }

    @Override
    public void onResult(GoogleMap googleMap) {
        // Kept for drawRoute and for redraws on later resumes.
        this.map = googleMap;
        googleMap.l(false);
        drawRoute();
    }
}
