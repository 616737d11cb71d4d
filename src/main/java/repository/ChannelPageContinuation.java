/*
 * Continuation for EpgRepository.loadChannelPage that carries only the repository, the resume
 * value and the state label. Resuming calls loadChannelPage with two nulls and this object.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChannelPageContinuation extends ContinuationImpl
{
    public final EpgRepository epgRepository;


    /**
     * Last value passed to invokeSuspend, which can be a failed Result.
     */
    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public ChannelPageContinuation(final EpgRepository epgRepository, final ContinuationImpl completion)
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
        return this.epgRepository.loadChannelPage(null, null, this);
    }
}
