/*
 * Error callback for the client's Rx streams: it casts the item to a Throwable, checks that the
 * owner is non-null and reads the message, and both kinds do the same thing.
 */
package app.bluetooth2;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Objects;

public final class ErrorConsumer implements Consumer {
    public final int kind;
    public final PolarBleClient owner;

    @Override
    public final void accept(Object o) {
        switch(kind) {
            case 0: {
                Throwable error = (Throwable) o;
                Objects.requireNonNull(owner);
                // only the message is read, nothing is reported
                error.getMessage();
                return;
            }
            default: {
                Throwable error = (Throwable) o;
                Objects.requireNonNull(owner);
                error.getMessage();
                return;
            }
        }
    }

    /**
     * Kind 0 takes the first branch, and any other value, such as the 1 passed for battery
     * updates, takes the default branch.
     */
    public ErrorConsumer(PolarBleClient owner, int implId) {
        this.kind = implId;
        this.owner = owner;
    }
}
