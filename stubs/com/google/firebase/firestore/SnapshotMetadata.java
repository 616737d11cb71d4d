// Stand-in for com.google.firebase.firestore.SnapshotMetadata (Firestore is not served here). The in-memory
// store answers as the server, so nothing is from a cache nor pending.
package com.google.firebase.firestore;

public final class SnapshotMetadata {
    private final boolean fromCache;
    private final boolean pendingWrites;

    SnapshotMetadata(boolean fromCache, boolean pendingWrites) {
        this.fromCache = fromCache;
        this.pendingWrites = pendingWrites;
    }

    public boolean isFromCache() { return fromCache; }

    public boolean hasPendingWrites() { return pendingWrites; }
}
