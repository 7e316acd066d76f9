// Stand-in for the Polar BLE SDK's GATT operation queue (not served) that callbacks/TakePictureTask
// names: entries wait in order.
package app.bluetooth;

import java.util.ArrayDeque;

public class GattRegistry {
    public static class Entry {
    }

    public static class Queue {
        public final ArrayDeque<Entry> entries = new ArrayDeque<>();

        public synchronized void enqueue(Entry entry) {
            entries.add(entry);
        }
    }

    public final Queue queue = new Queue();
}
