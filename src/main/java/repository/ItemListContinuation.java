/*
 * Saved state for ContentRepository.loadItemList. On each resume the value goes into result, label
 * gets its top bit set, and loadItemList runs again with a null argument and this continuation.
 */
package repository;

import java.util.List;

import content.ContentRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ItemListContinuation extends ContinuationImpl
{
    public final ContentRepository contentRepository;


    /**
     * Never assigned here; a place for the resumed call to keep a list between suspensions.
     */
    public List list;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public ItemListContinuation(final ContentRepository contentRepository, final ContinuationImpl completion)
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
        return this.contentRepository.loadItemList(null, this);
    }
}
