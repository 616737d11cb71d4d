// Stand-in for com.google.firebase.firestore.MetadataChanges (Firestore is not served here). The in-memory
// store has no cache layer, so both values deliver the same events.
package com.google.firebase.firestore;

public enum MetadataChanges { EXCLUDE, INCLUDE }
