/*
 * Keeps SearchBar.load's suspended state: resuming stores the result, sets label's top bit and
 * calls load again with this object.
 */
package app.ui2;

public final class LoadContinuation extends ti.c_2 {
    public Object result;
    public int label;
    public final SearchBar owner;

    public LoadContinuation(final SearchBar searchBar, final ti.c_2 continuation2) {
        super(continuation2);
        this.owner = searchBar;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SearchBar.load(this.owner, null, this);
    }
}
