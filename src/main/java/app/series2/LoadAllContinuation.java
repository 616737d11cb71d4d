/*
 * Continuation for SeriesRepository.buildGroups, with public slots for collections, iterators,
 * counters and the current entry. invokeSuspend records the resumed value, then calls the static
 * buildGroups with the repository, null and zero placeholders, and itself.
 */
package app.series2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cache3.EpisodeEntity2;
import coroutines.Continuation2;

/** Coroutine continuation for {@link SeriesRepository#buildGroups}. */
public final class LoadAllContinuation extends Continuation2 {
    public Object result;
    public int state;
    public String name;
    public Set keys;
    public Map groups;
    public List list;
    public int pending;
    public Iterator iterator;
    public EpisodeEntity2 entry;
    public Iterator remaining;
    public SiblingListing item;
    public LinkedHashMap map;
    public int index;

    public final SeriesRepository repository;

    public LoadAllContinuation(SeriesRepository repository, Continuation2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR sets bit 31 and keeps every lower bit, so a state of 5 becomes 0x80000005.
        state |= 0x80000000;
        return SeriesRepository.buildGroups(repository, null, 0, 0, null, this);
    }
}
