/*
 * Carries SeriesDetailViewModel.findFavorite's state across a suspension: invokeSuspend stores the
 * delivered value in result, marks resumeState and calls findFavorite again with this object as
 * its continuation.
 */
package app.series;

import ti.c_2;

public final class FavoritesLookupContinuation extends c_2 {
    public Object result;
    public int resumeState;
    public final SeriesDetailViewModel viewModel;

    public FavoritesLookupContinuation(SeriesDetailViewModel seriesDetailViewModel, c_2 continuation) {
        super(continuation);
        this.viewModel = seriesDetailViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag this call as a resumption of the suspended function
        this.resumeState |= Integer.MIN_VALUE;
        return this.viewModel.findFavorite(null, this);
    }
}
