package app.bluetooth2;

import androidx.camera.lifecycle.ClientIdentifierConsumer;

import app.ble.base.GattClientBase;
import app.ble.gatt.NotificationSource;
import app.ble.services.BatteryLevelMapper;
import app.ble.services.BatteryService;
import app.ble.services.DataMapper;
import app.ble.services.DataService;
import app.ble.services.DataSubscriber;
import app.ble.services.HeartRateService;
import app.ble.services.PsFtpService;
import app.ble.services.PsFtpStatusMapper;

import app.bluetooth.ClientCallback;

import app.callbacks.CallbackDispatcher;
import app.callbacks.CallbackDispatcher2;
import app.callbacks.CommonCallbacks;
import app.callbacks.HrObserveTask;
import app.callbacks.RunServiceCallback;

import app.camera.DualCallback;

import callbacks.CaptureFunctions;
import app.capture.SubscribeCallback;

import app.rx.Processor;
import app.rx.Scheduler;
import app.rx.Subscription;
import app.rx.functions.Action;
import app.rx.functions.Function;
import app.rx.functions.Transform;
import app.rx.functions.Functions;

import app.rx.observers.LambdaSubscriber;

import app.rx.operators.BufferOperator;
import app.rx.operators.DoOnEachOperator;
import app.rx.operators.EmptyProcessor;
import app.rx.operators.Just;
import app.rx.operators.NoOpAction;
import app.rx.operators.ObserveOnOperator;
import app.rx.operators.TransformOperator;

import app.rx.operators.impl.ConnectSource;
import app.rx.operators.impl.CreateOperator;
import app.rx.operators.impl.DoOnOperator;
import app.rx.operators.impl.FlatMapOperator;
import app.rx.operators.impl.SubscribeOnOperator;

import app.rx.operators.internal.CreateSource;
import app.rx.operators.internal.DoOnSource;
import app.rx.operators.internal.MergeSource;
import app.rx.operators.internal.ObserveOnSource;
import app.rx.operators.internal.SourceWrapper;
import app.rx.operators.internal.ZipSource;

import app.rx.schedulers.Schedulers;

import app.session.DeviceSession;

import app.tracking.Emitters;

import com.androidcommunications.polar.api.ble.model.gatt.client.psftp.BlePsFtpClient;
import com.androidcommunications.polar.api.ble.model.gatt.client.psftp.BlePsFtpUtils;

import java.util.Objects;
import java.util.UUID;

import reactive.internal.ProcessorSupplier;

/**
 * Maps a service UUID to that service's stream. Heart rate and battery are subscribed here and
 * return the empty processor. The PS-FTP, data and RFC77 streams are returned unsubscribed.
 * Services that are unknown or absent from the session also return the empty processor.
 */
public final class GattServiceMapper implements Function {
    public final PolarBleClient client;
    public final DeviceSession session;
    public final String identifier;

    @Override
    public final Object apply(Object o) {
        NoOpAction action = NoOpAction.INSTANCE;
        UUID uuid = (UUID) o;
        Objects.requireNonNull(client);
        // findService is called again inside each branch, and the cast there must fit the type
        // registered for that UUID.
        if (session.findService(uuid) != null) {
            UUID hrServiceUuid = HeartRateService.SERVICE_UUID;
            if (uuid.equals(hrServiceUuid)) {
                HeartRateService hrService = (HeartRateService) session.findService(hrServiceUuid);
                Processor connect = Emitters.create(hrService.queue, hrService.gatt, true);
                CreateSource observeTask = new CreateSource(new HrObserveTask(hrService, 1));
                Processor observe;
                // A source that can hand out a Processor directly is used as it is, and any other
                // source is wrapped.
                if ((Object) observeTask instanceof ProcessorSupplier) {
                    observe = ((ProcessorSupplier) (Object) observeTask).getProcessor();
                } else {
                    observe = new SourceWrapper<>(observeTask);
                }
                Objects.requireNonNull(observe, "source1 is null");
                // Values from the observe task and from the connection emitter both reach the
                // subscriber.
                Processor merged = Processor.merge(observe, connect);
                // Callbacks run on the client's scheduler, which is built on the main looper.
                Processor mapped = new ObserveOnOperator<>(merged, new CallbackDispatcher2(hrService, 1)).observeOn(client.scheduler);
                // This branch subscribes here, so it falls through to the empty result.
                mapped.subscribe(new LambdaSubscriber<>(new CallbackDispatcher(client, identifier, 4), new RunServiceCallback(client, 4), CaptureFunctions.COUNT_FUNCTION, action));
            } else {
                UUID batteryServiceUuid = BatteryService.SERVICE_UUID;
                if (uuid.equals(batteryServiceUuid)) {
                    BatteryService batteryService = (BatteryService) session.findService(batteryServiceUuid);
                    Processor connect = Emitters.create(batteryService.queue, batteryService.gatt, true);
                    // The current level is emitted first. A null level throws before anything is
                    // subscribed.
                    Integer level = batteryService.batteryLevel.get();
                    Objects.requireNonNull(level, "item is null");
                    Processor merged = Processor.merge(new Just<>(level), connect);
                    BatteryLevelMapper mapper = new BatteryLevelMapper<>(batteryService);
                    Objects.requireNonNull(merged);
                    Processor mapped = new TransformOperator<>(merged, mapper).observeOn(client.scheduler);
                    // Errors reach ErrorConsumer with kind 1, which only reads the message.
                    mapped.subscribe(new LambdaSubscriber<>(new ClientCallback(client, identifier, 4), new ErrorConsumer(client, 1), CommonCallbacks.UNUSED_CALLBACK, action));
                } else {
                    UUID psFtpServiceUuid = PsFtpService.SERVICE_UUID;
                    if (uuid.equals(psFtpServiceUuid)) {
                        PsFtpService psFtpService = (PsFtpService) session.findService(psFtpServiceUuid);
                        UUID statusCharacteristic = PsFtpService.STATUS_CHARACTERISTIC;
                        Objects.requireNonNull(psFtpService);
                        Scheduler io = Schedulers.IO;
                        // Both notifications are enabled on the IO scheduler, and their values are
                        // zipped in pairs.
                        NotificationSource statusNotification = psFtpService.setNotification(statusCharacteristic, true, io);
                        NotificationSource dataNotification = psFtpService.setNotification(PsFtpService.DATA_CHARACTERISTIC, true, io);
                        ZipSource notifications = new ZipSource(statusNotification, dataNotification);
                        PsFtpStatusMapper statusMapper = new PsFtpStatusMapper(psFtpService, true);
                        CreateOperator create = new CreateOperator<>(statusMapper);
                        // The status mapping is subscribed on the IO scheduler. The consumer sees
                        // each item before it is flat-mapped onto the notifications.
                        SubscribeOnOperator subscribed = new SubscribeOnOperator<>(create, io);
                        ClientIdentifierConsumer consumer = new ClientIdentifierConsumer(client, identifier);
                        DoOnOperator reported = new DoOnOperator<>(subscribed, consumer);
                        FlatMapOperator result = new FlatMapOperator<>(reported, notifications);
                        // The stream is returned without being subscribed, so nothing runs until
                        // the caller subscribes.
                        return (Object) result instanceof ProcessorSupplier ? ((ProcessorSupplier) (Object) result).getProcessor() : new ConnectSource<>(result);
                    }
                    UUID dataServiceUuid = DataService.SERVICE_UUID;
                    if (uuid.equals(dataServiceUuid)) {
                        DataService dataService = (DataService) session.findService(dataServiceUuid);
                        Objects.requireNonNull(dataService);
                        // DataSubscriber and DataMapper share this one-element array, so both see
                        // the same subscription.
                        Subscription[] subscriptionHolder = new Subscription[1];
                        DataSubscriber dataSubscriber = new DataSubscriber(dataService, true, subscriptionHolder);
                        int bufferSize = Processor.BUFFER_SIZE;
                        BufferOperator buffered = new BufferOperator<>(dataSubscriber, 3);
                        DataMapper mapper = new DataMapper(dataService, subscriptionHolder, 0);
                        Processor mapped = new ObserveOnOperator<>(buffered, mapper).observeOn(client.scheduler);
                        DualCallback callback = new DualCallback(client, identifier, 4);
                        Transform emptyConsumer = Functions.EMPTY_CONSUMER;
                        Action emptyAction = Functions.EMPTY_ACTION;
                        // The callback is attached as one hook and the others are empty. The
                        // stream is returned unsubscribed.
                        return new DoOnEachOperator<>(mapped, callback, emptyConsumer, emptyAction, emptyAction);
                    }
                    UUID ftpServiceUuid = BlePsFtpUtils.RFC77_PFTP_SERVICE;
                    if (uuid.equals(ftpServiceUuid)) {
                        // The entry under this UUID must be a BlePsFtpClient, or the cast throws
                        // ClassCastException.
                        GattClientBase psFtpClient = (BlePsFtpClient) session.findService(ftpServiceUuid);
                        Objects.requireNonNull(psFtpClient);
                        Scheduler io = Schedulers.IO;
                        // The MTU and D2H notifications are both enabled on the IO scheduler and
                        // merged into one stream.
                        NotificationSource[] notifications = {psFtpClient.setNotification(BlePsFtpUtils.RFC77_PFTP_MTU_CHARACTERISTIC, true, io), psFtpClient.setNotification(BlePsFtpUtils.RFC77_PFTP_D2H_CHARACTERISTIC, true, io)};
                        MergeSource merged = new MergeSource(notifications);
                        Scheduler scheduler = client.scheduler;
                        // If the client has no scheduler, this fails with "scheduler is null"
                        // before anything is enabled beyond the notifications.
                        Objects.requireNonNull(scheduler, "scheduler is null");
                        ObserveOnSource observed = new ObserveOnSource(merged, scheduler);
                        SubscribeCallback callback = new SubscribeCallback(client, identifier);
                        Transform<Object> emptyConsumer = Functions.EMPTY_CONSUMER;
                        Action emptyAction = Functions.EMPTY_ACTION;
                        DoOnSource peek = new DoOnSource(observed, emptyConsumer, emptyConsumer, callback, emptyAction, emptyAction, emptyAction);
                        return (Object) peek instanceof ProcessorSupplier ? ((ProcessorSupplier) (Object) peek).getProcessor() : new SourceWrapper<>(peek);
                    }
                }
            }
        }
        int bufferSize = Processor.BUFFER_SIZE;
        // Reached for UUIDs this client does not handle and for the two branches that subscribe
        // themselves.
        return EmptyProcessor.INSTANCE;
    }

    public GattServiceMapper(PolarBleClient client, DeviceSession session, String identifier) {
        this.client = client;
        this.session = session;
        this.identifier = identifier;
    }
}
