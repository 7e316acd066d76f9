// Stand-in for Firestore's immutable sorted set (not served; disguised name) that
// app/callbacks/DispatchRunnable walks; not used by the app's jobs. Sorted by the keys' text.
package sortedcollections;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public final class SortedKeySet<K> implements Iterable<K> {
    /** Walks the keys in order. */
    public static final class KeyIterator<K> implements Iterator<K> {
        private final Iterator<K> delegate;

        KeyIterator(Iterator<K> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public K next() {
            return delegate.next();
        }
    }

    private final TreeSet<K> keys = new TreeSet<>(Comparator.comparing(String::valueOf));

    public SortedKeySet<K> insert(K key) {
        SortedKeySet<K> copy = new SortedKeySet<>();
        copy.keys.addAll(keys);
        copy.keys.add(key);
        return copy;
    }

    public int size() {
        return keys.size();
    }

    @Override
    public Iterator<K> iterator() {
        return new KeyIterator<>(keys.iterator());
    }
}
