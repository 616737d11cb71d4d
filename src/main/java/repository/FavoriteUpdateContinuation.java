/*
 * Continuation for the owner's G method. invokeSuspend saves the resume value, sets the sign bit
 * of label and calls G(this) on the same owner.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FavoriteUpdateContinuation extends ContinuationImpl
{
    public final androidx.lifecycle.b1_2 owner;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public FavoriteUpdateContinuation(final androidx.lifecycle.b1_2 owner, final ContinuationImpl completion)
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
        // The owner is fixed at construction, so every resume goes back to the same instance.
        return this.owner.G(this);
    }
}
