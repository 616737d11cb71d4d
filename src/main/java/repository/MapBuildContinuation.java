/*
 * Keeps the state of ContentRepository.buildMap across suspensions. It resumes the method by
 * storing the value, flagging label and calling buildMap with three nulls and itself.
 */
package repository;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import content.ContentRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MapBuildContinuation extends ContinuationImpl
{
    public final ContentRepository contentRepository;


    public Map map;


    /**
     * map, buildProgress, linkedMap, iterator, key and index are all public and never assigned in
     * this class; they give the resumed call slots for a map being built, a progress object and a
     * loop position.
     */
    public BuildProgressContinuation buildProgress;


    public LinkedHashMap linkedMap;


    public Iterator iterator;


    public String key;


    public int index;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public MapBuildContinuation(final ContentRepository contentRepository, final ContinuationImpl completion)
    {
        super(completion);
        this.contentRepository = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.contentRepository.buildMap(null, null, null, this);
    }
}
