/*
 * Holds the state of a suspended MediaFusionFetcher.findMetaBySearch call. Resuming records the
 * result, sets the sign bit of label and re-enters findMetaBySearch with this object and a null
 * first argument.
 */
package app.addons;

import suspending.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MediaFusionFetcher owner;

    public ResultContinuation(MediaFusionFetcher owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;
        this.label |= Integer.MIN_VALUE;

        return this.owner.findMetaBySearch(null, this);
    }
}
