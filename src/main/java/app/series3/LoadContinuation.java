/*
 * Keeps the state of a suspended QualityListener.load call, with tag and key held between
 * resumptions. Resuming stores the result, sets the sign bit of label and calls load again with
 * this object and null arguments.
 */
package app.series3;

import quality.QualityListener;
import suspending.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public String tag;
    public String key;
    public Object result;
    public int label;
    public final QualityListener owner;

    public LoadContinuation(final QualityListener owner,
                            final ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;
        this.label |= Integer.MIN_VALUE;

        return QualityListener.load(owner, null, null, this);
    }
}
