package app.tracking;

import io.reactivex.rxjava3.internal.operators.flowable.FlowableSerialized;

import com.androidcommunications.polar.api.ble.exceptions.BleDisconnected;

import java.util.Set;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * Emits callbacks for clients.
 */
public final class Emitters {

    /**
     * Creates a stream whose subscribers are kept in {@code pending}; when {@code connected}
     * is set, subscribing fails with {@link BleDisconnected} while the connection is down.
     */
    public static <E> io.reactivex.rxjava3.core.Flowable<E> create(
            final SyncUniqueList<FlowableEmitter<? super E>> pending,
            final com.androidcommunications.polar.api.ble.model.gatt.BleGattTxInterface connection, final boolean connected) {
        // Shared by the sink and the cleanup, so the cleanup can remove the emitter the sink
        // stored.
        final FlowableEmitter[] holder = new FlowableEmitter[1];
        DisconnectAwareSink result = new DisconnectAwareSink(connected,
                 connection, holder, pending);
        int ignored = io.reactivex.rxjava3.core.Flowable.bufferSize();
        io.reactivex.rxjava3.core.Flowable created = new io.reactivex.rxjava3.internal.operators.flowable.FlowableCreate<>(result, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER);
        // Here RouteTracker acts only as the cleanup action that removes the stored emitter from
        // pending.
        RouteTracker cleanup = new RouteTracker(pending, holder);
        io.reactivex.rxjava3.core.Flowable finalized = new io.reactivex.rxjava3.internal.operators.flowable.FlowableDoFinally<>(created, cleanup);
        return new FlowableSerialized<>(finalized);
    }

    /**
     * Fails every still active emitter of this {@link SyncUniqueList} with {@link BleDisconnected}
     * and clears the set.
     *
     * @param emitters  A set of emitters.
     * @param <E>       Type of the emitters in the set.
     */
    public static <E> void failAll(SyncUniqueList<E> emitters) {
        emitError(emitters, new BleDisconnected());
    }

    /**
     * Fails every still active emitter of this {@link SyncUniqueList} with the given error
     * and clears the set.
     *
     * @param emitters A set of emitters.
     * @param e   the exception to use to notify the observers
     * @param <E>  Type of the emitters in the set.
     * @throws AssertionError if an element is not a known emitter type
     */

    public static <E> void emitError(SyncUniqueList<E> emitters, Throwable e) {
        // Iterates a copy, so the list may change during the error calls without disturbing the
        // loop.
        Set<E> emitterCopy = emitters.toSet();
        for (E emitter : emitterCopy) {
            if (emitter instanceof ObservableEmitter)
                ChangeEmitter((ObservableEmitter) emitter, e);
            else if (emitter instanceof SingleEmitter) {
                ClientEmitterI((SingleEmitter) emitter, e);
            }else if (emitter instanceof FlowableEmitter) {
                ClientEmitterE((FlowableEmitter) emitter, e);
            }else if (emitter instanceof io.reactivex.rxjava3.core.CompletableEmitter) {
                DisconnectedEmitter((io.reactivex.rxjava3.core.CompletableEmitter) emitter, e);
            }
            else {
                // An unknown type aborts before clear, leaving the set intact and later emitters
                // unfailed.
                throw new AssertionError("emitter type not found");
            }
        }
        // The set is cleared only after every emitter was handled.
        emitters.clear();
    }

    private static void DisconnectedEmitter(io.reactivex.rxjava3.core.CompletableEmitter emitterI, Throwable e) {
        if (!emitterI.isDisposed())
            emitterI.tryOnError(e);
    }

    private static void ClientEmitterE(FlowableEmitter emitterE, Throwable e) {
        // Cancelled emitters are skipped, so no error reaches them.
        if (!emitterE.isCancelled())
            emitterE.tryOnError(e);
    }

    private static void ClientEmitterI(SingleEmitter emitterI, Throwable e) {
        if (!emitterI.isDisposed())
            emitterI.tryOnError(e);
    }

    private static void ChangeEmitter(ObservableEmitter emitterC, Throwable e) {
        if (!emitterC.isDisposed())
            emitterC.tryOnError(e);
    }

}
