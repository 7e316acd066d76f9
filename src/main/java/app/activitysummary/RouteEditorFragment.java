/*
 * Lets the user edit a route on a Google map by dragging point markers, removing or splitting
 * points, tapping to append points, thinning points by simplification or a distance threshold, and
 * restoring the original sessions, then saves the result to Realm. Each recorded edit changes the
 * sessions of the route template taken from the host activity, pushes an EditRecord on the undo
 * stack, clears the redo stack, refreshes the menu items and calls redraw. redraw rebuilds the
 * polylines, distance, bounds and counters, and refreshMarkers keeps draggable markers for at most
 * 50 visible points. The map arrives through onResult; MapCallbacks gives the map its click, drag
 * and camera-idle listeners once the map has loaded, then asks for the last location before the
 * first zoomed draw. The save button writes a SyncRecord in mode 0 or an Album in mode 1.
 */
package app.activitysummary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nortalia.android.R;
import com.nortalia.android.activities.RouteActivity;
import com.nortalia.android.activities.RouteEditorActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.data.model.Album;
import app.data.model.GeoPoint;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.listeners.RealmQueryFactory;
import app.ui.dialog.NumberInputDialogFragment;
import app.ui.dialog.RoundTripCountDialogFragment;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.LayoutReadyCallbackHolder;
import app.util2.RouteMapUtils;
import app.util2.SyncJobScheduler;
import app.util2.ThemeUtils;
import app.util2.TraceLog;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.UUID;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Map fragment that also serves as the layout-ready callback, so the GoogleMap reaches it through
 * onResult. It needs a RouteEditorActivity host: onViewCreated copies the route template, mode,
 * starting round-trip count, Realm and user profile from that host, and finishes any other host at
 * once.
 */
public class RouteEditorFragment extends SupportMapFragment implements LayoutReadyCallbackHolder.LayoutResultCallback
{
    /**
     * Log tag, also read by the nested listeners.
     */
    public static final String TAG = RouteEditorFragment.class.getSimpleName();

    private Realm realm;
    private UserProfile userProfile;
    /**
     * The host's route template object itself; every edit changes its sessions directly, and the
     * save button copies them into storage.
     */
    private SyncRecord route;
    /**
     * 0 saves edits back into the stored SyncRecord; 1 saves into an Album and lets map taps
     * append points; with any other value the save button does nothing.
     */
    private long mode;
    /**
     * Number of points counted by the last redraw, kept as a double; the simplify and
     * distance-threshold items stay disabled while it is 2 or less.
     */
    private double pointCount = 0;
    /**
     * Metres of type-0 sessions from the last redraw, multiplied by 2 × roundTrips when that is
     * positive; saved as the record's weight or the album's rating.
     */
    private double distance = 0;
    /**
     * Point whose marker is selected and accent-tinted the next time refreshMarkers creates a
     * marker for it; cleared once used.
     */
    private Viewport pendingPoint = null;
    /**
     * Last known device location, used once to centre the camera when mode 1 starts with an empty
     * first session, then set back to null.
     */
    private Location lastLocation = null;
    private GoogleMap map;
    private Marker selectedMarker = null;
    /**
     * Non-null only between drag start and drag end; redraw leaves its point out of the polylines
     * so the preview line can stand in for it.
     */
    private Segment draggedSegment = null;
    private Polyline previewPolyline = null;
    /**
     * Labels in the host layout; redraw writes the total distance and the point count into them.
     */
    private TextView totalDistanceView;
    private TextView coordinatesView;
    /**
     * Markers on the map, each given its Segment through setTag; refreshMarkers matches them to
     * new segments by the identity of the start point.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Markers returned by RouteMapUtils.buildDistanceMarkers; a partial redraw disposes of them
     * one by one.
     */
    private List<Marker> previewLines = new ArrayList<>();
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * Edits in the order applied; undo pops a record, reverts it and pushes it on redoStack, while
     * any new edit clears redoStack.
     */
    private Stack<EditRecord> undoStack = new Stack<>();
    private Stack<EditRecord> redoStack = new Stack<>();
    private FloatingActionButton saveButton;
    /**
     * Bottom-bar items switched only through selectMarker; each may be null when the bottom menu
     * lacks it, so every use checks first.
     */
    private MenuItem removeItem;
    private MenuItem splitAddItem;
    /**
     * Top-menu items cached in onPrepareOptionsMenu; updateUndoItem and updateRedoItem use
     * undoItem and redoItem without a null check, so those two methods depend on that caching
     * having run.
     */
    private MenuItem undoItem;
    private MenuItem redoItem;
    private MenuItem simplifyItem;
    private MenuItem distanceThresholdItem;
    /**
     * Made visible by refreshMarkers when more than 50 points are on screen.
     */
    private TextView warningView;
    /**
     * The map fragment's root and its single child; showMap removes progressBar and fades
     * contentView from alpha 0 to 1.
     */
    private FrameLayout frameLayout;
    private View contentView;
    private ProgressBar progressBar;
    /**
     * Set by the first completed fade, so the trace started in onViewCreated is ended only once.
     */
    private boolean mapReady = false;
    private TextView roundTripView;
    /**
     * Round-trip count from the host's originalRouteId or the advanced-options dialog; when
     * positive, redraw doubles the distance and multiplies it by this, and mode 1 saves it as the
     * album's durationSeconds.
     */
    private long roundTrips = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called;
        // onPrepareOptionsMenu caches the items the update methods rely on.
        setHasOptionsMenu(true);
    }

    /**
     * Handles the top menu. Undo and redo replay EditRecords by kind; simplify, distance threshold
     * and advanced options open dialogs whose listeners make the change later; restore original
     * swaps the sessions at once. Returns true for each handled id and false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.action_undo:
                // With an empty undo stack nothing changes, but the item states below are still
                // refreshed.
                if (!undoStack.isEmpty()) {
                    EditRecord record = undoStack.pop();

                    // Kinds: 1 drag move, 2 point removal, 3 simplify, 4 distance threshold, 5
                    // restore original, 6 map-tap append, 7 split insertion. Undo applies the
                    // inverse of each.
                    switch (record.kind) {
                        case 1:
                            // Move undo puts the point back at fromPosition and restores its
                            // locked flag; wasHidden was stored as the negation of the flag before
                            // the drag, so negating it again gives the old value.
                            record.point.setLongitude(record.fromPosition.b);
                            record.point.setLatitude(record.fromPosition.a);
                            record.point.setLocked(!record.wasHidden);

                            // point2 is the next session's first point joined to a closing point;
                            // it moved with the marker, so it moves back too.
                            if (record.point2 != null) {
                                record.point2.setLongitude(record.fromPosition.b);
                                record.point2.setLatitude(record.fromPosition.a);
                                record.point2.setLocked(!record.wasHidden);
                            }

                            map.moveCamera(CameraUpdateFactory.newLatLng(record.fromPosition));

                            break;

                        case 2:
                            // Reinserts the same removed Viewport at its old index, so a later
                            // redo removes that same object again.
                            route.getSessions().get(record.routeIndex).getPoints().add(record.pointIndex, record.point);

                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(record.point.getLatitude(), record.point.getLongitude())));
                            break;

                        case 7:
                            // Undo of a split drops the inserted midpoint from the index it was
                            // put at.
                            route.getSessions().get(record.routeIndex).getPoints().remove(record.pointIndex);

                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(record.point.getLatitude(), record.point.getLongitude())));
                            break;

                        case 6:
                            // Undo of a tap removes the appended point, then centres the camera on
                            // the session's new last point, or leaves the camera alone when the
                            // session is now empty.
                            route.getSessions().get(record.routeIndex).getPoints().remove(record.pointIndex);

                            if (!route.getSessions().get(record.routeIndex).getPoints().isEmpty())
                            {
                                Viewport point = route.getSessions().get(record.routeIndex).getPoints().last();

                                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(point.getLatitude(), point.getLongitude())));
                            }
                            break;

                        case 3:
                        case 4:
                            // previousPoints holds one list per session in order, so entry i goes
                            // back to session i; this relies on the session count being the same
                            // as when the record was made.
                            for (int i = 0; i < route.getSessions().size(); i++)
                            {
                                route.getSessions().get(i).setPoints(record.previousPoints.get(i));
                            }
                            break;

                        case 5:
                            // oldRoute is the session list that was current before the restore.
                            route.restoreSessions(record.oldRoute);

                            break;
                    }

                    // The record becomes available to redo, and redraw(false, true) rebuilds every
                    // marker and line from the changed sessions.
                    redoStack.push(record);

                    updateRedoItem();

                    redraw(false, true);
                }

                // Refreshed outside the if, so the item state is corrected even when the stack was
                // already empty.
                updateUndoItem();

                updateSimplifyItem();

                updateDistanceItem();

                return true;

            case R.id.action_redo:
                if (!redoStack.isEmpty()) {
                    EditRecord record = redoStack.pop();

                    switch (record.kind) {
                        case 1:
                            // Redo of a move always sets the locked flag, as onMarkerDragEnd does
                            // for the original drag.
                            record.point.setLongitude(record.toPosition.b);
                            record.point.setLatitude(record.toPosition.a);
                            record.point.setLocked(true);

                            if (record.point2 != null) {
                                record.point2.setLongitude(record.toPosition.b);
                                record.point2.setLatitude(record.toPosition.a);
                                record.point2.setLocked(true);
                            }

                            map.moveCamera(CameraUpdateFactory.newLatLng(record.toPosition));
                            break;

                        case 2:
                            // Redo of a removal takes the point out at the same index again; the
                            // record keeps the object for a later undo.
                            route.getSessions().get(record.routeIndex).getPoints().remove(record.pointIndex);

                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(record.point.getLatitude(), record.point.getLongitude())));
                            break;

                        case 7:
                            route.getSessions().get(record.routeIndex).getPoints().add(record.pointIndex, record.point);

                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(record.point.getLatitude(), record.point.getLongitude())));
                            break;

                        case 6:
                            route.getSessions().get(record.routeIndex).getPoints().add(record.pointIndex, record.point);

                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(record.point.getLatitude(), record.point.getLongitude())));
                            break;

                        case 3:
                        case 4:
                            for (int i = 0; i < route.getSessions().size(); i++)
                            {
                                // Redo reattaches the per-session lists the operation produced.
                                route.getSessions().get(i).setPoints(record.updatedPoints.get(i));
                            }
                            break;

                        case 5:
                            // Redo re-applies the route's original sessions rather than anything
                            // stored in the record.
                            route.restoreSessions(route.getOriginalSessions());

                            break;
                    }

                    // Unlike a new edit, redo leaves the rest of the redo stack in place.
                    undoStack.push(record);

                    updateUndoItem();

                    updateSimplifyItem();

                    updateDistanceItem();

                    redraw(false, true);
                }

                updateRedoItem();

                return true;

            case R.id.action_simplify:
                // Runs when the dialog returns a value, used as the PolyUtil.simplify tolerance in
                // metres. Each session is simplified on its own, and all sessions go into one
                // kind-3 record, so a single undo restores all of them.
                NumberInputDialogFragment.NumberInputListener listener2 = new NumberInputDialogFragment.NumberInputListener()
                {
                    @Override
                    public void onValueSelected(double value)
                    {
                        EditRecord record = new EditRecord();
                        record.kind = 3;

                        for (WorkoutSession session : route.getSessions())
                        {
                            // PolyUtil works on LatLng lists, so each session is copied into one
                            // first.
                            List<LatLng> points = new ArrayList<>();

                            for (int i = 0; i < session.getPoints().size(); i++)
                            {
                                Viewport point = session.getPoints().get(i);

                                points.add(new LatLng(point.getLatitude(), point.getLongitude()));
                            }

                            // The output of PolyUtil.simplify is mapped back to the original Viewport
                            // objects by exact coordinate equality, so point ids and locked flags
                            // are kept. An output point with no exact match is dropped. Duplicate
                            // coordinates resolve to the first matching original.
                            List<LatLng> outputPoints = PolyUtil.simplify(points, value);

                            // A fresh list is built so the session's current list can be kept for
                            // undo.
                            RealmList<Viewport> newPoints = new RealmList<>();

                            for (LatLng point : outputPoints)
                            {
                                for (int i = 0; i < session.getPoints().size(); i++)
                                {
                                    Viewport vPoint = session.getPoints().get(i);
                                    if (point.a == vPoint.getLatitude() && point.b == vPoint.getLongitude())
                                    {
                                        newPoints.add(vPoint);

                                        break;
                                    }
                                }
                            }

                            // The list in place before setPoints is stored so undo can hand it
                            // back to setPoints.
                            record.previousPoints.add(session.getPoints());

                            record.updatedPoints.add(newPoints);

                            session.setPoints(newPoints);
                        }

                        undoStack.push(record);

                        redoStack.clear();

                        updateUndoItem();

                        updateRedoItem();

                        updateSimplifyItem();

                        updateDistanceItem();

                        redraw(false, true);
                    }
                };

                String title2 = getString(R.string.g_simplify);
                NumberInputDialogFragment simplifyDialog = new NumberInputDialogFragment();
                simplifyDialog.title = title2;
                // The dialog opens at a tolerance of 10. Both number dialogs share the same
                // fragment tag.
                simplifyDialog.initialValue = 10;
                simplifyDialog.listener = listener2;
                simplifyDialog.show(getChildFragmentManager(), "NUMBER_DIALOG_FRAGMENT");

                return true;

            case R.id.action_advanced_options:
                // A new round-trip count is not recorded for undo; redraw(false, false) keeps the
                // markers and recomputes the distance with the new count.
                RoundTripCountDialogFragment.RoundTripCountListener listener = new RoundTripCountDialogFragment.RoundTripCountListener()
                {
                    @Override
                    public void onRoundTripCountSet(long count)
                    {
                        roundTrips = count;
                        redraw(false, false);

                        updateRoundTripView();
                    }
                };

                String title = getString(R.string.g_advanced_options);
                RoundTripCountDialogFragment optionsDialog = new RoundTripCountDialogFragment();
                optionsDialog.title = title;
                // The dialog opens with the current count.
                optionsDialog.count = roundTrips;
                optionsDialog.listener = listener;
                optionsDialog.show(getChildFragmentManager(), "ADVANCED_OPTIONS_DIALOG_FRAGMENT");

                return true;

            case R.id.action_restore_original:
                // Applies at once and records kind 5 with the current session list, so undo can
                // put the edited sessions back.
                EditRecord record = new EditRecord();
                record.kind = 5;
                record.oldRoute = route.getSessions();

                route.restoreSessions(route.getOriginalSessions());

                undoStack.push(record);

                redoStack.clear();

                updateUndoItem();

                updateRedoItem();

                updateSimplifyItem();

                updateDistanceItem();

                redraw(false, true);

                return true;

            case R.id.action_distance_threshold:
                // Keeps the first and last point of every session. An interior point is kept only
                // when it lies at least value metres from the reference point; the reference
                // starts at the route's very first point and moves only when an interior point is
                // kept, so it carries over from one session into the next. Example with value 10
                // on points at 0, 4, 12, 15 and 30 m along a line: 0 is first, 4 is dropped (4 m),
                // 12 is kept (12 m), 15 is dropped (3 m from 12), and 30 is kept as the last
                // point.
                NumberInputDialogFragment.NumberInputListener listener3 = new NumberInputDialogFragment.NumberInputListener()
                {
                    @Override
                    public void onValueSelected(double value)
                    {
                        EditRecord record = new EditRecord();
                        record.kind = 4;

                        // -1 in both coordinates means no reference point yet.
                        double lastLat = -1;
                        double lastLng = -1;

                        for (WorkoutSession session : route.getSessions())
                        {
                            RealmList<Viewport> newPoints = new RealmList<>();

                            for (int i = 0; i < session.getPoints().size(); i++)
                            {
                                Viewport point = session.getPoints().get(i);

                                if (i == 0 || i == session.getPoints().size() - 1)
                                {
                                    newPoints.add(point);
                                }
                                else if (lastLat != -1 && lastLng != -1)
                                {
                                    float dist[] = new float[3];
                                    Location.distanceBetween(lastLat, lastLng, point.getLatitude(), point.getLongitude(), dist);

                                    // Location.distanceBetween puts the distance in metres into
                                    // dist[0].
                                    if (dist[0] >= value)
                                    {
                                        newPoints.add(point);
                                        
                                        lastLat = point.getLatitude();
                                        lastLng = point.getLongitude();
                                    }
                                }

                                // Only the first point visited sets the reference this way; the
                                // endpoints of later sessions never move it.
                                if (lastLat == -1 && lastLng == -1)
                                {
                                    lastLat = point.getLatitude();
                                    lastLng = point.getLongitude();
                                }
                            }

                            // Kept per session in order, matching the index-by-index restore in
                            // undo and redo.
                            record.previousPoints.add(session.getPoints());

                            record.updatedPoints.add(newPoints);

                            session.setPoints(newPoints);
                        }

                        undoStack.push(record);

                        redoStack.clear();

                        updateUndoItem();

                        updateRedoItem();

                        updateSimplifyItem();

                        updateDistanceItem();

                        redraw(false, true);
                    }
                };

                String title3 = getString(R.string.g_distance_threshold);
                NumberInputDialogFragment thresholdDialog = new NumberInputDialogFragment();
                thresholdDialog.title = title3;
                thresholdDialog.initialValue = 10;
                thresholdDialog.listener = listener3;
                thresholdDialog.show(getChildFragmentManager(), "NUMBER_DIALOG_FRAGMENT");

                return true;

            default:
                return false;
        }
    }

    /**
     * Runs each time the menu is prepared; caches the four items the update methods change later
     * and sets their state from the current stacks and point count.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Restore original is hidden when there are no original sessions to go back to; route must
        // already have been set by onViewCreated.
        if (route.getOriginalSessions() == null || route.getOriginalSessions().isEmpty())
        {
            menu.findItem(R.id.action_restore_original).setVisible(false);
        }

        this.undoItem = menu.findItem(R.id.action_undo);
        this.redoItem = menu.findItem(R.id.action_redo);
        this.simplifyItem = menu.findItem(R.id.action_simplify);
        this.distanceThresholdItem = menu.findItem(R.id.action_distance_threshold);

        updateUndoItem();
        updateRedoItem();

        updateSimplifyItem();

        updateDistanceItem();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // When the map view is a FrameLayout with a single child, the map content is hidden at
        // alpha 0 behind a centred indeterminate progress bar until showMap fades it in.
        if (view instanceof FrameLayout)
        {
            frameLayout = (FrameLayout) view;

            frameLayout.setMeasureAllChildren(true);

            if (frameLayout.getChildCount() == 1)
            {
                contentView = frameLayout.getChildAt(0);

                progressBar = new ProgressBar(getContext());
                progressBar.setIndeterminate(true);

                contentView.setAlpha(0);
                progressBar.setAlpha(1);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                progressBar.setForegroundGravity(layoutParams.gravity);
                progressBar.setLayoutParams(layoutParams);
                frameLayout.addView(progressBar);
            }
        }

        // Only a RouteEditorActivity host supplies the views and data used here; any other host is
        // finished at once.
        if (getActivity() instanceof RouteEditorActivity)
        {
            RouteEditorActivity parent = (RouteEditorActivity) getActivity();

            // These views are looked up in the host activity's layout, not in the fragment.
            totalDistanceView = parent.findViewById(R.id.tv_total_distance);
            coordinatesView = parent.findViewById(R.id.tv_coordinates);
            roundTripView = parent.findViewById(R.id.tv_round_trip_count);

            warningView = parent.findViewById(R.id.tv_warning);
            saveButton = parent.findViewById(R.id.fab_save);

            BottomAppBar bottomBar = parent.findViewById(R.id.bottom_toolbar);
            removeItem = bottomBar.getMenu().findItem(R.id.action_remove);
            // Remove and split start disabled and dimmed to alpha 127 of 255 until selectMarker
            // enables them for a point that is not joined to the next session.
            if (removeItem != null)
            {
                removeItem.setEnabled(false);
                removeItem.getIcon().setAlpha(127);
            }
            splitAddItem = bottomBar.getMenu().findItem(R.id.action_split_add);
            if (splitAddItem != null)
            {
                splitAddItem.setEnabled(false);
                splitAddItem.getIcon().setAlpha(127);
            }

            // The bottom bar handles remove and split; any other item returns false.
            bottomBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    switch (item.getItemId()) {
                        // Remove deletes only when the selected point is not joined to the next
                        // session's first point (next == null); otherwise it just clears the
                        // selection. Either way the previous point becomes pending, so its marker
                        // comes back selected after the full redraw, and the camera centres on it.
                        case R.id.action_remove:
                            if (selectedMarker != null) {
                                Segment segment = (Segment) selectedMarker.c();
                                if (segment.next == null) {
                                    EditRecord record = new EditRecord();
                                    record.kind = 2;
                                    record.pointIndex = segment.pointIndex;
                                    record.routeIndex = segment.routeIndex;
                                    // List.remove(int) returns the removed point, which undo later
                                    // reinserts.
                                    record.point = route.getSessions().get(segment.routeIndex).getPoints().remove(segment.pointIndex);

                                    undoStack.push(record);

                                    redoStack.clear();

                                    updateUndoItem();

                                    updateRedoItem();

                                    updateSimplifyItem();

                                    updateDistanceItem();
                                }

                                selectMarker(null);
                                // Drag state is cleared before redraw so no point is left out of
                                // the polylines.
                                draggedSegment = null;

                                if (segment.previous != null) {
                                    pendingPoint = segment.previous;
                                }

                                redraw(false, true);

                                if (segment.previous != null) {
                                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(segment.previous.getLatitude(), segment.previous.getLongitude())));
                                }
                            }
                            return true;

                        case R.id.action_split_add:
                            if (selectedMarker != null) {
                                Segment segment = (Segment) selectedMarker.c();
                                // Split needs a point before the selected one in the same session
                                // (pointIndex > 0). The great-circle midpoint between that point
                                // and the selected point is inserted at pointIndex, just before
                                // the selected point. Example: selecting index 3 inserts between
                                // indices 2 and 3, and the selected point moves to index 4.
                                if (segment.next == null && segment.pointIndex > 0) {
                                    EditRecord record = new EditRecord();
                                    record.kind = 7;
                                    record.pointIndex = segment.pointIndex;
                                    record.routeIndex = segment.routeIndex;

                                    Viewport point = segment.start;
                                    Viewport point2 = route.getSessions().get(segment.routeIndex).getPoints().get(segment.pointIndex - 1);
                                    LatLng latLng = SphericalUtil.interpolate(new LatLng(point2.getLatitude(), point2.getLongitude()), new LatLng(point.getLatitude(), point.getLongitude()), 0.5);

                                    Viewport newPoint = new Viewport();
                                    newPoint.setLatitude(latLng.a);
                                    newPoint.setLongitude(latLng.b);

                                    route.getSessions().get(segment.routeIndex).getPoints().add(segment.pointIndex, newPoint);

                                    record.point = newPoint;

                                    undoStack.push(record);

                                    redoStack.clear();

                                    updateUndoItem();

                                    updateRedoItem();

                                    updateSimplifyItem();

                                    updateDistanceItem();

                                    redraw(false, true);
                                }
                            }
                            return true;
                    }

                    return false;
                }
            });

            warningView.setVisibility(View.INVISIBLE);

            // The fragment works on the host's routeTemplate object, so edits change that object.
            route = parent.routeTemplate;
            mode = parent.mode;
            // The starting round-trip count comes from the host's originalRouteId.
            roundTrips = parent.originalRouteId;
            realm = parent.realm;
            userProfile = parent.userProfile;

            // The label shows the host's starting count before any redraw.
            updateRoundTripView();

            saveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Mode 0: previousRecord is the result of a query on the 'uuid' field with the
                    // route identifier. When it is null nothing happens and the screen stays open;
                    // when it equals the edited route the screen just closes; otherwise the record
                    // is rewritten first.
                    if (mode == 0L)
                    {
                        RealmQuery query = RealmQueryFactory.create(realm, realm, SyncRecord.class);
                        query.f("uuid", route.getIdentifier());
                        SyncRecord previousRecord = (SyncRecord) query.h();

                        if (previousRecord != null)
                        {
                            if (!previousRecord.equals(route))
                            {
                                // Computed before any point list is replaced below; it decides
                                // mapEdited and what happens to the stored originals.
                                boolean unchanged = Objects.equals(route.getSessions(), route.getOriginalSessions());

                                for (WorkoutSession session : route.getSessions())
                                {
                                    RealmList<Viewport> newPoints = new RealmList<>();

                                    for (Viewport point : session.getPoints())
                                    {
                                        // Locked points, which drags and redo lock, are replaced
                                        // by new Viewport objects carrying the same id,
                                        // coordinates and locked flag; unlocked points are kept as
                                        // they are.
                                        if (point.isLocked())
                                        {
                                            Viewport copy = new Viewport();
                                            copy.locked = true;
                                            copy.setLatitude(point.getLatitude());
                                            copy.setLongitude(point.getLongitude());
                                            copy.id = point.getId();
                                            newPoints.add(copy);
                                        }
                                        else
                                        {
                                            newPoints.add(point);
                                        }
                                    }

                                    session.setPoints(newPoints);
                                }

                                // All record updates sit between realm.a() and realm.i().
                                realm.a();

                                // Sync flags and the listed text and count fields are reset;
                                // weight and speed are then recomputed from the edit.
                                previousRecord.setCloudStorageSync(false);
                                previousRecord.setSynced(false);

                                previousRecord.setMapEdited(!unchanged);

                                previousRecord.setOffset(0);
                                previousRecord.setCount(0);
                                previousRecord.setSummary(null);
                                previousRecord.setNotes(null);

                                previousRecord.setComment(null);
                                previousRecord.setLabel(null);

                                previousRecord.setWeight(distance);
                                // Speed is route.getTotal() × 1000 divided by route.getDuration();
                                // for example a total of 5 and a duration of 1800 give 5000 / 1800
                                // ≈ 2.78.
                                previousRecord.setSpeed(route.getTotal() * 1000.0 / route.getDuration());

                                // If the edit ends equal to the originals, the stored originals
                                // are cleared; otherwise the first edit copies the record's
                                // current sessions into originals and later edits leave them as
                                // they are, so they stay the version from before any edit.
                                if (unchanged)
                                {
                                    previousRecord.getOriginalSessions().clear();
                                }
                                else if (previousRecord.getOriginalSessions().isEmpty())
                                {
                                    previousRecord.getOriginalSessions().addAll(previousRecord.getSessions());
                                }

                                // Sessions are replaced only after the originals are handled, so
                                // the copy above still takes the old sessions.
                                previousRecord.getSessions().clear();
                                previousRecord.getSessions().addAll(route.getSessions());

                                realm.i();

                                // Sync is scheduled only after a rewrite.
                                SyncJobScheduler.scheduleSync(getContext(), 0, false, false);
                            }

                            // The screen closes for any found record, changed or not.
                            getActivity().finish();
                        }
                    }
                    else if (mode == 1L)
                    {
                        // Mode 1 saves only when at least one edit is on the undo stack; otherwise
                        // it just closes.
                        if (!undoStack.isEmpty())
                        {
                            RealmQuery query = RealmQueryFactory.create(realm, realm, Album.class);
                            query.f("uuid", route.getIdentifier());
                            Album tempAlbum = (Album) query.h();
                            // No album from the 'uuid' query means a new one is created; its
                            // description is the g_route text followed by the route count plus
                            // one, e.g. 4 when the profile already has three routes.
                            boolean creating = tempAlbum == null;

                            if (creating)
                            {
                                tempAlbum = new Album();
                                tempAlbum.description = getString(R.string.g_route) + " " + (userProfile.routeList().size() +  1);
                            }

                            // Only the first session's points become the album track.
                            List<GeoPoint> newTrack = new ArrayList<>();

                            for (Viewport point : route.getSessions().get(0).getPoints())
                            {
                                GeoPoint coordinate = new GeoPoint();
                                coordinate.latitude = point.getLatitude();
                                coordinate.longitude = point.getLongitude();

                                newTrack.add(coordinate);
                            }

                            realm.a();

                            // A new album gets the distance as rating, the same instant as
                            // creation and update time, the round-trip count as durationSeconds,
                            // joins the profile's route list and is opened in RouteActivity.
                            if (creating)
                            {
                                tempAlbum.setRating(distance);

                                tempAlbum.getTracks().addAll(newTrack);

                                tempAlbum.setCreatedAt(Calendar.getInstance().getTimeInMillis());
                                tempAlbum.setUpdatedAt(tempAlbum.getCreatedAt());

                                tempAlbum.setDurationSeconds(roundTrips);

                                tempAlbum.setActive(false);

                                userProfile.routeList().add(tempAlbum);
                                
                                Intent intent = new Intent(getContext(), RouteActivity.class);
                                intent.putExtra(RouteActivity.routeUuidExtra, tempAlbum.getId());
                                startActivity(intent);
                            }
                            else
                            {
                                RealmList<SyncRecord> allRoutes = userProfile.getActivities();
                                RealmQuery<SyncRecord> allRoutesQuery = allRoutes.q();

                                allRoutesQuery.c("isDeleted", Boolean.FALSE);
                                allRoutesQuery.c("isTemporarySave", Boolean.FALSE);

                                allRoutesQuery.f("routeUUID", route.getIdentifier());

                                // If no saved, non-temporary activity refers to this identifier
                                // through routeUUID, the album is overwritten in place. Otherwise
                                // the edit goes into a separate Album, newRoute.
                                if (allRoutesQuery.g().isEmpty())
                                {
                                    tempAlbum.setRating(distance);
                                    tempAlbum.setUpdatedAt(Calendar.getInstance().getTimeInMillis());
                                    tempAlbum.setDurationSeconds(roundTrips);

                                    // The stored track is replaced as a whole by the first
                                    // session's points.
                                    tempAlbum.getTracks().clear();
                                    tempAlbum.getTracks().addAll(newTrack);

                                    tempAlbum.setActive(false);
                                }
                                else
                                {
                                    // When saved activities still refer to the album, the album is
                                    // marked shared and inactive, and the edit goes into newRoute,
                                    // which takes a random id, a version one higher, fresh
                                    // timestamps and the old album's id in coverUrl.
                                    Album newRoute = realm.I(tempAlbum);

                                    tempAlbum.setShared(true);
                                    tempAlbum.setActive(false);

                                    newRoute.setActive(false);
                                    newRoute.setRating(distance);
                                    newRoute.setDurationSeconds(roundTrips);

                                    newRoute.getTracks().clear();
                                    newRoute.getTracks().addAll(newTrack);

                                    newRoute.setCoverUrl(tempAlbum.getId());

                                    newRoute.setId(UUID.randomUUID().toString());
                                    newRoute.setVersion(newRoute.getVersion() + 1);

                                    newRoute.setCreatedAt(Calendar.getInstance().getTimeInMillis());
                                    newRoute.setUpdatedAt(newRoute.getCreatedAt());

                                    userProfile.routeList().add(newRoute);

                                    // If the profile's active route was the old album, whose id is
                                    // now in coverUrl, the active route id moves to the new album.
                                    if (Objects.equals(userProfile.getSettings().getActiveRouteId(), newRoute.getCoverUrl()))
                                    {
                                        userProfile.getSettings().setActiveRouteId(newRoute.getId());
                                    }

                                    // The new album id is returned to the caller as the activity
                                    // result.
                                    Intent intent = new Intent();
                                    intent.putExtra(RouteEditorActivity.routeUuidExtra, newRoute.getId());
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                }
                            }

                            // Sync is scheduled for every mode-1 save, new album or changed one.
                            realm.i();

                            SyncJobScheduler.scheduleSync(getContext(), 0, false, false);
                        }

                        // Mode 1 closes the screen whether or not it saved.
                        getActivity().finish();
                    }
                }
            });
        }
        else
        {
            // Without a RouteEditorActivity host there is no route to edit.
            getActivity().finish();
        }

        // The holder gets this fragment as its callback; the GoogleMap later comes into onResult.
        new LayoutReadyCallbackHolder(this, this);

        // Starts the trace that showMap ends after the first fade-in.
        TraceLog.begin("cirGoogleMap");
    }

    /**
     * Records the selection and enables remove and split at full alpha (255) only for a marker
     * whose Segment has no joined next point; a joined point, or null, disables both and dims them
     * to 127. Marker icons are not changed here; callers tint them.
     */
    private void selectMarker(Marker selectedMarker)
    {
        this.selectedMarker = selectedMarker;

        if (selectedMarker != null)
        {
            Segment segment = (Segment) selectedMarker.c();
            // The same rule as the bottom-bar handlers, which also refuse a joined point.
            if (segment.next == null)
            {
                if (removeItem != null)
                {
                    removeItem.setEnabled(true);
                    removeItem.getIcon().setAlpha(255);
                }

                if (splitAddItem != null)
                {
                    splitAddItem.setEnabled(true);
                    splitAddItem.getIcon().setAlpha(255);
                }
            }
            else
            {
                if (removeItem != null)
                {
                    removeItem.setEnabled(false);
                    removeItem.getIcon().setAlpha(127);
                }

                if (splitAddItem != null)
                {
                    splitAddItem.setEnabled(false);
                    splitAddItem.getIcon().setAlpha(127);
                }
            }
        }
        else
        {
            if (removeItem != null)
            {
                removeItem.setEnabled(false);
                removeItem.getIcon().setAlpha(127);
            }

            if (splitAddItem != null)
            {
                splitAddItem.setEnabled(false);
                splitAddItem.getIcon().setAlpha(127);
            }
        }
    }

    /**
     * Builds a Segment for every visible point and reconciles the markers with them: a marker
     * stays when a segment has the same start point object, one is created when missing, and one
     * is removed when its point left the view. With no visible points, or more than 50, every
     * marker is removed and the selection cleared.
     */
    private void refreshMarkers()
    {
        int routeIndex = 0;

        // Set after a closing point that ends its session, so the next point, the following
        // session's first point, shares that point's marker instead of getting one of its own.
        boolean skip = false;

        Segment segment = null;

        Viewport previousPoint = null;

        List<Segment> segments = new ArrayList<>();
        for (WorkoutSession session : route.getSessions())
        {
            for (int i = 0; i < session.getPoints().size(); i++)
            {
                Viewport point = session.getPoints().get(i);

                LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());

                // An open segment is completed by the next point: normally as its end, but while
                // skipping as the joined next point, in which case the segment stays open and the
                // point after it becomes its end. Example with all points visible, sessions [p0,
                // p1 closing] and [q0, q1]: p0 gets end p1; p1 gets next q0 and end q1; q1 gets
                // previous q0.
                if (segment != null)
                {
                    if (skip)
                    {
                        segment.next = point;
                    }
                    else
                    {
                        segment.end = point;
                        segment = null;
                    }
                }

                if (skip)
                {
                    skip = false;
                }
                else
                {
                    Projection projection = map.getProjection();
                    VisibleRegion visibleRegion;

                    visibleRegion = projection.getVisibleRegion();

                    // Only points inside the visible map area get a marker
                    if (visibleRegion.E.J(latLng))
                    {
                        // The indices locate the point within the sessions as they are at this
                        // moment.
                        segment = new Segment();
                        segment.start = point;

                        segment.pointIndex = i;
                        segment.routeIndex = routeIndex;
                        // previous may belong to the prior session, since previousPoint is not
                        // reset between sessions.
                        segment.previous = previousPoint;

                        // A closing point that ends its session is joined to the next session's
                        // first point.
                        if (point.isClosing() && i == session.getPoints().size() - 1)
                        {
                            skip = true;
                        }

                        segments.add(segment);
                    }
                }

                previousPoint = point;
            }

            routeIndex++;
        }

        Application application = AppLogger.application;

        // Markers are shown only for 1 to 50 visible points.
        if (segments.size() >= 1 && segments.size() <= 50)
        {
            if (segments.size() <= 50)
            {
                warningView.setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < segments.size(); i++)
            {
                Segment activeSegment = segments.get(i);

                Marker search = null;

                // Matching is by identity of the start Viewport, not by Segment.equals.
                for (Marker theMarker : markers)
                {
                    Segment markerSegment = (Segment) theMarker.c();
                    if (markerSegment.start == activeSegment.start)
                    {
                        search = theMarker;

                        break;
                    }
                }

                if (search == null)
                {
                    LatLng point = new LatLng(activeSegment.start.getLatitude(), activeSegment.start.getLongitude());

                    // New markers are draggable, centred on their point and tinted with the
                    // theme's primary colour.
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.J(point);
                    markerOptions.icon(RouteMapUtils.createTintedIcon(getContext(), ThemeUtils.resolveColor(getContext(), net.ossrs.yasea.R.attr.colorPrimary)));
                    markerOptions.anchor(0.5F, 0.5F);
                    markerOptions.draggable(true);

                    search = map.a(markerOptions);

                    search.setTag(activeSegment);

                    // A pending point, just added or the neighbour of a removed point, is selected
                    // and tinted with the accent colour.
                    if (pendingPoint == activeSegment.start)
                    {
                        selectMarker(search);

                        search.e(RouteMapUtils.createTintedIcon(getContext(), ThemeUtils.resolveColor(getContext(), net.ossrs.yasea.R.attr.colorAccent)));

                        // Cleared after use so a later refresh does not select it again.
                        pendingPoint = null;
                    }

                    markers.add(search);
                }
            }

            // Release markers whose points are no longer visible
            List<Marker> match = new ArrayList<>();
            List<Marker> nonmatch = new ArrayList<>();

            for (Marker activeMarker : markers)
            {
                Segment markerSegment = (Segment) activeMarker.c();

                boolean contained = false;

                for (int i = 0; i < segments.size(); i++)
                {
                    Segment activeSegment = segments.get(i);
                    if (activeSegment.start == markerSegment.start)
                    {
                        contained = true;

                        break;
                    }
                }

                if (contained)
                {
                    match.add(activeMarker);
                }
                else
                {
                    nonmatch.add(activeMarker);
                }
            }

            // When a marker being removed was the selected one, the selection is cleared so remove
            // and split no longer act on it.
            Segment selectedSegment = selectedMarker != null ? (Segment) selectedMarker.c() : null;

            for (Marker marker : nonmatch)
            {
                Segment activeSegment = (Segment) marker.c();

                if (selectedSegment != null && selectedSegment.start == activeSegment.start)
                {
                    selectMarker(null);
                }

                marker.d();
            }

            // Only markers still backed by a visible segment stay tracked.
            markers = match;
        }
        else
        {
            // More than 50 visible points shows the warning unless TraceLog is enabled; with zero
            // points the warning is left as it was.
            if (segments.size() > 50 && !TraceLog.isEnabled())
            {
                warningView.setVisibility(View.VISIBLE);
            }

            selectMarker(null);

            for (Marker marker : markers)
            {
                marker.d();
            }

            markers.clear();
        }
    }

    /**
     * Enables undo only when something can be undone and dims the icon to 127 otherwise.
     */
    private void updateUndoItem()
    {
        if (undoStack.isEmpty())
        {
            undoItem.setEnabled(false);
            undoItem.getIcon().setAlpha(127);
        }
        else
        {
            undoItem.setEnabled(true);
            undoItem.getIcon().setAlpha(255);
        }
    }

    /**
     * Same rule as for undo, applied to the redo stack.
     */
    private void updateRedoItem()
    {
        if (redoStack.isEmpty())
        {
            redoItem.setEnabled(false);
            redoItem.getIcon().setAlpha(127);
        }
        else
        {
            redoItem.setEnabled(true);
            redoItem.getIcon().setAlpha(255);
        }
    }

    /**
     * Enabled only when the last redraw counted more than 2 points.
     */
    private void updateSimplifyItem()
    {
        if (simplifyItem != null)
        {
            if (pointCount <= 2)
            {
                simplifyItem.setEnabled(false);
            }
            else
            {
                simplifyItem.setEnabled(true);
            }
        }
    }

    /**
     * Same rule as updateSimplifyItem for the distance-threshold item.
     */
    private void updateDistanceItem()
    {
        if (distanceThresholdItem != null)
        {
            if (pointCount <= 2)
            {
                distanceThresholdItem.setEnabled(false);
            }
            else
            {
                distanceThresholdItem.setEnabled(true);
            }
        }
    }

    /**
     * Shows the round-trip count only when it is positive; the label text is a fixed string.
     */
    private void updateRoundTripView()
    {
        if (roundTrips > 0)
        {
            roundTripView.setText("Round trip count: " + roundTrips);
            roundTripView.setVisibility(View.VISIBLE);
        }
        else
        {
            roundTripView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws every session as polylines and, in the same pass, works out the bounds, distance and
     * point count, then updates the labels, the distance markers and either the camera or the
     * markers. animate true also clears the selection and the tracking lists so refreshMarkers
     * rebuilds every marker; false disposes only of the polylines and distance markers and keeps
     * the markers. zoom true animates the camera to the bounds and fades the map in; false
     * refreshes the markers at once.
     */
    private void redraw(boolean zoom, boolean animate)
    {
        if (animate)
        {
            // The selection is cleared first because every marker is about to be rebuilt.
            selectMarker(null);

            previewPolyline = null;

            previewLines.clear();

            polylines.clear();

            markers.clear();

            map.d();
        }
        else
        {
            // Partial redraw keeps the markers and selection; only the polylines and distance
            // markers from the last draw are disposed of and forgotten.
            for (Polyline polyline : polylines)
            {
                polyline.remove();
            }

            for (Marker previewLine : previewLines)
            {
                previewLine.d();
            }

            polylines.clear();

            previewLines.clear();
        }

        // west stays NaN until the first point, which is also checked later as the "no points"
        // case. north holds the smallest latitude and south the largest, so (north, west) and
        // (south, east) are the southwest and northeast corners.
        double west = Double.NaN;
        double east = Double.NaN;

        double north = Double.POSITIVE_INFINITY;
        double south = Double.NEGATIVE_INFINITY;

        // -1 means no previous point for summing distance.
        double lastDistLat = -1;
        double lastDistLng = -1;

        double totalDistance = 0;

        int count = 0;
        int counter = 0;

        int routeIndex = 0;

        for (WorkoutSession session : route.getSessions())
        {
            if (!session.getPoints().isEmpty())
            {
                LatLng[] points = null;

                boolean toFirst = false;
                boolean fromFirst = false;

                // While a point is dragged, its lines are drawn without it so the preview line can
                // replace them. With a predecessor: in the dragged session the line is split
                // around the point (toFirst) or, at index 0, drawn from index 1; in the next
                // session, when the point is joined to it, drawn from index 1; every other session
                // is drawn whole.
                if (draggedSegment == null || draggedSegment.previous != null)
                {
                    if (draggedSegment != null && draggedSegment.routeIndex == routeIndex && draggedSegment.pointIndex > 0)
                    {
                        points = new LatLng[draggedSegment.pointIndex];
                        toFirst = true;
                    }
                    else if (draggedSegment != null && draggedSegment.routeIndex == routeIndex)
                    {
                        // Dropping the first point leaves size − 1 points; the session is drawn
                        // only if that is more than 1, i.e. with at least 3 points in all, and is
                        // skipped otherwise.
                        if (session.getPoints().size() - 1 > 1)
                        {
                            points = new LatLng[session.getPoints().size() - 1];
                            fromFirst = true;
                        }
                    }
                    else if (draggedSegment != null && draggedSegment.next != null && draggedSegment.routeIndex + 1 == routeIndex)
                    {
                        // The dragged point is joined to this session's first point, which moves
                        // with it, so that first point is left out as well.
                        if (session.getPoints().size() - 1 > 1)
                        {
                            points = new LatLng[session.getPoints().size() - 1];
                            fromFirst = true;
                        }
                    }
                    else
                    {
                        points = new LatLng[session.getPoints().size()];
                    }
                }
                else if (session.getPoints().size() - 1 > 1)
                {
                    points = new LatLng[session.getPoints().size() - 1];
                    fromFirst = true;
                }

                // excluded is the offset from a point's index in the session to its slot in the
                // current array.
                int excluded = fromFirst ? 1 : 0;

                if (points != null)
                {
                    for (int i = 0; i < session.getPoints().size(); i++)
                    {
                        if (fromFirst && i == 0)
                        {
                            continue;
                        }

                        Viewport point = session.getPoints().get(i);

                        double prevEast = east;

                        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());

                        // Example: 5 points with index 2 dragged. The first array, of length 2,
                        // holds indices 0 and 1 and is drawn here; i jumps to 2, excluded becomes
                        // 3, and a new array of length 2 takes indices 3 and 4 at slots 0 and 1.
                        // The dragged point is left out of the bounds, distance and count.
                        if (toFirst && i == draggedSegment.pointIndex - 1)
                        {
                            // Close the line before the dragged point and start a new one after it
                            points[i] = latLng;
                            counter++;

                            addPolyline(session.getType(), points);

                            i++;

                            excluded += i + 1;

                            points = new LatLng[session.getPoints().size() - excluded];
                        }
                        else
                        {
                            points[i - excluded] = latLng;
                            counter++;
                        }

                        north = Math.min(north, latLng.a);
                        south = Math.max(south, latLng.a);

                        // Widen the longitude span in the direction that keeps it smallest
                        east = latLng.b;

                        // Examples: with a span from west 10 to east 20, a point at 5 lies 5° west
                        // of the span but 345° east of it, so west becomes 5 and east stays 20; a
                        // point at 15, inside the span, leaves it unchanged. After a single point
                        // at 170, a point at -170 gives west 170 and east -170, a 20° span across
                        // the antimeridian.
                        if (Double.isNaN(west))
                        {
                            west = east;
                        }
                        else if (west <= prevEast ? !(west <= east) || !(east <= prevEast) : !(west <= east) && !(east <= prevEast))
                        {
                            if (((west - east + 360.0) % 360.0) < ((east - prevEast + 360.0) % 360.0))
                            {
                                west = east;
                                east = prevEast;
                            }
                        }
                        else
                        {
                            east = prevEast;
                        }

                        // Only type-0 sessions add to the distance; consecutive type-0 sessions
                        // are measured as one line, since the last point carries over between
                        // them.
                        if (session.getType() == 0)
                        {
                            if (lastDistLat != -1 && lastDistLng != -1)
                            {
                                float[] distance = new float[3];
                                Location.distanceBetween(lastDistLat, lastDistLng, latLng.a, latLng.b, distance);

                                totalDistance += distance[0];
                            }

                            lastDistLat = latLng.a;
                            lastDistLng = latLng.b;
                        }

                        count++;
                    }

                    // After any other type the carried point is dropped, so the next type-0
                    // session starts its own sum.
                    if (session.getType() != 0)
                    {
                        lastDistLat = -1;
                        lastDistLng = -1;
                    }

                    addPolyline(session.getType(), points);
                }
            }

            routeIndex++;
        }

        // Example: 1,500 m of lines with 3 round trips gives 1,500 × 3 × 2 = 9,000 m.
        if (roundTrips > 0)
        {
            distance = (totalDistance * roundTrips * 2);
        }
        else
        {
            distance = totalDistance;
        }

        pointCount = count;

        String distanceString = getString(R.string.g_distance) + ": " + AppUtils.formatDistanceWithUnit(userProfile.getSettings().getDistanceUnit(), distance, 2, true, false);

        totalDistanceView.setText(distanceString);

        // The plural resource picks its form from count, which is also the number shown.
        coordinatesView.setText(getResources().getQuantityString(R.plurals.g_msg_coordinates_count, count, count));

        // A mode-1 route with no points has nothing to fit, so a camera update to the last
        // location at zoom 10.5 is built and passed to map.h when a location was found; the map is
        // shown either way.
        if (mode == 1L && route.getSessions().get(0).getPoints().isEmpty())
        {
            if (lastLocation != null)
            {
                LatLng center = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(center, 10.5F, 0, 0));

                map.h(cameraUpdate);

                showMap();

                lastLocation = null;
            }
            else
            {
                showMap();
            }
        }
        else if (counter >= 1)
        {
            // Distance markers come from points interpolated along all sessions in the user's
            // distance unit; hasRoundtripMarker is true when roundTrips is positive.
            List<LatLng> markerPoints = RouteMapUtils.interpolatePoints(route.getSessions(), userProfile.getSettings().getDistanceUnit());

            boolean hasRoundtripMarker = roundTrips > 0;

            previewLines = RouteMapUtils.buildDistanceMarkers(getContext(), markerPoints, map, userProfile.getSettings().getDistanceUnit(), false, false, hasRoundtripMarker);

            // counter and west are set in the same loop iteration, so once counter is at least 1
            // this check holds.
            com.google.android.gms.common.internal.Preconditions.checkState(!Double.isNaN(west), "no included points");

            // Example: latitudes from 47.1 to 47.3 and a span from west 8.4 to east 8.6 give
            // corners (47.1, 8.4) and (47.3, 8.6).
            LatLngBounds bounds = new LatLngBounds(new LatLng(north, west), new LatLng(south, east));

            if (zoom)
            {
                // Animates to the bounds with 50 px padding over 1 ms; showMap runs only when the
                // animation finishes, and cancellation runs nothing.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 1, new GoogleMap.CancelableCallback()
                {
                    @Override
                    public void onFinish()
                    {
                        showMap();
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
            }
            else
            {
                // Without zoom, the markers are refreshed against the current view right away.
                refreshMarkers();
            }
        }
    }

    /**
     * Stores the map for all drawing, passes it the style RouteMapUtils.getMapStyle gives for the
     * user's setting, and passes a MapCallbacks, whose onMapLoaded sets up everything else.
     */
    @Override
    public void onResult(GoogleMap map)
    {
        this.map = map;

        map.g().d(false);

        map.g().b(false);

        map.g().g(true);

        map.g().e(true);

        map.g().f(true);

        map.g().c(false);

        map.j(RouteMapUtils.getMapStyle(userProfile.getSettings().getMapStyleId()));

        map.n(new MapCallbacks(this, map));
    }

    /**
     * Adds one polyline styled by session type and tracks it so a partial redraw can remove it;
     * only type-0 lines are clickable.
     */
    private void addPolyline(long type, LatLng[] latLngs)
    {
        Polyline polyline = map.addPolyline(RouteMapUtils.createPolylineOptions(getContext(), latLngs, type));

        polylines.add(polyline);

        if (type == 0)
        {
            polyline.setClickable(true);
        }
    }

    /**
     * Removes the progress bar and fades the map content in; it relies on the views set up in
     * onViewCreated for a single-child FrameLayout.
     */
    private void showMap()
    {
        progressBar.setVisibility(View.GONE);
        frameLayout.removeView(progressBar);

        AnimatorSet animatorSet = new AnimatorSet();
        // contentView has been at alpha 0 since onViewCreated; it reaches full opacity over 250 ms
        // on an accelerating curve.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(animator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                if (!mapReady)
                {
                    mapReady = true;

                    TraceLog.end("cirGoogleMap");
                }
            }
        });
    }

    /**
     * One undoable edit. Kind 1 (drag move) uses point, point2, fromPosition, toPosition and
     * wasHidden; kinds 2 (removal), 6 (tap append) and 7 (split insertion) use routeIndex,
     * pointIndex and point; kinds 3 (simplify) and 4 (threshold) use previousPoints and
     * updatedPoints; kind 5 (restore original) uses oldRoute.
     */
    private static class EditRecord
    {
        int kind;
        int pointIndex;
        int routeIndex;

        /**
         * True when the point was unlocked before the drag.
         */
        boolean wasHidden = false;

        LatLng toPosition;
        LatLng fromPosition;

        Viewport point;
        Viewport point2;

        /**
         * One list per session in session order; undo reapplies previousPoints and redo reapplies
         * updatedPoints.
         */
        List<RealmList<Viewport>> previousPoints = new ArrayList<>();
        List<RealmList<Viewport>> updatedPoints = new ArrayList<>();

        /**
         * Session list that was current before a restore-original, kept for undo.
         */
        RealmList<WorkoutSession> oldRoute;
    }

    /**
     * Marker data for one visible point: start is that point, previous the point before it in
     * route order (possibly in the prior session), end the next point in order, and next the
     * following session's first point when start is a closing point joined to it. pointIndex and
     * routeIndex locate start as it was when refreshMarkers built the segment.
     */
    private class Segment
    {
        Viewport start;
        Viewport end;
        Viewport previous;
        Viewport next;

        int pointIndex;
        int routeIndex;

        /**
         * Equality uses only routeIndex and pointIndex, not the point objects, and hashCode
         * agrees: routeIndex 2 with pointIndex 5 hashes to 2 × 31 + 5 = 67. Marker matching
         * elsewhere compares start objects instead.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            else if (obj == this)
            {
                return true;
            }
            else if (!(obj instanceof Segment))
            {
                return false;
            }

            Segment instance = (Segment) obj;

            if (!Objects.equals(instance.routeIndex, routeIndex))
            {
                return false;
            }
            else if (!Objects.equals(instance.pointIndex, pointIndex))
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            return routeIndex * 31 + pointIndex;
        }
    }

    /**
     * Runs once the map has loaded: passes the camera-idle, polyline-click, marker-click,
     * marker-drag and map-click listeners to the map, then asks for the last location, whose
     * result triggers the first zoomed redraw. The nested listeners reach fragment state through
     * the fragment field.
     */
    private class MapCallbacks implements GoogleMap.OnMapLoadedCallback
    {
        private final RouteEditorFragment fragment;
        private final GoogleMap googleMap;

        public MapCallbacks(RouteEditorFragment fragment, GoogleMap googleMap)
        {
            this.fragment = fragment;
            this.googleMap = googleMap;
        }

        private class MapClickListener implements GoogleMap.OnMapClickListener
        {
            private final MapCallbacks callbacks;

            public MapClickListener(MapCallbacks callbacks)
            {
                this.callbacks = callbacks;
            }

            /**
             * Only in mode 1 does a tap append a point to the end of the first session, recorded
             * as kind 6; taps in other modes are ignored.
             */
            @Override
            public void onMapClick(LatLng latLng)
            {
                if (fragment.mode == 1L)
                {
                    Viewport point = new Viewport();
                    point.setLatitude(latLng.a);
                    point.setLongitude(latLng.b);

                    fragment.route.getSessions().get(0).getPoints().add(point);

                    // Making the new point pending selects its marker once redraw(false, true)
                    // rebuilds the markers, provided the point is on screen.
                    fragment.pendingPoint = point;

                    EditRecord record = new EditRecord();
                    record.kind = 6;
                    // The point was appended, so its index is the new last index, e.g. 3 after
                    // adding to a session of three points.
                    record.pointIndex = fragment.route.getSessions().get(0).getPoints().size() - 1;
                    record.routeIndex = 0;
                    record.point = point;

                    fragment.undoStack.push(record);

                    fragment.redoStack.clear();

                    fragment.updateUndoItem();

                    fragment.updateRedoItem();

                    fragment.updateSimplifyItem();

                    fragment.updateDistanceItem();

                    // Clears any earlier selection; the new point's marker is selected later
                    // through pendingPoint.
                    fragment.selectMarker(null);

                    fragment.redraw(false, true);
                }
            }
        }

        private class MarkerClickListener implements GoogleMap.OnMarkerClickListener
        {
            private final MapCallbacks callbacks;

            public MarkerClickListener(MapCallbacks callbacks)
            {
                this.callbacks = callbacks;
            }

            /**
             * Only markers whose c() value is a Segment react. The earlier selection goes back to
             * the primary colour; tapping the selected marker again deselects it. Returning true
             * in every case consumes the click, so the map does not run its default marker
             * behaviour.
             */
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                if (marker.c() != null && marker.c() instanceof Segment)
                {
                    if (fragment.selectedMarker != null)
                    {
                        fragment.selectedMarker.e(RouteMapUtils.createTintedIcon(fragment.getContext(), ThemeUtils.resolveColor(callbacks.fragment.getContext(), net.ossrs.yasea.R.attr.colorPrimary)));

                        // Compared by identity, so a refresh that rebuilt the marker's Segment
                        // counts as a different marker.
                        if (fragment.selectedMarker.c() == marker.c())
                        {
                            fragment.selectMarker(null);

                            return true;
                        }
                    }

                    fragment.selectMarker(marker);

                    marker.e(RouteMapUtils.createTintedIcon(fragment.getContext(), ThemeUtils.resolveColor(callbacks.fragment.getContext(), net.ossrs.yasea.R.attr.colorAccent)));
                }

                return true;
            }
        }

        private class MarkerDragListener implements GoogleMap.OnMarkerDragListener
        {
            private final MapCallbacks callbacks;

            public MarkerDragListener(MapCallbacks callbacks)
            {
                this.callbacks = callbacks;
            }

            /**
             * Records the move as kind 1 with the point's coordinates from before the drag and the
             * marker's final value, then moves the point and any joined next point there, locks
             * both, ends the drag and redraws without rebuilding the markers. It relies on
             * onMarkerDragStart having set draggedSegment.
             */
            @Override
            public void onMarkerDragEnd(Marker marker)
            {
                String TAG2 = RouteEditorFragment.TAG;
                String TAG = TAG2;

                Application application = AppLogger.application;

                // The preview line is removed so it does not linger beside the redrawn polylines.
                if (fragment.previewPolyline != null)
                {
                    fragment.previewPolyline.remove();

                    fragment.previewPolyline = null;
                }

                EditRecord record = new EditRecord();
                record.kind = 1;
                record.point = fragment.draggedSegment.start;
                record.point2 = fragment.draggedSegment.next;

                // Built before the coordinates change below, so it holds where the drag began.
                record.fromPosition = new LatLng(record.point.getLatitude(), fragment.draggedSegment.start.getLongitude());
                record.toPosition = new LatLng(marker.b().a, marker.b().b);
                record.wasHidden = !fragment.draggedSegment.start.isLocked();

                fragment.undoStack.push(record);

                fragment.redoStack.clear();

                fragment.updateUndoItem();

                fragment.updateRedoItem();

                fragment.draggedSegment.start.setLatitude(marker.b().a);
                fragment.draggedSegment.start.setLongitude(marker.b().b);
                fragment.draggedSegment.start.setLocked(true);

                // A joined next point moves too, so the closing point and the next session's first
                // point keep the same coordinates.
                if (fragment.draggedSegment.next != null)
                {
                    fragment.draggedSegment.next.setLatitude(marker.b().a);
                    fragment.draggedSegment.next.setLongitude(marker.b().b);
                    fragment.draggedSegment.next.setLocked(true);
                }

                // Cleared before redraw so the dragged point is drawn back into its polylines.
                fragment.draggedSegment = null;

                // false keeps the existing markers, including the one just dragged.
                fragment.redraw(false, false);
            }

            /**
             * Rebuilds the preview line each time the marker moves: previous point to marker,
             * marker to end point, or all three; a point with neither neighbour has no line.
             */
            @Override
            public void onMarkerDrag(Marker marker)
            {

                String TAG2 = RouteEditorFragment.TAG;
                String TAG = TAG2;

                Application application = AppLogger.application;

                LatLng[] points = null;

                Segment segment = (Segment) marker.c();

                if (segment.previous == null && segment.end == null)
                {
                    // Do nothing
                }
                else if (segment.previous == null)
                {
                    points = new LatLng[2];
                    points[0] = marker.b();
                    points[1] = new LatLng(segment.end.getLatitude(), segment.end.getLongitude());
                }
                else if (segment.end == null)
                {
                    points = new LatLng[2];
                    points[0] = new LatLng(segment.previous.getLatitude(), segment.previous.getLongitude());
                    points[1] = marker.b();
                }
                else
                {
                    points = new LatLng[3];
                    points[0] = new LatLng(segment.previous.getLatitude(), segment.previous.getLongitude());
                    points[1] = marker.b();
                    points[2] = new LatLng(segment.end.getLatitude(), segment.end.getLongitude());
                }

                // An existing preview line gets the new point list; otherwise one is created when
                // there are points.
                if (fragment.previewPolyline != null)
                {
                    if (points != null)
                    {
                        List<LatLng> PointsList = Arrays.asList(points);

                        fragment.previewPolyline.a(PointsList);
                    }
                    else
                    {
                        fragment.previewPolyline = null;
                    }
                }
                else if (points != null)
                {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.J(points);
                    polylineOptions.color(ThemeUtils.resolveColor(callbacks.fragment.getContext(), net.ossrs.yasea.R.attr.colorAccent));
                    polylineOptions.width(7.0F);

                    fragment.previewPolyline = callbacks.googleMap.b(polylineOptions);
                }
            }

            /**
             * Tints the markers (the old selection primary, the dragged one accent), marks the
             * segment as dragged and selected, and redraws so the route is drawn without that
             * point; the accent preview line, 7 px wide, then stands in for its edges.
             */
            @Override
            public void onMarkerDragStart(Marker marker)
            {
                String TAG2 = RouteEditorFragment.TAG;
                String TAG = TAG2;

                Application application = AppLogger.application;

                LatLng[] points = null;

                Segment segment = (Segment) marker.c();

                if (segment.previous == null && segment.end == null)
                {
                    // Do nothing
                }
                else if (segment.previous == null)
                {
                    points = new LatLng[2];
                    points[0] = marker.b();
                    points[1] = new LatLng(segment.end.getLatitude(), segment.end.getLongitude());
                }
                else if (segment.end == null)
                {
                    points = new LatLng[2];
                    points[0] = new LatLng(segment.previous.getLatitude(), segment.previous.getLongitude());
                    points[1] = marker.b();
                }
                else
                {
                    points = new LatLng[3];
                    points[0] = new LatLng(segment.previous.getLatitude(), segment.previous.getLongitude());
                    points[1] = marker.b();
                    points[2] = new LatLng(segment.end.getLatitude(), segment.end.getLongitude());
                }

                if (fragment.selectedMarker != null)
                {
                    fragment.selectedMarker.e(RouteMapUtils.createTintedIcon(fragment.getContext(), ThemeUtils.resolveColor(callbacks.fragment.getContext(), net.ossrs.yasea.R.attr.colorPrimary)));
                }

                marker.e(RouteMapUtils.createTintedIcon(fragment.getContext(), ThemeUtils.resolveColor(callbacks.fragment.getContext(), net.ossrs.yasea.R.attr.colorAccent)));

                fragment.draggedSegment = (Segment) marker.c();

                fragment.selectMarker(marker);

                // Must come after draggedSegment is set, because redraw reads it to leave the
                // point out.
                fragment.redraw(false, false);

                if (points != null)
                {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.J(points);
                    polylineOptions.color(ThemeUtils.resolveColor(callbacks.fragment.getContext(), net.ossrs.yasea.R.attr.colorAccent));
                    polylineOptions.width(7.0F);

                    fragment.previewPolyline = callbacks.googleMap.b(polylineOptions);
                }
                else
                {
                    fragment.previewPolyline = null;
                }
            }
        }

        private class ReloadListener implements GoogleMap.OnCameraIdleListener
        {
            private final MapCallbacks callbacks;

            public ReloadListener(MapCallbacks callbacks)
            {
                this.callbacks = callbacks;
            }

            /**
             * Each time the camera stops, markers are worked out again for the new visible region.
             */
            @Override
            public void onCameraIdle()
            {
                fragment.refreshMarkers();
            }
        }

        private class LastLocationListener implements OnCompleteListener<Location>
        {
            private final MapCallbacks callbacks;

            public LastLocationListener(MapCallbacks callbacks)
            {
                this.callbacks = callbacks;
            }

            /**
             * A failed lookup leaves lastLocation unchanged, and a successful one may still give
             * null; either way the first full redraw with zoom runs.
             */
            @Override
            public void onComplete(Task<Location> task)
            {
                if (task.isSuccessful())
                {
                    fragment.lastLocation = task.getResult();
                }

                // redraw(true, true) builds the markers fresh, fits the camera to the route and
                // reveals the map when the camera animation finishes.
                fragment.redraw(true, true);
            }
        }

        @Override
        public void onMapLoaded()
        {
            googleMap.m(new ReloadListener(this));

            // Polyline clicks only log; type-0 lines are the only clickable ones.
            googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener()
            {
                @Override
                public void onPolylineClick(Polyline polyline)
                {
                    Log.d(RouteEditorFragment.TAG, "polyline click!");
                }
            });

            googleMap.p(new MarkerClickListener(this));

            googleMap.q(new MarkerDragListener(this));

            googleMap.o(new MapClickListener(this));

            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(fragment.getActivity());
            Task<Location> task = client.getLastLocation();
            // Bound to the activity, so the listener is dropped if the activity stops before the
            // location arrives.
            task.addOnCompleteListener(fragment.getActivity(), new LastLocationListener(this));
        }
    }
}
