package app.tracking;

import ak.t_2;

import com.androidcommunications.polar.api.ble.exceptions.BleDisconnected;

import java.util.Set;

import sj.f_2;
import sj.j_2;
import sj.n_2;

/**
 * Emits callbacks for clients.
 */
public final class Emitters {

    /**
     * Creates a stream whose subscribers are kept in {@code pending}; when {@code connected}
     * is set, subscribing fails with {@link BleDisconnected} while the connection is down.
     */
    public static <E> sj.e_2<E> create(
            final SyncUniqueList<f_2<? super E>> pending,
            final y4.d_2 connection, final boolean connected) {
        // Shared by the sink and the cleanup, so the cleanup can remove the emitter the sink
        // stored.
        final f_2[] holder = new f_2[1];
        DisconnectAwareSink result = new DisconnectAwareSink(connected,
                 connection, holder, pending);
        int ignored = sj.e_2.a;
        ak.c_2 created = new ak.c_2<>(result, 3);
        // Here RouteTracker acts only as the cleanup action that removes the stored emitter from
        // pending.
        RouteTracker cleanup = new RouteTracker(pending, holder);
        ak.d_2 finalized = new ak.d_2<>(created, cleanup);
        return new t_2<>(finalized);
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
            if (emitter instanceof j_2)
                ChangeEmitter((j_2) emitter, e);
            else if (emitter instanceof n_2) {
                ClientEmitterI((n_2) emitter, e);
            }else if (emitter instanceof f_2) {
                ClientEmitterE((f_2) emitter, e);
            }else if (emitter instanceof sj.a_2) {
                DisconnectedEmitter((sj.a_2) emitter, e);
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

    private static void DisconnectedEmitter(sj.a_2 emitterI, Throwable e) {
        if (!emitterI.c())
            emitterI.b(e);
    }

    private static void ClientEmitterE(f_2 emitterE, Throwable e) {
        // Cancelled emitters are skipped, so no error reaches them.
        if (!emitterE.isCancelled())
            emitterE.b(e);
    }

    private static void ClientEmitterI(n_2 emitterI, Throwable e) {
        if (!emitterI.c())
            emitterI.b(e);
    }

    private static void ChangeEmitter(j_2 emitterC, Throwable e) {
        if (!emitterC.c())
            emitterC.b(e);
    }

}
