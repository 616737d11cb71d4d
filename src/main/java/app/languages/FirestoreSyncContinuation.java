/*
 * Continuation for FirestoreSync.syncAllV2Episodes. invokeSuspend records the resumed value, then
 * re-enters that method with null and this object. Its public fields hold page counters, a
 * document collection, an iterator and a Firestore instance.
 */
package app.languages;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Collection;
import java.util.Iterator;

import coroutines.Continuation2;

/** Coroutine continuation for {@link FirestoreSync#syncAllV2Episodes}. */
public final class FirestoreSyncContinuation extends Continuation2 {
    public Object result;
    public int state;
    public int pageIndex;
    public int pageCount;
    public Collection documents;
    public Iterator iterator;
    public FirebaseFirestore firestore;

    public final FirestoreSync sync;

    public FirestoreSyncContinuation(FirestoreSync sync, Continuation2 completion) {
        super(completion);
        this.sync = sync;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR sets only the top bit and leaves the others as they were, so a state of 2 becomes
        // 0x80000002, a negative int.
        state |= 0x80000000;
        return sync.syncAllV2Episodes(null, this);
    }
}
