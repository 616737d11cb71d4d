/*
 * Continuation for ContentRepository.updateProgress, with public id, title and url slots. Resuming
 * records the value, then calls updateProgress again with three nulls and this object.
 */
package app.series2;

import content.ContentRepository;
import coroutines.Continuation2;

/** Coroutine continuation for {@link ContentRepository#updateProgress}. */
public final class UpdateProgressContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;
    public String title;
    public String url;

    public final ContentRepository repository;

    public UpdateProgressContinuation(ContentRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting bit 31 leaves the others intact, so a state of 5 becomes 0x80000005.
        state |= 0x80000000;
        return repository.updateProgress(null, null, null, this);
    }
}
