/*
 * Drives the route screens end to end under Robolectric: the route list, the map editor, the route
 * screen, the main screen's Start, and the recording service. The helpers seed the signed-in
 * user's Realm with routes and recorded activities inside transactions. The tests then hand each
 * intent a screen starts to the next screen, built from that intent, and check views, results,
 * scheduled jobs and Realm contents. Every test signs in through MainScreenTest first, because
 * storeRoute and the Realm lookups open the current Firebase user's Realm. Steps run in a fixed
 * order: trigger an action, idle the looper, read the started intent, then build the next screen.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.firebase.auth.FirebaseAuth;
import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.RouteActivity;
import com.nortalia.android.activities.RouteEditorActivity;
import com.nortalia.android.activities.RouteListActivity;
import com.nortalia.android.services.RunService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.activitysummary.RouteEditorFragment;
import app.activitysummary.RouteMapFragment;
import app.data.model.Album;
import app.data.model.GeoPoint;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.model2.SeriesPair;
import app.util2.AppUtils;
import io.realm.Realm;
import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /**
     * Builds a GPS fix with 5 m accuracy, stamped with both the current wall-clock time and the
     * current elapsed-realtime clock of the simulated system.
     */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * Taken from the application context, so the shadow that sets last-known and simulated fixes
     * is the same instance the screens and RunService query.
     */
    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sends a down event at time 0 and an up event at 10 ms at the same point, so the view sees a
     * short tap with no movement, then idles so work the tap posts runs before the test goes on.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        MainScreenTest.idle();
    }

    /**
     * Sums the distances in metres between each pair of consecutive points, using
     * Location.distanceBetween; a list of zero or one point gives 0, and three points give two
     * legs. The one-element array is reused for every leg.
     */
    private static double length(List<GeoPoint> points) {
        double total = 0;
        float[] result = new float[1];
        for (int i = 1; i < points.size(); i++) {
            Location.distanceBetween(points.get(i - 1).getLatitude(), points.get(i - 1).getLongitude(),
                    points.get(i).getLatitude(), points.get(i).getLongitude(), result);
            total += result[0];
        }
        return total;
    }

    /** A route of three points kept in the user's routes, as the route screens save one. */
    private static Album storeRoute(UserProfile profile, String name) {
        return storeRoute(profile, name, new double[][] {{50.08, 14.42}, {50.082, 14.422}, {50.084, 14.42}});
    }

    /**
     * Builds an unmanaged Album from latitude/longitude pairs, stores its length in the rating
     * field, then saves it in one transaction. The managed copy returned by copyToRealmOrUpdate is
     * what gets linked to the profile and returned, so callers can read its id.
     */
    private static Album storeRoute(UserProfile profile, String name, double[][] points) {
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        Album route = new Album();
        route.setDescription(name);
        for (double[] latLng : points) {
            GeoPoint point = new GeoPoint();
            point.setLatitude(latLng[0]);
            point.setLongitude(latLng[1]);
            route.getTracks().add(point);
        }
        // The rating holds the route's length in metres, the same value
        // routeIsMadeFromARecordedActivityTrack expects on a route the app saves.
        route.setRating(length(route.getTracks()));
        route = realm.copyToRealmOrUpdate(route);
        profile.getRoutes().add(route);
        realm.commitTransaction();
        return route;
    }

    /**
     * RecyclerView creates its child rows only during layout, so the list is measured and laid out
     * in a 1000 by 2000 pixel box before getChildAt is used; only rows that fit in that height
     * exist as children.
     */
    private static RecyclerView laidOutList(RouteListActivity list) {
        RecyclerView rows = list.findViewById(R.id.rv_route);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    /** The list row of a saved route: its root carries the route's SeriesPair. */
    private static View routeRow(RecyclerView rows, String routeId) {
        // Rows whose tag is not a SeriesPair, such as the none row and the create-from-activity
        // row, are skipped; the result is null when no laid-out row matches, which the tests use
        // to check that a route is absent.
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object tag = rows.getChildAt(i).getTag();
            if (tag instanceof SeriesPair && ((SeriesPair) tag).primarySeries.getId().equals(routeId)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Presses the list's add button, checks that the started intent targets the editor, and builds
     * the editor from that same intent. The list is paused and stopped first, as it would be when
     * covered, so a later start and resume replays the return to the list.
     */
    private static ActivityController<RouteEditorActivity> openEditor(ActivityController<RouteListActivity> list) {
        list.get().addButton.performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(RouteEditorActivity.class.getName(), intent.getComponent().getClassName());
        list.pause().stop();
        ActivityController<RouteEditorActivity> editor = Robolectric.buildActivity(RouteEditorActivity.class, intent).setup();
        MainScreenTest.idle();
        return editor;
    }

    @Test
    public void drawnRouteOfThreePointsIsSavedAndListedWithItsDistance() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        // The simulated location manager reports a last known fix at the same coordinates the
        // stored test routes begin at.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(50.08, 14.42));
        Intent routes = new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class);
        // With this extra false, the list is built without a none row, so an empty route list
        // shows only the no-data view.
        routes.putExtra(RouteListActivity.EXTRA_IS_NONE_ROUTE_AVAILABLE, false);
        ActivityController<RouteListActivity> list = Robolectric.buildActivity(RouteListActivity.class, routes).setup();
        MainScreenTest.idle();
        assertEquals(View.VISIBLE, list.get().noDataView.getVisibility());
        RouteEditorActivity editor = openEditor(list).get();
        View map = ((ViewGroup) editor.getSupportFragmentManager().findFragmentByTag(RouteEditorFragment.TAG).getView()).getChildAt(0);

        // Four taps add four points, undo removes the last of them, and the fifth tap adds a point
        // that comes selected. Removing that point leaves 4 − 1 + 1 − 1 = 3 points, which is the
        // count the coordinates label must show.
        tap(map, 60, 80);
        tap(map, 200, 260);
        tap(map, 120, 380);
        tap(map, 260, 120);
        shadowOf(editor).clickMenuItem(R.id.action_undo);
        MainScreenTest.idle();
        // A new point comes selected, and the bottom bar removes the selected point.
        tap(map, 280, 300);
        BottomAppBar bottomBar = editor.findViewById(R.id.bottom_toolbar);
        assertTrue(bottomBar.getMenu().performIdentifierAction(R.id.action_remove, 0));
        MainScreenTest.idle();
        TextView coordinates = editor.findViewById(R.id.tv_coordinates);
        // The plural is chosen by the count 3, and 3 is also passed as its format argument.
        assertEquals(editor.getResources().getQuantityString(R.plurals.g_msg_coordinates_count, 3, 3), coordinates.getText().toString());
        TextView distance = editor.findViewById(R.id.tv_total_distance);
        JobScheduler jobs = (JobScheduler) editor.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1 has nothing pending before the save, so a pending job after the save shows that
        // saving scheduled it.
        assertNull(jobs.getPendingJob(1));
        editor.findViewById(R.id.fab_save).performClick();
        assertTrue(editor.isFinishing());
        // The new route goes up to the routes collection with the next sync.
        assertNotNull(jobs.getPendingJob(1));

        assertEquals(1, profile.getRoutes().size());
        Album route = profile.getRoutes().get(0);
        assertEquals(3, route.getTracks().size());
        // The expected text formats the computed length in the user's distance unit with 2
        // decimals; the editor's label shows the same value after the g_distance string and ": ".
        String shown = AppUtils.formatDistanceWithUnit(profile.getSettings().getDistanceUnit(), length(route.getTracks()), 2, true, false);
        assertEquals(editor.getString(R.string.g_distance) + ": " + shown, distance.getText().toString());
        // Saving also opens the route screen for the new route, passing the route's id as the
        // extra.
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(route.getId(), opened.getStringExtra(RouteActivity.routeUuidExtra));

        // The list comes back into view after the editor finishes, and it must now show the saved
        // route instead of the no-data view.
        list.start().resume();
        MainScreenTest.idle();
        View row = routeRow(laidOutList(list.get()), route.getId());
        assertEquals(View.VISIBLE, list.get().recyclerView.getVisibility());
        assertEquals(View.GONE, list.get().noDataView.getVisibility());
        assertEquals(shown, ((TextView) row.findViewById(R.id.tv_route_distance_value)).getText().toString());
        // The row names the route with the g_route string followed by the number 1.
        assertEquals(editor.getString(R.string.g_route) + " 1", ((TextView) row.findViewById(R.id.tv_route_name)).getText().toString());
    }

    /**
     * With no point drawn, pressing save still finishes the editor, but no route is stored and no
     * route screen is started.
     */
    @Test
    public void editorSavesNothingUntilAPointIsDrawn() {
        UserProfile profile = MainScreenTest.signIn();
        ActivityController<RouteListActivity> list = Robolectric.buildActivity(RouteListActivity.class).setup();
        MainScreenTest.idle();
        RouteEditorActivity editor = openEditor(list).get();
        editor.findViewById(R.id.fab_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(0, profile.getRoutes().size());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void savedRouteOpensOnItsMap() {
        UserProfile profile = MainScreenTest.signIn();
        Album route = storeRoute(profile, "River loop");
        ActivityController<RouteListActivity> list = Robolectric.buildActivity(RouteListActivity.class).setup();
        MainScreenTest.idle();
        // The row's edit button opens the route screen for a result, not with a plain start.
        routeRow(laidOutList(list.get()), route.getId()).findViewById(R.id.ib_edit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list.get()).getNextStartedActivityForResult();
        assertEquals(RouteActivity.class.getName(), request.intent.getComponent().getClassName());

        RouteActivity screen = Robolectric.buildActivity(RouteActivity.class, request.intent).setup().get();
        MainScreenTest.idle();
        // The screen's title is the route's description, "River loop".
        assertEquals("River loop", screen.getTitle().toString());
        RouteMapFragment fragment = (RouteMapFragment) screen.getSupportFragmentManager().findFragmentByTag(RouteMapFragment.TAG);
        assertEquals(3, fragment.points.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(route.getTracks().get(i).getLatitude(), fragment.points[i].latitude, 1e-9);
            assertEquals(route.getTracks().get(i).getLongitude(), fragment.points[i].longitude, 1e-9);
        }
        // The camera is fitted to the route: its centre is the middle of the route's bounds.
        LatLng target = fragment.map.getCameraPosition().target;
        // The stored route's latitudes span 50.08 to 50.084 and its longitudes span 14.42 to
        // 14.422. The bounds' centre is therefore (50.08 + 50.084) / 2 = 50.082 and (14.42 +
        // 14.422) / 2 = 14.421.
        assertEquals(50.082, target.latitude, 1e-4);
        assertEquals(14.421, target.longitude, 1e-4);
    }

    /** Opens the saved route, edits its map adding one point by a tap, and saves. */
    private static void addPointThroughTheEditor(String routeId) {
        // Each call builds a fresh route screen and editor from the route id, so the effects one
        // call leaves for the next are only those stored in Realm.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class);
        intent.putExtra(RouteActivity.routeUuidExtra, routeId);
        RouteActivity screen = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        MainScreenTest.idle();
        // The edit-map menu item starts the editor for this route, and that intent is what the
        // editor is built from.
        shadowOf(screen).clickMenuItem(R.id.action_edit_map);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouteEditorActivity.class.getName(), edit.getComponent().getClassName());
        RouteEditorActivity editor = Robolectric.buildActivity(RouteEditorActivity.class, edit).setup().get();
        MainScreenTest.idle();
        View map = ((ViewGroup) editor.getSupportFragmentManager().findFragmentByTag(RouteEditorFragment.TAG).getView()).getChildAt(0);
        // The route runs up the left side of the fitted map, so the lower right corner is free.
        tap(map, map.getWidth() - 10, map.getHeight() - 10);
        editor.findViewById(R.id.fab_save).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editedRouteIsRewrittenUnlessARecordedActivityFollowedIt() {
        // With no activity yet linked to the route, the first edit changes the stored route
        // itself: it stays the only route, and its 3 points become 4.
        UserProfile profile = MainScreenTest.signIn();
        String routeId = storeRoute(profile, "River loop").getId();
        addPointThroughTheEditor(routeId);
        assertEquals(1, profile.getRoutes().size());
        assertEquals(4, profile.getRoutes().get(0).getTracks().size());

        // Once an activity has followed the route, an edit is saved as a new version of it and
        // the followed one is kept, archived, for that activity.
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        // An activity of type 1 whose route id is this route's id marks the route as followed,
        // which changes how the second edit is saved.
        SyncRecord record = new SyncRecord();
        record.setActivityType(1L);
        record.setRouteUuid(routeId);
        realm.beginTransaction();
        profile.getActivities().add(record);
        realm.commitTransaction();
        addPointThroughTheEditor(routeId);
        // After the second edit there are two routes. The followed one keeps the 4 points it had
        // when the activity used it. The new one points back to it through parentUUID, has those 4
        // points plus the added one (5 in all), and carries version 1.
        assertEquals(2, profile.getRoutes().size());
        Album followed = profile.getRoutes().where().equalTo("uuid", routeId).findFirst();
        assertEquals(4, followed.getTracks().size());
        assertTrue(followed.isArchived());
        Album version = profile.getRoutes().where().equalTo("parentUUID", routeId).findFirst();
        assertEquals(5, version.getTracks().size());
        assertEquals(1L, version.getVersion());
    }

    @Test
    public void ghostListPairsEachRouteWithItsFastestActivityOfTheType() {
        UserProfile profile = MainScreenTest.signIn();
        String routeId = storeRoute(profile, "River loop").getId();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        List<SyncRecord> records = new ArrayList<>();
        // Each pair is an activity type and its active duration in milliseconds: 25 and 20 minutes
        // for type 1, and 15 minutes for type 2.
        long[][] runs = {{1L, 1500000L}, {1L, 1200000L}, {2L, 900000L}};
        realm.beginTransaction();
        for (long[] run : runs) {
            SyncRecord record = new SyncRecord();
            record.setActivityType(run[0]);
            record.setActiveDuration(run[1]);
            record.setRouteUuid(routeId);
            profile.getActivities().add(record);
            records.add(record);
        }
        realm.commitTransaction();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class);
        intent.putExtra(RouteListActivity.EXTRA_IS_NONE_ROUTE_AVAILABLE, false);
        // Ghost mode for type 1 considers only type-1 activities. The fastest of these is the
        // 1,200,000 ms run, the second record, even though the type-2 run at 900,000 ms is
        // quicker.
        intent.putExtra(RouteListActivity.EXTRA_GHOST_MODE_ACTIVITY_TYPE, 1L);
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
        MainScreenTest.idle();
        RecyclerView rows = laidOutList(list);
        // The none row is disabled and only one route is stored, so the adapter holds exactly that
        // route's row.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = routeRow(rows, routeId);
        // The best time is shown in seconds: 1,200,000 ms is 1200 s.
        assertEquals(AppUtils.formatDurationWithUnits(1200L, false, false, false),
                ((TextView) row.findViewById(R.id.tv_route_best_activity_time_value)).getText().toString());
        // Tapping the row in ghost mode finishes the list with a result carrying both the route id
        // and the id of the fastest matching activity.
        row.performClick();
        assertTrue(list.isFinishing());
        assertEquals(routeId, shadowOf(list).getResultIntent().getStringExtra(RouteListActivity.EXTRA_ROUTE_UUID));
        assertEquals(records.get(1).getUuid(), shadowOf(list).getResultIntent().getStringExtra(RouteListActivity.EXTRA_BEST_ACTIVITY_UUID));
    }

    @Test
    public void routeIsMadeFromARecordedActivityTrack() {
        UserProfile profile = MainScreenTest.signIn();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        // The recorded track is one segment of four points. Each point steps 0.001° north and
        // 0.001° west from 48.85, 2.35, one second apart.
        SyncRecord record = new SyncRecord();
        record.setActivityType(1L);
        WorkoutSession segment = new WorkoutSession();
        segment.setType(0L);
        RealmList<Viewport> points = new RealmList<>();
        for (int i = 0; i < 4; i++) {
            Viewport point = new Viewport();
            point.setLatitude(48.85 + i * 0.001);
            point.setLongitude(2.35 - i * 0.001);
            point.setTime(1000L * i);
            points.add(point);
        }
        segment.setPoints(points);
        RealmList<WorkoutSession> segments = new RealmList<>();
        segments.add(segment);
        record.setSegments(segments);
        realm.beginTransaction();
        profile.getActivities().add(record);
        realm.commitTransaction();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class);
        intent.putExtra(RouteListActivity.EXTRA_CREATE_FROM_ACTIVITY_UUID, record.getUuid());
        // Selection is turned off, and the activity to build a route from is given by its id.
        intent.putExtra(RouteListActivity.EXTRA_IS_SELECTION_ENABLED, false);
        // Only routes that the activity followed are offered.
        String followed = storeRoute(profile, "Seine", new double[][] {{48.85, 2.35}, {48.851, 2.349}, {48.852, 2.348}}).getId();
        String elsewhere = storeRoute(profile, "Far away", new double[][] {{10.0, 10.0}, {10.05, 10.0}, {10.1, 10.0}}).getId();
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
        MainScreenTest.idle();
        RecyclerView rows = laidOutList(list);
        // Three rows: the none row, the create-from-activity row, and the one route the activity
        // followed.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertNotNull(routeRow(rows, followed));
        assertNull(routeRow(rows, elsewhere));
        // The none row comes first, then the row that makes a route from the activity.
        TextView create = rows.getChildAt(1).findViewById(R.id.tv_route_name);
        assertEquals(list.getString(R.string.g_create_from_activity), create.getText().toString());
        rows.getChildAt(1).performClick();
        // The create row opens the route screen for a result, and that screen shows the activity's
        // four points.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RouteActivity.class.getName(), request.intent.getComponent().getClassName());

        RouteActivity screen = Robolectric.buildActivity(RouteActivity.class, request.intent).setup().get();
        MainScreenTest.idle();
        RouteMapFragment fragment = (RouteMapFragment) screen.getSupportFragmentManager().findFragmentByTag(RouteMapFragment.TAG);
        assertEquals(4, fragment.points.length);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(screen.isFinishing());
        // The two screens were built separately, so the route screen's result code and intent are
        // passed to the list by hand, as the list would receive them on return.
        shadowOf(list).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(list.isFinishing());

        // The list finishes with the new route's id in its result. That route holds the track's
        // four points in order, and its rating equals their summed length in metres.
        String routeId = shadowOf(list).getResultIntent().getStringExtra(RouteListActivity.EXTRA_ROUTE_UUID);
        Album route = profile.getRoutes().where().equalTo("uuid", routeId).findFirst();
        assertEquals(4, route.getTracks().size());
        for (int i = 0; i < 4; i++) {
            assertEquals(points.get(i).getLatitude(), route.getTracks().get(i).getLatitude(), 1e-9);
            assertEquals(points.get(i).getLongitude(), route.getTracks().get(i).getLongitude(), 1e-9);
        }
        assertEquals(length(route.getTracks()), route.getRating(), 1e-6);
    }

    /** The main screen gets a fix at the route's start, then Start; gives the recording screen's intent. */
    private static Intent startFromMain() {
        MainActivity main = MainScreenTest.startMain();
        shadowOf(locationManager()).simulateLocation(fix(50.08, 14.42));
        MainScreenTest.idle();
        main.startButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(main).getNextStartedActivity();
    }

    /** The recording screen starts RunService; only the service follows the route, its dashboards stay unbound. */
    private static RunService recordWithoutDashboards(Intent record) {
        // Makes binding to RunService fail, so the recording screen's dashboards never connect and
        // only the service itself acts on the route.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), RunService.class));
        // The recording screen is only created, not started or resumed; creating it is enough for
        // it to start the service whose intent is read next.
        Robolectric.buildActivity(FitnessActivityActivity.class, record).create();
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RunService.class.getName(), serviceIntent.getComponent().getClassName());
        // The service is built from that intent and driven by hand: created, then given one start
        // command with flags 0 and start id 1.
        RunService service = Robolectric.buildService(RunService.class, serviceIntent).create().startCommand(0, 1).get();
        MainScreenTest.idle();
        return service;
    }

    @Test
    public void routePickedOnMainIsFollowedWhileRecording() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Album route = storeRoute(profile, "River loop");
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        // The route chosen in the user's settings is what the main screen passes on as the
        // recording intent's route extra.
        profile.getUserSettings().setRouteUuid(route.getId());
        realm.commitTransaction();
        Intent record = startFromMain();
        assertEquals(route.getId(), record.getStringExtra(FitnessActivityActivity.EXTRA_ROUTE_UUID));
        RunService service = recordWithoutDashboards(record);

        // The service's loaded path must equal the route's points, in stored order, as LatLng
        // values.
        List<LatLng> expected = new ArrayList<>();
        for (GeoPoint point : route.getTracks()) {
            expected.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        assertEquals(expected, service.trainingRouteLoader.progress.path);
        // The main looper is advanced two seconds before the fix arrives. The fix at 50.0805,
        // 14.4205 lies between the route's first two points, and after it the route's progress is
        // marked as positioned.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locationManager()).simulateLocation(fix(50.0805, 14.4205));
        MainScreenTest.idle();
        assertTrue(service.trainingRouteLoader.progress.positioned);
    }

    @Test
    public void ghostOfARouteIsCuedWhileRecording() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Album route = storeRoute(profile, "River loop");
        // The ghost: an earlier run of the route, slow, that reached about 1.1 km after ten minutes.
        SyncRecord ghost = new SyncRecord();
        ghost.setActivityType(1L);
        ghost.setRouteUuid(route.getId());
        WorkoutSession segment = new WorkoutSession();
        // The ghost track has two points, 0.01° of latitude apart (about 1.1 km), stamped 0 and
        // 600,000 ms.
        RealmList<Viewport> points = new RealmList<>();
        for (int i = 0; i < 2; i++) {
            Viewport point = new Viewport();
            point.setLatitude(50.08 + i * 0.01);
            point.setLongitude(14.42);
            point.setTime(600000L * i);
            points.add(point);
        }
        segment.setPoints(points);
        RealmList<WorkoutSession> segments = new RealmList<>();
        segments.add(segment);
        ghost.setSegments(segments);
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        profile.getActivities().add(ghost);
        // Both the route and the ghost activity are set in the user's settings, so the recording
        // intent carries the ghost's id.
        profile.getUserSettings().setRouteUuid(route.getId());
        profile.getUserSettings().setGhostUuid(ghost.getUuid());
        realm.commitTransaction();
        Intent record = startFromMain();
        assertEquals(ghost.getUuid(), record.getStringExtra(FitnessActivityActivity.EXTRA_GHOST_MODE_ACTIVITY_UUID));
        RunService service = recordWithoutDashboards(record);
        // The service's speech engine is reported ready by calling its init listener with SUCCESS,
        // so that cues can be spoken and then read back from the shadow.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Each step advances the main looper five seconds and then reports a fix 0.0003° further
        // north, about 33 m. The three fixes span 0.0006° from the start point.
        for (int i = 0; i < 3; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            shadowOf(locationManager()).simulateLocation(fix(50.08 + i * 0.0003, 14.42));
            MainScreenTest.idle();
        }
        // About 66 m run while the ghost's track says 1.1 km: the runner is behind.
        assertEquals(service.getString(R.string.g_behind), shadowOf(speech).getLastSpokenText());
    }
}
