/*
 * Holds the suspended state of PlaybackUseCase.execute. It keeps one saved string, the resumed
 * value and a label, and re-enters execute with itself on resume.
 */
package app.player;

import coroutine.impl.Continuation2;

public final class SuspendContinuation extends Continuation2 {
    public String savedText;
    public Object result;
    public int label;
    public final PlaybackUseCase owner;

    public SuspendContinuation(PlaybackUseCase playbackUseCase, Continuation2 continuation2) {
        super(continuation2);
        this.owner = playbackUseCase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before re-entering execute with a null first argument.
        // Resume state travels in this object.
        this.label |= Integer.MIN_VALUE;
        return PlaybackUseCase.execute(this.owner, null, this);
    }
}
