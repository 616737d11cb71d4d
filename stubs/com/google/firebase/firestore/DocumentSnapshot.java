// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Firestore is not served here): a copy of one
// document of the in-memory store at the time it was read; data is null when the document does not exist.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;
    private final SnapshotMetadata metadata = new SnapshotMetadata(false, false);

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data == null ? null : new LinkedHashMap<>(data);
    }

    public boolean exists() { return data != null; }

    public String getId() { return reference.getId(); }

    public DocumentReference getReference() { return reference; }

    public SnapshotMetadata getMetadata() { return metadata; }

    public Map<String, Object> getData() { return data == null ? null : new LinkedHashMap<>(data); }

    public boolean contains(String field) { return get(field) != null; }

    /** A field by name; a dotted name reads into nested maps. */
    public Object get(String field) {
        Object value = data;
        for (String part : field.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    /** The field when it holds a value of the given type, else null. */
    public <T> T get(String field, Class<T> valueType) {
        Object value = get(field);
        return valueType.isInstance(value) ? valueType.cast(value) : null;
    }

    public String getString(String field) { return get(field, String.class); }

    public Boolean getBoolean(String field) { return get(field, Boolean.class); }

    public Long getLong(String field) {
        Number value = get(field, Number.class);
        return value == null ? null : value.longValue();
    }

    public Double getDouble(String field) {
        Number value = get(field, Number.class);
        return value == null ? null : value.doubleValue();
    }

    public com.google.firebase.Timestamp getTimestamp(String field) {
        return get(field, com.google.firebase.Timestamp.class);
    }
}
