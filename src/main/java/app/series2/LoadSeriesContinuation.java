/*
 * Continuation for ContentRepository.loadSeries, with slots for an id, one listing and an
 * ArrayList of items. On resume it records the result, then re-enters loadSeries with four nulls
 * and itself.
 */
package app.series2;

import java.util.ArrayList;

import content.ContentRepository;
import coroutines.Continuation2;

/** Coroutine continuation for {@link ContentRepository#loadSeries}. */
public final class LoadSeriesContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String id;
    public SiblingListing item;
    public ArrayList items;

    public final ContentRepository repository;

    public LoadSeriesContinuation(ContentRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only bit 31 changes, so a state of 6 becomes 0x80000006, a negative int.
        state |= 0x80000000;
        return repository.loadSeries(null, null, null, null, this);
    }
}
