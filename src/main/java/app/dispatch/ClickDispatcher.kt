/*
 * Routes a View click to one of many handlers. Each instance holds a numeric kind, a target and a
 * payload, and onClick switches on kind to cast both to the types that branch expects. Most
 * branches pass the payload to a stored callback or adapter field. A few change screen state
 * first: sort chips are redrawn before the new order is sent on, a library tab is switched, a
 * debrid setup is checked before a catalog reload, and a season sheet is built. A target or
 * payload of the wrong type throws ClassCastException, and any unmatched kind falls to the final
 * branch.
 */
package app.dispatch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.u0_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache3.EpisodeEntity2
import app.content.DebridContentItem
import app.content.DebridRow
import app.db.iptv.QueryDispatcher
import app.dispatch2.SwitchDispatch
import app.episodes.EpisodeItem
import app.filter.SizeFilterAdapter
import app.filter.SizeFilterOption
import app.flow.RefreshCatalogBlock
import app.home.focus.BindingHolder
import app.movie.detail.SimilarAdapter
import app.movie.detail.VodBrowseFragment
import app.movie.detail.VodSelectionHost
import app.movie.detail.VodSortChoice
import app.movie.detail.VodSortMode
import app.phone.browse.BrowseCallback
import app.phone.browse.FilterController
import app.phone.browse.PhoneBrowseAdapter
import app.phone.browse.PhoneBrowseItem
import app.phone.browse.PhoneListAdapter
import app.phone.detail.DetailCallbackSet
import app.phone.detail.EpisodeCallbacks
import app.phone.detail.PhoneDetailModel
import app.phone.detail.PhoneSeason
import app.player.CategoryCallback
import app.player.ChannelAdapter
import app.player.MultiModeAdapter
import app.series.ContentListAdapter
import app.series.DetailPresenter
import app.series.LanguageChipAdapter
import app.series.SortFragment
import app.series.SortOrder
import app.settings.ContentAdapter
import app.settings.DismissOnClick
import app.settings.SettingsViewHolder
import app.settings2.AddonRepository
import app.sheet.OptionsBottomSheet
import app.sources.VodItem
import app.ui2.HomeAdapter
import app.ui2.LibraryScreen
import app.ui2.LiveFragment
import app.ui2.RowClickHandler
import app.ui2.Top10Row
import app.vod.VodCallback
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import java.util.ArrayList
import repository.Stream
import tl.e0_2
import ui.settings.adapters.CategoryAdapter
import ui.settings.adapters.CategoryViewHolder

/** Generic click listener; [kind] selects which target/payload pair is handled. */
class ClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {
    /**
     * The clicked view is never read; only the kind, target and payload given at construction
     * decide what happens.
     */
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (target as LoadJob).onEditTextClicked(payload as EditText)
            // 1 (the series detail's episode rows) is app.series.ClickDispatcher.
    2 -> (target as LanguageChipAdapter).let { it.callback(payload as String) }
    // Chip i is matched to SortOrder.values()[i], so the chips must sit in enum order and be no
    // more than the enum constants, or the lookup goes out of bounds.
    3 -> (target as SortFragment).let { frag ->
        val order  = payload as SortOrder
        frag.sortOrder = order
        val values = SortOrder.values()
        for (i in 0 until frag.llSortChips.childCount) {
            (frag.llSortChips.getChildAt(i) as? TextView)
                ?.let { SortFragment.setChipSelected(it, values[i] == frag.sortOrder) }
        }

        // The order is stored on the fragment and the chips are redrawn from it before it is
        // passed to the view model's sortOrderFlow.
        frag.viewModel().sortOrderFlow.l(null, order)
    }
    // 4 (the series detail's season chips) is app.series.ClickDispatcher.
    5 -> (target as SettingsViewHolder).let { holder ->
        val adapter = payload as ContentAdapter
        // A value of -1 from b() is skipped. Any other value indexes the adapter's data list, and
        // the item and its index go to the extra callback.
        holder.b().takeIf { it != -1 }?.let { pos ->
            @Suppress("UNCHECKED_CAST")
            (adapter.extra as (Any?, Int) -> Unit)
                .invoke((adapter.data as ArrayList<*>)[pos], pos)
        }
    }
    // The adapter's clickHandler must be an ActionDispatcher, which is invoked with the clicked
    // category.
    6 -> (target as ContentListAdapter).let { adapter ->
        val category = payload as XtreamCategory
        (adapter.clickHandler as ActionDispatcher).invoke(category)
    }
    7 -> (target as ChannelAdapter).let { adapter ->
        val output = payload as XtreamStream
        adapter.navigator(output)
    }
    8 -> (target as app.player.EpisodeViewHolder).let { holder ->
        val entity = payload as EpisodeEntity2
        holder.episodeSelectListener.invoke(entity)
    }
    9 -> (target as MultiModeAdapter).let { adapter ->
        val category = payload as XtreamCategory
        (adapter.source as CategoryCallback).invoke(category)
    }
    // This uses the same -1 guard as kind 5, but the position indexes categories, and only the
    // category goes to onSelect.
    10 -> (target as CategoryAdapter).let { adapter ->
        val holder = payload as CategoryViewHolder
        holder.b().takeIf { it != -1 }?.let { pos ->
            adapter.onSelect.invoke(adapter.categories[pos])
        }
    }
    12 -> (target as VodSelectionHost).let { host ->
        host.onVodSelected(payload as Stream)
    }
    // This follows the same chip pattern as kind 3, so chip order must match
    // VodSortChoice.values().
    14 -> (target as VodBrowseFragment).let { frag ->
        val choice = payload as VodSortChoice
        frag.sortChoice = choice
        val values = VodSortChoice.values()
        for (i in 0 until frag.llSortChips.childCount) {
            (frag.llSortChips.getChildAt(i) as? TextView)?.let {
                VodBrowseFragment.setChipSelected(it, values[i] == frag.sortChoice)
            }
        }
        // Each chip choice maps to one sort mode, for example YEAR gives NEWEST and ADDED gives
        // RECENTLY_ADDED. The when has no else, so it must cover every VodSortChoice constant.
        val mode = when (choice) {
            VodSortChoice.ADDED  -> VodSortMode.RECENTLY_ADDED
            VodSortChoice.RATING -> VodSortMode.TOP_RATED
            VodSortChoice.NAME   -> VodSortMode.A_TO_Z
            VodSortChoice.YEAR   -> VodSortMode.NEWEST
        }
        frag.viewModel().sortModeFlow.l(null, mode)
    }
    // Here the target is itself the handler: a function that takes the XtreamVodInfo payload.
    15 -> {
        @Suppress("UNCHECKED_CAST")
        (target as (XtreamVodInfo) -> Unit).invoke(payload as XtreamVodInfo)
    }
    // 16 (a phone browse card) is app.phone.browse.ClickDispatcher.
    17 -> (target as BrowseCallback).let { callback ->
        val category = payload as XtreamCategory
        // A category with a null category_id is passed on as an empty string, not as null.
        callback.invoke(category.category_id ?: "")
    }
    // Kinds 18 and 25 both take a ContentAdapter target, but they read different fields: extra as
    // a BrowseCallback here, and items as a function below.
    18 -> (target as ContentAdapter).let { adapter ->
        val item = payload as ContinueWatchingItem
        (adapter.extra as BrowseCallback).invoke(item)
    }
    // 19 (Apply of the phone browse filter sheet) is app.phone.browse.ClickDispatcher.
    20 -> (target as (String) -> Unit).invoke(payload as String)
    21 -> (target as VodCallback).let { callback ->
        callback.onSelect(payload as VodItem)
    }
    22 -> (target as PhoneListAdapter).let { adapter ->
        val row = payload as Top10Row
        (adapter.content as QueryDispatcher).invoke(row)
    }
    // The tab is set first so that updateTabs and showItems both read the new value.
    23 -> (target as LibraryScreen).let { lib ->
        lib.selectedTab = payload as String
        lib.updateTabs()
        lib.showItems()
    }
    25 -> (target as ContentAdapter).let { adapter ->
        val item = payload as DebridContentItem
        @Suppress("UNCHECKED_CAST")
        (adapter.items as (DebridContentItem) -> Unit).invoke(item)
    }
    // This branch runs when the user says the debrid setup is done. It stays put with a toast
    // unless at least one addon is saved or an API key is present.
    26 -> (target as Context).let { ctx ->
        val holder = payload as BindingHolder
        // A new AddonRepository is built from the application context on every click.
        val repository = AddonRepository(ctx.applicationContext)
        // Stay here while neither addons nor a key are saved.
        if (repository.addons().isEmpty()) {
            val key = repository.apiKey()
            // A missing key and a blank key are treated the same, so an empty or whitespace-only
            // key still shows the toast and returns.
            if (key == null || key.isBlank()) {
                Toast.makeText(ctx, R.string.debrid_still_not_connected, Toast.LENGTH_LONG).show()
                return
            }
        }
        // Past the check, the holder is marked loaded and refreshed before the catalog work
        // starts.
        holder.loaded = true
        holder.refresh()
        val frag = holder.fragment as LiveFragment
        val catalog = frag.catalog()
        // A RefreshCatalogBlock for the same catalog is handed to e0_2.w, and then
        // catalog().refresh(true) is also called directly.
        e0_2.w(
            u0_2.f(catalog),
            null,
            null,
            RefreshCatalogBlock(catalog, null, 5),
            3
        )
        frag.catalog().refresh(true)
    }
    27 -> (target as PhoneDetailModel).let { model ->
        val p = payload as DetailPresenter
        // With no seasons, the click does nothing and no sheet is built.
        if (model.seasons.isNotEmpty()) {
            val ctx = p.context as Context
            val inflater = p.inflater as LayoutInflater
            val onSeasonSelected =
                (p.callbacks as DetailCallbackSet).onSeasonSelected
            val dialog = OptionsBottomSheet(ctx)
            val view = inflater.inflate(R.layout.sheet_phone_seasons, null)
            dialog.setContentView(view)
            view.findViewById<TextView>(R.id.phone_seasons_total).text =
                ctx.getString(R.string.phone_season_total, model.seasons.size)
            view.findViewById<View>(R.id.phone_seasons_close)
                .setOnClickListener(DismissOnClick(dialog, 5))
            val list = view.findViewById<RecyclerView>(R.id.phone_seasons_list)
            list.layoutManager = LinearLayoutManager(1)
            // The season list gets the current selection and a SwitchDispatch that holds both the
            // season callback and the dialog.
            list.adapter = ContentAdapter(
                model.seasons,
                model.selectedSeason,
                SwitchDispatch(23, onSeasonSelected, dialog),
            )
            val selected = model.selectedSeason
            // This finds the list index of the selected season. For example, seasons 1, 2 and 3
            // with season 3 selected give index 2, which is passed to m0. Index 0 (already first)
            // and -1 (not found) skip that call.
            val index = model.seasons.indexOfFirst { it.seasonNumber == selected }
            if (index > 0) list.m0(index)
            dialog.show()
        }
    }
    // Kind 28 forwards the episode to onEpisodeSelected. Every kind not listed reaches the final
    // branch, which reads a ContentAdapter's data as a SwitchDispatch and invokes it with the
    // PhoneSeason payload's season number.
    28 -> (target as EpisodeCallbacks).let { callbacks ->
        callbacks.onEpisodeSelected(payload as EpisodeItem)
    }
    else -> (target as ContentAdapter).let { adapter ->
        val season = payload as PhoneSeason
        (adapter.data as SwitchDispatch).invoke(season.seasonNumber)
    }
}
}
}
