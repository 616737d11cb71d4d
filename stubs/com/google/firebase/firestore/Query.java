// Stand-in for com.google.firebase.firestore.Query (Firestore is not served here): the documents of one
// collection of the in-memory store whose fields equal the given values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    private final Map<String, Object> equalities;

    Query(FirebaseFirestore firestore, String collectionPath, Map<String, Object> equalities) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.equalities = equalities;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> next = new LinkedHashMap<>(equalities);
        next.put(field, value);
        return new Query(firestore, collectionPath, next);
    }

    public Task<QuerySnapshot> get() {
        // Completes at once, whereas Firestore's get() completes only after the read finishes.
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    /**
     * The changes argument is ignored, whereas Firestore with INCLUDE also calls the listener on
     * metadata-only changes.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges changes, EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(listener);
    }

    boolean covers(String documentPath) {
        return documentPath.startsWith(collectionPath + "/")
                && documentPath.indexOf('/', collectionPath.length() + 1) < 0;
    }

    QuerySnapshot snapshot() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documentsUnder(collectionPath).entrySet()) {
            DocumentSnapshot doc = new DocumentSnapshot(firestore.document(entry.getKey()), entry.getValue());
            boolean match = true;
            for (Map.Entry<String, Object> eq : equalities.entrySet()) {
                if (!Objects.equals(doc.get(eq.getKey()), eq.getValue())) match = false;
            }
            if (match) matches.add(doc);
        }
        return new QuerySnapshot(matches);
    }
}
