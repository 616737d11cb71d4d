/*
 * Resumes SourceSet.refresh after a suspension: stores the resumed value, sets the sign bit on
 * label, and calls refresh again with the owner and itself; list is not read here.
 */
package app.movie.detail;

import java.util.List;

import coroutine.Continuation2;

public final class RefreshContinuation extends Continuation2
{
    public final SourceSet owner;
    public Object result;
    public int label;
    public List list;

    public RefreshContinuation(final SourceSet owner, final Continuation2 continuation2) {
        super(continuation2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SourceSet.refresh(this.owner, this);
    }
}
