// Stand-in for the Polar BLE SDK's scan receiver holder (not served): the receiver a manager
// registered, if any, and the context it is registered with.
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;

public class ScanReceiverHolder {
    public final Context context;
    public BroadcastReceiver receiver;

    public ScanReceiverHolder(Context context) {
        this.context = context;
    }
}
