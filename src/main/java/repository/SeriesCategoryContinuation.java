/*
 * Saved state for EpgRepository.loadSeriesCategory. It resumes by storing the value, flagging
 * label and calling loadSeriesCategory with three nulls and itself.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.SeriesCategoryState;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SeriesCategoryContinuation extends ContinuationImpl
{
    public final EpgRepository epgRepository;


    public String key;


    public String secondKey;


    /**
     * key, secondKey and this state object are not set here; the resumed call can keep its two
     * strings and a category state in them between suspensions.
     */
    public SeriesCategoryState seriesCategoryState;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public SeriesCategoryContinuation(final EpgRepository epgRepository, final ContinuationImpl completion)
    {
        super(completion);
        this.epgRepository = epgRepository;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.epgRepository.loadSeriesCategory(null, null, null, this);
    }
}
