package actions

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import app.series.SeriesFragment
import app.series.SeriesViewModel
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import kotlinx.coroutines.launch

/**
 * The series tab's extras (the fragment's `extras`): the seasons and episodes of each series
 * ([seriesMeta], SeriesCallbacks 5), loaded for the focused series once focus rests on it
 * ([loadExtras], posted by SwitchDispatch 4), and the favourite toggle's host (app.series.SuspendTask 4).
 */
class SeriesFavoriteAction(val owner: SeriesFragment) {
    val screen: SeriesViewModel get() = owner.viewModel
    val handler = Handler(Looper.getMainLooper())
    var pending: Runnable? = null
    val seriesMeta = HashMap<String, Pair<Int, Int>>()

    /** The summary panel the toggle refreshes. */
    val panel: () -> Any? = { owner.detailsView }

    fun showMessage(message: String) = owner.showMessage(message)

    /** A series with no stored episodes is fetched (get_series_info) and its counts shown. */
    fun loadExtras(series: XtreamSeriesInfo) {
        pending = null
        val id = series.series_id ?: return
        if (seriesMeta.containsKey(id)) return
        owner.viewLifecycleOwner.lifecycleScope.launch {
            val detail = try { screen.repository.syncSeriesDetail(id) } catch (e: Exception) { null }
            val episodes = detail?.episodes ?: return@launch
            seriesMeta[id] = Pair(episodes.size, episodes.values.sumOf { it.size })
            owner.detailsView.refresh()
            owner.refreshState()
        }
    }
}
