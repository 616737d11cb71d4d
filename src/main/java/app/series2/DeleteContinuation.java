/*
 * Stores the resumed value, then re-enters ApiSource.delete on the captured database, passing null
 * and this object as the continuation.
 */
package app.series2;

import app.home.ApiSource;
import coroutines.Continuation2;

/** Suspend continuation for {@link ApiSource#delete}. */
public final class DeleteContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;

    public final ApiSource database;

    public DeleteContinuation(ApiSource database, Continuation2 completion) {
        super(completion);
        this.database = database;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting bit 31 alone turns a state of 0 into 0x80000000, which is Integer.MIN_VALUE.
        state |= 0x80000000;
        return database.delete(null, this);
    }
}
