/*
 * Suspended-call state for HomeRouter.openItem, with slots for a context, an item and a boolean in
 * Z$0, plus result and label.
 */
package app.home;

import android.content.Context;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

public final class ContinueWatchingLoadContinuation extends ti.c_2 {
    public Context L$0;
    public ContinueWatchingItem L$1;
    public boolean Z$0;
    public Object result;
    public int label;
    public final HomeRouter this$0;

    public ContinueWatchingLoadContinuation(HomeRouter homeRouter, ti.c_2 continuation) {
        super(continuation);
        this.this$0 = homeRouter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets label's sign bit, then re-enters openItem with nulls, false and this object; the
        // real arguments live in the slots above.
        label |= Integer.MIN_VALUE;
        return this$0.openItem(null, null, false, this);
    }
}
