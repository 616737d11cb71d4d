// Stand-in for com.google.firebase.firestore.CollectionReference (Firestore is not served here).
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, Collections.emptyMap());
    }

    public String getId() { return collectionPath.substring(collectionPath.lastIndexOf('/') + 1); }

    /**
     * A null path names a document "null" here, where Firestore throws.
     */
    public DocumentReference document(String documentPath) {
        return firestore.document(collectionPath + "/" + documentPath);
    }
}
