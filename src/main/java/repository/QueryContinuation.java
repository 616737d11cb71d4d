/*
 * Keeps a key, a query string and a value across a suspension of EpgRepository.query, and calls
 * query again with a null argument when resumed.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueryContinuation extends ContinuationImpl {
    public String key;
    public Object result;
    public String query;
    public final EpgRepository owner;
    public int label;
    public Object value;

    public QueryContinuation(EpgRepository epgRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = epgRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit while the step stays put.
        this.label |= Integer.MIN_VALUE;
        return this.owner.query(null, this);
    }
}
