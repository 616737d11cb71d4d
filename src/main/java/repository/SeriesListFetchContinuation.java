/*
 * Holds the paused state of ContentRepository.fetchSeriesList. invokeSuspend records the resume
 * value, flags label and calls fetchSeriesList on the same repository with a null argument and
 * itself.
 */
package repository;

import content.ContentRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SeriesListFetchContinuation extends ContinuationImpl
{
    public final ContentRepository contentRepository;


    /**
     * Not set in this class; a string slot for the resumed call.
     */
    public String key;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public SeriesListFetchContinuation(final ContentRepository contentRepository, final ContinuationImpl completion)
    {
        super(completion);
        this.contentRepository = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.contentRepository.fetchSeriesList(null, this);
    }
}
