/*
 * Resumes SeriesRepository.observe by storing the incoming value, then calling observe on the
 * captured repository with null and this object.
 */
package app.series2;

import coroutines.Continuation2;

/** Coroutine continuation for {@link SeriesRepository#observe}. */
public final class ObserveContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;

    public final SeriesRepository repository;

    public ObserveContinuation(SeriesRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only bit 31 is set, so a state of 1 becomes 0x80000001.
        state |= 0x80000000;
        return repository.observe(null, this);
    }
}
