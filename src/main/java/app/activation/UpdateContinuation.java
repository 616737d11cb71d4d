/*
 * Coroutine frame for ActivationPrefsUpdater.update. On resumption, invokeSuspend stores the
 * outcome and sets the sign bit of result, then re-enters update with null for both leading
 * arguments and this frame last.
 */
package app.activation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateContinuation extends ContinuationImpl {
    public Object input;
    public final ActivationPrefsUpdater owner;
    public int result;

    public UpdateContinuation(ActivationPrefsUpdater continuation, ContinuationImpl completion) {
        super(completion);
        this.owner = continuation;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.input = outcome;
        this.result |= Integer.MIN_VALUE;
        return this.owner.update(null, null, this);
    }
}
