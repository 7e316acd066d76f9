// Stand-in for Cloud Firestore (not served): an in-memory document database shared by the whole
// process. Writes apply at once; snapshot listeners are told on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.functions.CloudFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    // Document path ("users/abc") to its fields.
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Runnable> watchers = new ArrayList<>();
    private final FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings();
    private Handler mainHandler;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Paths.parse(collectionPath, true), this);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(Paths.parse(documentPath, false), this);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    // A copy of the document's fields, or null when it doesn't exist.
    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : (Map<String, Object>) Values.copy(data);
    }

    // Copies of the documents directly inside the collection, by document path.
    synchronized Map<String, Map<String, Object>> readCollection(String collectionPath) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(prefix)) {
                break;
            }
            if (path.indexOf('/', prefix.length()) < 0) {
                result.put(path, (Map<String, Object>) Values.copy(entry.getValue()));
            }
        }
        return result;
    }

    // One write of a batch: the new fields (null deletes); an update needs the document.
    interface Mutation {
        String path();

        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException;
    }

    // Applies every mutation or none.
    void commit(List<Mutation> mutations) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> pending = new HashMap<>();
        synchronized (this) {
            for (Mutation mutation : mutations) {
                Map<String, Object> current = pending.containsKey(mutation.path())
                        ? pending.get(mutation.path()) : documents.get(mutation.path());
                pending.put(mutation.path(), mutation.apply(current == null ? null : (Map<String, Object>) Values.copy(current)));
            }
            for (Map.Entry<String, Map<String, Object>> entry : pending.entrySet()) {
                if (entry.getValue() == null) {
                    documents.remove(entry.getKey());
                } else {
                    documents.put(entry.getKey(), entry.getValue());
                }
            }
        }
        notifyWatchers();
        // The server's document triggers run on each written document, as Cloud Functions would.
        for (Map.Entry<String, Map<String, Object>> entry : pending.entrySet()) {
            CloudFunctions.documentWritten(entry.getKey(), entry.getValue());
        }
    }

    synchronized void addWatcher(Runnable watcher) {
        watchers.add(watcher);
    }

    synchronized void removeWatcher(Runnable watcher) {
        watchers.remove(watcher);
    }

    void notifyWatchers() {
        List<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<>(watchers);
        }
        for (Runnable watcher : copy) {
            post(watcher);
        }
    }

    void post(Runnable runnable) {
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    // Short names under which the app's code calls the same members.
    public static FirebaseFirestore e() {
        return getInstance();
    }

    public WriteBatch a() {
        return batch();
    }

    public CollectionReference b(String collectionPath) {
        return collection(collectionPath);
    }

    public FirebaseFirestoreSettings d() {
        return getFirestoreSettings();
    }
}
