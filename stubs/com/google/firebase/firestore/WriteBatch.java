// Stand-in for Cloud Firestore's WriteBatch (not served): writes collected and applied together.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Mutation> mutations = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        return add(setMutation(documentRef, data, null));
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        return add(setMutation(documentRef, data, options));
    }

    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        return add(updateMutation(documentRef, data));
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        return add(updateMutation(documentRef, pairs(field, value, moreFieldsAndValues)));
    }

    public WriteBatch delete(DocumentReference documentRef) {
        return add(deleteMutation(documentRef));
    }

    public Task<Void> commit() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
        committed = true;
        try {
            firestore.commit(mutations);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    private WriteBatch add(FirebaseFirestore.Mutation mutation) {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
        mutations.add(mutation);
        return this;
    }

    static Map<String, Object> pairs(String field, Object value, Object... more) {
        if (more.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i < more.length; i += 2) {
            data.put((String) more[i], more[i + 1]);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    static FirebaseFirestore.Mutation setMutation(final DocumentReference ref, Object data, final SetOptions options) {
        final Object encoded = Values.encode(data);
        if (!(encoded instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        }
        return new FirebaseFirestore.Mutation() {
            @Override
            public String path() {
                return ref.getPath();
            }

            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                Map<String, Object> result = new LinkedHashMap<>();
                if (options != null && options.merge && current != null) {
                    result.putAll(current);
                }
                Values.merge(result, (Map<String, Object>) encoded);
                return result;
            }
        };
    }

    static FirebaseFirestore.Mutation updateMutation(final DocumentReference ref, Map<String, Object> data) {
        final Map<String, Object> encoded = Values.encodeMap(data);
        return new FirebaseFirestore.Mutation() {
            @Override
            public String path() {
                return ref.getPath();
            }

            @Override
            public Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
                if (current == null) {
                    throw new FirebaseFirestoreException("No document to update: " + ref.getPath(), FirebaseFirestoreException.Code.NOT_FOUND);
                }
                for (Map.Entry<String, Object> entry : encoded.entrySet()) {
                    Values.setField(current, FieldPath.fromDotSeparatedPath(entry.getKey()), entry.getValue());
                }
                return current;
            }
        };
    }

    static FirebaseFirestore.Mutation deleteMutation(final DocumentReference ref) {
        return new FirebaseFirestore.Mutation() {
            @Override
            public String path() {
                return ref.getPath();
            }

            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                return null;
            }
        };
    }

    // Short names under which the app's code calls the same members.
    public WriteBatch b(DocumentReference documentRef, Object data) {
        return set(documentRef, data);
    }

    public WriteBatch b(DocumentReference documentRef, Object data, SetOptions options) {
        return set(documentRef, data, options);
    }

    public Task<Void> a() {
        return commit();
    }
}
