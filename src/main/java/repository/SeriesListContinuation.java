/*
 * Suspension state of EpgRepository.loadSeriesList. Each resume stores the value, sets the top bit
 * of label and calls loadSeriesList with two nulls and this object.
 */
package repository;

import java.util.ArrayList;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SeriesListContinuation extends ContinuationImpl
{
    public final EpgRepository epgRepository;


    public String key;


    /**
     * Typed as ArrayList rather than List; like key, it is never assigned here and can keep data
     * across a suspension.
     */
    public ArrayList list;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public SeriesListContinuation(final EpgRepository epgRepository, final ContinuationImpl completion)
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
        return this.epgRepository.loadSeriesList(null, null, this);
    }
}
