// Stand-in for com.google.firebase.firestore.DocumentReference (Firestore is not served here): one path of
// the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    public String getPath() { return path; }

    public CollectionReference collection(String collectionPath) {
        return firestore.collection(path + "/" + collectionPath);
    }

    /**
     * Returns a task that has already completed with the in-memory document, where Firestore's
     * task completes later.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(this));
    }

    public Task<Void> set(Map<String, Object> data) {
        return set(data, SetOptions.OVERWRITE);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return firestore.write(this, data, options.merge, false);
    }

    /** Changes the given fields of an existing document; fails with NOT_FOUND when there is none. */
    public Task<Void> update(Map<String, Object> data) {
        return firestore.write(this, data, true, true);
    }

    public Task<Void> delete() {
        return firestore.write(this, null, false, false);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(this, listener);
    }

    /**
     * The MetadataChanges argument is ignored, so metadata-only events never arrive, unlike in
     * Firestore.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges changes, EventListener<DocumentSnapshot> listener) {
        return addSnapshotListener(listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path)
                && ((DocumentReference) o).firestore == firestore;
    }

    @Override
    public int hashCode() { return path.hashCode(); }
}
