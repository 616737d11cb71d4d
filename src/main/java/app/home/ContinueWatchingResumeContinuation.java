/*
 * Suspended-call state for HomeViewModel.resumeItem, with slots for a ContinueWatchingItem and a
 * string, plus result and label.
 */
package app.home;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

public final class ContinueWatchingResumeContinuation extends ti.c_2 {
    public ContinueWatchingItem L$0;
    public String L$1;
    public Object result;
    public int label;
    public final HomeViewModel this$0;

    public ContinueWatchingResumeContinuation(HomeViewModel homeViewModel, ti.c_2 continuation) {
        super(continuation);
        this.this$0 = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks label's sign bit and re-enters the static resumeItem with null arguments, leaving
        // the item and string slots as its inputs.
        label |= Integer.MIN_VALUE;
        return HomeViewModel.resumeItem(this$0, null, null, this);
    }
}
