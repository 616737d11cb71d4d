/*
 * Keeps the in-flight state of ContentLoader.fetchCategories across suspensions. A resume stores
 * the value, flags label and calls fetchCategories on the same loader with a null argument and
 * this continuation.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.remote.XtreamApiService;

import java.util.List;

import app.cache.ContentLoader;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.db.iptv.VodStore;

public final class CategoryFetchContinuation extends ContinuationImpl
{
    public final ContentLoader contentLoader;


    /**
     * apiService, vodStore and list are never set in this class; they are public so the resumed
     * call can hold its working objects between suspension points.
     */
    public XtreamApiService apiService;


    public VodStore vodStore;


    public List list;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public CategoryFetchContinuation(final ContentLoader contentLoader, final ContinuationImpl completion)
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
        return this.contentLoader.fetchCategories(null, this);
    }
}
