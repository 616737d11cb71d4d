/*
 * Resumes ContentRepository.saveFavourite. It records the incoming value, then re-enters
 * saveFavourite on the captured repository with three nulls and this object.
 */
package app.series2;

import content.ContentRepository;
import coroutines.Continuation2;

/** Coroutine continuation for {@link ContentRepository#saveFavourite}. */
public final class SaveFavouriteContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;

    public final ContentRepository repository;

    public SaveFavouriteContinuation(ContentRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR sets only the top bit, so a state of 2 reads 0x80000002.
        state |= 0x80000000;
        return repository.saveFavourite(null, null, null, this);
    }
}
