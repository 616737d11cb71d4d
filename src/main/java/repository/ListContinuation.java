/*
 * Holds an item list and a name across a suspension of EpgRepository.checkValid, then calls
 * checkValid again with a null argument and itself.
 */
package repository;

import java.util.ArrayList;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListContinuation extends ContinuationImpl {
    public ArrayList items;
    public String name;
    public Object result;
    public int label;
    public final EpgRepository owner;

    public ListContinuation(EpgRepository epgRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = epgRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE keeps the step and adds the flag bit.
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkValid(null, this);
    }
}
