/*
 * Stores the suspension state of the owner's Y call. On resume it records the value, flags label
 * and invokes Y on the same owner with null, null, 0 and itself.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CategoryLoadContinuation extends ContinuationImpl
{
    public final androidx.lifecycle.b1_2 owner;


    /**
     * Not assigned in this class; a slot where the resumed call can keep a string.
     */
    public String key;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public CategoryLoadContinuation(final androidx.lifecycle.b1_2 owner, final ContinuationImpl completion)
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.owner.Y(null, null, 0, this);
    }
}
