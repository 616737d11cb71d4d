/*
 * Saved state for a suspended MemoryMonitor.drain call, holding its iterator, index and current
 * level. invokeSuspend records the result, sets the sign bit of label, and re-enters drain with
 * this object so that drain resumes from these fields.
 */
package memory;

import java.util.Iterator;

import coroutine.Continuation2;

public final class DrainContinuation extends Continuation2 {
    public Object result;
    public Iterator iterator;
    public int index;
    public MemoryLevel entry;
    public int label;
    public final MemoryMonitor owner;

    public DrainContinuation(MemoryMonitor memoryMonitor, Continuation2 completion) {
        super(completion);
        this.owner = memoryMonitor;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return MemoryMonitor.drain(this.owner, null, this);
    }
}
