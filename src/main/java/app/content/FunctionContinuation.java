/*
 * Holds the saved locals of a suspended HomeRowsLoader.buildSection call so it can resume.
 * invokeSuspend stores the result, sets the sign bit of label, and calls buildSection again with
 * null arguments and this object, so the loader rebuilds its state from these fields.
 */
package app.content;

import java.util.List;

import continuation.Continuation;
import coroutine.Continuation2;

public final class FunctionContinuation extends Continuation2 {
    public List entries;
    public String name;
    public String token;
    public RowLoadParams config;
    public List items;
    public Object result;
    public int label;
    public DebridCatalogViewModel owner;

    public FunctionContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return HomeRowsLoader.INSTANCE.buildSection(null, null, null, null, null, null, null, this);
    }
}
