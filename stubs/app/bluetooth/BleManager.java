// Stand-in for the Polar BLE SDK's device listener (not served): Android Bluetooth scan, the known
// device sessions and their GATT connections. A scan finds only what the Bluetooth adapter reports.
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.core.util.Pair;

import app.ble.services.BatteryService;
import app.ble.services.DataService;
import app.session.DeviceSession;
import app.tracking.Emitters;
import ble.gatt.GattCharacteristicRegistry;
import ble.gatt.GattClient;
import heartrate.HeartRateClient;
import app.tracking.SyncUniqueList;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;
import v4.BluetoothClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BleManager extends ServiceConfig implements BluetoothStateReceiver.StateListener {
    /** Every device seen, and the sessions with a connection. */
    public final class Registry {
        public final SyncUniqueList<BleDeviceConnection> connections = new SyncUniqueList<>();

        public List<DeviceSession> sessions() {
            return new ArrayList<>(deviceRegistry.devices.values());
        }

        void found(BluetoothDevice device, String name, int rssi) {
            BleDeviceConnection session = deviceRegistry.devices.get(device.getAddress());
            if (session == null) {
                session = new BleDeviceConnection(device, device.getAddress());
                deviceRegistry.devices.put(device.getAddress(), session);
            }
            session.info.name = name;
            session.info.rssi = rssi;
            // Polar devices end their advertised name with the device id.
            String[] words = name.split(" ");
            String last = words[words.length - 1];
            session.info.deviceId = last.matches("([0-9a-fA-F]){6,8}") ? last : "";
            for (FlowableEmitter<DeviceSession> searcher : searchers.toSet()) {
                searcher.onNext(session);
            }
        }
    }

    /** Devices by address; values() hands out a copy that callers may keep. */
    public static final class DeviceMap {
        private final Map<String, BleDeviceConnection> map = new HashMap<>();

        public synchronized BleDeviceConnection get(String address) {
            return map.get(address);
        }

        public synchronized void put(String address, BleDeviceConnection session) {
            map.put(address, session);
        }

        public synchronized HashSet<BleDeviceConnection> values() {
            return new HashSet<>(map.values());
        }
    }

    public static final class DeviceRegistry {
        public final DeviceMap devices = new DeviceMap();
    }

    /** Connections asked for but not yet open. */
    public final class PendingConnections {
        public void cancel(BleDeviceConnection session) {
            registry.connections.remove(session);
            session.close();
        }
    }

    public final class ConnectionHandler {
        public void disconnect(BleDeviceConnection session, int reason) {
            setState(session, DeviceSession.State.SESSION_CLOSING);
            endStreams(session);
            // Told while the session still reads closing, then closed.
            events.onNext(new Pair<>(session, DeviceSession.State.SESSION_CLOSED));
            session.close();
        }
    }

    /** Each session state change, as (session, new state). */
    public final FlowableProcessor<Pair<DeviceSession, DeviceSession.State>> events =
            PublishProcessor.<Pair<DeviceSession, DeviceSession.State>>create().toSerialized();
    /** Subscribers of running device searches. */
    public final SyncUniqueList<FlowableEmitter<DeviceSession>> searchers = new SyncUniqueList<>();
    public final Context context;
    public final BluetoothAdapter adapter;
    public final Set<Class<?>> gattServiceTypes;
    public final DeviceRegistry deviceRegistry = new DeviceRegistry();
    public final Registry registry = new Registry();
    public final PendingConnections pendingConnections = new PendingConnections();
    public final ConnectionHandler connectionHandler = new ConnectionHandler();
    public final ScanController scanner;
    /** The scanner also takes the Bluetooth power events. */
    public final ScanController stateEvents;
    public final ScanReceiverHolder scanReceiver;
    public final BluetoothStateReceiver stateReceiver;
    public BluetoothClient.StateCallback stateCallback;
    public StateCallback owner;

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            for (BleDeviceConnection session : deviceRegistry.devices.values()) {
                // A session closed already (its own close tells the link again) is left alone.
                if (session.state == DeviceSession.State.SESSION_CLOSED) {
                    continue;
                }
                if (session.gatt == gatt || (gatt != null && session.getAddress().equals(gatt.getDevice().getAddress()))) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // The session opens once the device's services are known.
                        gatt.discoverServices();
                    } else {
                        registry.connections.remove(session);
                        endStreams(session);
                        events.onNext(new Pair<>(session, DeviceSession.State.SESSION_CLOSED));
                        session.close();
                    }
                }
            }
        }

        /**
         * Makes a client for each service type the manager was built with that the device has, then
         * opens the session.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleDeviceConnection session = sessionOf(gatt);
            if (session == null || status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            session.services.clear();
            for (Class<?> type : gattServiceTypes) {
                GattCharacteristicRegistry client;
                try {
                    client = (GattCharacteristicRegistry) type.getConstructor(GattClient.class).newInstance(session);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                if (gatt.getService(client.serviceUuid) != null) {
                    session.services.put(client.serviceUuid, client);
                }
            }
            registry.connections.addIfAbsent(session);
            setState(session, DeviceSession.State.SESSION_OPEN);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            GattCharacteristicRegistry client = clientOf(gatt, descriptor.getCharacteristic());
            if (client != null) {
                client.onStatusChange(descriptor.getCharacteristic().getUuid(), status);
            }
        }

        // Android calls this three-argument overload only from Android 13 on, and older versions
        // call the two-argument one, which is not overridden here, so on those versions no
        // notification reaches a service client in this stub, unlike the Polar SDK.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            GattCharacteristicRegistry client = clientOf(gatt, characteristic);
            if (client != null) {
                client.onNotification(characteristic.getUuid(), value, BluetoothGatt.GATT_SUCCESS, true);
            }
        }
    };

    /** The streams of the session's services end with the link. */
    void endStreams(BleDeviceConnection session) {
        for (Object client : session.services.values()) {
            if (client instanceof HeartRateClient) {
                Emitters.failAll(((HeartRateClient) client).queue);
            } else if (client instanceof BatteryService) {
                Emitters.failAll(((BatteryService) client).queue);
            } else if (client instanceof DataService) {
                Emitters.failAll(((DataService) client).observers);
            }
        }
    }

    BleDeviceConnection sessionOf(BluetoothGatt gatt) {
        for (BleDeviceConnection session : deviceRegistry.devices.values()) {
            if (session.gatt == gatt) {
                return session;
            }
        }
        return null;
    }

    /** The client of the service that holds the characteristic, on the device of gatt. */
    GattCharacteristicRegistry clientOf(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleDeviceConnection session = sessionOf(gatt);
        if (session == null || characteristic == null || characteristic.getService() == null) {
            return null;
        }
        return (GattCharacteristicRegistry) session.services.get(characteristic.getService().getUuid());
    }

    public BleManager(Context context, Set<Class<?>> gattServiceTypes) {
        this.context = context;
        this.gattServiceTypes = gattServiceTypes;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        this.scanner = new ScanController(this, adapter);
        this.stateEvents = scanner;
        this.scanReceiver = new ScanReceiverHolder(context);
        this.stateReceiver = new BluetoothStateReceiver(adapter, context, this);
    }

    void setState(DeviceSession session, DeviceSession.State state) {
        session.state = state;
        events.onNext(new Pair<>(session, state));
    }

    public boolean isReady() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void connect(DeviceSession session) {
        BleDeviceConnection connection = (BleDeviceConnection) session;
        registry.connections.addIfAbsent(connection);
        setState(connection, DeviceSession.State.SESSION_OPENING);
        if (connection.device != null && isReady()) {
            connection.gatt = connection.device.connectGatt(context, false, gattCallback);
        }
    }

    @Override
    public void start() {
        scanner.dispatch(ScanController.CLIENT_START_SCAN);
    }
}
