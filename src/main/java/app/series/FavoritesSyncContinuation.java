/*
 * Resumption state for SeriesDetailViewModel.syncFavorites: invokeSuspend stores the delivered
 * value, marks resumeState and calls the static syncFavorites with the view model, two null
 * arguments and this object.
 */
package app.series;

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity;

import java.util.Collection;
import java.util.Iterator;

import ti.c_2;

public final class FavoritesSyncContinuation extends c_2 {
    /**
     * The id, collection, iterator, current entity and three counters are slots that syncFavorites
     * can read back after a resumption. Nothing in this class sets them.
     */
    public String favoriteId;
    public Collection favorites;
    public Iterator iterator;
    public FavoriteEntity favorite;
    public int position;
    public int index;
    public int size;
    public Object result;
    public int resumeState;
    public final SeriesDetailViewModel viewModel;

    public FavoritesSyncContinuation(SeriesDetailViewModel seriesDetailViewModel, c_2 continuation) {
        super(continuation);
        this.viewModel = seriesDetailViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag this call as a resumption of the suspended function
        this.resumeState |= Integer.MIN_VALUE;
        return SeriesDetailViewModel.syncFavorites(this.viewModel, null, null, this);
    }
}
