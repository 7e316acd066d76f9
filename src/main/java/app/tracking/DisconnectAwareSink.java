package app.tracking;

import com.androidcommunications.polar.api.ble.exceptions.BleDisconnected;

import sj.f_2;
import sj.g_2;

/**
 * Registers each subscribing emitter in the pending set, or fails it right away
 * when a live connection is required but missing.
 */
public final class DisconnectAwareSink implements g_2 {
                    public final SyncUniqueList pending;
                    public final f_2[] holder;
                    public final y4.d_2 connection;
                    /**
                     * When this is false the connection is never checked and every subscriber is
                     * registered.
                     */
                    public final boolean connected;

                    public DisconnectAwareSink(boolean connected,
                            y4.d_2 connection, f_2[] holder,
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
                    public final void a(f_2 result) {
                        // A failed emitter is neither stored in holder nor added to pending.
                        if (connected && !connection.a()) {
                            result.b(new BleDisconnected());
                        } else {
                            // The one-element array is shared with the cleanup action, which
                            // removes whatever emitter was stored here last.
                            holder[0] = result;
                            pending.addIfAbsent(result);
                        }
                    }
                }
