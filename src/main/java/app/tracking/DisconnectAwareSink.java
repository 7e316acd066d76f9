package app.tracking;

import com.androidcommunications.polar.api.ble.exceptions.BleDisconnected;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;

/**
 * Registers each subscribing emitter in the pending set, or fails it right away
 * when a live connection is required but missing.
 */
public final class DisconnectAwareSink implements FlowableOnSubscribe {
                    public final SyncUniqueList pending;
                    public final FlowableEmitter[] holder;
                    public final com.androidcommunications.polar.api.ble.model.gatt.BleGattTxInterface connection;
                    /**
                     * When this is false the connection is never checked and every subscriber is
                     * registered.
                     */
                    public final boolean connected;

                    public DisconnectAwareSink(boolean connected,
                            com.androidcommunications.polar.api.ble.model.gatt.BleGattTxInterface connection, FlowableEmitter[] holder,
                            SyncUniqueList pending) {
                        this.connected = connected;
                        this.connection = connection;
                        this.holder = holder;
                        this.pending = pending;
                    }
    /**
     * Stores the emitter as the current one and adds it to the pending set,
     * or fails it with {@link BleDisconnected} when the connection is down.
     * @param result the subscribing emitter
     */
                    @Override
                    public final void subscribe(FlowableEmitter result) {
                        // A failed emitter is neither stored in holder nor added to pending.
                        if (connected && !connection.a()) {
                            result.tryOnError(new BleDisconnected());
                        } else {
                            // The one-element array is shared with the cleanup action, which
                            // removes whatever emitter was stored here last.
                            holder[0] = result;
                            pending.addIfAbsent(result);
                        }
                    }
                }
