// Stand-in for Firestore's immutable document map (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 reads; not used by the app's jobs.
package collection;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DocumentMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final Map<K, V> map;

    public DocumentMap(Map<K, V> map) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    public int size() {
        return map.size();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return map.entrySet().iterator();
    }
}
