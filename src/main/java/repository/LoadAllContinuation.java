/*
 * Saves the API service, a category, an iterator, a playlist id and a cursor while
 * CacheRepository.loadAll is suspended, so the resumed call has the same iterator. Resuming calls
 * the static loadAll with three nulls and this frame.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.remote.XtreamApiService;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadAllContinuation extends ContinuationImpl {
    public XtreamApiService service;
    public String category;
    public Iterator iterator;
    public String playlistId;
    public String cursor;
    public Object result;
    public int label;
    public final CacheRepository owner;

    public LoadAllContinuation(CacheRepository cacheRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cacheRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set, and the step stays in the lower bits.
        this.label |= Integer.MIN_VALUE;
        return CacheRepository.loadAll(this.owner, null, null, null, this);
    }
}
