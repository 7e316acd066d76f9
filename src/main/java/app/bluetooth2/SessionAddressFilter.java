/*
 * Rx predicate for one session: a filter string containing ':' is compared to the session's
 * address, and any other string to its deviceId; for example, "1A2B3C4D" matches the deviceId.
 */
package app.bluetooth2;

import io.reactivex.rxjava3.functions.Predicate;
import app.session.DeviceSession;

public final class SessionAddressFilter implements Predicate {
    public final String address;

    @Override
    public final boolean test(Object o) {
        String id;
        String address;
        DeviceSession session = (DeviceSession) o;
        address = this.address;
        if (address.contains(":")) {
            id = session.getAddress();
        } else {
            id = session.info.deviceId;
        }
        return id.equals(address);
    }

    public SessionAddressFilter(String addressFilter) {
        this.address = addressFilter;
    }
}
