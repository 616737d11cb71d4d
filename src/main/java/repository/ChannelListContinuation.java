/*
 * Holds the paused state of EpgRepository.loadChannelList. invokeSuspend keeps the resumed value
 * in result, flags label, then calls loadChannelList on the same repository with a null argument
 * and this continuation.
 */
package repository;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChannelListContinuation extends ContinuationImpl
{
    public final EpgRepository epgRepository;


    public String key;


    /**
     * Not assigned here; together with key it gives the resumed call a place to keep data across a
     * suspension.
     */
    public List list;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public ChannelListContinuation(final EpgRepository epgRepository, final ContinuationImpl completion)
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
        return this.epgRepository.loadChannelList(null, this);
    }
}
