/*
 * Continuation for ContentRepository.loadSeriesDetail, with public slots for an id, an episode
 * list, a season map and the series detail info. Resuming stores the delivered value, then calls
 * loadSeriesDetail again with three nulls and this object.
 */
package app.series2;

import java.util.List;
import java.util.Map;

import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailInfo;

import content.ContentRepository;
import coroutines.Continuation2;

/** Coroutine continuation for {@link ContentRepository#loadSeriesDetail}. */
public final class LoadSeriesDetailContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;
    public List episodes;
    public Map seasonMap;
    public XtreamSeriesDetailInfo series;

    public final ContentRepository repository;

    public LoadSeriesDetailContinuation(ContentRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR leaves bits 0 to 30 untouched, so 1 becomes 0x80000001, which is negative as an int.
        state |= 0x80000000;
        return repository.loadSeriesDetail(null, null, null, this);
    }
}
