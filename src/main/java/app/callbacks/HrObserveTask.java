package app.callbacks;

import com.androidcommunications.polar.api.ble.exceptions.BleCharacteristicNotFound;
import com.androidcommunications.polar.api.ble.exceptions.BleGattNotInitialized;
import com.androidcommunications.polar.api.ble.exceptions.BleServiceNotFound;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import app.bluetooth.BleSession;
import ble.gatt.GattCharacteristicRegistry;
import functions.ThrowingAction;
import futures.FutureBridge;
import heartrate.HeartRateClient;
import messaging.TopicChange;
import messaging.TopicStore;
import messaging.TopicSubscriber;
import tasks.SuccessStep;
import tasks.TaskContinuation;
import tasks.TaskHandle;
import tasks.TaskImpl;
import tasks.TaskSource;
import v4.Log2;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.UUID;

// Each instance performs the action selected by its kind.
public final class HrObserveTask implements FutureBridge.Attacher, ThrowingAction, TaskContinuation, SuccessStep {

    /**
     * kind only matters in run(): 1 turns on heart-rate notifications for a HeartRateClient
     * target, and any other value starts a BleSession target.
     */
    public final int kind;
    public final Object target;

    public HrObserveTask(Object target1, int kind) {
        this.kind = kind;
        this.target = target1;
    }

    /**
     * The target must be a CapturePipeline.ResultWaiter. The completer is stored on it for later
     * completion, and the returned string labels the wait.
     */
    @Override
    public Object onResult(FutureBridge.ResultSetter completer) {
        ((CapturePipeline.ResultWaiter) this.target).completer = completer;
        return "waitFor3AResult";
    }

    @Override
    public void run() throws BleCharacteristicNotFound, BleGattNotInitialized, BleServiceNotFound {
        switch (kind){
            case 1:

                GattCharacteristicRegistry client = (HeartRateClient) this.target;
                UUID baseUuid = HeartRateClient.BASE_UUID;
                Objects.requireNonNull(client);
                Log2.debug("g", "Start observing HR");
                UUID notifyCharacteristicUUID = HeartRateClient.HR_MEASUREMENT;
                // The measurement characteristic is added to the client before notifications are
                // enabled for it on the heart-rate service.
                client.addNotificationCharacteristic(notifyCharacteristicUUID);
                client.gatt.setNotification(client, HeartRateClient.HR_SERVICE, notifyCharacteristicUUID, true);
                break;
            default:
                ((BleSession) this.target).startSession();
                break;
        }

    }

    /**
     * Queues a subscribe ("S") change for the target topic, registers a completion under that
     * change's serialized key, then starts sync. The returned task finishes when that completion
     * does.
     */
    @Override
    public TaskHandle then(Object value) {
        String topic = (String) this.target;
        TopicSubscriber subscriber = (TopicSubscriber) value;
        com.google.firebase.messaging.a_2 unused = FirebaseMessaging.n;
        Objects.requireNonNull(subscriber);
        TopicChange operation = new TopicChange("S", topic);
        TopicStore store = subscriber.store;
        // The serialized change is appended while holding the store's monitor.
        synchronized (store) {
            store.queue.add(operation.serialized);
        }
        TaskSource completion = new TaskSource();
        synchronized (subscriber.pendingOperations) {
            String key = operation.serialized;
            ArrayDeque queue;
            // Repeated subscribes to the same topic share one queue under the same key, and each
            // caller gets its own TaskSource in arrival order.
            if (subscriber.pendingOperations.containsKey(key)) {
                queue = subscriber.pendingOperations.get(key);
            } else {
                queue = new ArrayDeque();
                subscriber.pendingOperations.put(key, queue);
            }
            queue.add(completion);
        }
        TaskImpl task = completion.task;
        // Sync starts only after the completion is registered, so it is already in
        // pendingOperations when sync runs.
        subscriber.startSync();
        return task;
    }

    @Override
    public Object then(TaskHandle task) {
        TaskSource source = (TaskSource) this.target;
        return Utils.a(source, task);
    }
}
