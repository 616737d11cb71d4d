/*
 * Resumes ContentRepository.clearCache through its static form. It passes the repository
 * explicitly, null for the remaining argument and this object as continuation. id is a public
 * slot.
 */
package app.series2;

import content.ContentRepository;
import coroutines.Continuation2;

/** Coroutine continuation for {@link ContentRepository#clearCache}. */
public final class ClearCacheContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;

    public final ContentRepository repository;

    public ClearCacheContinuation(ContentRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR with the top bit keeps the lower 31 bits, so a state of 3 turns into 0x80000003.
        state |= 0x80000000;
        return ContentRepository.clearCache(repository, null, this);
    }
}
