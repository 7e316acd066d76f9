/*
 * Lets the user crop a recorded activity to a time window and save the result. onViewCreated takes
 * the record, realm and user profile from the hosting FitnessActivityEditCropActivity, sets the
 * range slider from zero to the last entry's time and wires the save button. onResult runs once
 * the map is ready: it draws each session, fits the camera to the track and attaches a slider
 * listener. Each slider change rebuilds segments, activeTime, distance and totalTime and redraws
 * the track, passing a different style flag for the selected part. The save click writes those
 * fields into the stored record, and the map stays hidden behind a progress bar until it has
 * loaded and faded in.
 */
package app.activitysummary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityEditCropActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.RangeSlider;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.data.model.Mark;
import app.data.model.Placement;
import app.data.model.SyncRecord;
import app.data.model.TimeRange;
import app.data.model.UserProfile;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.listeners.RealmQueryFactory;
import app.util2.ActivityStatsBinder;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.LayoutReadyCallbackHolder;
import app.util2.RouteMapUtils;
import app.util2.TraceLog;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/**
 * Instances of this class are fragments representing a track on a map
 *
 */
public class ActivityCropFragment extends SupportMapFragment implements LayoutReadyCallbackHolder.LayoutResultCallback {

    public static final String TAG = ActivityCropFragment.class.getSimpleName();
    public Realm realm;
    public UserProfile trackData;

    /**
     * Set to true by MapFadeListener when the first fade-in ends, so the trace section begun in
     * onViewCreated is ended only once.
     */
    public boolean fadedIn = false;
    public View content;
    public ProgressBar progressBar;
    public FrameLayout container;
    public SyncRecord activity;
    public RangeSlider rangeSlider;
    public TextView startTimeText;
    public LinearLayout valuesLayout;
    public FloatingActionButton saveButton;
    /**
     * Uses a 12-hour clock with an AM/PM marker and no seconds; formats both the original start
     * time and the cropped start after each slider change.
     */
    public DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("MMM d yyyy, hh:mm a");

    /**
     * Holds cropped copies of the sessions from the latest slider change. Along with activeTime,
     * totalTime and distance, it is written only by the slider listener and read only by the save
     * click, so all four stay empty or zero until the user first moves the slider.
     */
    public RealmList<WorkoutSession> segments = new RealmList<>();
    public long activeTime = 0L;
    /**
     * Holds an epoch-millisecond start time rather than a duration: the activity start plus the
     * time of the first selected entry. The save click stores it as the new start time.
     */
    public long totalTime = 0L;
    /**
     * Sum in metres of Location.distanceBetween over consecutive selected points of type 0
     * sessions; saving needs at least 200.
     */
    public double distance = 0.0d;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for options menu callbacks, but onPrepareOptionsMenu adds nothing and
        // onOptionsItemSelected handles no item.
        setHasOptionsMenu(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Handles what should happen when an option item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item falls to default and returns false, which leaves normal menu processing to
        // continue elsewhere.
        switch (item.getItemId()) {
            default:
                return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // show a progress bar over the content until the map is ready
        if(view instanceof FrameLayout) {
            // The overlay is added only when the view is a FrameLayout whose only child is the map
            // content. In that case the content starts at alpha 0 and is faded in by onMapLoaded,
            // which also removes the progress bar.
            container = (FrameLayout) view;
            container.setMeasureAllChildren(true);
            if(container.getChildCount() == 1) {
                content = container.getChildAt(0);
                progressBar = new ProgressBar(getContext());
                progressBar.setIndeterminate(true);
                content.setAlpha(0f);
                progressBar.setAlpha(1f);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                progressBar.setForegroundGravity(Gravity.CENTER);
                progressBar.setLayoutParams(params);
                container.addView(progressBar);
            }
        }

        // Everything this screen shows and edits comes from the hosting activity; under any other
        // host the activity is finished instead.
        if(getActivity() instanceof FitnessActivityEditCropActivity) {

            FitnessActivityEditCropActivity activity = (FitnessActivityEditCropActivity) getActivity();
            saveButton = activity.findViewById(R.id.fab_save);
            rangeSlider = activity.findViewById(R.id.range_slider);
            startTimeText = activity.findViewById(R.id.tv_start_time_value);
            valuesLayout = activity.findViewById(R.id.ll_values);
            BottomAppBar bottomAppBar = activity.findViewById(R.id.bottom_toolbar);

            // this.activity is the record being cropped, not the local variable of the same name,
            // which holds the host activity.
            this.activity = activity.activity;
            realm = activity.realm;
            trackData = activity.userProfile;

            // set start time
            ZonedDateTime startTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(this.activity.getStartTimestamp()), ZoneId.systemDefault());
            String time = dateFormat.format(startTime.withSecond(0).withNano(0));
            startTimeText.setText(time);

            // bind summary values
            ActivityStatsBinder.bindActivitySummary(getContext(), valuesLayout, this.activity, trackData);

            // set range values
            ArrayList<Float> values = new ArrayList<>();
            // The slider spans zero to the time of the last entry in the last segment, so entry
            // times are treated as offsets from the activity's start. This needs the last segment
            // to have at least one entry. For example, a last entry at 3600000 gives a slider from
            // 0 to 3600000 with both thumbs at the ends.
            Viewport lastViewport = this.activity.getSegments().last().getEntries().last();
            float activityRangeEnd = lastViewport.getTime();
            values.add(0.0f);
            values.add(activityRangeEnd);
            // A step of 1 keeps thumb values whole, matching the long entry times they are later
            // compared with; the tick marks are tinted transparent.
            rangeSlider.setStepSize(1.0f);
            rangeSlider.setValueFrom(0.0f);
            rangeSlider.setValueTo(activityRangeEnd);
            rangeSlider.setValues(values);
            rangeSlider.setTickTintList(ColorStateList.valueOf(Color.TRANSPARENT));

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving needs a non-empty selection and at least 200 metres of type 0
                    // distance. Before the first slider change segments is still empty, so this
                    // branch always shows the snackbar.
                    if(!segments.isEmpty() && distance >= 200.0d) {

                        FirebaseAnalytics.getInstance(getContext()).a("activity_crop", null);
                        realm.a();

                        // Looks the stored record up again by its uuid field, matched against the
                        // cropped record's identifier, and edits the result between realm.a() and
                        // realm.i().
                        RealmQuery query = RealmQueryFactory.createQuery(realm, realm, SyncRecord.class);
                        query.f("uuid", ActivityCropFragment.this.activity.getIdentifier());
                        SyncRecord activityToEdit = (SyncRecord) query.h();

                        // If no record comes back nothing is changed, but realm.i() still runs and
                        // the host activity still finishes.
                        if(activityToEdit != null) {
                            // The old segments are replaced by the cropped copies, and distance is
                            // then recomputed from them by AppUtils instead of being taken from
                            // the distance field.
                            activityToEdit.getSegments().clear();
                            activityToEdit.getSegments().addAll(segments);

                            activityToEdit.setDistance(AppUtils.computeTotalDistance(activityToEdit));
                            activityToEdit.setElapsed(0L);
                            activityToEdit.setTotalTime(totalTime);
                            activityToEdit.setActiveTime(activeTime);
                            // Reads getDistance after setDistance, so the recomputed value is
                            // used. For example, a distance of 5 and a getDuration of 1800000 give
                            // about 0.00278.
                            activityToEdit.setAverageSpeed(activityToEdit.getDistance() * 1000.0d / activityToEdit.getDuration());
                            activityToEdit.setMaxSpeed(0L);

                            activityToEdit.setNotes(null);
                            activityToEdit.setTags(null);
                            activityToEdit.setLocation(null);
                            activityToEdit.setDescription(null);
                            activityToEdit.setSummary(null);
                            // The start time is totalTime, the epoch start of the first kept
                            // entry, and the end time adds getDuration() to it.
                            activityToEdit.setStartTime(totalTime);
                            activityToEdit.setEndTime(totalTime + activityToEdit.getDuration());
                            activityToEdit.setHidden(false);
                            activityToEdit.setLocked(false);
                        }

                        realm.i();
                        getActivity().finish();
                    } else {
                        // Reached when nothing is selected or the selection covers under 200
                        // metres; the screen stays open so the thumbs can be moved.
                        ActivityStatsBinder.showErrorSnackbar(getActivity(), getString(R.string.g_msg_minimum_distance_save_message));
                    }
                }
            });
        } else {
            // With no edit-crop host nothing is bound, so the activity finishes; the map callback
            // below is still registered.
            getActivity().finish();
        }

        // Registers this fragment as the LayoutResultCallback, whose onResult receives the
        // GoogleMap. The trace section begun next is ended by MapFadeListener after the first
        // fade-in.
        new LayoutReadyCallbackHolder(this, this);
        TraceLog.beginSection("cirGoogleMap");
    }

    /**
     * This callback will be executed when the map is ready
     */
    @Override
    public void onResult(final GoogleMap map) {

        // configure the map's UI settings
        map.g().d(false);
        map.g().b(false);
        map.g().g(true);
        map.g().e(true);
        map.g().f(true);
        map.g().c(false);
        // The style is taken from the map style in the user profile's settings, converted by
        // RouteMapUtils.
        map.j(RouteMapUtils.getMapStyle(trackData.getSettings().getMapStyle()));
        // the rest of the setup runs once the map calls back
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                // The camera idle, drag and map click handlers are empty, and the polyline click
                // handler only logs.
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                    }
                });

                // handle polyline clicks
                map.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
                    @Override
                    public void onPolylineClick(Polyline polyline) {
                        Log.d(TAG, "polyline click!");
                    }
                });

                // handle marker clicks
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    // Returning true consumes the marker click, so the Maps API's default
                    // behaviour, the info window and camera move, does not happen.
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return true;
                    }
                });

                map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart(Marker marker) {

                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {

                    }
                });

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {

                    }
                });

                // compute the bounds of the track and draw each session
                RealmList<WorkoutSession> sessions = activity.getSegments();

                // Latitude bounds start at the infinities so the first point sets both. Longitude
                // starts as NaN, which marks that no point has been seen yet and is checked after
                // the loop.
                double minimumLatitude = Double.POSITIVE_INFINITY;
                double maximumLatitude = Double.NEGATIVE_INFINITY;
                double minimumLongitude = Double.NaN;
                double maximumLongitude = Double.NaN;

                // Only sessions with at least two entries are drawn or counted in the bounds;
                // shorter sessions are skipped entirely.
                for(int s = 0; s < sessions.size(); s++) {
                    WorkoutSession session = sessions.get(s);
                    // check that there are 2 or more entries for session
                    if (session.getEntries().size() > 1) {
                        // get all the entries
                        LatLng[] latLngs = new LatLng[session.getEntries().size()];
                        for (int e = 0; e < session.getEntries().size(); e++) {
                            Viewport viewport = session.getEntries().get(e);
                            latLngs[e] = new LatLng(viewport.getLatitude(), viewport.getLongitude());
                            // include all the latitude and longitude value
                            LatLng point = latLngs[e];

                            // Compute the bounds of our current set of points.
                            com.google.android.gms.common.internal.Preconditions.checkNotNull(point, "point must not be null");
                            minimumLatitude = Math.min(minimumLatitude, point.latitude);
                            maximumLatitude = Math.max(maximumLatitude, point.latitude);

                            final double lng = point.longitude;
                            if (Double.isNaN(minimumLongitude)) {
                                minimumLongitude = lng;
                                maximumLongitude = minimumLongitude;
                            } else {
                                // When min exceeds max, the longitude span crosses the 180th
                                // meridian, so a point is inside if it lies on either side of the
                                // wrap. For example, min 170 and max -170 contain 175 and -175 but
                                // not 0.
                                boolean wrapped = minimumLongitude > maximumLongitude;
                                if (wrapped ? minimumLongitude <= lng || lng <= maximumLongitude : minimumLongitude <= lng && lng <= maximumLongitude) {
                                    // already included
                                } else {
                                    //注意：经度是 ±180度，但是这两个值都包括在内了，
                                    // 所以关键是要扩大其中一个边界。
                                    double distanceFromMin = ((minimumLongitude - lng + 360) % 360);
                                    double distanceFromMax = ((lng - maximumLongitude + 360) % 360);
                                    // A point outside the span extends whichever edge is nearer
                                    // going around the circle. With min 10, max 20 and lng 25,
                                    // distanceFromMin is (10-25+360)%360 = 345 and distanceFromMax
                                    // is (25-20+360)%360 = 5, so max becomes 25.
                                    if (distanceFromMin < distanceFromMax) {
                                        minimumLongitude = lng;
                                    } else {
                                        maximumLongitude = lng;
                                    }
                                }
                            }
                        }

                        // create and add this polyline to the map.
                        map.b(RouteMapUtils.createPolylineOptions(
                                getContext(),
                                latLngs,
                                session.getType()
                        ));
                    }
                }

                // apply the bounds to the map and animate the camera to them
                com.google.android.gms.common.internal.Preconditions.checkState(!Double.isNaN(minimumLongitude), "no included points");
                // checkState throws IllegalStateException when no session had two or more entries,
                // because longitude would still be NaN. Otherwise the bounds run from the gathered
                // south-west corner to the north-east corner.
                LatLngBounds bounds = new LatLngBounds(new LatLng(minimumLatitude, minimumLongitude), new LatLng(maximumLatitude, maximumLongitude));
                // Keeps the camera target within the track's bounds, so panning cannot move the
                // centre off the track.
                map.setLatLngBoundsForCameraTarget(bounds);
                // Fits the bounds with 50 pixels of padding over a 1 ms animation, so onFinish
                // follows almost at once.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 1, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        float currentZoom = map.e().b;
                        Application application = AppLogger.application;
                        // lower the zoom limit by two levels below the current zoom
                        float minimumZoom = map.e().b - 2.0f;
                        // The minimum zoom preference becomes map.e().b minus two; for example,
                        // 15.0 gives 13.0.
                        map.setMinZoomPreference(minimumZoom);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                // add change listener to range slider
                RangeSlider baseSlider = rangeSlider;
                // Each change rebuilds the crop from scratch: segments, activeTime and distance
                // are reset, every session of the record is walked again and the lines are drawn
                // anew, so nothing from an earlier change carries over. The thumbs are read as
                // slider.getValues(), index 0 for the lower thumb and index 1 for the upper.
                RangeSlider.OnChangeListener changeListener = new RangeSlider.OnChangeListener() {
                    @Override
                    public void onValueChange(RangeSlider source, float value, boolean fromUser) {
                        RangeSlider slider = (RangeSlider) source;
                        map.d();
                        segments.clear();
                        activeTime = 0L;   // reset active time
                        distance = 0.0;       // reset distance
                        long numDataPoints = 0L; // number of data points in trip
                        long cropStart = -1L;  // start time after crop
                        // Once true, later sessions of type 1 or 3 are cropped like the others
                        // instead of being drawn whole and left out of segments.
                        boolean milesTravelled = false; // set once a distance has been measured or enough points are selected
                        // -1 marks that there is no previous point. These are reset at the start
                        // of every type 0 session, so distance is never measured across the gap
                        // between two sessions.
                        double previousLongitude = -1.0d;
                        double previousLatitude = -1.0d;

                        for(WorkoutSession session : activity.getSegments()) {

                            // Works on a copy of each session so the stored record is untouched
                            // until the save click; the copy's entries are edited in place and its
                            // lists are replaced below.
                            WorkoutSession segment = session.copy();
                            RealmList<Viewport> entries = new RealmList<>();
                            RealmList<Mark> marks = new RealmList<>();
                            RealmList<TimeRange> tags = new RealmList<>();
                            RealmList<Placement> notes = new RealmList<>();
                            RealmList<Long> scores = new RealmList<>();
                            ArrayList<LatLng> beginArray = new ArrayList<>();
                            ArrayList<LatLng> selectedPoints = new ArrayList<>();
                            ArrayList<LatLng> finishArray = new ArrayList<>();
                            ArrayList<LatLng> points = new ArrayList<>();

                            // Type 0 goes on to the cropping loop. Types 1 and 3 are drawn whole
                            // and skipped only while nothing has counted as travelled. Any other
                            // type, such as 2, is always cropped.
                            if(session.getType() == 0L) {
                                // reset so that it can be used for next data point
                                previousLongitude = -1.0d;
                                previousLatitude = -1.0d;
                            } else if(!milesTravelled && (session.getType() == 1L || session.getType() == 3L)) {
                                // draw the whole path of this session and move on
                                for(Viewport viewport : session.getEntries()) {
                                    beginArray.add(new LatLng(viewport.getLatitude(), viewport.getLongitude()));
                                }

                                // create and add this polyline to the map.
                                PolylineOptions styledOptions = RouteMapUtils.createStyledPolylineOptions(
                                        getContext(),
                                        beginArray.toArray(new LatLng[0]),
                                        session.getType(),
                                        true
                                );

                                map.b(styledOptions);

                                // we've added our polyline so move to the next
                                continue;
                            }

                            /**
                             * first and last selected entry time, used for the active time of GPS sessions.
                             */
                            long lastEntryTime = 0L;
                            // -1 marks that this session has no selected entry yet; lastEntryTime
                            // holds the latest selected time.
                            long firstEntryTime = -1L;
                            // Counts every entry, selected or not, so it indexes the copy's
                            // entries in step with the original's.
                            int entryIndex = 0; // index of the entry in the copied segment

                            for(Viewport entry : session.getEntries()) {
                                // Each entry goes into one of three runs by comparing its time
                                // with the thumbs. An entry whose time equals a thumb counts as
                                // selected.
                                LatLng point = new LatLng(entry.getLatitude(), entry.getLongitude());
                                points.add(point);

                                // check the entry's time against the slider selected
                                if(entry.getTime() < slider.getValues().get(0)) {
                                    beginArray.add(point);
                                } else if(entry.getTime() > slider.getValues().get(1)) {
                                    // The first point past the upper thumb is preceded by the last
                                    // selected point, so the trailing line joins the selection
                                    // with no gap.
                                    if(finishArray.isEmpty() && !selectedPoints.isEmpty()) {
                                        finishArray.add(selectedPoints.get(selectedPoints.size() - 1));
                                    }

                                    finishArray.add(point);
                                } else {
                                    // The first selected point also ends the leading run, so the
                                    // leading line meets the selected line.
                                    if(selectedPoints.isEmpty()) {
                                        beginArray.add(point);
                                    }

                                    // get the time of the first entry
                                    if(cropStart == -1L) {
                                        // cropStart is set once per change by the first selected
                                        // entry across all sessions and is then kept for every
                                        // later session; firstEntryTime is the per-session
                                        // counterpart.
                                        cropStart = entry.getTime();
                                    }

                                    // get the time of the first entry
                                    if(firstEntryTime == -1L) {
                                        firstEntryTime = entry.getTime();
                                    }

                                    // get the time of the last item
                                    lastEntryTime = entry.getTime();

                                    selectedPoints.add(point);

                                    // Takes the copy's entry at the same index and rebases its
                                    // time on cropStart, zeroing its distance. With cropStart 120,
                                    // an entry at 300 is stored at 180.
                                    Viewport copy = segment.entries.get(entryIndex);
                                    copy.setTime(entry.getTime() - cropStart);
                                    copy.setDistance(0.0);
                                    entries.add(copy);
                                    numDataPoints++;

                                    if(session.getType() == 0L) {
                                        // if there is a previous point, add the distance travelled from it
                                        if(previousLongitude != -1.0d && previousLatitude != -1.0d) {
                                            // Location.distanceBetween puts the distance in metres
                                            // between the previous and the current point into
                                            // results[0].
                                            float[] results = new float[3];

                                            // get the distance between point
                                            Location.distanceBetween(previousLatitude, previousLongitude, point.latitude, point.longitude, results);
                                            distance += results[0]; // the distance has to be in meters
                                            milesTravelled = true;
                                        }

                                        // remember this point for the next distance
                                        previousLatitude = point.latitude;
                                        previousLongitude = point.longitude;
                                    } else if(session.getType() == 2L) {
                                        // at least two data points must be selected
                                        if(selectedPoints.size() >= 2) {
                                            // Type 2 sessions add no distance, but they count as
                                            // travelled once two of their entries are selected.
                                            milesTravelled = true;
                                        }
                                    }
                                }
                                entryIndex++;
                            }

                            // keep the marks, tags, notes and scores that fall within the selected range.
                            long firstMarkPosition = -1L;
                            // Marks within the thumbs are kept and modified in place, with
                            // positions rebased on the first kept mark rather than on cropStart.
                            // With thumbs at 60 and 300, marks at 30, 100 and 250 become 0 and
                            // 150.
                            for(Mark mark : segment.marks) {
                                if(mark.getPosition() >= slider.getValues().get(0) && mark.getPosition() <= slider.getValues().get(1)) {
                                    // check if this is the first mark
                                    if(firstMarkPosition == -1L) {
                                        firstMarkPosition = mark.getPosition();
                                    }

                                    mark.setPosition(mark.getPosition() - firstMarkPosition);
                                    marks.add(mark);
                                }
                            }


                            // Tags follow the same rule on their start time, each rebased on the
                            // first tag start inside the thumbs.
                            long firstTagStart = -1L;
                            for(TimeRange tag : segment.tags) {

                                if(tag.getStart() >= slider.getValues().get(0) && tag.getStart() <= slider.getValues().get(1)) {
                                    // check if this is the first tag
                                    if(firstTagStart == -1L) {
                                        firstTagStart = tag.getStart();
                                    }

                                    tag.setStart(tag.getStart() - firstTagStart);
                                    tags.add(tag);
                                }
                            }

                            // Notes follow the same rule on their timestamp, rebased on the first
                            // note timestamp inside the thumbs.
                            long firstNoteTimestamp = -1L;
                            for(Placement note : segment.notes) {
                                if(note.getTimestamp() >= slider.getValues().get(0) && note.getTimestamp() <= slider.getValues().get(1)) {
                                    // check if this is the first note timestamp
                                    if(firstNoteTimestamp == -1L) {
                                        firstNoteTimestamp = note.getTimestamp();
                                    }

                                    note.setTimestamp(note.getTimestamp() - firstNoteTimestamp);
                                    notes.add(note);
                                }
                            }

                            // Scores are plain values, so rebased copies go into the new list and
                            // the copied segment's values are left unchanged.
                            long firstScoreTime = -1L;
                            for(Long score : segment.scores) {
                                if(score.longValue() >= slider.getValues().get(0) && score.longValue() <= slider.getValues().get(1)) {
                                    // check if this is the first score time
                                    if(firstScoreTime == -1L) {
                                        firstScoreTime = score;
                                    }

                                    scores.add(score.longValue() - firstScoreTime);
                                }
                            }

                            // check if this data has selected points
                            if(selectedPoints.isEmpty()) {
                                // create and add this polyline to the map.
                                PolylineOptions styledOptions = RouteMapUtils.createStyledPolylineOptions(
                                        getContext(),
                                        points.toArray(new LatLng[0]),
                                        session.getType(),
                                        true
                                );

                                // With nothing selected, the whole session is drawn with flag true
                                // and is not added to segments.
                                map.b(styledOptions);
                            } else {
                                // A session with a selection is drawn as up to three lines: the
                                // leading run and the trailing run with flag true, and the
                                // selected run with flag false.
                                if(!beginArray.isEmpty()) {
                                    // create and add this polyline to the map.
                                    PolylineOptions styledOptions = RouteMapUtils.createStyledPolylineOptions(
                                            getContext(),
                                            beginArray.toArray(new LatLng[0]),
                                            session.getType(),
                                            true
                                    );

                                    map.b(styledOptions);
                                }

                                if(!finishArray.isEmpty()) {
                                    // create and add this polyline to the map.
                                    PolylineOptions styledOptions = RouteMapUtils.createStyledPolylineOptions(
                                            getContext(),
                                            finishArray.toArray(new LatLng[0]),
                                            session.getType(),
                                            true
                                    );

                                    map.b(styledOptions);
                                }

                                // only add this session if it has selected points
                                if(!selectedPoints.isEmpty()) {
                                    // set the entries, marks, and timeline elements
                                    segment.entries = entries;
                                    segment.marks = marks;
                                    segment.tags = tags;
                                    segment.notes = notes;
                                    segment.scores = scores;
                                    // Start and end come from the first and last rebased entry
                                    // times, so the segment holding the first selected entry
                                    // starts at 0.
                                    segment.startTime = entries.get(0).getTime();
                                    segment.endTime = entries.last().getTime();

                                    // add the segment
                                    segments.add(segment);

                                    // create and add this polyline to the map.
                                    PolylineOptions styledOptions = RouteMapUtils.createStyledPolylineOptions(
                                            getContext(),
                                            selectedPoints.toArray(new LatLng[0]),
                                            session.getType(),
                                            false
                                    );

                                    map.b(styledOptions);
                                }
                            }

                            // Active time counts only type 0 sessions, as the span from their
                            // first to their last selected entry; selected entries from 120 to 480
                            // add 360.
                            if(session.getType() == 0L && firstEntryTime != -1L) {
                                // add the active time for this
                                activeTime += lastEntryTime - firstEntryTime;
                            }
                        }

                        // The start time of the first kept entry, recomputed on every change so a
                        // save uses the value for the current selection.
                        totalTime = activity.getStartTimestamp() + cropStart;

                        // numDataPoints counts selected entries across all sessions. With fewer
                        // than two, the summary shows zeros and the start time shows the invalid
                        // label.
                        if(numDataPoints >= 2) {
                            ActivityStatsBinder.bindSummaryViews(getContext(), valuesLayout, activeTime, distance, trackData);
                            ZonedDateTime time = ZonedDateTime.ofInstant(Instant.ofEpochMilli(totalTime), ZoneId.systemDefault());
                            startTimeText.setText(dateFormat.format(time.withSecond(0).withNano(0)));
                        } else {
                            ActivityStatsBinder.bindSummaryViews(getContext(), valuesLayout, 0L, 0.0d, trackData);
                            startTimeText.setText(getString(R.string.g_invalid));
                        }
                    }
                };

                // The listener is attached only after the map has loaded, so thumb moves before
                // then redraw and recompute nothing.
                baseSlider.addOnChangeListener(changeListener);

                // hide the progress bar
                progressBar.setVisibility(View.GONE);
                // Removes the overlay added in onViewCreated, then fades the map content from
                // alpha 0 to 1 over 250 ms with an accelerating curve.
                container.removeView(progressBar);

                // setup animator for fading in the screen
                ObjectAnimator fade = ObjectAnimator.ofFloat(content, "alpha", 0.0f, 1.0f);
                fade.setDuration(250L);
                fade.setInterpolator(new AccelerateInterpolator());
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(fade);
                animatorSet.start();
                animatorSet.addListener(new MapFadeListener(ActivityCropFragment.this));
            }
        });
    }
}
