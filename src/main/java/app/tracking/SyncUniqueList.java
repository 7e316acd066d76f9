package app.tracking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Thread-safe ArrayList that only allows unique elements.
 *
 * @param <E> type of list elements
 */
public class SyncUniqueList<E> {

    /**
     * Only the synchronized methods below keep the list unique and locked; reading or changing
     * items directly bypasses both.
     */
    public List<E> items;

    public SyncUniqueList() {
        items = new ArrayList<E>();
    }

    /**
     * Add an object to the ArrayList if it is not null and not already present.
     *
     * @param e the object to be added to the ArrayList
     * @return true if the object was added, false otherwise
     */
    public synchronized boolean addIfAbsent(E e) {
        // Null is never stored, and duplicates are detected with equals through a linear scan, so
        // each add costs O(n).
        if (e != null && !items.contains(e)) {
            items.add(e);
            return true;
        }
        return false;
    }

    /**
     * Removes all objects from the internal ArrayList
     */
    public synchronized void clear() {
        items.clear();
    }

    /**
     * Returns a Set of all the objects in the internal ArrayList
     *
     * @return a Set instance containing all the objects from the internal ArrayList
     */
    public synchronized Set<E> toSet() {
        // Returns a copy, so callers can iterate it without holding the lock while the list
        // changes.
        return new HashSet<E>(items);
    }

    /**
     * Removes an object from the internal ArrayList
     *
     * @param e the object to be removed from the internal ArrayList
     */
    public synchronized void remove(E e) {
        if (e != null) {
            items.remove(e);
        }
    }
}
