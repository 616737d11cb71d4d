/*
 * Continuation for ContentRepository.fetchEpg, which takes no argument besides the continuation.
 * invokeSuspend records the resume value, flags label and calls fetchEpg(this) on the same
 * repository, whose saved label keeps the state number in its low bits.
 */
package repository;

import content.ContentRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EpgFetchContinuation extends ContinuationImpl
{
    public final ContentRepository contentRepository;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public EpgFetchContinuation(final ContentRepository contentRepository, final ContinuationImpl completion)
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
        return this.contentRepository.fetchEpg(this);
    }
}
