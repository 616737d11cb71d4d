/*
 * Holds the suspended state of EpgController.loadNowNext. Two string slots keep values across
 * suspension, and on resume it re-enters loadNowNext with itself.
 */
package app.player;

import coroutine.impl.Continuation2;

public final class ResumeContinuation extends Continuation2 {
    public Object result;
    public int label;
    public String savedText;
    public String savedOtherText;
    public final EpgController owner;

    public ResumeContinuation(EpgController epgController, Continuation2 continuation2) {
        super(continuation2);
        this.owner = epgController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The three leading arguments are null on re-entry. The result stored just above and the
        // flagged label travel in this object instead.
        this.label |= Integer.MIN_VALUE;
        return EpgController.loadNowNext(this.owner, null, null, null, this);
    }
}
