/*
 * Keeps the state of a suspended FlowMapper.emit call. Resuming stores the result, sets the sign
 * bit of label and calls emit again on the same collector with this object and a null value.
 */
package app.series3;

import coroutines.Continuation;
import app.flow.FlowMapper;
import suspending.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FlowMapper collector;

    public EmitContinuation(FlowMapper collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;
        this.label |= Integer.MIN_VALUE;

        return collector.emit(null, this);
    }
}
