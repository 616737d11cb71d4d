/*
 * Dispatches one-argument callbacks from the phone browse screen by kind, casting the argument to
 * the type each branch expects, so an argument of the wrong type throws ClassCastException. The
 * branches either route to fragment methods for navigation, details, queries and
 * continue-watching, or push new filter and sort values into the view model of the current
 * section: the watchlist view model for series sections and the browse view model otherwise. Kind
 * 7 reacts to paging load states by toggling the skeleton placeholders and choosing one of three
 * state panels, whose buttons are BrowseAction instances that call back into the same fragment.
 */
package app.phone.browse

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import app.labels.CategoryNames
import app.movie.detail.VodSortOption as BrowseSort
import app.navigation.Navigator
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import kotlinx.coroutines.launch

/** Callbacks from the section picker, items, filter and sort sheets, category sheet, continue row and paging load states. */
class BrowseCallback(private val fragment: PhoneBrowseFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val section = p1 as String
                fragment.parentFragmentManager.popBackStack()
                Navigator.navigate(fragment, section) {}
            }
            1 -> fragment.openDetails(p1 as PhoneBrowseItem)
            2 -> {
                fragment.sortOrder = p1 as Selection
                // The selection is stored on the fragment first because buildSearchTerms here and
                // activeCount below both read it through fragment.sortOrder.
                val selectedQuery = fragment.sortOrder.buildSearchTerms(fragment.selectedCategoryName())
                if (fragment.isSeriesSection()) fragment.getWatchlistViewModel().filters.value = selectedQuery
                else fragment.getBrowseViewModel().filters.value = selectedQuery

                val filterButton = fragment.chrome.filtersChip
                val filterContext = filterButton.context
                val activeFilters = fragment.sortOrder.activeCount()
                // With no active filters the chip shows the plain label; with, say, 2 active it
                // shows the label, two spaces and 2, and switches to the active background and
                // cyan text.
                filterButton.text = if (activeFilters == 0) {
                    filterContext.getString(R.string.phone_filters)
                } else {
                    filterContext.getString(R.string.phone_filters) + "  " + activeFilters
                }
                filterButton.setBackgroundResource(if (activeFilters == 0) R.drawable.bg_phone_chip else R.drawable.bg_phone_chip_active)
                filterButton.setTextColor(ContextCompat.getColor(filterContext, if (activeFilters == 0) R.color.phone_text_primary else R.color.phone_cyan))
                fragment.list.scrollToPosition(0)
            }
            3 -> {
                val key = p1 as String
                fragment.sortKey = key
                // The key must be the exact name of a SeriesSort or BrowseSort constant, depending
                // on the section; valueOf throws IllegalArgumentException for any other string,
                // after sortKey has already been set.
                if (fragment.isSeriesSection()) fragment.getWatchlistViewModel().sortMode.value = SeriesSort.valueOf(key) else fragment.getBrowseViewModel().sortMode.value = BrowseSort.valueOf(key)
                // Update the visible sort label right away.
                fragment.view?.findViewById<TextView>(R.id.phone_browse_sort)?.text = fragment.sortLabel()
                fragment.list.scrollToPosition(0)
            }
            4 -> fragment.submitQuery(p1 as String)
            5 -> {
                val item = p1 as PhoneBrowseItem
                // Launched in the view lifecycle scope, so the click work is cancelled if the
                // fragment's view is destroyed first.
                fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.continueCallback.onClick(item) }
            }
            6 -> fragment.lazyState.value.open(p1 as ContinueWatchingItem)
            7 -> {
                val refresh = (p1 as CombinedLoadStates).refresh
                val root = fragment.view
                if (root != null) {
                    val countView = root.findViewById<TextView>(R.id.phone_browse_count)
                    // A category missing from the counts map leaves the count text empty; a
                    // present count is grouped in the default locale, so 12345 shows as 12,345
                    // where commas group digits.
                    val count = fragment.categoryCounts[fragment.selectedCategoryId]
                    val countText = if (count != null) String.format("%,d", count) else null
                    countView.text = countText ?: ""
                    val isEmpty = fragment.adapter.itemCount == 0
                    val isError = refresh is LoadState.Error
                    val skeleton = fragment.skeleton
                    // Placeholders only while the grid is empty and not failed.
                    val showSkeleton = isEmpty && !isError
                    // The skeleton is only flagged and redrawn when its state changes, so repeated
                    // load-state events do not rebind it each time.
                    if (skeleton.enabled != showSkeleton) {
                        skeleton.enabled = showSkeleton
                        skeleton.notifyDataSetChanged()
                    }
                    val isNotLoading = refresh is LoadState.NotLoading
                    // Trace: an empty grid while refresh is Loading is neither an error nor
                    // NotLoading, so it reaches the last branch, which hides the panel while the
                    // skeleton shows.
                    val stateView = fragment.view?.findViewById<View>(R.id.phone_browse_state)
                    if (stateView != null) {
                        if (isError) {
                            stateView.visibility = View.VISIBLE
                            val states = fragment.states
                            val retry = BrowseAction(fragment, 0)
                            val container = states.container
                            val title = container.context.getString(R.string.phone_state_error_title)
                            val body = container.context.getString(R.string.phone_state_error_body)
                            val retryLabel = container.context.getString(R.string.phone_retry)
                            // The retry button uses BrowseAction kind 0, which calls
                            // adapter.retry().
                            states.show(R.drawable.ic_error_network, title, body, Pair(retryLabel, retry), null)
                        } else if (isEmpty && isNotLoading) {
                            if (fragment.categories.isNotEmpty()) {
                                // Empty category: offer all titles or a retry.
                                stateView.visibility = View.VISIBLE
                                val states = fragment.states
                                val category = fragment.categories.firstOrNull { it.category_id == fragment.selectedCategoryId }
                                // If the selected id matches no loaded category, the title is
                                // built with an empty name.
                                val categoryName = category?.let { CategoryNames.displayName(fragment.requireContext(), it) } ?: ""
                                // Kind 2 submits the first category's id; kind 3 retries the
                                // adapter.
                                val showAll = BrowseAction(fragment, 2)
                                val retry = BrowseAction(fragment, 3)
                                val container = states.container
                                val title = container.context.getString(R.string.phone_state_empty_category_title, categoryName)
                                val body = container.context.getString(R.string.phone_state_empty_category_body)
                                val allLabel = container.context.getString(R.string.phone_state_all_titles)
                                val primary = Pair(allLabel, showAll)
                                val retryLabel = container.context.getString(R.string.phone_retry)
                                states.show(R.drawable.ic_filter, title, body, primary, Pair(retryLabel, retry))
                            } else {
                                // Empty catalogue: offer a recheck.
                                stateView.visibility = View.VISIBLE
                                val states = fragment.states
                                // Kind 1 also calls adapter.retry().
                                val recheck = BrowseAction(fragment, 1)
                                val container = states.container
                                val title = container.context.getString(R.string.phone_state_empty_catalogue_title)
                                val body = container.context.getString(R.string.phone_state_empty_catalogue_body)
                                val recheckLabel = container.context.getString(R.string.phone_state_recheck)
                                states.show(R.drawable.ic_error_network, title, body, Pair(recheckLabel, recheck), null)
                            }
                        } else {
                            stateView.visibility = View.GONE
                            val states = fragment.states
                            // The shown panel view is removed from the container and the reference
                            // cleared, so the container holds no panel while results are
                            // displayed.
                            val current = states.currentView
                            if (current != null) {
                                states.container.removeView(current)
                            }
                            states.currentView = null
                        }
                    }
                }
            }
            else -> fragment.submitQuery(p1 as String)
        }
    }
}
