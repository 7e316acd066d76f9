package ble.gatt;

import com.androidcommunications.polar.api.ble.exceptions.BleAttributeError;
import com.androidcommunications.polar.api.ble.exceptions.BleCharacteristicNotFound;
import com.androidcommunications.polar.api.ble.exceptions.BleDisconnected;

import java.util.concurrent.atomic.AtomicInteger;

import pc.f_2;
import pc.g_2;
import pc.j_2;

// Serves two callbacks: subscribing a characteristic notification as a completable,
// and, as a success continuation, storing a container as the cached task.
public final class NotificationSubscription implements sj.c_2, f_2 {
    /**
     * b() and then() cast owner and status to different types, so each instance must be built with
     * the arguments for the role it serves; a mismatch throws ClassCastException.
     */
    public final Object owner;
    public final boolean enable;
    public final Object status;

    public NotificationSubscription(Object owner, boolean enable, Object status) {
        this.owner = owner;
        this.enable = enable;
        this.status = status;
    }

    @Override
    public void b(sj.a_2 emitter) {
        GattCharacteristicRegistry registry = (GattCharacteristicRegistry) this.owner;
        boolean requireConnection = this.enable;
        AtomicInteger pending = (AtomicInteger) this.status;
        zj.c_2.a_2 createEmitter = (zj.c_2.a_2) emitter;
        try {
            // The connection check comes first, so a disconnected client fails with
            // BleDisconnected even for an unregistered characteristic.
            if (requireConnection && !registry.gatt.isConnected()) {
                throw new BleDisconnected();
            } else if (pending != null) {
                int current = pending.get();
                // 0 is read without the lock; any other value is read again under it because
                // reset() may set -1 at the same time.
                if (current == 0) {
                    createEmitter.a();
                } else {
                    synchronized (pending) {
                        int locked = pending.get();
                        if (locked == 0) {
                            createEmitter.a();
                        } else if (locked == -1) {
                            // Only -1 waits. reset() sets -1 and calls notifyAll(), so a waiter it
                            // wakes fails with BleDisconnected.
                            pending.wait();
                            if (pending.get() != 0 && !createEmitter.c()) {
                                int afterWait = pending.get();
                                if (afterWait == -1) {
                                    throw new BleDisconnected();
                                }
                                throw new BleAttributeError("Failed to set characteristic notification or indication ", afterWait);
                            }
                            createEmitter.a();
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
            // InterruptedException from wait() also ends up here instead of propagating.
            if (!createEmitter.c()) {
                createEmitter.b(e);
            }
        }
    }

    @Override
    public g_2 then(Object result) {
        ug.c_2 cacheClient = (ug.c_2) this.owner;
        boolean updateInMemory = this.enable;
        ug.d_2 container = (ug.d_2) this.status;
        // When enable is false, c keeps its old value and only the result is returned.
        if (updateInMemory) {
            synchronized (cacheClient) {
                cacheClient.c = j_2.e(container);
            }
        }
        return j_2.e(container);
    }
}
