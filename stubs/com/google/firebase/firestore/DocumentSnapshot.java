// Stand-in for Cloud Firestore's DocumentSnapshot (not served): one document's fields as read.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    // null when the document doesn't exist
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    Object contents() {
        return data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public SnapshotMetadata getMetadata() {
        // Every snapshot here reports the same fixed metadata, whereas Firestore's metadata tells
        // whether that snapshot came from the cache or still has local writes pending.
        return SnapshotMetadata.SYNCED;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) Values.copy(data);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Values.decodeBean(data, valueType);
    }

    public boolean contains(String field) {
        return contains(FieldPath.fromDotSeparatedPath(field));
    }

    public boolean contains(FieldPath fieldPath) {
        return data != null && Values.hasField(data, fieldPath);
    }

    public Object get(String field) {
        return get(FieldPath.fromDotSeparatedPath(field));
    }

    public Object get(FieldPath fieldPath) {
        return data == null ? null : Values.copy(Values.getField(data, fieldPath));
    }

    public <T> T get(String field, Class<T> valueType) {
        return Values.decode(get(field), valueType);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Double getDouble(String field) {
        Number number = (Number) get(field);
        return number == null ? null : number.doubleValue();
    }

    public Long getLong(String field) {
        Number number = (Number) get(field);
        return number == null ? null : number.longValue();
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Date getDate(String field) {
        Timestamp timestamp = getTimestamp(field);
        return timestamp == null ? null : timestamp.toDate();
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) get(field);
    }

    public Blob getBlob(String field) {
        return (Blob) get(field);
    }

    public GeoPoint getGeoPoint(String field) {
        return (GeoPoint) get(field);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentSnapshot && reference.equals(((DocumentSnapshot) o).reference)
                && java.util.Objects.equals(data, ((DocumentSnapshot) o).data);
    }

    @Override
    public int hashCode() {
        return reference.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + reference.getPath() + ", data=" + data + "}";
    }

    // Short names under which the app's code calls the same members.
    public boolean b(String field) {
        return contains(field);
    }

    public boolean c() {
        return exists();
    }

    public Object d(String field) {
        return get(field);
    }

    public Blob e(String field) {
        return getBlob(field);
    }

    public Boolean f(String field) {
        return getBoolean(field);
    }

    public Double h(String field) {
        return getDouble(field);
    }

    public String i() {
        return getId();
    }

    public Long k(String field) {
        return getLong(field);
    }

    public String m(String field) {
        return getString(field);
    }

    public <T> T n(String field, Class<T> valueType) {
        return get(field, valueType);
    }

    // Short names under which the app's code calls the same members.
    public DocumentReference l() {
        return getReference();
    }
}
