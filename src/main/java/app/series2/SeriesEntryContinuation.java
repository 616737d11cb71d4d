/*
 * Continuation for ApiSource.saveSeriesEntry, with slots for an id, a SeriesEntity, a name and a
 * second ApiSource named lock. invokeSuspend stores the resumed value, then re-enters
 * saveSeriesEntry with null and itself.
 */
package app.series2;

import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity;

import app.home.ApiSource;
import coroutines.Continuation2;

/** Suspend continuation for {@link ApiSource#saveSeriesEntry}. */
public final class SeriesEntryContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;
    public SeriesEntity series;
    public String name;
    public ApiSource lock;

    public final ApiSource database;

    public SeriesEntryContinuation(ApiSource database, Continuation2 completion) {
        super(completion);
        this.database = database;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR keeps the lower bits, so a state of 3 becomes 0x80000003.
        state |= 0x80000000;
        return database.saveSeriesEntry(null, this);
    }
}
