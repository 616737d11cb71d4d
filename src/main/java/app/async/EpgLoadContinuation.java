/*
 * Carries state for resuming EpisodeAdapter.load; invokeSuspend stores the incoming value and
 * re-enters load with this object as its continuation.
 */
package app.async;

import app.model.EpisodeItem;

public final class EpgLoadContinuation extends ti.c_2 {
    public EpisodeItem scope;
    public int label;
    public Object result;

    public final EpisodeAdapter owner;

    public EpgLoadContinuation(EpisodeAdapter owner, ti.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and leaves its lower bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return owner.load(null, null, null, this);
    }
}
