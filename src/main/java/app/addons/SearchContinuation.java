/*
 * Carries a suspended MediaFusionFetcher.search call across suspension: its fields keep the name,
 * content type, query, season and episode numbers and an iterator between resumptions. Resuming
 * stores the result, sets the sign bit of label and calls search again with this object and null
 * for the other four arguments.
 */
package app.addons;

import com.renvalor.debridxtreamiptv.data.model.ContentType;

import java.util.Iterator;

import suspending.ContinuationImpl;

public final class SearchContinuation extends ContinuationImpl {
    public String name;
    public ContentType contentType;
    public String query;
    public Object result;
    public Integer seasonNumber;
    public Integer episodeNumber;
    public Iterator iterator;
    public int label;

    public final MediaFusionFetcher owner;

    public SearchContinuation(MediaFusionFetcher owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;
        this.label |= Integer.MIN_VALUE;

        return MediaFusionFetcher.search(owner, null, null, null, null, this);
    }
}
