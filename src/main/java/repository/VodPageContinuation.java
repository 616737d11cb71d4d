/*
 * Holds the paused state of EpgRepository.loadVodPage. A resume saves the value, sets the sign bit
 * of label and calls loadVodPage with two nulls and itself.
 */
package repository;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VodPageContinuation extends ContinuationImpl
{
    public final EpgRepository epgRepository;


    /**
     * key and list are unassigned here; they are slots the resumed call can use between
     * suspensions.
     */
    public String key;


    public List list;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public VodPageContinuation(final EpgRepository epgRepository, final ContinuationImpl completion)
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
        return this.epgRepository.loadVodPage(null, null, this);
    }
}
