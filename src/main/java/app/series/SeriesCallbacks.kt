/*
 * Routes several series-screen callbacks through one function class, picking the behaviour by the
 * kind number given at construction. Each branch casts its argument to the type it expects, so a
 * wrong argument throws ClassCastException. Kinds 0 and 2 update screen state and return Unit.
 * Kinds 1, 3 and the fallback return lookups, and kind 4 starts a coroutine on the view lifecycle.
 */
package app.series

import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import app.series.SeriesFragment.ScreenAdapter
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import kotlinx.coroutines.launch

class SeriesCallbacks(val viewModel: SeriesFragment, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val state = value as CombinedLoadStates
                // The load state is stored before refreshState runs, so the refresh sees the new
                // value.
                viewModel.loadState = state
                val screenAdapter: ScreenAdapter = viewModel.listState
                screenAdapter.applyLoadState(state, false)
                viewModel.refreshState()
                return Unit
            }
            1 -> {
                // A null id returns null without a lookup.
                val id = value as String? ?: return null
                return viewModel.indexById.get(id)
            }
            2 -> {
                val category = value as XtreamCategory
                val id = category.category_id
                // A missing category id is stored and dispatched as the empty string.
                viewModel.selectedCategoryId = id ?: ""
                viewModel.viewModel.dispatch(SelectCategory(viewModel.selectedCategoryId))
                return Unit
            }
            3 -> {
                val id = value as String
                return viewModel.viewModel.contentLoader.lookup(id)
            }
            4 -> {
                val series = value as XtreamSeriesInfo
                val mediaRowAdapter = viewModel.extras
                // A series with no id is skipped, and nothing is launched.
                val seriesId = series.series_id ?: return Unit
                val seriesFavoritesStore = mediaRowAdapter.owner as SeriesFragment
                val lifecycleOwner = seriesFavoritesStore.viewLifecycleOwner
                val key = seriesId
                // The task runs in the view lifecycle scope, so it is cancelled when the
                // fragment's view is destroyed.
                lifecycleOwner.lifecycleScope.launch(
                    block = SuspendTask(mediaRowAdapter, key, series, null, 4)
                )
                return Unit
            }
            else -> {
                val id = value as String
                val mediaRowAdapter = viewModel.extras
                // Any other kind reads seriesMeta as a map from id to a pair of counts, and an
                // unknown id returns null.
                val pair = (mediaRowAdapter.seriesMeta as Map<String, Pair<Int, Int>>)[id]
                return pair
            }
        }
    }
}
