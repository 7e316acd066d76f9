package app.camera;

import android.location.Location;
import android.os.RemoteException;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.activitysummary.MapFragment;
import app.callbacks.CallbackTask;

import com.nortalia.android.activities.HeartRateDeviceScanActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import events.Event;

import functions.Transform;

import futures.CallbackToFutureAdapter.Completer;
import futures.CallbackToFutureAdapter.Resolver;

import handlers.EventHandler;

import maps.LocationDelegate;

import model.DocumentData;

import snapshots.DocumentSnapshot;

import tasks.Continuation;
import tasks.Task;

import tracking.LocationUpdate;

/**
 * Callback adapter that dispatches on {@code kind}.
 */
public final class CallbackAdapter implements
    Transform, SwipeRefreshLayout.OnRefreshListener,
    Resolver ,
    Continuation
{
    /**
     * kind only matters in apply: 3 handles a map location, and any other value forwards to an
     * EventHandler. The other methods ignore kind and cast target to their own type.
     */
    public  final  int    kind;
    public  final  Object target;

    public CallbackAdapter(Object t, int kind) {this.kind = kind; target = t;}

    /**
     * A refresh starts a scan only when none is running.
     */
    @Override public void onRefresh () {
        HeartRateDeviceScanActivity outer = (HeartRateDeviceScanActivity)
        this.target;
        if (!outer.scanning) {
            outer.startScan();
        }
    }

    @Override public void apply(Object value) {
        switch(kind) {
            case 3:
                MapFragment mapFragment = (MapFragment) this.target;
                LocationUpdate location = (LocationUpdate) value;
                // Created with no provider name.
                Location location2 = new Location((String) null);
                LatLng point2 = new LatLng(location.point.latitude(), location.point.longitude());
                mapFragment.showMapAt(point2);
                if (mapFragment.pendingCameraMove != null) {
                    location2.setLatitude(point2.latitude);
                    location2.setLongitude(point2.longitude);
                    LocationDelegate delegate = (LocationDelegate) mapFragment.pendingCameraMove;
                    try {
                        // RemoteException is checked, so it is rethrown as the unchecked
                        // RuntimeRemoteException that apply may throw.
                        delegate.remote.setLocation(location2);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                }
                // Equivalent to routeUuid == null && routeLine != null && routePoints != null.
                if (!(mapFragment.routeUuid != null || mapFragment.routeLine == null || mapFragment.routePoints == null)) {
                    mapFragment.routePoints.add(point2);
                    // The whole point list is passed again after each added point.
                    mapFragment.routeLine.setPoints(mapFragment.routePoints);
                }
                mapFragment.lastLocation = location2;
                break;
            default:
                ((EventHandler) this.target).onEvent((Event) value);
                break;
        }
    }

    @Override
    public Object attachCompleter(final Completer completer) {
        Camera2ControlImpl camera2ControlImpl = (Camera2ControlImpl) target;
        // The work runs on the control's executor. The returned string only labels the future in
        // its toString.
        camera2ControlImpl.executor.execute
            (   new CallbackTask(  camera2ControlImpl, completer, 3)
            );
        return "clearCaptureRequestOptions";
    }

    @Override
    public Object  then (final Task      snapshotMetadataTask) {
        com.google.firebase.firestore.a_2 reference = (com.google.firebase.firestore.a_2)target;
        DocumentData snapshot = (DocumentData) snapshotMetadataTask.getResult();
        // A null snapshot counts as having no pending writes.
        boolean hasPendingWrites = snapshot != null && snapshot.hasPendingWrites();
        return new DocumentSnapshot(reference.b, reference.a, snapshot, true, hasPendingWrites);
    }}
