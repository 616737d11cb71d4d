// Stand-in for com.google.firebase.firestore.FieldValue (Firestore is not served here): a sentinel the
// in-memory store replaces by the store's clock when it writes the document.
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() { }

    public static FieldValue serverTimestamp() { return SERVER_TIMESTAMP; }
}
