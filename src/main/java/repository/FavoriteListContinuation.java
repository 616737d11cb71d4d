/*
 * Holds the state of ContentRepository.loadFavorites across suspensions. Resuming stores the
 * delivered value, flags label and calls loadFavorites with only this continuation.
 */
package repository;

import java.util.List;

import content.ContentRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FavoriteListContinuation extends ContinuationImpl
{
    public final ContentRepository contentRepository;


    /**
     * list and secondList are never assigned inside this class; they give the resumed call room to
     * keep two lists between suspension points.
     */
    public List list;


    public List secondList;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public FavoriteListContinuation(final ContentRepository contentRepository, final ContinuationImpl completion)
    {
        super(completion);
        this.contentRepository = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.contentRepository.loadFavorites(this);
    }
}
