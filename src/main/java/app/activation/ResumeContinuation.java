/*
 * Coroutine frame for CastMember.resume. Its public fields hold values that resume can save and
 * reload between suspensions, and invokeSuspend re-enters resume with this frame after storing the
 * outcome.
 */
package app.activation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public Object savedObject;
    public cm.a_2 savedValue;
    public Object input;
    public final CastMember owner;
    public int result;

    public ResumeContinuation(CastMember castMember, ContinuationImpl completion) {
        super(completion);
        this.owner = castMember;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.input = outcome;
        // Sets the sign bit of result and leaves its lower bits unchanged.
        this.result |= Integer.MIN_VALUE;
        return this.owner.resume(this);
    }
}
