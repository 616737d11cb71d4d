/*
 * Continuation for EpgRepository.loadSeriesCache. Each resume records the value, flags label and
 * calls loadSeriesCache on the same repository with two nulls and this object.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.SeriesCacheData;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SeriesCacheContinuation extends ContinuationImpl
{
    public final EpgRepository epgRepository;


    public String key;


    public List list;


    /**
     * Like key and list, never assigned in this class; a slot where the resumed call can keep
     * series cache data across a suspension.
     */
    public SeriesCacheData seriesCacheData;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public SeriesCacheContinuation(final EpgRepository epgRepository, final ContinuationImpl completion)
    {
        super(completion);
        this.epgRepository = epgRepository;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.epgRepository.loadSeriesCache(null, null, this);
    }
}
