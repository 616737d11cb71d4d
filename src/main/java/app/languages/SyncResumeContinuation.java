/*
 * Continuation for FirestoreSync.fetchSyncResult. It saves the resumed value, then calls that
 * method again with null for both other arguments.
 */
package app.languages;

import coroutines.Continuation2;

/** Coroutine continuation for {@link FirestoreSync#fetchSyncResult}. */
public final class SyncResumeContinuation extends Continuation2 {
    public Object result;
    public int state;

    public final FirestoreSync owner;

    public SyncResumeContinuation(FirestoreSync owner, Continuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only bit 31 is forced on, so a state of 1 becomes 0x80000001.
        state |= 0x80000000;
        return owner.fetchSyncResult(null, null, this);
    }
}
