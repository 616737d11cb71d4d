/*
 * Continuation for ContentLoader.fetchFromXtream. A resume stores the delivered value, sets the
 * top bit of label and calls fetchFromXtream on the same loader with a null argument and this
 * object.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.remote.XtreamApiService;

import java.util.List;

import app.cache.ContentLoader;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.db.iptv.SeriesQueries;

public final class XtreamFetchContinuation extends ContinuationImpl
{
    public final ContentLoader contentLoader;


    /**
     * apiService, seriesQueries and list are never assigned here; they give the resumed call room
     * to keep its service, a query object and a list between suspensions.
     */
    public XtreamApiService apiService;


    public SeriesQueries seriesQueries;


    public List list;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public XtreamFetchContinuation(final ContentLoader contentLoader, final ContinuationImpl completion)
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
        return this.contentLoader.fetchFromXtream(null, this);
    }
}
