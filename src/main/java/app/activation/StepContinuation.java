/*
 * Coroutine frame for ActivationStep.step. On resumption, invokeSuspend stores the outcome in
 * input, sets the sign bit of result and calls step again with this frame.
 */
package app.activation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepContinuation extends ContinuationImpl {
    public ActivationStep savedStep;
    public Object input;
    public final ActivationStep owner;
    public int result;

    public StepContinuation(ActivationStep continuation, ContinuationImpl completion) {
        super(completion);
        this.owner = continuation;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.input = outcome;
        this.result |= Integer.MIN_VALUE;
        return this.owner.step(this);
    }
}
