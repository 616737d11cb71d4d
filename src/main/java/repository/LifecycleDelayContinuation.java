/*
 * Continuation for the owner's static t method. Resuming stores the value, flags label and calls t
 * with the same owner, 0, 0L and this object.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LifecycleDelayContinuation extends ContinuationImpl
{
    public final androidx.lifecycle.b1_2 owner;


    /**
     * count and time are not set in this class; they let the resumed call keep an int and a long
     * across a suspension.
     */
    public int count;


    public long time;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public LifecycleDelayContinuation(final androidx.lifecycle.b1_2 owner, final ContinuationImpl completion)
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
        return androidx.lifecycle.b1_2.t(this.owner, 0, 0L, this);
    }
}
