// Stand-in for com.google.firebase.firestore.SetOptions (Firestore is not served here).
package com.google.firebase.firestore;

public final class SetOptions {
    static final SetOptions OVERWRITE = new SetOptions(false);
    private static final SetOptions MERGE = new SetOptions(true);

    final boolean merge;

    private SetOptions(boolean merge) { this.merge = merge; }

    /** Writes only the given fields, keeping the document's others. */
    public static SetOptions merge() { return MERGE; }
}
