/*
 * Suspension state for ContentRepository.mergeCategories. It resumes by storing the delivered
 * value, flagging label and calling that method again with three null arguments and this object.
 */
package repository;

import java.util.Iterator;
import java.util.List;

import content.ContentRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CategoryMergeContinuation extends ContinuationImpl
{
    public final ContentRepository contentRepository;


    public String key;


    public String secondKey;


    public List list;


    /**
     * iterator, key, secondKey and list are never assigned inside this class, so the resumed call
     * can use them to carry a loop position and its data across a suspension.
     */
    public Iterator iterator;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public CategoryMergeContinuation(final ContentRepository contentRepository, final ContinuationImpl completion)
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
        return this.contentRepository.mergeCategories(null, null, null, this);
    }
}
