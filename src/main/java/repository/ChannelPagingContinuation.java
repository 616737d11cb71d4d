/*
 * Carries the state of the static ContentLoader.pageChannels between suspensions. Because the
 * target is static, it holds no owner object. A resume stores the value, flags label and calls
 * pageChannels with three nulls and itself.
 */
package repository;

import java.util.Iterator;

import app.cache.ContentLoader;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;
import app.db.iptv.VodStore;

public final class ChannelPagingContinuation extends ContinuationImpl
{
    public VodStore vodStore;


    public Function1 unaryCallback;


    public Iterator iterator;


    /**
     * Not set here; together with iterator it can record how far a paging loop got before
     * suspending.
     */
    public int index;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public ChannelPagingContinuation(final Continuation completion)
    {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return ContentLoader.pageChannels(null, null, null, this);
    }
}
