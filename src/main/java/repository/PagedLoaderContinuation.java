/*
 * Saved state for the static ContentLoader.loadPages. It has no owner and is built from the
 * completion alone. Each resume records the value, flags label and calls loadPages with three
 * nulls and this object.
 */
package repository;

import java.util.Iterator;

import app.cache.ContentLoader;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;
import app.db.iptv.SeriesQueries;

public final class PagedLoaderContinuation extends ContinuationImpl
{
    /**
     * seriesQueries, unaryCallback, iterator and index are not set here; they let the resumed call
     * keep its query object, a callback and a loop position.
     */
    public SeriesQueries seriesQueries;


    public Function1 unaryCallback;


    public Iterator iterator;


    public int index;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public PagedLoaderContinuation(final Continuation completion)
    {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return ContentLoader.loadPages(null, null, null, this);
    }
}
