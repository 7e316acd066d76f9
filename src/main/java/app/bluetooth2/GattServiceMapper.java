/*
 * Maps a service UUID to a Publisher for one device session, and only services the session already
 * holds are handled. For heart rate and battery, the chain is subscribed here and delivers to
 * client callbacks on the client's scheduler, and then an empty Flowable is returned. For the two
 * PS-FTP services and the data service, an unsubscribed Flowable is returned for the caller to
 * subscribe. Any UUID the session lacks, or that matches no branch, also gives the empty Flowable.
 */
package app.bluetooth2;

import app.events.Log2;

import ble.gatt.GattCharacteristicRegistry;
import io.reactivex.rxjava3.core.Completable;
import app.ble.services.BatteryLevelMapper;
import app.ble.services.BatteryService;
import app.ble.services.DataMapper;
import app.ble.services.DataService;
import app.ble.services.DataSubscriber;
import heartrate.HeartRateClient;
import app.ble.services.PsFtpService;
import app.ble.services.PsFtpStatusMapper;

import app.bluetooth.ClientCallback;

import app.callbacks.CallbackDispatcher2;
import app.callbacks.CommonCallbacks;
import app.callbacks.HrObserveTask;
import app.callbacks.RunServiceCallback;

import app.camera.DualCallback;

import callbacks.CaptureFunctions;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.functions.Functions;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableCreate;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableDoFinally;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableDoOnEach;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableEmpty;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableFilter;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;

import io.reactivex.rxjava3.internal.operators.completable.CompletableAndThenCompletable;
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate;
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction;
import io.reactivex.rxjava3.internal.operators.completable.CompletableMergeArray;
import io.reactivex.rxjava3.internal.operators.completable.CompletableObserveOn;
import io.reactivex.rxjava3.internal.operators.completable.CompletablePeek;
import io.reactivex.rxjava3.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.completable.CompletableToFlowable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.session.DeviceSession;

import app.tracking.Emitters;

import com.androidcommunications.polar.api.ble.model.gatt.client.psftp.BlePsFtpClient;
import com.androidcommunications.polar.api.ble.model.gatt.client.psftp.BlePsFtpUtils;

import java.util.Objects;
import java.util.UUID;

import io.reactivex.rxjava3.internal.fuseable.FuseToFlowable;

/**
 * The client, session and identifier are fixed at construction and read by every branch, so one
 * mapper serves exactly one device session.
 */
public final class GattServiceMapper implements Function<Object, Publisher<Object>> {
    public final PolarBleClient client;
    public final DeviceSession session;
    public final String identifier;

    @Override
    public final Publisher<Object> apply(Object o) {
        // Requests an unbounded number of items as soon as each internal LambdaSubscriber gets its
        // subscription.
        Consumer<Subscription> action = FlowableInternalHelper.RequestMax.INSTANCE;
        // The input must be a UUID, or the cast throws ClassCastException.
        UUID uuid = (UUID) o;
        Objects.requireNonNull(client);
        // A service the session does not hold skips every branch and falls to the empty result at
        // the end.
        if (session.findService(uuid) != null) {
            UUID hrServiceUuid = HeartRateClient.HR_SERVICE;
            if (uuid.equals(hrServiceUuid)) {
                HeartRateClient hrService = (HeartRateClient) session.findService(hrServiceUuid);
                Flowable connect = Emitters.create(hrService.queue, hrService.gatt, true);
                Completable observeTask = new CompletableFromAction(new HrObserveTask(hrService, 1));
                Flowable observe;
                // A source that can hand out a Flowable directly is used as it is, and any other
                // source is wrapped.
                if ((Object) observeTask instanceof FuseToFlowable) {
                    observe = ((FuseToFlowable) (Object) observeTask).fuseToFlowable();
                } else {
                    observe = new CompletableToFlowable<>(observeTask);
                }
                Objects.requireNonNull(observe, "source1 is null");
                // The merged stream completes only after both the observe task and the connect
                // stream complete, and an error from either ends it.
                Flowable merged = Flowable.merge(observe, connect);
                // The finally action runs once the merged stream terminates or is cancelled, and
                // items are then handed to the client's scheduler.
                Flowable mapped = new FlowableDoFinally<>(merged, new CallbackDispatcher2(hrService, 1)).observeOn(client.scheduler);
                // The subscriber is not kept, so this chain runs until it terminates, and control
                // then falls through to return the empty Flowable.
                mapped.subscribe(new LambdaSubscriber<>(new ClientCallback(client, identifier, 4), new RunServiceCallback(client, 4), CaptureFunctions.COUNT_FUNCTION, action));
            } else {
                UUID batteryServiceUuid = BatteryService.SERVICE_UUID;
                if (uuid.equals(batteryServiceUuid)) {
                    BatteryService batteryService = (BatteryService) session.findService(batteryServiceUuid);
                    Flowable connect = Emitters.create(batteryService.queue, batteryService.gatt, true);
                    // The stored level is emitted before any live update, and a null level makes
                    // requireNonNull throw a NullPointerException with the message "item is null".
                    Integer level = batteryService.batteryLevel.get();
                    Objects.requireNonNull(level, "item is null");
                    Flowable merged = Flowable.merge(Flowable.just(level), connect);
                    BatteryLevelMapper mapper = new BatteryLevelMapper<>(batteryService);
                    Objects.requireNonNull(merged);
                    // BatteryLevelMapper acts as the filter predicate, so only values it accepts
                    // reach the callback.
                    Flowable mapped = new FlowableFilter<>(merged, mapper).observeOn(client.scheduler);
                    mapped.subscribe(new LambdaSubscriber<>(new ClientCallback(client, identifier, 4), new ErrorConsumer(client, 1), CommonCallbacks.UNUSED_CALLBACK, action));
                } else {
                    UUID psFtpServiceUuid = PsFtpService.SERVICE_UUID;
                    if (uuid.equals(psFtpServiceUuid)) {
                        PsFtpService psFtpService = (PsFtpService) session.findService(psFtpServiceUuid);
                        UUID statusCharacteristic = PsFtpService.STATUS_CHARACTERISTIC;
                        Objects.requireNonNull(psFtpService);
                        Scheduler io = Schedulers.io();
                        // Both the status and the data characteristic notifications are enabled on
                        // the io scheduler.
                        Completable statusNotification = psFtpService.setNotification(statusCharacteristic, true, io);
                        Completable dataNotification = psFtpService.setNotification(PsFtpService.DATA_CHARACTERISTIC, true, io);
                        // The merged Completable completes when both notification requests
                        // complete, and it fails if either fails.
                        Completable notifications = new CompletableMergeArray(new Completable[]{statusNotification, dataNotification});
                        PsFtpStatusMapper statusMapper = new PsFtpStatusMapper(psFtpService, true);
                        Completable create = new CompletableCreate(statusMapper);
                        Completable subscribed = new CompletableSubscribeOn(create, io);
                        ClientCallback consumer = new ClientCallback(client, identifier, 5);
                        // The ClientCallback runs when the status Completable is subscribed.
                        Completable reported = subscribed.doOnSubscribe(consumer);
                        // The notification requests are subscribed only after the status
                        // Completable completes, so this order decides which runs first.
                        Completable result = new CompletableAndThenCompletable(reported, notifications);
                        // The result is returned as a Flowable that emits no items and only
                        // signals completion or an error.
                        return (Object) result instanceof FuseToFlowable ? ((FuseToFlowable) (Object) result).fuseToFlowable() : new CompletableToFlowable<>(result);
                    }
                    UUID dataServiceUuid = DataService.SERVICE_UUID;
                    if (uuid.equals(dataServiceUuid)) {
                        DataService dataService = (DataService) session.findService(dataServiceUuid);
                        Objects.requireNonNull(dataService);
                        // A one-slot array is passed both to the source and to the finally action,
                        // so both of them reach the same slot.
                        Subscription[] subscriptionHolder = new Subscription[1];
                        DataSubscriber dataSubscriber = new DataSubscriber(dataService, true, subscriptionHolder);
                        int bufferSize = Flowable.bufferSize();
                        // The BUFFER strategy holds every emitted item without a limit while
                        // downstream is slow, so none are dropped.
                        Flowable buffered = new FlowableCreate<>(dataSubscriber, BackpressureStrategy.BUFFER);
                        DataMapper mapper = new DataMapper(dataService, subscriptionHolder, 0);
                        // The DataMapper runs as the finally action when the stream terminates or
                        // is cancelled, and items are then moved to the client's scheduler.
                        Flowable mapped = new FlowableDoFinally<>(buffered, mapper).observeOn(client.scheduler);
                        DualCallback callback = new DualCallback(client, identifier, 4);
                        Consumer emptyConsumer = Functions.emptyConsumer();
                        Action emptyAction = Functions.EMPTY_ACTION;
                        // DualCallback is the onNext side effect, and error, completion and
                        // termination get no-op handlers.
                        return new FlowableDoOnEach<>(mapped, callback, emptyConsumer, emptyAction, emptyAction);
                    }
                    UUID ftpServiceUuid = BlePsFtpUtils.RFC77_PFTP_SERVICE;
                    if (uuid.equals(ftpServiceUuid)) {
                        GattCharacteristicRegistry psFtpClient = (BlePsFtpClient) session.findService(ftpServiceUuid);
                        Objects.requireNonNull(psFtpClient);
                        Scheduler io = Schedulers.io();
                        // The MTU and device-to-host characteristic notifications are requested
                        // together on the io scheduler.
                        Completable[] notifications = {psFtpClient.setNotification(BlePsFtpUtils.RFC77_PFTP_MTU_CHARACTERISTIC, true, io), psFtpClient.setNotification(BlePsFtpUtils.RFC77_PFTP_D2H_CHARACTERISTIC, true, io)};
                        Completable merged = new CompletableMergeArray(notifications);
                        Scheduler scheduler = client.scheduler;
                        Objects.requireNonNull(scheduler, "scheduler is null");
                        // Completion and errors are delivered on the client's scheduler, so the
                        // log callback below runs there.
                        Completable observed = new CompletableObserveOn(merged, scheduler);
                        Action callback = () -> Log2.debug("GattServiceMapper", "PS-FTP notifications enabled for " + identifier);
                        Consumer<Object> emptyConsumer = Functions.emptyConsumer();
                        Action emptyAction = Functions.EMPTY_ACTION;
                        // The callback sits in the onComplete slot of the peek, so the debug line
                        // is logged only after both notifications are enabled, and not on error or
                        // dispose.
                        Completable peek = new CompletablePeek(observed, emptyConsumer, emptyConsumer, callback, emptyAction, emptyAction, emptyAction);
                        return (Object) peek instanceof FuseToFlowable ? ((FuseToFlowable) (Object) peek).fuseToFlowable() : new CompletableToFlowable<>(peek);
                    }
                }
            }
        }
        int bufferSize = Flowable.bufferSize();
        // This is reached for a missing service, for an unknown UUID, and after the heart rate or
        // battery subscription has been started.
        return FlowableEmpty.INSTANCE;
    }

    public GattServiceMapper(PolarBleClient client, DeviceSession session, String identifier) {
        this.client = client;
        this.session = session;
        this.identifier = identifier;
    }
}
