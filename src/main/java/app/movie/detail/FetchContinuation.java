/*
 * Resumes SourceSet.fetch: invokeSuspend saves the value, sets the sign bit of label, and calls
 * fetch on owner again with null and this continuation; request and key are not read here.
 */
package app.movie.detail;

import app.sources.SourceProfile;
import coroutine.Continuation2;

public final class FetchContinuation extends Continuation2
{
    public final SourceSet owner;
    public Object result;
    public int label;
    public SourceProfile request;
    public String key;

    public FetchContinuation(final SourceSet owner, final Continuation2 continuation2) {
        super(continuation2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetch(null, this);
    }
}
