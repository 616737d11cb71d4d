/*
 * Saved state for a suspended MemoryMonitor.poll call, holding the iterator and index it was
 * walking. invokeSuspend stores the result, sets the sign bit of label, and calls poll again with
 * this object to resume it.
 */
package memory;

import java.util.Iterator;

import coroutine.Continuation2;

public final class PollContinuation extends Continuation2 {
    public Object result;
    public Iterator iterator;
    public int index;
    public int label;
    public final MemoryMonitor owner;

    public PollContinuation(MemoryMonitor memoryMonitor, Continuation2 completion) {
        super(completion);
        this.owner = memoryMonitor;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return MemoryMonitor.poll(this.owner, this);
    }
}
