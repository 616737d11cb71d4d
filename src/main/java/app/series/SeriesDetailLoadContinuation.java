/*
 * Resumption state for SeriesDetailActivity.loadSeriesInfo: invokeSuspend stores the delivered
 * value, marks resumeState and calls loadSeriesInfo with two null arguments and this object.
 */
package app.series;

import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity;

import ti.c_2;
import api.ApiResult;

public final class SeriesDetailLoadContinuation extends c_2 {
    /**
     * count, index, offset, seriesInfo and seriesKey are left for loadSeriesInfo to fill and read
     * back. Nothing in this class assigns them.
     */
    public int count;
    public int index;
    public int offset;
    public ApiResult seriesInfo;
    public Object result;
    public int resumeState;
    public final SeriesDetailActivity activity;
    public String seriesKey;

    public SeriesDetailLoadContinuation(SeriesDetailActivity seriesDetailActivity, c_2 continuation) {
        super(continuation);
        this.activity = seriesDetailActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag this call as a resumption of the suspended function
        this.resumeState |= Integer.MIN_VALUE;
        return this.activity.loadSeriesInfo(null, null, this);
    }
}
