/*
 * Suspended-call state for HomeRouter.saveProgress, with one item slot, the resumed result and
 * label.
 */
package app.home;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

public final class ContinueWatchingSaveContinuation extends ti.c_2 {
    public ContinueWatchingItem L$0;
    public Object result;
    public int label;
    public final HomeRouter this$0;

    public ContinueWatchingSaveContinuation(HomeRouter homeRouter, ti.c_2 continuation) {
        super(continuation);
        this.this$0 = homeRouter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // Passes null for the item, so saveProgress must read it from L$0 once label's sign bit is
        // set.
        return this$0.saveProgress(null, this);
    }
}
