// Stand-in for the Polar BLE SDK's GATT command queue (not served): commands wait here in order.
package gatt;

import app.bluetooth.BleCommand;

import java.util.ArrayDeque;

public class CommandQueue {
    /** Told when a command is queued. */
    public interface Listener {
        void onQueued(BleCommand command, int kind);
    }

    public final ArrayDeque<BleCommand> commands = new ArrayDeque<>();
    public Listener listener;

    public synchronized void enqueue(BleCommand command, int kind) {
        commands.add(command);
        if (listener != null) {
            listener.onQueued(command, kind);
        }
    }
}
