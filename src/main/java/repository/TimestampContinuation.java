/*
 * Continuation for DetailRepository.loadTimestamp. invokeSuspend keeps the delivered value, flags
 * label and calls loadTimestamp on the same repository with a null argument and this object.
 */
package repository;

import detail.DetailRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimestampContinuation extends ContinuationImpl
{
    public final DetailRepository detailRepository;


    public String key;


    /**
     * Not set in this class; together with key it can carry a long value across a suspension.
     */
    public long timestamp;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public TimestampContinuation(final DetailRepository detailRepository, final ContinuationImpl completion)
    {
        super(completion);
        this.detailRepository = detailRepository;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.detailRepository.loadTimestamp(null, this);
    }
}
