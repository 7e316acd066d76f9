/*
 * Implements several unrelated callback interfaces on one class, and each method casts obj to the
 * type its caller expects. accept handles a BLE authentication failure or a device state change.
 * onResult stores an auth or app-check provider. then either counts down a latch or wraps a query
 * snapshot. apply marks cursor rows as dropped, attachCompleter turns a torch on, get runs one
 * index backfill pass, and run stops heart-rate notifications. Each instance must therefore be
 * built with the obj type of the method that will actually be called.
 */
package app.callbacks;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;

import com.androidcommunications.polar.api.ble.exceptions.BleCharacteristicNotFound;
import com.androidcommunications.polar.api.ble.exceptions.BleGattNotInitialized;
import com.androidcommunications.polar.api.ble.exceptions.BleServiceNotFound;
import com.nortalia.android.services.BluethoothHeartRateService2;

import app.bluetooth.BleLambdas;
import app.bluetooth.BleSession;
import app.bluetooth.TokenCallbacks;
import app.bluetooth2.GattServiceMapper;
import app.bluetooth2.PolarBleClient;
import app.sensor.stream.SensorStreamListener;
import appcheck.AppCheckHolder;
import appcheckapi.AppCheckInterop;
import java.util.function.Supplier;
import auth.TokenProviderHolder;
import authapi.InternalAuth;
import ble.gatt.GattCharacteristicRegistry;
import callbacks.TaggedCallback;
import io.reactivex.rxjava3.internal.functions.ObjectHelper;
import collection.DocumentMap;
import core.ViewSnapshotData;
import deferred.Deferred;
import deferred.Result;
import app.session.DeviceSession;
import logging.Logger;
import events.DropRecord;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import heartrate.HeartRateClient;
import localstore.Backfiller;
import localstore.DocumentsView;
import io.reactivex.rxjava3.core.Single;
import logging.SqlLogger;
import android.util.Log;
import model.Doc;
import com.google.firebase.firestore.model.DocumentKey;
import model.IndexOffsetValue;
import model.IndexSpec;
import model.MutableDoc;
import model.Version;
import mutation.Overlay;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableEmpty;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableFlatMap;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableFlattenIterable;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableScalarXMap;
import query.QueryResult;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.fuseable.FuseToFlowable;
import io.reactivex.rxjava3.operators.ScalarSupplier;
import io.reactivex.rxjava3.internal.operators.single.SingleToFlowable;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import store.SqliteStore;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import androidx.core.util.Pair;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import app.events.Log2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

// Each instance handles the callback selected by its count.
public final class CallbackDispatcher2 implements CallbackToFutureAdapter.Resolver, Action, Consumer, SqliteStore.StoreCallback, Continuation, Deferred.Listener, Supplier {

    /**
     * count picks the branch in accept (3), onReady (6) and then (5). The other methods
     * ignore it.
     */
    public final int count;
    /**
     * The target that each method casts to its own type.
     */
    public final Object obj;

    public CallbackDispatcher2(Object obj, int count) {
        this.count = count;
        this.obj = obj;
    }

    @Override
    public Object apply(Object rows) {
        // Works as a store callback over query rows, where column 0 holds an integer id and column
        // 1 holds a name.
        SqliteStore store = (SqliteStore) this.obj;
        android.database.Cursor cursor = (android.database.Cursor) rows;
        SqlLogger logger = SqliteStore.LOG;
        Objects.requireNonNull(store);
        // Every remaining row is marked dropped with reason MAX_RETRIES_REACHED. An empty cursor
        // marks nothing.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            store.markDropped(id, DropRecord.Reason.MAX_RETRIES_REACHED, name);
        }

        return null;
    }

    @Override
    public void accept(Object value) {
        int currentKind = this.count;
        switch (currentKind) {
            case 3:
                BleSession session = (BleSession) this.obj;
                Throwable error = (Throwable) value;
                UUID serviceUuid = BleSession.SERVICE_UUID;
                // The session is marked unauthenticated before the loop, so this happens even when
                // clients is empty.
                session.setAuthenticated(false);
                // Writes one identical error log entry per registered client.
                for (GattCharacteristicRegistry rec : session.clients) {
                    Objects.requireNonNull(rec);
                    Log2.error("b", "authentication failed: " + error.toString());
                }
                break;
            default:
                PolarBleClient client = (PolarBleClient) this.obj;
                // The value is a pair of a device session and its new state. If either part is
                // null, the whole event is a no-op.
                Pair pair = (Pair) value;
                Objects.requireNonNull(client);
                DeviceSession device = (DeviceSession) pair.first;
                DeviceSession.State state = (DeviceSession.State) pair.second;
                if (device != null && state != null) {
                    // The label falls back to the device id when the advertised name is empty. For
                    // example, a name of "" yields deviceId().
                    String name = device.info.name.isEmpty() ? device.deviceId() : device.info.name;
                    device.deviceId();
                    int rssi = device.info.rssi;
                    // Only state ordinals 0 and 3 act here. Every other state change is ignored.
                    switch (state.ordinal()) {
                        case 0:
                            SensorStreamListener listener = client.listener;
                            if (listener != null) {
                                DeviceSession.State current = device.state;
                                // A disconnect is broadcast only if the device session itself is
                                // open or closing at that moment.
                                if (current == DeviceSession.State.SESSION_OPEN || current == DeviceSession.State.SESSION_CLOSING) {
                                    BluethoothHeartRateService2.SensorListener serviceListener = (BluethoothHeartRateService2.SensorListener) listener;
                                    String unusedAction = BluethoothHeartRateService2.ACTION_CONNECTED;
                                    Log.d("BluethoothHeartRateService2", "DISCONNECTED: " + name);
                                    Service service = serviceListener.this$0;
                                    String disconnectedAction = BluethoothHeartRateService2.ACTION_DISCONNECTED;
                                    Objects.requireNonNull(service);
                                    service.sendBroadcast(new Intent(disconnectedAction));
                                    break;
                                }
                            }

                            break;
                        case 3:
                            SensorStreamListener listener1 = client.listener;
                            if (listener1 != null) {
                                BluethoothHeartRateService2.SensorListener serviceListener1 =
                                        (BluethoothHeartRateService2.SensorListener) listener1;
                                String unusedAction1 = BluethoothHeartRateService2.ACTION_CONNECTED;
                                Log.d("BluethoothHeartRateService2", "CONNECTED: " + name);
                                Service service1 = serviceListener1.this$0;
                                String connectedAction = BluethoothHeartRateService2.ACTION_CONNECTED;
                                Objects.requireNonNull(service1);
                                service1.sendBroadcast(new Intent(connectedAction));
                            }

                            String label = device.info.name.length() != 0 ? device.info.name : device.deviceId();
                            // After the connected broadcast, observe(true) is subscribed on the
                            // client's scheduler. NEGATIVE_ONE's apply returns its input cast to
                            // List, which FlowableFlattenIterable emits one item at a time into
                            // GattServiceMapper.
                            Single source = device.observe(true);
                            Scheduler scheduler = client.scheduler;
                            Objects.requireNonNull(source);
                            Objects.requireNonNull(scheduler, "scheduler is null");
                            SingleSubscribeOn subscribeOn = new SingleSubscribeOn<>(source, scheduler);
                            Flowable stream;
                            // Uses the RxJava fusion shortcut when the source supports it.
                            // Otherwise the Single is wrapped in SingleToFlowable.
                            if ((Object) subscribeOn instanceof FuseToFlowable) {
                                stream = ((FuseToFlowable) (Object) subscribeOn).fuseToFlowable();
                            } else {
                                stream = new SingleToFlowable<>(subscribeOn);
                            }
                            SwitchFunction mapper = SwitchFunction.NEGATIVE_ONE;
                            Objects.requireNonNull(stream);
                            // The default buffer size is the prefetch for flattening and also both
                            // maxConcurrency and prefetch for the flat map.
                            int bufferSize = Flowable.bufferSize();
                            ObjectHelper.verifyPositive(bufferSize, "bufferSize");
                            FlowableFlattenIterable flattened = new FlowableFlattenIterable<>(stream, mapper, bufferSize);
                            GattServiceMapper serviceMapper = new GattServiceMapper(client, device, label);
                            ObjectHelper.verifyPositive(bufferSize, "maxConcurrency");
                            ObjectHelper.verifyPositive(bufferSize, "bufferSize");
                            Flowable merged;
                            // A scalar source is mapped directly, or becomes empty if its value is
                            // null. Otherwise a FlowableFlatMap without delayed errors merges the
                            // mapped streams.
                            if ((Object) flattened instanceof ScalarSupplier) {
                                Object scalar = ((ScalarSupplier) (Object) flattened).get();
                                merged = scalar == null ? FlowableEmpty.INSTANCE : FlowableScalarXMap.scalarXMap(scalar, serviceMapper);
                            } else {
                                merged = new FlowableFlatMap<>(flattened, serviceMapper, false, bufferSize, bufferSize);
                            }
                            BleLambdas onNext = BleLambdas.IGNORE_VALUE;
                            TaggedCallback onError = new TaggedCallback(client, 9);
                            CallbackDispatcher function = new CallbackDispatcher(client, 8);
                            // Emitted values are ignored. Errors go to TaggedCallback tag 9 and
                            // completion to CallbackDispatcher tag 8, with an unbounded request.
                            merged.subscribe(new LambdaSubscriber<>(onNext, onError, function, FlowableInternalHelper.RequestMax.INSTANCE));
                            break;
                    }

                }

                break;
        }

    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        CapturePipeline.TorchTask task = (CapturePipeline.TorchTask) this.obj;
        // Passes the completer to the torch control with true. The returned string only labels the
        // future.
        task.cameraControl.torchControl.enableTorch(completer, true);
        return "TorchOn";
    }

    @Override
    public void onResult(Result provider) {
        // Count 6 stores an auth provider. Any other count stores an app-check provider and then
        // registers TokenCallbacks.LISTENER on it.
        switch (this.count) {
            case 6:
                TokenProviderHolder holder = (TokenProviderHolder) this.obj;
                InternalAuth auth = (InternalAuth) provider.get();
                holder.provider.set(auth);
                break;
            default:
                AppCheckHolder appCheckHolder = (AppCheckHolder) this.obj;
                Objects.requireNonNull(appCheckHolder);
                AppCheckInterop interop = (AppCheckInterop) provider.get();
                appCheckHolder.provider.set(interop);
                interop.addListener(TokenCallbacks.LISTENER);
        }

    }

    @Override
    public Object get() {
        // Runs one backfill pass capped at 50 documents and returns how many documents it
        // processed.
        Backfiller backfiller = (Backfiller) this.obj;
        int maxDocuments = Backfiller.MAX_DOCUMENTS;
        Objects.requireNonNull(backfiller);
        HashSet seen = new HashSet();
        // This is the document budget for the call. Each collection group consumes results.size()
        // from it.
        int remaining = 50;
        while (remaining > 0) {
            String collection = backfiller.indexManager.nextCollectionGroup();
            // The pass stops when no group is left or a group repeats, so each group is handled at
            // most once per call.
            if (collection == null || seen.contains(collection)) {
                break;
            }

            Logger.log(1, "IndexBackfiller", "Processing collection: %s", collection);
            IndexSpec.Offset offset = backfiller.indexManager.minOffset(collection);
            DocumentsView view = backfiller.documentsView;
            // Reads at most remaining remote documents after the group's stored offset.
            Map<DocumentKey, MutableDoc> map = view.remoteDocuments.getAll(collection, offset, remaining);
            Map<DocumentKey, Overlay> overlays;
            // Overlays only fill the budget left after remote documents. For example, with
            // remaining 50 and 30 documents read, 20 overlays are requested; with 50 read, none
            // are.
            if (remaining - map.size() > 0) {
                overlays = view.overlays.getOverlays(collection, offset.largestBatchId(), remaining - map.size());
            } else {
                overlays = Collections.emptyMap();
            }

            int batchId = -1;
            for (Overlay overlay : overlays.values()) {
                // An overlay whose key has no remote document gets a document built from it.
                // batchId tracks the largest overlay batch and stays -1 when there are no
                // overlays.
                if (!map.containsKey(overlay.key())) {
                    map.put(overlay.key(), view.createDocument(overlay.key(), overlay));
                }

                batchId = Math.max(batchId, overlay.batchId());
            }

            view.populateOverlays(overlays, map.keySet());
            // The views are computed with overlays applied and written to the index before the
            // offset moves.
            DocumentMap<DocumentKey, Doc> results = view.computeViews(map, overlays, Collections.emptySet());
            backfiller.indexManager.updateIndexEntries(results);
            Iterator<Map.Entry<DocumentKey, Doc>> iterator = results.iterator();
            // newest starts at the old offset and only ever moves forward, to the greatest offset
            // among the computed documents.
            IndexSpec.Offset newest = offset;
            while (iterator.hasNext()) {
                IndexSpec.Offset candidate = IndexSpec.Offset.fromDocument(iterator.next().getValue());
                if (candidate.compareTo(newest) > 0) {
                    newest = candidate;
                }
            }

            Version readTime = newest.readTime();
            DocumentKey documentKey = newest.documentKey();
            // The stored batch id never drops below the previous offset's largest batch id.
            int max = Math.max(batchId, offset.largestBatchId());
            IndexOffsetValue updated = new IndexOffsetValue(readTime, documentKey, max);
            Logger.log(1, "IndexBackfiller", "Updating offset: %s", updated);
            backfiller.indexManager.updateCollectionGroup(collection, updated);
            // The budget shrinks by the computed results, and the loop ends once it reaches zero
            // or below.
            remaining -= results.size();
            seen.add(collection);
        }

        // Returns the number processed. For example, 12 left gives 50 - 12 = 38.
        return 50 - remaining;
    }


    @Override
    public void run() throws BleCharacteristicNotFound, BleGattNotInitialized, BleServiceNotFound {
        // Stop path for heart-rate notifications: HR_MEASUREMENT is dropped from both pending
        // statuses and known characteristics before the GATT call.
        GattCharacteristicRegistry client = (HeartRateClient) this.obj;
        UUID baseUuid = HeartRateClient.BASE_UUID;
        Objects.requireNonNull(client);
        Log2.debug("g", "Stop observing HR");
        Log2.debug("b", new StringBuilder("Remove notification characteristic for ").append(HeartRateClient.HR_MEASUREMENT.toString()).toString());
        if (client.pendingStatuses.containsKey(HeartRateClient.HR_MEASUREMENT)) {
            client.pendingStatuses.remove(HeartRateClient.HR_MEASUREMENT);
        }
        if (client.knownCharacteristics.containsKey(HeartRateClient.HR_MEASUREMENT)) {
            client.knownCharacteristics.remove(HeartRateClient.HR_MEASUREMENT);
        }
        // Passes false here, whereas the start path in HrObserveTask passes true for the same
        // service and characteristic.
        client.gatt.connect(client, HeartRateClient.HR_SERVICE, HeartRateClient.HR_MEASUREMENT, false);
    }

    @Override
    public Object then(Task task) {
        // count 5 releases the target latch once the task is done. Any other count needs a task
        // whose result is ViewSnapshotData.
        switch(this.count){
            case 5:
                ((java.util.concurrent.CountDownLatch)this.obj).countDown();
                return null;
            default:
                // Wraps the snapshot with its source query and the query's getFirestore instance.
                // getResult throws if the task did not succeed.
                com.google.firebase.firestore.Query source = (com.google.firebase.firestore.Query)this.obj;
                return new QueryResult(source, (ViewSnapshotData)task.getResult(), source.getFirestore());
        }
    }

}
