// Stand-in for Cloud Firestore's Query (not served): filters, order, limit and cursors run over the
// in-memory documents of one collection.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final String collectionPath;
    final FirebaseFirestore firestore;
    private final List<Filter> filters;
    private final List<FieldPath> orderFields;
    private final List<Direction> orderDirections;
    private final long limit;
    // The document after which results start, or null.
    private final DocumentSnapshot startAfter;

    Query(String collectionPath, FirebaseFirestore firestore) {
        this(collectionPath, firestore, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), -1, null);
    }

    private Query(String collectionPath, FirebaseFirestore firestore, List<Filter> filters, List<FieldPath> orderFields,
                  List<Direction> orderDirections, long limit, DocumentSnapshot startAfter) {
        this.collectionPath = collectionPath;
        this.firestore = firestore;
        this.filters = filters;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    public Query where(Filter filter) {
        List<Filter> newFilters = new ArrayList<>(filters);
        newFilters.add(filter);
        return new Query(collectionPath, firestore, newFilters, orderFields, orderDirections, limit, startAfter);
    }

    public Query whereEqualTo(String field, Object value) {
        return where(Filter.equalTo(field, value));
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(Filter.greaterThan(field, value));
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(Filter.greaterThanOrEqualTo(field, value));
    }

    public Query whereLessThan(String field, Object value) {
        return where(Filter.lessThan(field, value));
    }

    public Query whereArrayContains(String field, Object value) {
        return where(Filter.arrayContains(field, value));
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<FieldPath> fields = new ArrayList<>(orderFields);
        List<Direction> directions = new ArrayList<>(orderDirections);
        fields.add(FieldPath.fromDotSeparatedPath(field));
        directions.add(direction);
        return new Query(collectionPath, firestore, filters, fields, directions, limit, startAfter);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(collectionPath, firestore, filters, orderFields, orderDirections, limit, startAfter);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot for a document that doesn't exist for startAfter().");
        }
        return new Query(collectionPath, firestore, filters, orderFields, orderDirections, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<QuerySnapshot> get(Source source) {
        // The source is ignored here, so every call reads the in-memory documents, whereas
        // Firestore can be told to read only the server or only its cache.
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return Listeners.watch(firestore, null, this::run, listener);
    }

    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        return Listeners.watch(firestore, activity, this::run, listener);
    }

    // Orders by the orderBy fields, then by document path in the direction of the last one.
    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int c = Values.compare(Values.getField(a.data, orderFields.get(i)), Values.getField(b.data, orderFields.get(i)));
            if (c != 0) {
                return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
            }
        }
        int c = a.getReference().getPath().compareTo(b.getReference().getPath());
        boolean descending = !orderDirections.isEmpty() && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING;
        return descending ? -c : c;
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.readCollection(collectionPath).entrySet()) {
            DocumentReference ref = new DocumentReference(entry.getKey(), firestore);
            Map<String, Object> data = entry.getValue();
            boolean ok = true;
            for (FieldPath field : orderFields) {
                // Like Firestore, a document without an orderBy field is left out.
                ok &= Values.hasField(data, field);
            }
            for (Filter filter : filters) {
                ok &= filter.matches(ref.getId(), data);
            }
            if (ok) {
                matches.add(new QueryDocumentSnapshot(ref, data));
            }
        }
        // With no orderBy, results here are sorted by document path alone; Firestore first orders
        // implicitly by any field that has an inequality filter.
        Collections.sort(matches, new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                return Query.this.compare(a, b);
            }
        });
        List<QueryDocumentSnapshot> page = new ArrayList<>();
        for (QueryDocumentSnapshot match : matches) {
            if (startAfter != null && compare(match, startAfter) <= 0) {
                continue;
            }
            if (limit >= 0 && page.size() >= limit) {
                break;
            }
            page.add(match);
        }
        return new QuerySnapshot(this, page);
    }

    @Override
    public String toString() {
        return "Query(" + collectionPath + ")";
    }

    // Short names under which the app's code calls the same members.
    public Query m(String field, Object value) {
        return whereEqualTo(field, value);
    }

    public Query n(String field, Object value) {
        return whereLessThan(field, value);
    }

    public Query d(String field) {
        return orderBy(field);
    }

    public Task<QuerySnapshot> b(Source source) {
        return get(source);
    }

    public Query c(long limit) {
        return limit(limit);
    }
}
