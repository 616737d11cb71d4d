/*
 * Keeps the state of ContentRepository.fetchStreamUrl across suspensions. A resume stores the
 * value, sets the top bit of label and calls fetchStreamUrl on the same repository with a null
 * argument and this object.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.remote.XtreamApiService;

import content.ContentRepository;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.ui.ProgressInfo;
import progress.ProgressTracker;

public final class StreamUrlContinuation extends ContinuationImpl
{
    public final ContentRepository contentRepository;


    public int label;


    public String key;


    public ProgressInfo progressInfo;


    public XtreamApiService apiService;


    public ProgressTracker progressTracker;


    /**
     * index, count, total and offset, like the progress, API service and tracker fields above, are
     * never assigned in this class; they are slots where the resumed call can keep counters and
     * working objects between suspension points.
     */
    public int index;


    public int count;


    public int total;


    public int offset;


    public Object result;

    /**
    * Initializes the instance.
    */
    public StreamUrlContinuation(final ContentRepository contentRepository, final ContinuationImpl completion)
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
        return this.contentRepository.fetchStreamUrl(null, this);
    }
}
