/*
 * Holds the paused state of EpgRepository.refreshRemote. Resuming saves the value, flags label and
 * calls refreshRemote on the same repository with a null argument and itself.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RemoteRefreshContinuation extends ContinuationImpl
{
    public final EpgRepository epgRepository;


    /**
     * Last value handed to invokeSuspend, which can be a failed Result.
     */
    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public RemoteRefreshContinuation(final EpgRepository epgRepository, final ContinuationImpl completion)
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
        return this.epgRepository.refreshRemote(null, this);
    }
}
