/*
 * Dispatches a click to one of several unrelated actions, chosen by the integer kind fixed at
 * construction. Each branch casts the three untyped slots to the types its kind expects, so the
 * creator must put matching objects in the right slots or the click fails with a
 * ClassCastException. Most kinds act at once on views, presenters or view models. Kinds 8 and 12
 * instead launch a coroutine in a fragment's view lifecycle scope, so that work is cancelled with
 * the fragment's view.
 */
package app.flow2

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.SeasonCallback
import app.ui2.DiscoverScreenHolder
import app.dispatch2.SwitchDispatch
import app.guide2.GuideFragment
import app.guide2.LiveTvFragment
import app.live.SelectCategory
import app.phone.browse.BrowseCallback
import app.player.ViewActionTask
import app.reflect.ContentBinding
import app.series.DetailBinder
import app.series.DetailPresenter
import app.series.SeriesPosterHolder
import app.series3.FavoriteSeriesJob
import app.series3.SeasonUiModel
import app.series3.SeriesDetailFragment
import app.tasks2.SuspendTask
import app.ui2.OptionsBottomSheet
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlinx.coroutines.launch

/**
 * Click listener whose behaviour is chosen by [kind]; [target], [extra] and [payload]
 * carry the objects each kind works on.
 */
class MultiClickListener(
    private val target: Any?,
    private val extra: Any?,
    private val payload: Any?,
    private val kind: Int
) : View.OnClickListener {

    /**
     * Takes kind first and a String payload, then forwards them to the primary constructor in its
     * target, extra, payload, kind order.
     */
    constructor(kind: Int, target: Any?, extra: Any?, payload: String) : this(target, extra, payload, kind)

    override fun onClick(view: View) {
        val s = ""
        when (kind) {
            1 -> {
                // Function types are erased at runtime, so this cast only checks that target is a
                // two-argument function. Wrong parameter types would fail only when it is called.
                @Suppress("UNCHECKED_CAST")
                val navigate = target as (XtreamSeriesInfo, android.widget.ImageView) -> Unit
                val item = extra as XtreamSeriesInfo
                val holder = payload as SeriesPosterHolder
                navigate(item, holder.ivPoster)
            }
            2 -> {
                val presenter = target as DetailPresenter
                val quality = payload as String
                val popup = extra as PopupWindow
                // The quality is stored on the presenter, then applied, then the views are
                // redrawn. The popup is dismissed only after all three steps.
                presenter.selection = quality
                presenter.applySelection(quality)
                presenter.refreshViews()
                popup.dismiss()
            }
            // 3 (Done of the home-rows picker) is app.settings.MultiClickListener.
            // 4 and 5 (the phone browse sheets' rows) are app.phone.browse.MultiClickListener.
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val dismissAgeSelector = target as () -> Unit
                val viewModel = extra as DiscoverScreenHolder
                // Only this view is cast as nullable. When it is null, the filter is still cleared
                // and refreshed, but focus is not moved.
                val boundView = payload as View?
                dismissAgeSelector.invoke()
                viewModel.filterText = ""
                viewModel.refresh()
                boundView?.requestFocus()
            }
            7 -> {
                val binder = target as DetailBinder
                val desc = extra as TextView
                val btn = payload as TextView
                // Toggles the binder's flag. Collapsed text shows at most 4 lines, and expanded
                // text lifts the limit with Int.MAX_VALUE. The label is read from the updated
                // flag, so after expanding the button shows the less text.
                val expanding = !binder.expanded
                binder.expanded = expanding
                desc.maxLines = if (expanding) Int.MAX_VALUE else 4
                btn.setText(if (binder.expanded) R.string.phone_less else R.string.phone_more)
            }
            8 -> {
                val screen = target as GuideFragment
                val fault = payload as String
                val root = extra as View
                screen.viewLifecycleOwner.lifecycleScope.launch(
                    block = SuspendTask(screen, fault, root, 9)
                )
            }
            9 -> {
                val searchButton = target as View?
                val searchBar = extra as View?
                val searchInput = payload as EditText?
                searchButton?.visibility = View.GONE
                searchBar?.visibility = View.VISIBLE
                searchInput?.requestFocus()
                searchInput?.post(ViewActionTask(searchInput, 12))
            }
            10 -> {
                val category = target as XtreamCategory
                val itemView = extra as View
                val screen = payload as LiveTvFragment
                // A category without an id sends no event, but the channel list lookup below still
                // runs. If no such RecyclerView exists under the item view, nothing more happens.
                category.category_id?.let { id ->
                    screen.viewModel.onEvent(SelectCategory(id))
                }
                itemView.findViewById<RecyclerView>(R.id.phone_live_channels)
                    ?.m0(0)
            }
            11 -> {
                val screen = target as LiveTvFragment
                val view = extra as View
                val stream = payload as XtreamStream
                screen.onStreamSelected(view, stream)
            }
            12 -> {
                val binding = target as ContentBinding
                val series = extra as kotlin.jvm.internal.t_2
                val scheme = payload as String
                (binding.owner as SeriesDetailFragment).viewLifecycleOwner.lifecycleScope.launch(
                    block = FavoriteSeriesJob(series, binding, scheme)
                )
            }
            else -> {
                // Every kind not matched above, including 3, 4 and 5, lands here and must supply a
                // ContentBinding, a SeasonUiModel and a PopupWindow.
                val binding = target as ContentBinding
                val season = extra as SeasonUiModel
                val renderer = payload as PopupWindow
                val screen = (binding.callback as SeasonCallback)
                    .owner as SeriesDetailFragment
                val seasonNumber = season.number
                val pager = screen.viewModel.selectedSeason
                // The view model's selected season is set before the binding is told, and the
                // popup closes last. For a season numbered 2, both receive 2.
                pager.value = seasonNumber
                binding.selectSeason(seasonNumber)
                renderer.dismiss()
            }
        }
    }
}
