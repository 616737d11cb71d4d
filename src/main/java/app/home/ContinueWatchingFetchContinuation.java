/*
 * Suspended-call state for HomeRouter.fetchItem. It has typed slots L$0 to L$3 for a context, an
 * item, a GuideFragment and a string, plus result and label.
 */
package app.home;

import android.content.Context;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

public final class ContinueWatchingFetchContinuation extends ti.c_2 {
    public Context L$0;
    public ContinueWatchingItem L$1;
    public GuideFragment L$2;
    public String L$3;
    public Object result;
    public int label;
    public final HomeRouter this$0;

    public ContinueWatchingFetchContinuation(HomeRouter homeRouter, ti.c_2 continuation) {
        super(continuation);
        this.this$0 = homeRouter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // After setting label's sign bit, it re-enters the static fetchItem with null arguments
        // and this object, so the inputs must come from the slots saved here.
        label |= Integer.MIN_VALUE;
        return HomeRouter.fetchItem(this$0, null, null, null, null, this);
    }
}
