/*
 * Draws a fitness activity summary on a Google map: each workout session's route, distance
 * markers, and camera markers at picture locations, then fits the camera to the route.
 * onCreateView starts the MapView and requests the map; onMapReady configures it and, once the map
 * has loaded, calls refreshMap with zooming, which also builds bounds and installs the marker and
 * camera-idle handlers. onViewCreated takes the record and user profile from the host activity
 * and, for the user's own summary, redraws without zooming whenever the record changes. The
 * fragment's start, resume, pause, stop, save, low-memory and destroy calls are forwarded to the
 * MapView.
 */
package app.activitysummary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import app.util2.ThemeUtils;
import app.util2.RouteMapUtils;
import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.data.model.Viewport;
import app.data.model.Placement;
import app.data.model.WorkoutSession;
import app.data.model.UserProfile;

import io.realm.ObjectChangeSet;
import io.realm.RealmList;
import io.realm.RealmObjectChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ossrs.yasea.R;

public class SummaryMapFragment extends Fragment implements OnMapReadyCallback
{
    public static final String TAG = SummaryMapFragment.class.getSimpleName();
    
    public MapView mapView;
    public ProgressBar loadingBar;
    /**
     * Re-fits the camera to bounds on click; its visibility is driven by CameraIdleHandler and by
     * the first finished fit.
     */
    public ImageButton centerButton;
    
    public GoogleMap googleMap;
    
    /**
     * Taken from the host activity in onViewCreated; refreshMap reads it without a null check.
     */
    public SyncRecord activitySummary;
    private RealmObjectChangeListener<SyncRecord> summaryListener;
    /**
     * The user profile whose settings supply the distance step size and the map style id.
     */
    public UserProfile session;
    
    /**
     * Covers every track point drawn; built only when more than one point was counted, and null
     * before that.
     */
    public LatLngBounds bounds;
    /**
     * Zoom reached by the last fit, or -1 while no fit has finished.
     */
    public double lastZoom = -1;
    
    /**
     * Marker whose info window MarkerClickHandler opened last, or null.
     */
    public Marker selectedMarker = null;
    /**
     * Maps a picture marker's a() value to its activity; MarkerClickHandler uses it to tell
     * picture markers from others.
     */
    public Map<String, RunActivity> markerPictures = new HashMap<>();
    
    /**
     * Redraws everything from activitySummary; it returns at once while googleMap is null, since
     * the map is not ready.
     */
    public static void refreshMap(SummaryMapFragment fragment, boolean zoomToBounds)
    {
        if (fragment.googleMap != null)
        {
            fragment.googleMap.d();
        
            LatLngBounds.Builder mapBoundsBuilder = new LatLngBounds.Builder();
        
            // Counts every point added to bounds; more than one is needed to build bounds and to
            // place picture markers.
            int pointCount = 0;
        
            // When the map has not been edited, each session's recorded points are drawn; when it
            // has, the raw points are drawn dotted with the session placements as the main route.
            if (!fragment.activitySummary.isMapEdited())
            {
                for (WorkoutSession session : fragment.activitySummary.getSessions())
                {
                    // Sessions with fewer than two points draw nothing and add nothing to bounds.
                    if (session.getPoints().size() > 1)
                    {
                        LatLng[] trackPoints = new LatLng[session.getPoints().size()];
            
                        for (int i = 0; i < session.getPoints().size(); i++)
                        {
                            Viewport viewport = session.getPoints().get(i);
                            trackPoints[i] = new LatLng(viewport.getLatitude(), viewport.getLongitude());
                    
                            mapBoundsBuilder.include(trackPoints[i]);
                    
                            pointCount++;
                        }
            
                        fragment.googleMap.addPolyline(RouteMapUtils.createPolylineOptions(fragment.getContext(), trackPoints, session.getRouteStyle()));
                    }
                }
    
                // Distance markers come from points RouteMapUtils interpolates across all sessions
                // at the profile's step size.
                if (pointCount > 1)
                {
                    List<LatLng> interpolatedPoints = RouteMapUtils.interpolatePoints(fragment.activitySummary.getSessions(), fragment.session.getSettings().getStepSize());
        
                    RouteMapUtils.createDistanceMarkers(fragment.getContext(), interpolatedPoints, fragment.googleMap, fragment.session.getSettings().getStepSize());
                }
            }
            else
            {
                // Holds one temporary session per real one, with its placements as points, so the
                // distance markers follow the placement route.
                List<WorkoutSession> autoTrackerSessions = new ArrayList<>();
    
                for (WorkoutSession session : fragment.activitySummary.getSessions())
                {
                    // Here sessions of any size are drawn and counted, unlike the unedited branch.
                    LatLng[] trackPoints = new LatLng[session.getPoints().size()];
            
                    for (int i = 0; i < session.getPoints().size(); i++)
                    {
                        Viewport viewport = session.getPoints().get(i);
                        trackPoints[i] = new LatLng(viewport.getLatitude(), viewport.getLongitude());
                
                        mapBoundsBuilder.include(trackPoints[i]);
                
                        pointCount++;
                    }
    
                    // The raw track is drawn as a dotted line under the placement route
                    List<PatternItem> routeBlurPattern = new ArrayList<>();
                    routeBlurPattern.add(new Dot());
                    routeBlurPattern.add(new Gap(8));
    
                    PolylineOptions detailedRouteOptions = new PolylineOptions();
                    detailedRouteOptions.add(trackPoints);
                    detailedRouteOptions.color(ThemeUtils.resolveColor(fragment.getContext(), R.attr.colorPrimary));
                    detailedRouteOptions.pattern(routeBlurPattern);
                    detailedRouteOptions.width(5.0f);
    
                    fragment.googleMap.addPolyline(detailedRouteOptions);
                    
                    LatLng[] trackPlacementPoints = new LatLng[session.getPlacements().size()];
                    
                    // Placements are copied into Viewport objects so the temporary session can
                    // pass them to interpolatePoints as points.
                    RealmList<Viewport> placementViewports = new RealmList<>();
                    
                    for (int i = 0; i < session.getPlacements().size(); i++)
                    {
                        Placement placement = session.getPlacements().get(i);
                        trackPlacementPoints[i] = new LatLng(placement.getLatitude(), placement.getLongitude());
                        
                        Viewport viewport = new Viewport();
                        viewport.setLatitude(placement.getLatitude());
                        viewport.setLongitude(placement.getLongitude());
                        placementViewports.add(viewport);
                    }
                    
                    WorkoutSession placementSession = new WorkoutSession();
                    placementSession.setRouteStyle(session.getRouteStyle());
                    placementSession.setPoints(placementViewports);
                    autoTrackerSessions.add(placementSession);
        
                    fragment.googleMap.addPolyline(RouteMapUtils.createPolylineOptions(fragment.getContext(), trackPlacementPoints, session.getRouteStyle()));
                }
    
                // Unlike the unedited branch, distance markers are requested here without checking
                // pointCount.
                List<LatLng> interpolatedPoints = RouteMapUtils.interpolatePoints(autoTrackerSessions, fragment.session.getSettings().getStepSize());
    
                RouteMapUtils.createDistanceMarkers(fragment.getContext(), interpolatedPoints, fragment.googleMap, fragment.session.getSettings().getStepSize());
            }
        
            // Picture markers, bounds and handlers are set up only once more than one track point
            // was drawn; otherwise bounds keeps its earlier value.
            if (pointCount > 1)
            {
                for (RunActivity activity : fragment.activitySummary.getActivities())
                {
                    // Activities at exactly 0 latitude and 0 longitude are skipped and get no
                    // marker.
                    if (activity.getLatitude() == 0 && activity.getLongitude() == 0) continue;
                
                    Marker pictureMarker = null;
                
                    MarkerOptions pictureMarkerOptions = new MarkerOptions();
                    pictureMarkerOptions.position(new LatLng(activity.getLatitude(), activity.getLongitude()));
                    pictureMarkerOptions.title(fragment.getContext().getString(com.nortalia.android.R.string.g_picture));
                    pictureMarkerOptions.draggable(false);
                
                    Drawable pictureMarkerDrawable = ContextCompat.getDrawable(fragment.getContext(), com.nortalia.android.R.drawable.ic_marker_camera);
                
                    // Render the camera icon enlarged into a bitmap for the marker
                    int intrinsicWidth = (int) (pictureMarkerDrawable.getIntrinsicWidth() * 1.75);
                    // The icon is drawn at 1.75 times its intrinsic size: a 24 by 24 drawable
                    // gives a 42 by 42 bitmap, and the int cast truncates any fraction.
                    int intrinsicHeight = (int) (pictureMarkerDrawable.getIntrinsicHeight() * 1.75);
                    pictureMarkerDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                
                    Bitmap pictureMarkerBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                    Canvas pictureMarkerCanvas = new Canvas(pictureMarkerBitmap);
                    pictureMarkerDrawable.draw(pictureMarkerCanvas);
                
                    pictureMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(pictureMarkerBitmap));
                
                    pictureMarker = fragment.googleMap.addMarker(pictureMarkerOptions);
                
                    // The marker's a() value becomes the key MarkerClickHandler looks up.
                    fragment.markerPictures.put(pictureMarker.a(), activity);
                }
            
                // bounds is built from track points only, so picture positions do not widen the
                // fit.
                fragment.bounds = mapBoundsBuilder.build();
            
                fragment.googleMap.setOnMarkerClickListener(new MarkerClickHandler(fragment));
            
                // Only the first draw from onMapLoaded zooms; redraws from the change listener
                // pass false and keep the user's camera.
                if (zoomToBounds) fragment.zoomToBounds();
            
                fragment.googleMap.setOnCameraIdleListener(new CameraIdleHandler(fragment));
            }
        }
    }
    
    /**
     * Stores the map and applies the profile's map style; drawing waits for the map-loaded
     * callback so the first camera fit runs on a loaded map.
     */
    @Override public void onMapReady(GoogleMap googleMap)
    {
        SummaryMapFragment.this.googleMap = googleMap;
        
        googleMap.getUiSettings().d(false);
        googleMap.getUiSettings().b(false);
        googleMap.getUiSettings().g(true);
        googleMap.getUiSettings().e(true);
        googleMap.getUiSettings().f(true);
        googleMap.getUiSettings().c(false);
        
        googleMap.j(RouteMapUtils.getMapStyle(session.getSettings().getMapStyleId()));
        
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
        {
            @Override public void onMapLoaded()
            {
                refreshMap(SummaryMapFragment.this, true);
            }
        });
    }
    
    /**
     * Animates the camera for 2000 ms to fit bounds, with 50 passed as padding. It does nothing
     * until both the map and bounds exist. A cancelled animation, as when the user touches the map
     * during the first fit, ends where the camera stopped, like a finished one.
     */
    public final void zoomToBounds()
    {
        if (googleMap != null && bounds != null)
        {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 2000, new GoogleMap.CancelableCallback()
            {
                @Override public void onFinish()
                {
                    // lastZoom is the fitted zoom that CameraIdleHandler compares against, within
                    // plus or minus 2.
                    lastZoom = googleMap.getCameraPosition().zoom;
    
                    // mapRevealed limits the reveal to the first finished or cancelled fit; later
                    // fits only update lastZoom.
                    if (!mapRevealed)
                    {
                        mapRevealed = true;
        
                        loadingBar.setVisibility(View.GONE);
                        centerButton.setVisibility(View.VISIBLE);
        
                        // Fades the map view's alpha from 0 to 1 over 250 ms, starting slowly
                        // under the accelerate interpolator.
                        ValueAnimator fadeIn = ObjectAnimator.ofFloat(mapView, "alpha", 0.0f, 1.0f);
AccelerateInterpolator interp =  new AccelerateInterpolator();
                        fadeIn.setDuration(250);
                        fadeIn.setInterpolator(interp);
        
                        AnimatorSet fadeInSet = new AnimatorSet();
                        fadeInSet.play(fadeIn);
        
                        fadeInSet.start();
                    }
                }

                @Override public void onCancel() { onFinish(); }
            });
        }
    }
    
    /**
     * Set once the first fit has revealed the map; nothing in this class resets it.
     */
    public boolean mapRevealed = false;
    
    @Override public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = layoutInflater.inflate(com.nortalia.android.R.layout.fragment_fitness_activity_summary_map, container, false);
        
        loadingBar = fragmentView.findViewById(com.nortalia.android.R.id.pb_load_map);
        centerButton = fragmentView.findViewById(com.nortalia.android.R.id.ib_center);
        
        mapView = fragmentView.findViewById(com.nortalia.android.R.id.map_view);
        // The MapView gets the saved state before getMapAsync; the map itself arrives later in
        // onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        
        centerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                zoomToBounds();
            }
        });
    
        return fragmentView;
    }

    /**
     * Only the user's own summary gets a change listener, so a friend's summary is drawn only from
     * onMapLoaded.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        if (getActivity() instanceof FitnessActivitySummaryActivity)
        {
            activitySummary = ((FitnessActivitySummaryActivity) getActivity()).activity;
            session = ((FitnessActivitySummaryActivity) getActivity()).userProfile;
    
            summaryListener = new RealmObjectChangeListener<SyncRecord>()
            {
                @Override
                public void onChange(SyncRecord fitnessSession, ObjectChangeSet changeSet) {
                    // Any change to the record redraws the map; before the map is ready refreshMap
                    // returns at once.
                    refreshMap(SummaryMapFragment.this, false);
                }
            };
            activitySummary.addChangeListener(summaryListener);
        }
        else if (getActivity() instanceof FriendFitnessActivitySummaryActivity)
        {
            activitySummary = ((FriendFitnessActivitySummaryActivity) getActivity()).activity;
            session = ((FriendFitnessActivitySummaryActivity) getActivity()).userProfile;
        }
        else getActivity().finish();
    }
    
    /**
     * MapView must receive the host lifecycle calls; the null check skips forwarding while no view
     * has been created.
     */
    @Override public void onStart()
    {
        super.onStart();
        
        if (mapView != null) mapView.onStart();
    }
    
    @Override public void onResume()
    {
        super.onResume();
        
        if (mapView != null) mapView.onResume();
    }
    
    @Override public void onPause()
    {
        super.onPause();
        
        if (mapView != null) mapView.onPause();
    }
    
    @Override public void onStop()
    {
        super.onStop();
        
        if (mapView != null) mapView.onStop();
    }
    
    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }
    
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        
        if (mapView != null) mapView.onLowMemory();
    }
    
    @Override public void onDestroyView()
    {
        // Removes the listener as the view goes away so record changes no longer redraw this
        // fragment's map.
        if (summaryListener != null && activitySummary != null) activitySummary.removeChangeListener(summaryListener);
        summaryListener = null;
        
        super.onDestroyView();
    }
    
    @Override public void onDestroy()
    {
        super.onDestroy();
        
        // Pairs with the mapView.onCreate call made in onCreateView.
        if (mapView != null) mapView.onDestroy();
    }
}
