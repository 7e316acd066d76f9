/*
 * A single object that serves as several callback types at once: a refresh listener, an Rx
 * consumer, a future resolver and a task continuation. Each method casts target to the type it
 * needs. A pull-to-refresh starts a device scan. accept either moves a map to a new location or
 * connects a device session. attachCompleter queues camera work that settles the future. then
 * chains a cache read of a Firestore document.
 */
package app.camera;

import android.location.Location;
import android.os.RemoteException;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.activitysummary.MapFragment;
import app.callbacks.CallbackTask;

import com.nortalia.android.activities.HeartRateDeviceScanActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.session.DeviceSession;

import io.reactivex.rxjava3.functions.Consumer;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;

import app.events.Events;

import com.google.android.gms.maps.LocationSource;

import model.DocumentData;

import com.google.firebase.firestore.DocumentSnapshot;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import app.tracking.LocationEvent;

/**
 * Callback adapter that dispatches on {@code kind}.
 */
public final class CallbackAdapter implements
    Consumer, SwipeRefreshLayout.OnRefreshListener,
    Resolver ,
    Continuation
{
    /**
     * kind only matters in accept: 3 handles a map location, and any other value opens the
     * found device session. The other methods ignore kind and cast target to their own type.
     */
    public  final  int    kind;
    public  final  Object target;

    public CallbackAdapter(Object t, int kind) {this.kind = kind; target = t;}

    @Override public void onRefresh () {
        // A refresh that arrives while a scan is already running leaves that scan alone, so only
        // one scan is started.
        HeartRateDeviceScanActivity outer = (HeartRateDeviceScanActivity)
        this.target;
        if (!outer.scanning) {
            outer.startScan();
        }
    }

    @Override public void accept(Object value) {
        switch(kind) {
            case 3:
                MapFragment mapFragment = (MapFragment) this.target;
                LocationEvent location = (LocationEvent) value;
                // The Location gets no provider and only latitude and longitude, which are copied
                // from the converted point below.
                Location location2 = new Location((String) null);
                LatLng point2 = new LatLng(location.point.getLatitude(), location.point.getLongitude());
                mapFragment.showMapAt(point2);
                location2.setLatitude(point2.latitude);
                location2.setLongitude(point2.longitude);
                // The location listener is optional and is only told of the new location when one
                // is registered.
                if (mapFragment.pendingCameraMove != null) {
                    LocationSource.OnLocationChangedListener delegate = mapFragment.pendingCameraMove;
                    delegate.onLocationChanged(location2);
                }
                // The point is added to the route line only when routeUuid is null and both
                // routeLine and routePoints exist. setPoints is then given the whole list again,
                // so the line is redrawn with the new point at its end.
                if (!(mapFragment.routeUuid != null || mapFragment.routeLine == null || mapFragment.routePoints == null)) {
                    mapFragment.routePoints.add(point2);
                    mapFragment.routeLine.setPoints(mapFragment.routePoints);
                }
                // lastLocation is updated in every case, even when the route was not extended.
                mapFragment.lastLocation = location2;
                break;
            default:
                ((Events) this.target).connect((DeviceSession) value);
                break;
        }
    }

    @Override
    public Object attachCompleter(final Completer completer) {
        // The completer is settled later by CallbackTask on the control's executor. The returned
        // string only labels the future for debugging.
        Camera2ControlImpl camera2ControlImpl = (Camera2ControlImpl) target;
        camera2ControlImpl.executor.execute
            (   new CallbackTask(  camera2ControlImpl, completer, 3)
            );
        return "clearCaptureRequestOptions";
    }

    @Override
    public Object  then (final Task      snapshotMetadataTask) {
        com.google.firebase.firestore.DocumentReference reference = (com.google.firebase.firestore.DocumentReference)target;
        DocumentData snapshot = (DocumentData) snapshotMetadataTask.getResult();
        boolean hasPendingWrites = snapshot != null && snapshot.hasPendingWrites();
        // The previous task's result is read but does not change the outcome: the continuation
        // always returns a new cache-only read of the referenced document.
        return reference.get(com.google.firebase.firestore.Source.CACHE);
    }}
