// Stand-in for Firebase Realtime Database (not served): a location of the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        String child = FirebaseDatabase.normalize(pathString);
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** Writes value here (a Map writes its entries below, null deletes); the task succeeds. */
    public Task<Void> setValue(Object value) {
        if (path.startsWith(".info")) {
            return Tasks.forException(new DatabaseException("Invalid write location: " + path));
        }
        database.put(path, value);
        database.notifyPath(path);
        return Tasks.forResult(null);
    }

    public OnDisconnect onDisconnect() {
        if (path.startsWith(".info")) {
            throw new DatabaseException("Invalid write location: " + path);
        }
        return new OnDisconnect(database, path);
    }
}
