/*
 * Resumes FavoritesManager.syncFavorites: invokeSuspend saves the value, sets the sign bit on
 * coroutineState, and calls the static syncFavorites with owner, two nulls and itself.
 */
package app.movie.detail;

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity;

import java.util.Collection;
import java.util.Iterator;

import coroutine.Continuation2;

public final class SyncFavoritesContinuation extends Continuation2
{
    public FavoriteEntity favorite;
    public Collection items;
    public Iterator iterator;
    public String key;
    public int step;
    public final FavoritesManager owner;
    public Object result;
    public int count;
    public int index;
    /**
     * coroutineState, not step, count or index, carries the resume flag; the other fields are not
     * read here.
     */
    public int coroutineState;

    public SyncFavoritesContinuation(final FavoritesManager owner, final Continuation2 continuation2) {
        super(continuation2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.coroutineState |= Integer.MIN_VALUE;
        return FavoritesManager.syncFavorites(this.owner, null, null, this);
    }
}
