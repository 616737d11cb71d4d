/*
 * Suspended-call state for HomeViewModel.refreshHome that keeps only the resumed result and label.
 */
package app.home;

public final class HomeRefreshContinuation extends ti.c_2 {
    public Object result;
    public int label;
    public final HomeViewModel this$0;

    public HomeRefreshContinuation(HomeViewModel homeViewModel, ti.c_2 continuation) {
        super(continuation);
        this.this$0 = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Re-enters refreshHome with null and this object after marking label's sign bit.
        label |= Integer.MIN_VALUE;
        return this$0.refreshHome(null, this);
    }
}
