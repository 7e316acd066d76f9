/*
 * Bundles four callback shapes on one class, with target cast differently in each method.
 * attachCompleter stores a completer on a result waiter. run starts heart-rate notifications for
 * kind 1, or a BLE session for other kinds. then(Object) queues a topic change on a subscriber and
 * returns a task for it. then(Task) copies a finished task's outcome into a shared completion
 * source. Only run reads kind.
 */
package app.callbacks;

import com.androidcommunications.polar.api.ble.exceptions.BleCharacteristicNotFound;
import com.androidcommunications.polar.api.ble.exceptions.BleGattNotInitialized;
import com.androidcommunications.polar.api.ble.exceptions.BleServiceNotFound;

import app.bluetooth.BleSession;
import ble.gatt.GattCharacteristicRegistry;
import io.reactivex.rxjava3.functions.Action;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import heartrate.HeartRateClient;
import messaging.TopicChange;
import messaging.TopicStore;
import messaging.TopicSubscriber;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import app.events.Log2;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.UUID;

// Each instance performs the action selected by its kind.
public final class HrObserveTask implements CallbackToFutureAdapter.Resolver, Action, Continuation, SuccessContinuation {

    public final int kind;
    public final Object target;

    public HrObserveTask(Object target1, int kind) {
        this.kind = kind;
        this.target = target1;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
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
                // The characteristic is registered before connect is called with true. The stop
                // path in CallbackDispatcher2.run removes it again.
                client.addNotificationCharacteristic(notifyCharacteristicUUID);
                client.gatt.connect(client, HeartRateClient.HR_SERVICE, notifyCharacteristicUUID, true);
                break;
            default:
                ((BleSession) this.target).startSession();
                break;
        }

    }

    @Override
    public Task then(Object value) {
        String topic = (String) this.target;
        TopicSubscriber subscriber = (TopicSubscriber) value;
        Objects.requireNonNull(subscriber);
        // Builds a change marked "S" for the topic. Its serialized form is both the queued entry
        // and the key for pending completions.
        TopicChange operation = new TopicChange("S", topic);
        TopicStore store = subscriber.store;
        // The store is locked while the serialized change is appended to its queue.
        synchronized (store) {
            store.queue.add(operation.serialized);
        }
        TaskCompletionSource completion = new TaskCompletionSource();
        // Completions are grouped per serialized change, so queuing the same topic again appends
        // another source to the existing deque instead of replacing it.
        synchronized (subscriber.pendingOperations) {
            String key = operation.serialized;
            ArrayDeque queue;
            if (subscriber.pendingOperations.containsKey(key)) {
                queue = subscriber.pendingOperations.get(key);
            } else {
                queue = new ArrayDeque();
                subscriber.pendingOperations.put(key, queue);
            }
            queue.add(completion);
        }
        Task task = completion.getTask();
        // Sync starts only after both the queue entry and the pending completion exist.
        subscriber.startSync();
        return task;
    }

    @Override
    public Object then(Task task) {
        TaskCompletionSource source = (TaskCompletionSource) this.target;
        // The first task to finish decides the shared source; later ones are ignored.
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            source.trySetException(task.getException());
        }
        return null;
    }
}
