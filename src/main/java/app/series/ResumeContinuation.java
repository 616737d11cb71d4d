/*
 * Resumption state for DetailController.computeProgress: invokeSuspend records the delivered
 * value, marks resumeState and calls computeProgress again with two null arguments and this
 * object.
 */
package app.series;

import ti.c_2;

public final class ResumeContinuation extends c_2 {
    /**
     * index, expiry and started are slots for computeProgress's values between suspensions. This
     * class never writes them.
     */
    public Integer index;
    public Long expiry;
    public boolean started;
    public Object result;
    public int resumeState;
    public final DetailController source;

    public ResumeContinuation(DetailController detailController, c_2 continuation) {
        super(continuation);
        this.source = detailController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag this call as a resumption of the suspended function
        this.resumeState |= Integer.MIN_VALUE;
        return this.source.computeProgress(null, null, this);
    }
}
