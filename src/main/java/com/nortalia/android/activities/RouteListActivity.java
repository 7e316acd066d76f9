/*
 * Shows a pickable list of routes and returns the chosen one to the caller through the activity
 * result. Intent extras read in onCreate pick one of three modes in loadRoutes. Ghost mode pairs
 * each route with a recorded activity of the given type. A source activity UUID keeps only the
 * routes that activity followed. Otherwise every route from the user profile is listed. onCreate
 * builds the adapter with click listeners that set the result and finish, while onResume reruns
 * loadRoutes and swaps the fresh list into the adapter, so the list follows edits made in the
 * route screens it starts.
 */
package com.nortalia.android.activities;


import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.RouteAdapter;
import app.listeners.BaseActivity;
import app.listeners.RealmQueryFactory;
import app.model2.SeriesPair;
import app.data.model.Album;
import app.data.model.GeoPoint;
import app.data.model.SyncRecord;
import app.data.model.WorkoutSession;
import app.data.model.Viewport;
import app.util2.ActivityHelper;

import com.nortalia.android.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.button.MaterialButton;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import com.google.maps.android.PolyUtil;

/**
 * Relies on realm and userProfile from BaseActivity; onCreate checks userProfile before loading,
 * and loadRoutes checks realm.
 */
public class RouteListActivity extends BaseActivity {

    /**
     * Keys are prefixed with this class name so they do not collide with other extras; the first
     * five are inputs read in onCreate, and the two below are outputs placed in the result intent.
     */
    public static final String EXTRA_IS_NONE_ROUTE_AVAILABLE = RouteListActivity.class.getName() + ".EXTRA_IS_NONE_ROUTE_AVAILABLE";
    public static final String EXTRA_LAST_VALID_LAT = RouteListActivity.class.getName() + ".EXTRA_LAST_VALID_LAT";
    public static final String EXTRA_LAST_VALID_LON = RouteListActivity.class.getName() + ".EXTRA_LAST_VALID_LON";
    public static final String EXTRA_GHOST_MODE_ACTIVITY_TYPE = RouteListActivity.class.getName() + ".EXTRA_GHOST_MODE_ACTIVITY_TYPE";
    public static final String EXTRA_CREATE_FROM_ACTIVITY_UUID = RouteListActivity.class.getName() + ".EXTRA_CREATE_FROM_ACTIVITY_UUID";

    public static final String EXTRA_ROUTE_UUID = RouteListActivity.class.getName() + ".EXTRA_ROUTE_UUID";
    public static final String EXTRA_BEST_ACTIVITY_UUID = RouteListActivity.class.getName() + ".EXTRA_BEST_ACTIVITY_UUID";

    /**
     * Read in onCreate with a default of true and handed to the adapter unchanged.
     */
    public static final String EXTRA_IS_SELECTION_ENABLED = FitnessActivityTypeListActivity.class.getName() + ".EXTRA_IS_SELECTION_ENABLED";

    /**
     * Whether the adapter offers a none row; while true, onResume never shows the empty message.
     */
    public boolean isNoneRouteAvailable = true;
    public TextView noDataView;
    public RecyclerView recyclerView;
    public RouteAdapter adapter;
    public MaterialButton addButton;

    /**
     * Zero means no ghost mode; any other value is an activity type and switches loadRoutes to the
     * record-pairing branch.
     */
    public long ghostActivityType;
    /**
     * UUID of a recorded activity; when set, only routes that activity followed are listed, and
     * new routes are created from it.
     */
    public String activityUuid;
    /**
     * Last list handed to the adapter; it is null if realm was null at load time.
     */
    public List<SeriesPair> routeItems;
    public boolean isSelectionEnabled = true;

    /**
     * Builds the rows from the database on each call and returns null without realm, or else a
     * possibly empty list. Each row carries its route in primarySeries, and only ghost mode also
     * sets the paired record in secondarySeries.
     */
    public final List<SeriesPair> loadRoutes() {
        if (realm == null) {
            return null;
        }

        List<SeriesPair> result;
        if (ghostActivityType != 0) {
            result = new ArrayList<>();

            // records of this activity type that follow a route, one per route
            RealmQuery<SyncRecord> rvrq = RealmQueryFactory.createQuery(realm, realm, SyncRecord.class);
            rvrq.e("activityType", ghostActivityType);
            realm.d();
            rvrq.m("routeUUID");
            rvrq.sort("finalChronoTime", io.realm.Sort.ASCENDING);
            rvrq.b("routeUUID");

            RealmResults<SyncRecord> records = rvrq.findAll();
            // A route whose album is missing or deleted is skipped, so the list can be shorter
            // than the record results.
            for (SyncRecord record : records) {
                RealmQuery<Album> avrq = RealmQueryFactory.createQuery(realm, realm, Album.class);
                avrq.f("uuid", record.getRouteUuid());
                Album album = avrq.h();
                if (album != null && !album.isDeleted()) {
                    SeriesPair item = new SeriesPair();
                    item.primarySeries = album;
                    item.secondarySeries = record;
                    result.add(item);
                }
            }
        } else {
            RealmQuery<Album> rvrq = userProfile.getRoutes().q();
            rvrq.c("isDeleted", Boolean.FALSE);
            rvrq.c("isArchived", Boolean.FALSE);
            rvrq.sort("createdTimestamp", io.realm.Sort.ASCENDING);
            List<Album> routes = realm.Q(rvrq.g());

            // If no record matches activityUuid, the result stays empty rather than falling back
            // to all routes.
            if (activityUuid != null) {
                result = new ArrayList<>();

                RealmQuery<SyncRecord> rvrq2 = RealmQueryFactory.createQuery(realm, realm, SyncRecord.class);
                rvrq2.f("uuid", activityUuid);
                SyncRecord record = rvrq2.h();

                if (record != null) {
                    for (Album route : routes) {
                        // Each route starts out accepted and can only be rejected by the checks
                        // below.
                        boolean representVia = true;

                        {
                            int routePointCount = 0;
                            // Points are totalled over all sessions, so three points spread across
                            // several sessions still pass the minimum.
                            for (WorkoutSession series : record.getSessions()) {
                                routePointCount += series.getViewports().size();
                            }

                            // at least 3 route points and 3 activity points are required for route validating
                            if (route.getSteps().size() < 3 || routePointCount < 3) {
                                representVia = false;
                            }

                            if (representVia) {
                                // The route is walked with a window of three consecutive steps a,
                                // b and c, and index is the next step to pull in; for a route of
                                // steps 0 to 4 the window starts at 0, 1, 2 with index 3.
                                GeoPoint step = route.getSteps().get(0);
                                LatLng a = new LatLng(step.getLatitude(), step.getLongitude());
                                step = route.getSteps().get(1);
                                LatLng b = new LatLng(step.getLatitude(), step.getLongitude());
                                step = route.getSteps().get(2);
                                LatLng c = new LatLng(step.getLatitude(), step.getLongitude());
                                int index = 3;
                                double accumulatedDistance = 0;

                                GeoPoint nextStep;

                                for (WorkoutSession series : record.getSessions()) {
                                    for (Viewport vr : series.getViewports()) {
                                        LatLng p = new LatLng(vr.getLatitude(), vr.getLongitude());
                                        // Both distances are in metres, so a point counts as off
                                        // route only when it is more than 200 m from both segment
                                        // ab and segment bc.
                                        double ap = PolyUtil.distanceToLine(p, a, b);
                                        double cp = PolyUtil.distanceToLine(p, b, c);
                                        if (ap > 200 && cp > 200) {
                                            // off route: count the length of the current segment
                                            float[] distances = new float[3];
                                            // distances[0] receives the result in metres.
                                            // Rejection needs 2 * 1000 = 2000 m: with 800 m added
                                            // per point, the third consecutive off-route point
                                            // brings the total to 2400 and drops the route.
                                            Location.distanceBetween(a.a, a.b, b.a, b.b, distances);
                                            accumulatedDistance += distances[0];
                                            if (accumulatedDistance >= 2 * 1000) {
                                                representVia = false;
                                                break;
                                            }

                                            // Running out of steps leaves only this session's
                                            // point loop; points in later sessions are still
                                            // checked against the last window.
                                            if (index >= route.getSteps().size()) {
                                                break;
                                            }
                                            nextStep = route.getSteps().get(index++);
                                        } else { // on route
                                            // Any on-route point resets the off-route total, so
                                            // only an unbroken run of off-route points can reject
                                            // a route.
                                            accumulatedDistance = 0;
                                            // still closer to segment ab: keep the current segments
                                            if (ap < cp) {
                                                continue;
                                            }
                                            // A point nearer bc than ab advances the window by one
                                            // step, for example from steps 0, 1, 2 to 1, 2, 3,
                                            // with index moving to 4.
                                            if (index >= route.getSteps().size()) {
                                                break;
                                            }
                                            nextStep = route.getSteps().get(index++);
                                        }
                                        // Both branches reach this shift only after assigning
                                        // nextStep, so the window always gains a real step.
                                        a = b;
                                        b = c;
                                        c = new LatLng(nextStep.getLatitude(), nextStep.getLongitude());
                                    }
                                }
                            }
                        }

                        if (representVia) {
                            SeriesPair item = new SeriesPair();
                            item.primarySeries = route;
                            result.add(item);
                        }
                    }
                }
            } else {
                // Without activityUuid, every route from the query is listed with no pairing.
                result = new ArrayList<>();
                for (Album route : routes) {
                    SeriesPair item = new SeriesPair();
                    item.primarySeries = route;
                    result.add(item);
                }
            }
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the new-route screen started by newRouteClickListener, and the route
        // it created is passed straight back as this screen's choice. Request code 2 from editing
        // is not handled here; onResume reloads the list instead.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            String routeUUID = data.getStringExtra(RouteActivity.routeUuidExtra);
            Intent result = new Intent();
            result.putExtra(EXTRA_ROUTE_UUID, routeUUID);
            setResult(RESULT_OK, result);

            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity may already have called finish, in which case no views are set up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_route_list);

        setToolbarTitle(R.string.g_routes);

        isNoneRouteAvailable = getIntent().getBooleanExtra(EXTRA_IS_NONE_ROUTE_AVAILABLE, true);
        double lastValidLatIntentValue = getIntent().getDoubleExtra(EXTRA_LAST_VALID_LAT, -1);
        double lastValidLonIntentValue = getIntent().getDoubleExtra(EXTRA_LAST_VALID_LON, -1);
        ghostActivityType = getIntent().getLongExtra(EXTRA_GHOST_MODE_ACTIVITY_TYPE, 0);
        activityUuid = getIntent().getStringExtra(EXTRA_CREATE_FROM_ACTIVITY_UUID);
        isSelectionEnabled = getIntent().getBooleanExtra(EXTRA_IS_SELECTION_ENABLED, true);

        recyclerView = findViewById(R.id.rv_route);
        noDataView = findViewById(R.id.tv_no_data);
        addButton = findViewById(R.id.mbtn_add);


        // Without a profile no routes can be loaded, so the screen reports an error and closes.
        if (userProfile != null) {
            routeItems = loadRoutes();

            final View.OnClickListener routeItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter must tag each route row with its SeriesPair; the best activity
                    // UUID is returned only when secondarySeries is set, which happens in ghost
                    // mode.
                    SeriesPair item = (SeriesPair) v.getTag();
                    Album route = item.primarySeries;

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(EXTRA_ROUTE_UUID, route.getId());
                    if (item.secondarySeries != null) {
                        resultIntent.putExtra(EXTRA_BEST_ACTIVITY_UUID, item.secondarySeries.getId());
                    }

                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            };

            final View.OnClickListener noneRouteItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    // The literal NONE stands for choosing no route, so callers must check for it
                    // before treating the extra as a route UUID.
                    result.putExtra(EXTRA_ROUTE_UUID, "NONE");
                    setResult(RESULT_OK, result);

                    finish();
                }
            };

            final View.OnClickListener newRouteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RouteListActivity.this, RouteActivity.class);
                    intent.putExtra(RouteActivity.createFromActivityUuidExtra, activityUuid);
                    // Code 3 ties this launch to the branch in onActivityResult that returns the
                    // new route as the selection.
                    startActivityForResult(intent, 3);
                }
            };

            final View.OnClickListener routeItemEditListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit buttons are tagged with the Album itself, unlike route rows, which
                    // carry a SeriesPair.
                    Album route = (Album) v.getTag();

                    Intent intent = new Intent(RouteListActivity.this, RouteActivity.class);
                    intent.putExtra(RouteActivity.routeUuidExtra, route.getId());
                    // Code 2 gets no handling in onActivityResult; the edited route shows up
                    // through the reload in onResume.
                    startActivityForResult(intent, 2);
                }
            };

            // routeItems may be null here; onResume replaces it with a fresh load right after
            // onCreate.
            adapter = new RouteAdapter(
                    userProfile,
                    routeItems,
                    routeItemEditListener,
                    routeItemClickListener,
                    isNoneRouteAvailable,
                    noneRouteItemClickListener,
                    activityUuid,
                    newRouteClickListener,
                    userProfile.getSettings().getDistanceUnit(),
                    isSelectionEnabled
            );
            recyclerView.setLayoutManager(new LinearLayoutManager(RouteListActivity.this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor is started without expecting a result, so a route made there is
                    // not selected automatically and only appears through the reload in onResume.
                    Intent intent = new Intent(RouteListActivity.this, RouteEditorActivity.class);
                    intent.putExtra(RouteEditorActivity.modeExtra, 1L);
                    startActivity(intent);
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.g_msg_unexpected_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFinishing()) {
            return;
        }

        // Reloading on every resume picks up routes created or edited in the screens started from
        // here. The empty message appears only when there is no none row and no activityUuid.
        List<SeriesPair> result = loadRoutes();
        if ((result != null) && result.isEmpty() && !isNoneRouteAvailable && (activityUuid == null)) {
            // In ghost mode the message names the activity type, so the user can see which type
            // has no routes.
            if (ghostActivityType != 0) {
                noDataView.setText(getString(R.string.empty_list_ghost_route, ActivityHelper.getActivityTypeName(
                        this,
                        ghostActivityType
                )));
            } else {
                noDataView.setText(R.string.empty_list_route);
            }
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }

        // adapter is null when onCreate found no profile. The unit setting is read again as well,
        // so a change made elsewhere shows after returning.
        if (adapter != null) {
            routeItems = result;
            adapter.routes = result;
            adapter.unitSystem = adapter.profile.getSettings().getUnitSetting();
            adapter.notifyDataSetChanged();
        }
    }
}
