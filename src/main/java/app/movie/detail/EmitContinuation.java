/*
 * Resumes FlowMapper.emit: invokeSuspend stores the value, flags label with its sign bit as Kotlin
 * suspend state machines do on resume, and re-enters emit with null and this continuation.
 */
package app.movie.detail;

import app.flow.FlowMapper;
import completion.Completion;
import coroutine.Continuation2;

public final class EmitContinuation extends Continuation2
{
    public final FlowMapper collector;
    public Object result;
    public int label;

    public EmitContinuation(final FlowMapper collector, final Completion completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
