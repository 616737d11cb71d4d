// Stand-in for com.google.firebase.firestore.QuerySnapshot (Firestore is not served here).
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.List;

/**
 * Unlike Firestore's, no getMetadata, getDocumentChanges or iteration.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(documents);
    }

    public List<DocumentSnapshot> getDocuments() { return documents; }

    public boolean isEmpty() { return documents.isEmpty(); }

    public int size() { return documents.size(); }
}
