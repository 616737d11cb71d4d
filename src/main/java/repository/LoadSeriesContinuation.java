/*
 * Frame for a suspended ContentLoader.loadSeries call that holds the API service, the ApiConfig
 * and the series list between steps. On resume it calls loadSeries again with a null first
 * argument and this frame.
 */
package repository;

import app.cache.ContentLoader;
import com.renvalor.debridxtreamiptv.data.remote.XtreamApiService;
import app.cache2.ApiConfig;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadSeriesContinuation extends ContinuationImpl {
    public XtreamApiService service;
    public ApiConfig playlist;
    public List series;
    public Object result;
    public int label;
    public final ContentLoader owner;

    public LoadSeriesContinuation(ContentLoader contentLoader, ContinuationImpl continuation) {
        super(continuation);
        this.owner = contentLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Adds the flag bit without touching the step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadSeries(null, this);
    }
}
