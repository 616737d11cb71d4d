/*
 * Suspension state for the owner's L method. invokeSuspend records the resume value, sets the sign
 * bit of label and calls L with a null argument and itself.
 */
package repository;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LiveCategoryContinuation extends ContinuationImpl
{
    public final androidx.lifecycle.b1_2 owner;


    /**
     * Not assigned inside this class; room for a list that must outlive a suspension.
     */
    public List list;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public LiveCategoryContinuation(final androidx.lifecycle.b1_2 owner, final ContinuationImpl completion)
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
        return this.owner.L(null, this);
    }
}
