/*
 * Resumption state for SeriesDetailActivity.loadSeriesDetail: invokeSuspend stores the delivered
 * value in result, sets the high bit of resumeState and re-enters loadSeriesDetail with a null
 * argument and itself.
 */
package app.series;

import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity;

import ti.c_2;

public final class SeriesDetailContinuation extends c_2 {
    /**
     * Slot for an exception the load can keep across a suspension. It is not set here.
     */
    public Exception error;
    public Object result;
    public int resumeState;
    public final SeriesDetailActivity activity;

    public SeriesDetailContinuation(SeriesDetailActivity seriesDetailActivity, c_2 continuation) {
        super(continuation);
        this.activity = seriesDetailActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag this call as a resumption of the suspended function
        this.resumeState |= Integer.MIN_VALUE;
        return this.activity.loadSeriesDetail(null, this);
    }
}
