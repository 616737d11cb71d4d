/*
 * Suspended-call state for HomeViewModel.loadSeriesEpisode. It has slots for the continue-watching
 * item, an XtreamSeriesInfo and five strings, plus result and label.
 */
package app.home;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo;

public final class SeriesLoadContinuation extends ti.c_2 {
    public ContinueWatchingItem L$0;
    public String L$1;
    public String L$2;
    public XtreamSeriesInfo L$3;
    public String L$4;
    public String L$5;
    public String L$6;
    public Object result;
    public int label;
    public final HomeViewModel this$0;

    public SeriesLoadContinuation(HomeViewModel homeViewModel, ti.c_2 continuation) {
        super(continuation);
        this.this$0 = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets label's sign bit first, then re-enters loadSeriesEpisode with two nulls and this
        // object, so its inputs come from these slots.
        label |= Integer.MIN_VALUE;
        return this$0.loadSeriesEpisode(null, null, this);
    }
}
