/*
 * Resumes FavoritesManager.resolve after a suspension by storing the result, setting label's sign
 * bit, and calling resolve on owner with a null first argument and itself.
 */
package app.movie.detail;

import coroutine.Continuation2;

public final class ResolveContinuation extends Continuation2
{
    public final FavoritesManager owner;
    public Object result;
    public int label;

    public ResolveContinuation(final FavoritesManager owner, final Continuation2 continuation2) {
        super(continuation2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolve(null, this);
    }
}
