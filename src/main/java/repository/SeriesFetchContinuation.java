/*
 * Continuation for ContentRepository.fetchSeries. A resume keeps the value in result, flags label
 * and calls fetchSeries again with a null argument and this continuation.
 */
package repository;

import content.ContentRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SeriesFetchContinuation extends ContinuationImpl
{
    /**
     * Fixed at construction; every resume goes back to this instance.
     */
    public final ContentRepository contentRepository;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public SeriesFetchContinuation(final ContentRepository contentRepository, final ContinuationImpl completion)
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
        return this.contentRepository.fetchSeries(null, this);
    }
}
