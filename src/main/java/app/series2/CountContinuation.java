/*
 * Continuation for ApiSource.count, with public slots for a name and a boxed count. invokeSuspend
 * stores the resumed value and re-enters count with two nulls and itself.
 */
package app.series2;

import app.home.ApiSource;
import coroutines.Continuation2;

/** Suspend continuation for {@link ApiSource#count}. */
public final class CountContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String name;
    public Integer count;

    public final ApiSource database;

    public CountContinuation(ApiSource database, Continuation2 completion) {
        super(completion);
        this.database = database;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Bit 31 is added without clearing the rest, so 1 becomes 0x80000001.
        state |= 0x80000000;
        return database.count(null, null, this);
    }
}
