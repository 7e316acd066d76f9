package com.nortalia.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.nortalia.android.R;

import java.util.UUID;

import app.activitysummary.RouteEditorFragment;
import app.data.model.Album;
import app.data.model.GeoPoint;
import app.data.model.SyncRecord;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.listeners.BaseActivity;

import io.realm.RealmList;

/**
 * Hosts RouteEditorFragment, which edits routeTemplate's points on a map and saves them.
 *
 * Mode 0 (EXTRA_ACTIVITY_UUID) edits the track of a recorded activity: routeTemplate is an
 * unmanaged copy of it. Mode 1 edits a route: with routeUuidExtra, routeTemplate holds that
 * route's points as one session and its identifier; without it, a new empty route. For a route,
 * originalRouteId holds its round-trip count.
 */
public class RouteEditorActivity extends BaseActivity {

    public static final String routeUuidExtra = RouteEditorActivity.class.getName() + ".EXTRA_ROUTE_UUID";
    public static final String modeExtra = RouteEditorActivity.class.getName() + ".EXTRA_MODE";
    public static final String EXTRA_ACTIVITY_UUID = RouteEditorActivity.class.getName() + ".EXTRA_ACTIVITY_UUID";

    public SyncRecord routeTemplate;
    public long mode;
    /** Round trips of the edited route (0 for a plain route or an activity). */
    public long originalRouteId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        String activityUuid = getIntent().getStringExtra(EXTRA_ACTIVITY_UUID);
        mode = activityUuid != null ? 0L : getIntent().getLongExtra(modeExtra, 1L);

        if (mode == 0L) {
            SyncRecord activity = userProfile.getActivities().where().equalTo("uuid", activityUuid).findFirst();
            if (activity != null) {
                routeTemplate = realm.copyFromRealm(activity);
            }
        } else {
            String routeUuid = getIntent().getStringExtra(routeUuidExtra);
            routeTemplate = new SyncRecord();
            routeTemplate.identifier = routeUuid != null ? routeUuid : UUID.randomUUID().toString();
            RealmList<Viewport> points = new RealmList<>();
            if (routeUuid != null) {
                Album route = userProfile.getRoutes().where().equalTo("id", routeUuid).findFirst();
                if (route == null) {
                    routeTemplate = null;
                } else {
                    originalRouteId = route.durationSeconds;
                    for (Object object : route.tracks) {
                        GeoPoint coordinate = (GeoPoint) object;
                        Viewport point = new Viewport();
                        point.setLatitude(coordinate.latitude);
                        point.setLongitude(coordinate.longitude);
                        points.add(point);
                    }
                }
            }
            if (routeTemplate != null) {
                WorkoutSession session = new WorkoutSession();
                session.setPoints(points);
                routeTemplate.getSessions().add(session);
            }
        }

        if (routeTemplate == null) {
            Toast.makeText(this, getString(R.string.g_msg_unexpected_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_route_editor);
        setupToolbar(mode == 0L ? R.string.g_edit_map : R.string.g_route_editor);

        BottomAppBar bottomBar = findViewById(R.id.bottom_toolbar);
        bottomBar.replaceMenu(R.menu.menu_route_editor_bottom);

        if (getSupportFragmentManager().findFragmentByTag(RouteEditorFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_route_editor, new RouteEditorFragment(), RouteEditorFragment.TAG)
                .commit();
        }
    }

    /** The editing actions; RouteEditorFragment handles and updates them. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_route_editor, menu);
        return true;
    }
}
