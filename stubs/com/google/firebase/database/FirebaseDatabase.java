// Stand-in for Firebase Realtime Database (not served): one in-memory tree per process. There is
// no server, so ".info/connected" is true while online, and onDisconnect writes run at goOffline.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    static final String CONNECTED_PATH = ".info/connected";

    private static FirebaseDatabase instance;

    /** Values by path ("users/u1/as/x"); a map value is stored as its leaves. */
    final Map<String, Object> values = new LinkedHashMap<>();
    /** Listeners by the path they watch. */
    final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    /** Writes to run when this client goes offline, by path. */
    final Map<String, Object> disconnectWrites = new LinkedHashMap<>();
    boolean online = true;

    /**
     * This works without an initialized FirebaseApp, unlike Firebase, which requires one.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        // Only surrounding spaces and slashes are removed, whereas Firebase throws
        // DatabaseException for a path holding '.', '#', '$', '[' or ']'.
        return new DatabaseReference(this, normalize(path));
    }

    public void goOnline() {
        setOnline(true);
    }

    public void goOffline() {
        setOnline(false);
    }

    private void setOnline(boolean value) {
        List<String> changed = new ArrayList<>();
        synchronized (this) {
            if (online == value) {
                return;
            }
            online = value;
            changed.add(CONNECTED_PATH);
            if (!value) {
                for (Map.Entry<String, Object> write : disconnectWrites.entrySet()) {
                    put(write.getKey(), write.getValue());
                    changed.add(write.getKey());
                }
                disconnectWrites.clear();
            }
        }
        for (String path : changed) {
            notifyPath(path);
        }
    }

    static String normalize(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /** Replaces everything at and below path with value (null deletes). */
    synchronized void put(String path, Object value) {
        String prefix = path.isEmpty() ? "" : path + "/";
        values.keySet().removeIf(key -> key.equals(path) || key.startsWith(prefix));
        flatten(path, value);
    }

    private void flatten(String path, Object value) {
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String child = path.isEmpty() ? String.valueOf(entry.getKey()) : path + "/" + entry.getKey();
                flatten(child, entry.getValue());
            }
        } else if (value != null) {
            // A non-map value such as a bean is kept whole as one leaf, where Firebase would write
            // its fields as children.
            values.put(path, value);
        }
    }

    /** The value at path: a leaf, a nested map of the leaves below it, or null. */
    synchronized Object get(String path) {
        if (CONNECTED_PATH.equals(path)) {
            return online;
        }
        if (values.containsKey(path)) {
            // Leaves come back exactly as stored, so an Integer stays an Integer, whereas Firebase
            // gives whole numbers back as Long.
            return values.get(path);
        }
        String prefix = path.isEmpty() ? "" : path + "/";
        Map<String, Object> tree = null;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                continue;
            }
            if (tree == null) {
                tree = new LinkedHashMap<>();
            }
            String[] parts = entry.getKey().substring(prefix.length()).split("/");
            Map<String, Object> node = tree;
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = node.get(parts[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(parts[i], next);
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> child = (Map<String, Object>) next;
                node = child;
            }
            node.put(parts[parts.length - 1], entry.getValue());
        }
        return tree;
    }

    /** Tells the listeners of path, of its parents and of its children what they now hold. */
    void notifyPath(String path) {
        List<Map.Entry<String, ValueEventListener>> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
                String watched = entry.getKey();
                boolean related = watched.equals(path) || watched.isEmpty() || path.isEmpty()
                        || path.startsWith(watched + "/") || watched.startsWith(path + "/");
                if (related) {
                    for (ValueEventListener listener : entry.getValue()) {
                        targets.add(new java.util.AbstractMap.SimpleEntry<>(watched, listener));
                    }
                }
            }
        }
        // Listeners run at once on the calling thread, whereas Firebase delivers value events on
        // the main thread.
        for (Map.Entry<String, ValueEventListener> target : targets) {
            target.getValue().onDataChange(new DataSnapshot(target.getKey(), get(target.getKey())));
        }
    }
}
