/*
 * Continuation for ContentRepository.loadStreams, with string slots and an iterator. invokeSuspend
 * keeps the resumed value in result, then calls loadStreams again with three nulls and itself.
 */
package app.series2;

import java.util.Iterator;

import content.ContentRepository;
import coroutines.Continuation2;

/** Coroutine continuation for {@link ContentRepository#loadStreams}. */
public final class LoadStreamsContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;
    public String name;
    public String url;
    public Iterator iterator;

    public final ContentRepository repository;

    public LoadStreamsContinuation(ContentRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR with the top bit turns a state of 2 into 0x80000002 and leaves the low bits alone.
        state |= 0x80000000;
        return repository.loadStreams(null, null, null, this);
    }
}
