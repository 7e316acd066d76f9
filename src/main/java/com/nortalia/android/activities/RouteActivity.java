/*
 * Resolves which route to show from the intent in one of three ways: a stored route looked up by
 * id in the user profile, a new route traced from a recorded activity's points, or, with neither
 * extra, a hand-off to the route editor. The resolved route and the unsaved flag then pick the
 * menu (save or edit) and guard the save path. Saving writes the route to Realm in one
 * transaction, links it to the profile, flags the profile and schedules a sync. Any lookup that
 * finds nothing ends the screen with an error toast.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.nortalia.android.R;

import java.util.Calendar;
import java.util.UUID;

import app.activitysummary.RouteMapFragment;
import app.data.model.Album;
import app.data.model.GeoPoint;
import app.data.model.SyncRecord;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.listeners.BaseActivity;
import app.util2.SyncJobScheduler;

/**
 * Shows one route on a map (RouteMapFragment reads route and userProfile from here).
 *
 * With routeUuidExtra it shows that saved route and offers to edit it. With
 * createFromActivityUuidExtra it shows a new route traced from that activity's track and offers to
 * save it; the saved route's uuid is returned as routeUuidExtra. Without an activity a new route
 * is drawn by hand in RouteEditorActivity instead.
 */
public class RouteActivity extends BaseActivity {

    /**
     * The class-name prefix keeps these keys distinct from same-named extras of other screens,
     * such as RouteEditorActivity.routeUuidExtra.
     */
    public static final String routeUuidExtra = RouteActivity.class.getName() + ".EXTRA_ROUTE_UUID";
    public static final String createFromActivityUuidExtra =
        RouteActivity.class.getName() + ".EXTRA_CREATE_FROM_ACTIVITY_UUID";

    public Album route;
    /** True while route is a new route traced from an activity and not saved yet. */
    public boolean unsaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished the activity, nothing below runs, so no query or
        // layout is built for a closing screen.
        if (isFinishing()) {
            return;
        }

        String routeUuid = getIntent().getStringExtra(routeUuidExtra);
        if (routeUuid != null) {
            // findFirst gives null when no route has this id; the null check below turns that into
            // the error toast.
            route = userProfile.getRoutes().where().equalTo("id", routeUuid).findFirst();
        } else if (getIntent().hasExtra(createFromActivityUuidExtra)
            && getIntent().getStringExtra(createFromActivityUuidExtra) != null) {
            SyncRecord activity = userProfile.getActivities().where()
                .equalTo("uuid", getIntent().getStringExtra(createFromActivityUuidExtra)).findFirst();
            // An unknown activity uuid leaves route null, which ends the screen with the error
            // below.
            if (activity != null) {
                route = traceRoute(activity);
                unsaved = true;
            }
        } else {
            // Mode 1 without a route id makes the editor start an empty new route; finish() keeps
            // this screen off the back stack.
            Intent editor = new Intent(this, RouteEditorActivity.class);
            editor.putExtra(RouteEditorActivity.modeExtra, 1L);
            startActivity(editor);
            finish();
            return;
        }

        if (route == null) {
            Toast.makeText(this, getString(R.string.g_msg_unexpected_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_route);
        setTitle(route.description);
        setupToolbar();

        // Adding the fragment only when none with this tag exists reuses the restored one after
        // recreation instead of stacking a second map.
        if (getSupportFragmentManager().findFragmentByTag(RouteMapFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_route_map, new RouteMapFragment(), RouteMapFragment.TAG)
                .commit();
        }
    }

    /** A new, unmanaged route through every recorded point of the activity, in order. */
    public final Album traceRoute(SyncRecord activity) {
        // The description numbers the route after the existing ones, e.g. with 2 saved routes it
        // is the g_route text followed by 3.
        Album album = new Album();
        album.id = UUID.randomUUID().toString();
        album.description = getString(R.string.g_route) + " " + (userProfile.getRoutes().size() + 1);
        double distance = 0;
        // previous carries over between sessions, so the gap from one session's last point to the
        // next session's first is counted: points A, B then C in a second session give AB + BC.
        GeoPoint previous = null;
        for (WorkoutSession session : activity.getSessions()) {
            for (Viewport point : session.getPoints()) {
                GeoPoint coordinate = new GeoPoint();
                coordinate.latitude = point.getLatitude();
                coordinate.longitude = point.getLongitude();
                if (previous != null) {
                    float[] results = new float[1];
                    // distanceBetween writes the distance in metres into results[0].
                    Location.distanceBetween(previous.latitude, previous.longitude,
                        coordinate.latitude, coordinate.longitude, results);
                    distance += results[0];
                }
                album.tracks.add(coordinate);
                previous = coordinate;
            }
        }
        // The summed metres are stored in rating.
        album.rating = distance;
        return album;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // unsaved selects the save menu for a traced route, and the edit menu for a stored one.
        getMenuInflater().inflate(unsaved ? R.menu.menu_save : R.menu.menu_route, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The unsaved test stops a second save once the route is stored.
        if (item.getItemId() == R.id.action_save && unsaved) {
            long now = Calendar.getInstance().getTimeInMillis();
            realm.beginTransaction();
            // Both timestamps share one value, so a new route starts with createdAt equal to
            // updatedAt.
            route.createdAt = now;
            route.updatedAt = now;
            // The managed copy replaces the field so the profile list and the returned id use the
            // stored object.
            route = realm.copyToRealmOrUpdate(route);
            userProfile.getRoutes().add(route);
            userProfile.setSynced(false);
            realm.commitTransaction();
            unsaved = false;
            // Scheduled only after the commit, once the route is written.
            SyncJobScheduler.scheduleSync(this, 0, false, false);

            Intent result = new Intent();
            // The caller gets the stored route's uuid under routeUuidExtra.
            result.putExtra(routeUuidExtra, route.id);
            setResult(RESULT_OK, result);
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_edit_map) {
            // Editing leaves this screen open underneath the editor.
            Intent editor = new Intent(this, RouteEditorActivity.class);
            editor.putExtra(RouteEditorActivity.modeExtra, 1L);
            editor.putExtra(RouteEditorActivity.routeUuidExtra, route.id);
            startActivity(editor);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
