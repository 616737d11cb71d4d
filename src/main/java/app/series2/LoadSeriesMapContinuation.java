/*
 * Stores the resumed value, then re-enters ContentRepository.loadSeriesMap with four nulls and
 * this object. id, title, url and map are public slots.
 */
package app.series2;

import java.util.Map;

import content.ContentRepository;
import coroutines.Continuation2;

/** Suspend continuation for {@link ContentRepository#loadSeriesMap}. */
public final class LoadSeriesMapContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;
    public String title;
    public String url;
    public Map map;

    public final ContentRepository repository;

    public LoadSeriesMapContinuation(ContentRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit is set while the lower bits stay, so a state of 7 becomes 0x80000007.
        state |= 0x80000000;
        return repository.loadSeriesMap(null, null, null, null, this);
    }
}
