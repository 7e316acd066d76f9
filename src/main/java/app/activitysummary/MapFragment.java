/*
 * Shows a Google map for a workout. With a route uuid, it loads the stored route from Realm, draws
 * it with start and end markers and centers on the route's bounding box. Without one, it draws the
 * live track from RunService's recorded segments. The map arrives asynchronously in onMapReady and
 * the service through the binding, so both paths call drawLiveRoute, which draws only once both
 * are present. showMapAt centers the camera just once, hides the progress bar and fades the map
 * in. While a route is shown, RunService updates move a green line along the current route
 * segment, and most fragment lifecycle calls are forwarded to the MapView.
 */
package app.activitysummary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.camera.CallbackAdapter;
import app.data.model.Album;
import app.data.model.GeoPoint;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.tracking.LocationEvent;
import com.google.maps.android.SphericalUtil;
import app.listeners.RealmQueryFactory;
import app.util2.RouteMapUtils;
import app.util2.ThemeUtils;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.services.RunService;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.UiSettings;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.common.internal.Preconditions;

public class MapFragment extends Fragment implements OnMapReadyCallback {


    public static final int INITIAL_INDEX = 0;

    /**
     * A null uuid selects live-track mode; a non-null one selects stored-route mode.
     */
    public String routeUuid;

    public Realm realm;
    public RunService runService;

    public MapView mapView;
    public ProgressBar loadingProgress;
    public ImageButton locationButton;
    public GoogleMap map;
    /**
     * Filled in one pass by drawLiveRoute from the service's segments.
     */
    public List<LatLng> routePoints = null;
    public Album route;
    /**
     * Holds the live-track polyline; being non-null is what stops drawLiveRoute from drawing
     * twice. The stored route's polyline is not kept here.
     */
    public Polyline routeLine = null;

    /**
     * Created on the first location update, then given a new pair of points on each update.
     */
    public Polyline liveTrackLine = null;
    /**
     * Used by the location button, which does nothing while this is null.
     */
    public Location lastLocation = null;
    /**
     * Holds the listener the map passes to the location source on activate; it is cleared on
     * deactivate.
     */
    public LocationSource.OnLocationChangedListener pendingCameraMove;

    /**
     * Subscribed to the service's location events in setupServiceBindings; the subscription lands
     * in disposables, which are disposed in onDestroy.
     */
    public io.reactivex.rxjava3.functions.Consumer<LocationEvent> runObserver = new CallbackAdapter(this, 3);
    public io.reactivex.rxjava3.disposables.CompositeDisposable disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();

    /**
     * One-shot flag so that showMapAt moves the camera only the first time it is called.
     */
    public boolean mapCentered = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getContext(), RunService.class);
        // Bound with auto-create; the connection is released at the end of onDestroy.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FitnessActivityActivity activity = (FitnessActivityActivity) getActivity();

        // Copies the route uuid and the Realm from the host activity; onMapReady reads both.
        routeUuid = activity.routeUuid;
        realm = activity.realm;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fitness_activity_map, container, false);

        loadingProgress = v.findViewById(R.id.pb_load_map);
        locationButton = v.findViewById(R.id.ib_my_location);

        mapView = v.findViewById(R.id.map_view);

        mapView.b(savedInstanceState);
        // The map is loaded asynchronously and handed to onMapReady.
        mapView.getMapAsync(this);

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters on the last known location at zoom 15.5 with no tilt or bearing, once
                // both the location and the map exist.
                if (lastLocation != null && map != null) {
                    LatLng center = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(center, 15.5f, 0, 0));
                    map.h(cameraUpdate);
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown order: stop route updates, dispose the location subscription, destroy the map
        // view, then unbind the service.
        if (runService != null) {
            runService.removeListener(runListener);
        }

        disposables.dispose();

        if (mapView != null) {
            // Forward to the map's lifecycle delegate, or record the state until it exists.
            mapView.onDestroy();
        }
        getActivity().unbindService(serviceConnection);
    }


    /**
     * Configures the map once it is ready and draws the selected route, if there is one.
     *
     * @param map The GoogleMap object.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        // Stored so that drawLiveRoute, showMapAt and runListener can use the map.
        this.map = map;

        map.g().d(false);

        map.l(true);
        UiSettings uiSettings = map.g();
        uiSettings.setZoomControlsEnabled(false);

        // Keep the listener the map hands to its location source.
        map.setLocationSource(new LocationSource() {
                    @Override
                    public void deactivate() {
                        pendingCameraMove = null;
                    }

                    @Override
                    public void activate(LocationSource.OnLocationChangedListener activeCameraMove) {
                        pendingCameraMove = activeCameraMove;
                    }
                }
        );

        // Stored-route mode only; live mode skips straight to drawLiveRoute.
        if (!(routeUuid == null)) {
            RealmQuery<Album> query = RealmQueryFactory.createQuery(realm, realm, Album.class);
            query.f("uuid", routeUuid);
            Album routeResult = query.h();
            if (routeResult != null) {
                route = realm.I(routeResult);
                // Latitude bounds start at infinities so the first point replaces them; longitude
                // starts as NaN to mean no point seen yet, since its range can wrap.
                double minLatitude = Double.POSITIVE_INFINITY;
                double maxLatitude = Double.NEGATIVE_INFINITY;
                double minLongitude = Double.NaN;
                double maxLongitude = Double.NaN;
                // Copies the route's tracks into an array for the polyline, the markers and the
                // bounds.
                LatLng[] latLngs = new LatLng[route.getTracks().size()];
                for (int i = 0; i < route.getTracks().size(); i++) {
                    GeoPoint point = ((GeoPoint) route.getTracks().get(i));
                    latLngs[i] = new LatLng(point.getLatitude(), point.getLongitude());
                }

                // A route needs at least two points; with fewer, nothing is drawn here and the map
                // is not centered.
                if (latLngs.length > 1) {
                    PolylineOptions routeOptions = new PolylineOptions();
                    routeOptions.add(latLngs);
                    routeOptions.color(ThemeUtils.resolveColor(getContext(), R.attr.colorPrimary));
                    routeOptions.width(7.0f);
                    map.addPolyline(routeOptions);

                    MarkerOptions startMarker = new MarkerOptions();
                    startMarker.position(latLngs[0]);
                    startMarker.title(getString(R.string.g_start));
                    startMarker.draggable(false);
                    startMarker.icon(RouteMapUtils.getStartIcon(getContext()));
                    map.addMarker(startMarker);
                    // With a duration of zero, the end marker goes on the last point. Otherwise a
                    // finish marker, rotated 180 degrees, is placed on the first point.
                    if (route.getDurationSeconds() == 0) {
                        MarkerOptions endMarker = new MarkerOptions();
                        endMarker.position(latLngs[route.getTracks().size() - 1]);
                        endMarker.title(getString(R.string.g_end));
                        endMarker.draggable(false);
                        endMarker.icon(RouteMapUtils.getStopIcon(getContext()));
                        map.addMarker(endMarker);
                    } else {
                        MarkerOptions finishMarker = new MarkerOptions();
                        finishMarker.position(latLngs[0]);
                        finishMarker.title(getString(R.string.g_finish));
                        finishMarker.draggable(false);
                        finishMarker.rotation(180.0f);
                        finishMarker.icon(RouteMapUtils.getStopIcon(getContext()));
                        map.addMarker(finishMarker);
                    }

                    // Bounds of the route; the longitude range may wrap around the antimeridian.
                    for (LatLng ll : latLngs) {
                        Preconditions.checkNotNull(ll, "point must not be null");
                        double latitude = ll.a;
                        double longitude = ll.b;
                        minLatitude = Math.min(minLatitude, latitude);
                        maxLatitude = Math.max(maxLatitude, latitude);
                        if (Double.isNaN(minLongitude)) {
                            minLongitude = longitude;
                            maxLongitude = longitude;
                        } else if (minLongitude <= maxLongitude) {
                            if (minLongitude <= longitude) {
                                if (longitude <= maxLongitude) {
                                    continue;
                                }
                            }
                        } else if (minLongitude <= longitude || longitude <= maxLongitude) {
                            continue;
                        }
                        // Extends whichever edge needs the smaller angular growth to take in the
                        // point.
                        if (((minLongitude - longitude + 360.0D) % 360.0D)
                                < ((longitude - maxLongitude + 360.0D) % 360.0D)) {
                            minLongitude = longitude;
                        } else {
                            maxLongitude = longitude;
                        }
                    }
                    // For a wrapped range, 360 is added before halving. In the example, (170 - 170
                    // + 360) / 2 = 180.
                    double centerLongitude = minLongitude <= maxLongitude
                            ? (minLongitude + maxLongitude) / 2 : (minLongitude + maxLongitude + 360.0D) / 2;
                    // Centers on the middle of the bounds at the fixed zoom of showMapAt, whatever
                    // the route's extent.
                    showMapAt(new LatLng((minLatitude + maxLatitude) / 2, centerLongitude));
                }
            }
        }
        // Needed here because the service may already be bound; in stored-route mode the call does
        // nothing.
        drawLiveRoute();
    }

    public final void drawLiveRoute() {
        // Draws only once: the map must be ready, the service bound, and no stored route selected.
        // Since it is called from both onMapReady and setupServiceBindings, whichever arrives last
        // does the drawing.
        if (routeLine == null &&
                map != null &&
                runService != null &&
                routeUuid == null) {
            PolylineOptions liveOptions = new PolylineOptions();
            liveOptions.color(ThemeUtils.resolveColor(getContext(), R.attr.colorPrimary));
            liveOptions.width(9.0f);
            routeLine = map.addPolyline(liveOptions);

            routePoints = new ArrayList<>();

            LatLng last = null;
            // Flattens all segments' points in order; last ends up as the newest point.
            for (WorkoutSession segment : runService.segments) {
                for (Viewport viewport : segment.getPoints()) {
                    last = new LatLng(viewport.getLatitude(), viewport.getLongitude());
                    routePoints.add(last);
                }
            }
            routeLine.a(routePoints);

            // With no recorded points, the camera isn't moved and the loading bar stays visible.
            if (last != null) {
                showMapAt(last);
            }
        }
    }

    public final void showMapAt(LatLng location) {
        // After the first call, later calls do nothing, including the live-track and
        // location-button paths through here.
        if (map != null && !mapCentered) {
            mapCentered = true;
            CameraUpdate initialPosition = CameraUpdateFactory.newCameraPosition(new CameraPosition(location, 15.5f, 0, 0));

            map.h(initialPosition);

            // hide the loading bar and show the button for centering the users location
            loadingProgress.setVisibility(View.GONE);
            locationButton.setVisibility(View.VISIBLE);

            // Fade the map in.
            ValueAnimator alphaAnimator2 = ObjectAnimator.ofFloat(mapView, "alpha", 0.0f, 1.0f);
            alphaAnimator2.setDuration(250);
            alphaAnimator2.setInterpolator(new AccelerateInterpolator());
            AnimatorSet set2 = new AnimatorSet();
            set2.play(alphaAnimator2);
            set2.start();
        }
    }

    /**
     * Registered in setupServiceBindings and removed in onDestroy; it acts only in stored-route
     * mode once the map is ready.
     */
    public RunService.RunListener runListener = new RunService.RunListener() {
        @Override
        public void onLocationUpdate(final double distance, final double pace, final double segmentProgress, final int beatIndex) {
            if (map != null && route != null) {

                // Get the start and end point of the current segment
                // when on even segment numbers: go from start to end.
                if (beatIndex / route.getTracks().size() % 2 == 0) {
                    int index = beatIndex % route.getTracks().size();

                    GeoPoint start = route.getTracks().get(index);
                    GeoPoint finish = route.getTracks().get(index + 1);

                    // Get the coordinates between point a and b based of progress.
                    LatLng coordinate = SphericalUtil.interpolate(
                            new LatLng(start.getLatitude(), start.getLongitude()),
                            new LatLng(finish.getLatitude(), finish.getLongitude()),
                            segmentProgress > 0 ? pace / segmentProgress : 0
                    );

                    // The trackline is drawn from actual route track a to the calculated coordinate between a and b.
                    ArrayList<LatLng> coordinates = new ArrayList<>();
                    coordinates.add(new LatLng(start.getLatitude(), start.getLongitude()));
                    coordinates.add(coordinate);

                    if (liveTrackLine == null) {
                        PolylineOptions trackOptions = new PolylineOptions();
                        trackOptions.color(Color.GREEN);
                        trackOptions.width(9.0f);
                        liveTrackLine = map.addPolyline(trackOptions);
                    }

                    // Replacing the points keeps the line at exactly two points: segment start to
                    // current position.
                    liveTrackLine.a(coordinates);
                } else {

                    // Otherwise: go from end to start.
                    int index = beatIndex % route.getTracks().size();

                    // Mirrored indices: with 5 tracks and beatIndex 7, the index is 2, so the line
                    // runs from track 5 - 1 - 2 = 2 toward track 1.
                    GeoPoint start = route.getTracks().get(route.getTracks().size() - 1 - index);
                    GeoPoint finish = route.getTracks().get(route.getTracks().size() - 2 - index);

                    // Get the coordinates between point a and b based of progress.
                    LatLng coordinate = SphericalUtil.interpolate(
                            new LatLng(start.getLatitude(), start.getLongitude()),
                            new LatLng(finish.getLatitude(), finish.getLongitude()),
                            segmentProgress > 0 ? pace / segmentProgress : 0
                    );

                    // The trackline is drawn from actual route track a to the calculated coordinate between a and b.
                    ArrayList<LatLng> coordinates = new ArrayList<>();
                    coordinates.add(new LatLng(start.getLatitude(), start.getLongitude()));
                    coordinates.add(coordinate);

                    if (liveTrackLine == null) {
                        PolylineOptions trackOptions = new PolylineOptions();
                        trackOptions.color(Color.GREEN);
                        trackOptions.width(9.0f);
                        liveTrackLine = map.addPolyline(trackOptions);
                    }

                    liveTrackLine.a(coordinates);
                }
            }
        }
    };



    /**
     * Passes the bound RunService to setupServiceBindings; a disconnect goes to the empty
     * tearDownServiceBindings.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            RunService.LocalBinder localBinder = (RunService.LocalBinder) binder;
            setupServiceBindings(localBinder.getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            tearDownServiceBindings();
        }
    };

    /**
     * Keeps the service, registers for route updates, subscribes to location events, then tries
     * the live-track draw now that the service exists.
     */
    protected void setupServiceBindings(RunService runService) {
        this.runService = runService;
        if (runService != null) {
            runService.addListener(runListener);
            disposables.add(
                    runService.locationEventSubject
                            .subscribe(runObserver)
            );

            drawLiveRoute();
        }
    }

    /**
     * Leaves runService set, so onDestroy still removes the listener from it.
     */
    protected void tearDownServiceBindings() {
    }




    /*
     *
     * Lifecycle methods for mapview.
     *
     */

    @Override
    public void onStart() {
        // mapView is created in onCreateView, so each forwarding call checks it for null.
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.c();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

}
