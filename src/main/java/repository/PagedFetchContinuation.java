/*
 * Carries the state of ContentLoader.fetchPaged across suspensions. A resume stores the value,
 * flags label and calls fetchPaged on the same loader with five null arguments, so nothing reaches
 * fetchPaged through those parameters on this path.
 */
package repository;

import java.util.Iterator;
import java.util.List;

import app.cache.ContentLoader;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class PagedFetchContinuation extends ContinuationImpl
{
    public final ContentLoader contentLoader;


    public int label;


    public String key;


    public List list;


    /**
     * The three callbacks, along with key, list, iterator, currentKey, index and total, are never
     * assigned inside this class; they are slots for the resumed call's inputs and loop position.
     */
    public Function1 unaryCallback;


    public Function2 binaryCallback;


    public Function3 ternaryCallback;


    public Iterator iterator;


    public String currentKey;


    public int index;


    public int total;


    public Object result;

    /**
    * Initializes the instance.
    */
    public PagedFetchContinuation(final ContentLoader contentLoader, final ContinuationImpl completion)
    {
        super(completion);
        this.contentLoader = contentLoader;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.contentLoader.fetchPaged(null, null, null, null, null, this);
    }
}
