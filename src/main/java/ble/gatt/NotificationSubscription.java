/*
 * The three Object fields are cast differently by each callback. For subscribe they are the
 * registry, a require-connection flag and the status AtomicInteger. For then they are a
 * ConfigCacheClient, an update flag and a ConfigContainer.
 */
package ble.gatt;

import com.androidcommunications.polar.api.ble.exceptions.BleAttributeError;
import com.androidcommunications.polar.api.ble.exceptions.BleCharacteristicNotFound;
import com.androidcommunications.polar.api.ble.exceptions.BleDisconnected;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Serves two callbacks: subscribing a characteristic notification as a completable,
// and, as a success continuation, storing a container as the cached task.
public final class NotificationSubscription implements io.reactivex.rxjava3.core.CompletableOnSubscribe, SuccessContinuation {
    public final Object owner;
    public final boolean enable;
    public final Object status;

    public NotificationSubscription(Object owner, boolean enable, Object status) {
        this.owner = owner;
        this.enable = enable;
        this.status = status;
    }

    @Override
    public void subscribe(io.reactivex.rxjava3.core.CompletableEmitter emitter) {
        GattCharacteristicRegistry registry = (GattCharacteristicRegistry) this.owner;
        boolean requireConnection = this.enable;
        AtomicInteger pending = (AtomicInteger) this.status;
        io.reactivex.rxjava3.core.CompletableEmitter createEmitter = emitter;
        // Status 0 completes at once, and -1 waits for completePendingStatus or reset. After the
        // wait, 0 completes, -1 fails with BleDisconnected, and any other code fails with
        // BleAttributeError. Example: completePendingStatus(uuid, 5) during the wait gives
        // BleAttributeError carrying 5.
        try {
            if (requireConnection && !registry.gatt.isConnected()) {
                throw new BleDisconnected();
            } else if (pending != null) {
                int current = pending.get();
                if (current == 0) {
                    createEmitter.onComplete();
                } else {
                    // The status is read again under the lock because it can change between the
                    // unlocked read and entering the monitor; without the recheck, a completion in
                    // that gap could be missed and wait would never return.
                    synchronized (pending) {
                        int locked = pending.get();
                        if (locked == 0) {
                            createEmitter.onComplete();
                        } else if (locked == -1) {
                            // wait has no timeout, so the thread stays blocked until a notifyAll
                            // on this same integer.
                            pending.wait();
                            // If the emitter was disposed during the wait, a failing status falls
                            // through to onComplete instead of throwing.
                            if (pending.get() != 0 && !createEmitter.isDisposed()) {
                                int afterWait = pending.get();
                                if (afterWait == -1) {
                                    throw new BleDisconnected();
                                }
                                throw new BleAttributeError("Failed to set characteristic notification or indication ", afterWait);
                            }
                            createEmitter.onComplete();
                        } else {
                            int failure = pending.get();
                            throw new BleAttributeError("Failed to set characteristic notification or indication ", failure);
                        }
                    }
                }
            } else {
                throw new BleCharacteristicNotFound();
            }
        } catch (Exception e) {
            // Errors, including an InterruptedException from wait, reach the emitter only while it
            // is not disposed.
            if (!createEmitter.isDisposed()) {
                createEmitter.onError(e);
            }
        }
    }

    @Override
    public Task then(Object result) {
        com.google.firebase.remoteconfig.internal.ConfigCacheClient cacheClient = (com.google.firebase.remoteconfig.internal.ConfigCacheClient) this.owner;
        boolean updateInMemory = this.enable;
        com.google.firebase.remoteconfig.internal.ConfigContainer container = (com.google.firebase.remoteconfig.internal.ConfigContainer) this.status;
        // The cached task is replaced under the client's monitor only when the flag is set. Either
        // way, a completed task holding the container is returned and the incoming result is
        // ignored.
        if (updateInMemory) {
            synchronized (cacheClient) {
                cacheClient.cachedContainerTask = Tasks.forResult(container);
            }
        }
        return Tasks.forResult(container);
    }
}
