/*
 * Keeps a ProgressInfo, an index, the result and the step while owner.T is suspended, and on
 * resume calls T again with this frame.
 */
package repository;

import androidx.lifecycle.b1_2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.ui.ProgressInfo;

public final class UpdateContinuation extends ContinuationImpl {
    public ProgressInfo lock;
    public Object result;
    public final b1_2 owner;
    public int label;
    public int index;

    public UpdateContinuation(b1_2 iptvRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = iptvRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Bit 31 marks the resume, and the step stays in the low bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.T(this);
    }
}
