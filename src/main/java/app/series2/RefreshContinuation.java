/*
 * Continuation for ContentRepository.refresh that keeps only result and state. Resuming saves the
 * value, then re-enters refresh with three nulls and this object.
 */
package app.series2;

import content.ContentRepository;
import coroutines.Continuation2;

/** Continuation for {@link ContentRepository#refresh}. */
public final class RefreshContinuation extends Continuation2 {
    public Object result;
    public int state;

    public final ContentRepository repository;

    public RefreshContinuation(ContentRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The OR keeps the lower bits, so a state of 3 becomes 0x80000003.
        state |= 0x80000000;
        return repository.refresh(null, null, null, this);
    }
}
