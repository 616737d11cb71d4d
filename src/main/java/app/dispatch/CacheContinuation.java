/*
 * Holds the query and resumed value for SearchViewModel.resolveCache, which invokeSuspend
 * re-enters statically with the owning view model and this continuation.
 */
package app.dispatch;

public final class CacheContinuation extends ti.c_2 {
    public String query;
    public Object result;
    public int label;
    public final SearchViewModel owner;

    public CacheContinuation(SearchViewModel owner, ti.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SearchViewModel.resolveCache(this.owner, null, this);
    }
}
