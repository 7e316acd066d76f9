/*
 * Device client that builds a BleManager with the GATT service classes chosen by feature bits and
 * forwards the manager's events to a dispatcher. It scans, connects and disconnects devices named
 * by MAC address or device id, and it tears everything down in release. findSession resolves
 * identifiers for the connect and disconnect paths. When no session exists yet, a connect waits
 * for one to appear, and the waiting subscription is kept in pendingSessions so a later connect or
 * disconnect can dispose it. The main-thread scheduler built in the constructor is where
 * connection results are delivered.
 */
package app.bluetooth2;

import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.camera.lifecycle.ClientAction;

import app.ble.services.BatteryService;
import app.ble.services.DataService;
import heartrate.HeartRateClient;
import app.ble.services.PsFtpService;

import app.bluetooth.BleDeviceConnection;
import app.bluetooth.BleManager;
import app.bluetooth.BluetoothStateReceiver;
import app.bluetooth.ConnectionSource;
import app.bluetooth.ScanController;
import app.bluetooth.ScanReceiverHolder;

import app.callbacks.CallbackDispatcher2;
import app.callbacks.ConstantDelay;

import app.camera.CallbackAdapter;

import callbacks.TakePictureTask;

import app.events.Events;
import app.events.Log2;

import app.log.ErrorReporter;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableCreate;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableDoFinally;
import io.reactivex.rxjava3.core.BackpressureOverflowStrategy;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableTake;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableFilter;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import org.reactivestreams.Subscription;

import app.session.DeviceSession;

import app.sensor.stream.SensorStreamHandler;
import app.sensor.stream.SensorStreamListener;

import app.tracking.SyncUniqueList;

import com.androidcommunications.polar.api.ble.model.gatt.client.psftp.BlePsFtpClient;
import com.androidcommunications.polar.api.ble.model.gatt.client.psftp.BlePsFtpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import polar.com.sdk.api.errors.PolarInvalidArgument;

/** API to communicate with BLE devices. */
public class PolarBleClient extends SensorStreamHandler implements Events.StateCallback {

    /**
     * Holds a BleManager, and most methods cast it back to BleManager to reach the scanner, the
     * registry and the receivers.
     */
    public final Events central;
    public final Scheduler scheduler;
    /**
     * Maps an identifier to the subscriber waiting for that device's session; an entry is replaced
     * by a new connect and removed by disconnect.
     */
    public final Map<String, Disposable> pendingSessions = new HashMap<>();
    /**
     * Subscription to the manager's event stream, disposed in release.
     */
    public final Disposable subscription;
    public SensorStreamListener listener;

    public PolarBleClient(Context context, int streams) {
        super(streams);

        ErrorReporter logger = ErrorReporter.INSTANCE;
        CallbackDispatcher2 dispatcher = new CallbackDispatcher2(this, 10);
        HashSet gattServiceTypes = new HashSet<>();
        // Each bit of the inherited features value adds one service class; for example, 0x5 (bits
        // 1 and 4) adds HeartRateClient and BatteryService.
        if ((features & 1) != 0) gattServiceTypes.add(HeartRateClient.class);
        if ((features & 2) != 0) gattServiceTypes.add(DataService.class);
        if ((features & 4) != 0) gattServiceTypes.add(BatteryService.class);
        if ((features & 8) != 0) gattServiceTypes.add(PsFtpService.class);
        if ((features & 0x10) != 0) gattServiceTypes.add(BlePsFtpClient.class);
        this.central = new BleManager(context, gattServiceTypes);
        central.logger = logger;
        // Manager events go to the dispatcher, and errors go to the library's default error
        // consumer.
        this.subscription = ((BleManager) central).events.subscribe(dispatcher, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION);
        ((BleManager) central).owner = this;
        updateListener(((BleManager) central).isReady());
        // Callbacks moved with observeOn onto this scheduler run on the context's main executor.
        scheduler = Schedulers.from(androidx.core.content.ContextCompat.getMainExecutor(context));

        // Installs an empty listener on the shared log
        Log2.Listener logListener = new Log2.Listener() {
        };
        Log2 log = Log2.INSTANCE;
        // The listener on the shared log is swapped while holding the log's lock.
        synchronized (log.lock) {
            log.listener = logListener;
        }
    }

    @Override
    public void startScan() {
        // Below API level 26 this method does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ArrayList<ScanFilter> filters = new ArrayList<>();
            ScanFilter hrFilter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(HeartRateClient.HR_SERVICE.toString()))
                    .build();
            filters.add(hrFilter);
            ScanFilter h10Filter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(BlePsFtpUtils.RFC77_PFTP_SERVICE.toString()))
                    .build();
            filters.add(h10Filter);
            ScanController scanner = ((BleManager) central).scanner;
            // The filter list is replaced between dispatch(6) and dispatch(5), the same sequence
            // startAutoConnect uses with null filters; the filters match heart rate or PS-FTP
            // service UUIDs.
            scanner.dispatch(6);
            scanner.filters = filters;
            scanner.dispatch(5);
        }
    }

    @Override
    public void stopScan() {
        BleManager central = (BleManager) this.central;
        Objects.requireNonNull(central);
        HashSet<DeviceSession.State> closed = new HashSet<>(Collections.singletonList(DeviceSession.State.SESSION_CLOSED));
        // Each session in the SESSION_CLOSED state is removed from the connection list if it is
        // still listed there, and other sessions are left alone.
        for (DeviceSession session : central.registry.sessions()) {
            if (closed.contains(session.state)) {
                SyncUniqueList connections = central.registry.connections;
                BleDeviceConnection connection = (BleDeviceConnection) session;
                boolean contains;
                // The membership check holds the list's lock, but the remove below is a separate
                // call made after the lock is released.
                synchronized (connections) {
                    contains = connections.items.contains(connection);
                }
                if (contains) {
                    central.registry.connections.remove(connection);
                }
            }
        }
    }

    @Override
    public void connectDevice(String identifier) throws PolarInvalidArgument {
        // An identifier that is neither a MAC address nor a device id throws PolarInvalidArgument
        // before any state changes.
        DeviceSession session = findSession(identifier);
        // A session that is open, opening or parked is left as it is, so repeated connects do
        // nothing.
        if (session == null || session.state == DeviceSession.State.SESSION_CLOSED) {
            // Any earlier waiting subscription for this identifier is disposed, so at most one
            // waits at a time.
            if (pendingSessions.containsKey(identifier)) {
                Objects.requireNonNull(pendingSessions.get(identifier)).dispose();
                pendingSessions.remove(identifier);
            }

            if (session != null) {
                // A known session that is closed is reconnected directly, with no waiting
                // subscription.
                central.connect(session);
            } else {
                Map<String, Disposable> connections = pendingSessions;
                BleManager manager = (BleManager) central;
                Objects.requireNonNull(manager);
                Subscription[] subscriptionHolder = new Subscription[1];
                ConnectionSource source = new ConnectionSource(manager, false, subscriptionHolder);
                int bufferSize = Flowable.bufferSize();
                Flowable buffered = new FlowableCreate<>(source, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER);
                ConstantDelay delay = ConstantDelay.DEFAULT;
                // At most 200 sessions are buffered; on overflow the newest is dropped and the
                // ConstantDelay overflow action runs.
                Flowable repeated = buffered.onBackpressureBuffer(200L, delay, BackpressureOverflowStrategy.DROP_LATEST);
                TakePictureTask mapper = new TakePictureTask(manager, subscriptionHolder, 1);
                Flowable mapped = new FlowableDoFinally<>(repeated, mapper);
                SessionAddressFilter filter = new SessionAddressFilter(identifier);
                // SessionAddressFilter keeps only the session whose address or device id equals
                // the identifier.
                Flowable filtered = new FlowableFilter<>(mapped, filter);
                // take(1) completes after the first matching session and cancels upstream, which
                // runs the finally action; delivery then moves to the main scheduler.
                Flowable first = new FlowableTake<>(filtered, 1L).observeOn(scheduler);
                Events events = central;
                Objects.requireNonNull(events);
                CallbackAdapter onNext = new CallbackAdapter(events, 6);
                ErrorConsumer onError = new ErrorConsumer(this, 0);
                ClientAction onComplete = new ClientAction(this, 7);
                LambdaSubscriber subscriber = new LambdaSubscriber<>(onNext, onError, onComplete, FlowableInternalHelper.RequestMax.INSTANCE);
                first.subscribe(subscriber);
                // The subscriber is stored as the Disposable for this identifier, so
                // disconnectDevice or a later connect can cancel the wait.
                connections.put(identifier, subscriber);
            }
        }
    }

    @Override
    public void disconnectDevice(String identifier) throws PolarInvalidArgument {
        DeviceSession session = findSession(identifier);
        if (session != null) {
            DeviceSession.State state = session.state;
            // Only the open, opening and open-park states are disconnected, and a closed session
            // is ignored.
            if (state == DeviceSession.State.SESSION_OPEN
                    || state == DeviceSession.State.SESSION_OPENING
                    || state == DeviceSession.State.SESSION_OPEN_PARK) {
                ((BleManager) central).connectionHandler.disconnect((BleDeviceConnection) session, 5);
            }
        }
        // A pending wait is disposed even when no session exists, which cancels a connect that is
        // still searching.
        if (pendingSessions.containsKey(identifier)) {
            Objects.requireNonNull(pendingSessions.get(identifier)).dispose();
            pendingSessions.remove(identifier);
        }
    }

    @Override
    public void startAutoConnect() {
        ScanController scanner = ((BleManager) central).scanner;
        scanner.dispatch(6);
        scanner.filters = null;
        scanner.dispatch(5);
    }

    @Override
    public void release() {
        // Disposing the event subscription first stops dispatcher callbacks while the receivers
        // and connections are torn down.
        subscription.dispose();
        BleManager manager = (BleManager) central;
        ScanReceiverHolder scanReceiver = manager.scanReceiver;
        BroadcastReceiver receiver = scanReceiver.receiver;
        // Each receiver is unregistered only if it is set and is cleared afterwards, so a second
        // call skips the unregister.
        if (receiver != null) {
            scanReceiver.context.unregisterReceiver(receiver);
            scanReceiver.receiver = null;
        }
        BluetoothStateReceiver stateReceiver = manager.stateReceiver;
        BroadcastReceiver stateBroadcastReceiver = stateReceiver.receiver;
        if (stateBroadcastReceiver != null) {
            stateReceiver.context.unregisterReceiver(stateBroadcastReceiver);
            stateReceiver.receiver = null;
        }
        manager.scanner.dispatch(6);
        SyncUniqueList connections = manager.registry.connections;
        synchronized (connections) {
            // Connections are closed from last to first while holding the list's lock, and the
            // list is cleared afterwards.
            for (int i = connections.items.size() - 1; i != -1; i--) {
                ((BleDeviceConnection) connections.items.get(i)).close();
            }
        }
        manager.registry.connections.clear();
    }

    public DeviceSession findSession(String identifier) throws PolarInvalidArgument {
        DeviceSession session = null;
        // The MAC form is six hex pairs joined by ':' or '-', such as 00:11:22:33:44:55, and it is
        // compared to the session address with exact, case-sensitive equals.
        if (identifier != null && identifier.matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$") == true) {
            for (DeviceSession current : ((BleManager) central).registry.sessions()) {
                if (current.getAddress().equals(identifier)) {
                    session = current;
                    break;
                }
            }
        } else if (identifier != null && identifier.matches("([0-9a-fA-F]){6,8}") == true) {
            for (DeviceSession current : ((BleManager) central).registry.sessions()) {
                if (current.info.deviceId.equals(identifier)) {
                    session = current;
                    break;
                }
            }
        } else {
            // Any other identifier is rejected, including the empty string and null.
            throw new PolarInvalidArgument();
        }
        // Null means the identifier is valid but no registered session matches it.
        return session;
    }

    public void updateListener(boolean ready) {
        SensorStreamListener listener = this.listener;
        if (listener != null) {
            Objects.requireNonNull(listener);
        }
    }
}
