/*
 * Carries the paused state of ContentLoader.fetchAccountInfo. On each resume, invokeSuspend keeps
 * the delivered value in result, sets the top bit of label and calls that static method again,
 * passing the same loader and this object.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.remote.XtreamApiService;

import app.cache.ContentLoader;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AccountInfoContinuation extends ContinuationImpl
{
    public final ContentLoader contentLoader;


    /**
     * Not assigned in this class; it is public so the resumed call can keep an API service here
     * between suspensions.
     */
    public XtreamApiService apiService;


    public Object result;


    /**
     * Resume point. ORing in 0x80000000 sets only the sign bit, so state 2 becomes 0x80000002 and
     * the low bits still hold the state number.
     */
    public int label;

    /**
    * Initializes the instance.
    */
    public AccountInfoContinuation(final ContentLoader contentLoader, final ContinuationImpl completion)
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
        return ContentLoader.fetchAccountInfo(this.contentLoader, this);
    }
}
