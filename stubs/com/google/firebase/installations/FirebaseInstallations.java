// Stand-in for Firebase Installations (not served here): one random installation id per app and
// process.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstallations {

    private static final Map<String, FirebaseInstallations> INSTANCES = new HashMap<>();

    private final String id;

    private FirebaseInstallations() {
        // 22 characters, like a real installation id
        id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    }

    public static synchronized FirebaseInstallations getInstance(FirebaseApp app) {
        FirebaseInstallations installations = INSTANCES.get(app.getName());
        if (installations == null) {
            installations = new FirebaseInstallations();
            INSTANCES.put(app.getName(), installations);
        }
        return installations;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
