/*
 * Carries the state of DetailRepository.loadSeriesDetail across suspensions. invokeSuspend saves
 * the delivered value, sets the sign bit of label and calls loadSeriesDetail on the same
 * repository with a null argument and this object.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailInfo;

import detail.DetailRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SeriesDetailContinuation extends ContinuationImpl
{
    public final DetailRepository detailRepository;


    public String key;


    /**
     * Not assigned in this class; together with key it can hold detail info between suspension
     * points.
     */
    public XtreamSeriesDetailInfo seriesDetailInfo;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public SeriesDetailContinuation(final DetailRepository detailRepository, final ContinuationImpl completion)
    {
        super(completion);
        this.detailRepository = detailRepository;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.detailRepository.loadSeriesDetail(null, this);
    }
}
