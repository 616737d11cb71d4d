/*
 * Keeps a buffer list, a key and an item list while ContentRepository.save is suspended, and when
 * resumed calls save again with two null arguments and this frame.
 */
package repository;

import content.ContentRepository;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveContinuation extends ContinuationImpl {
    public ArrayList buffer;
    public String key;
    public Object result;
    public List items;
    public final ContentRepository owner;
    public int label;

    public SaveContinuation(ContentRepository contentRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the flag bit and leaves the step alone.
        this.label |= Integer.MIN_VALUE;
        return this.owner.save(null, null, this);
    }
}
