/*
 * Continuation for ContentRepository.search, with slots for a query, a name, a page number and an
 * item list. It re-enters the static search with the repository passed explicitly, three nulls and
 * this object.
 */
package app.series2;

import java.util.List;

import content.ContentRepository;
import coroutines.Continuation2;

/** Coroutine continuation for {@link ContentRepository#search}. */
public final class SearchContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String query;
    public String name;
    public int page;
    public List items;

    public final ContentRepository repository;

    public SearchContinuation(ContentRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only bit 31 is added, so a state of 1 becomes 0x80000001, a negative int.
        state |= 0x80000000;
        return ContentRepository.search(repository, null, null, null, this);
    }
}
