/*
 * Collects flow values and routes them by mode. Mode 0 reads a UiState and updates the owner's
 * status views, hero carousel, row store, library screen and Top 10 list. Mode 1 reads a
 * DiscoverState, fills the discover grid and may request another page. Any other mode passes a
 * list to the discover holder. State kept across emits lives on the owner (lastRows) and on the
 * carousel (slideKeys). Each value is cast to the type its mode expects, so a value of the wrong
 * type throws ClassCastException.
 */
package app.ui2

import android.view.View
import android.widget.LinearLayout
import app.content.ContentState
import app.content.DebridContentItem
import app.content.DefaultInstance
import app.content.ErrorState
import app.content.UiState
import app.discover.DiscoverState
import app.discover.Loaded
import app.util.isSeries
import com.debridxtream.tv.R
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

class HomeStateCollector(
    val owner: LiveFragment,
    val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val state = value as UiState
                // Always forward the state to the state views
                owner.stateViews.apply { this.state = state }.render()

                when (state) {
                    is DefaultInstance -> {
                        // Only DefaultInstance shows the syncing message with a spinner; error,
                        // content and any other state clear the status.
                        owner.showStatus(owner.str(R.string.debrid_syncing), loading = true)
                    }
                    is ErrorState -> owner.showStatus(null, false)
                    is ContentState -> {
                        owner.showStatus(null, false)
                        // Skip duplicate emits (same row list)
                        if (state.rows != owner.lastRows) {
                            // lastRows is set before any work is done, so a later emit with an
                            // equal row list skips everything below, including the adapter
                            // refreshes and updateEmptyState.
                            owner.lastRows = state.rows
                            // Items of the trending rows, or of all rows when the trending rows have none
                            val allItems = state.rows
                                .filter { it.id.contains("trending") }
                                .flatMap { it.items }
                                .filter { it.type != "see_all" }
                                .ifEmpty {
                                    // Fallback example: if no row id contains "trending", or those
                                    // rows hold only see_all entries, the items of every row are
                                    // used, in row order.
                                    state.rows
                                        .flatMap { it.items }
                                        .filter { it.type != "see_all" }
                                }

                            // Hero carousel shows the first 5 items
                            val carousel = owner.heroHolder()
                            // With fewer than five items this yields fewer slides, and with none
                            // it yields an empty list. A null year is dropped from the meta, so a
                            // series with year 2021 gets "2021 · " followed by the series label.
                            val slides = allItems.take(5).map { item ->
                                val metaParts = listOfNotNull(
                                    item.year,
                                    owner.str(if (item.type.isSeries()) R.string.code_type_series else R.string.code_type_movie)
                                )
                                // The slide image prefers the backdrop and falls back to the
                                // poster; clicks go through HomeItemLambda with mode 13.
                                StremioHeroSlide(
                                    item.title,
                                    item.rating,
                                    metaParts.joinToString(" \u00b7 "),
                                    item.overview,
                                    item.backdropUrl ?: item.posterUrl,
                                    HomeItemLambda(13, owner, item),
                                    item.type.isSeries()
                                )
                            }
                            // Rebuild the carousel only when the title|backdrop keys change
                            val newKeys = slides.map { "${it.title}|${it.backdropUrl}" }
                            // Only title and backdrop form the key, so new ratings or overviews
                            // under unchanged keys leave the old slides in place.
                            if (newKeys != carousel.slideKeys) {
                                carousel.slideKeys = newKeys
                                carousel.slides = slides
                                // Resetting to 0 keeps the selection inside the new slide range,
                                // which may be shorter than the old one.
                                carousel.selectedIndex = 0
                                carousel.dotsContainer.removeAllViews()
                                // Each dot is 4 dp by 2 dp with a 4 dp end margin; at density 2.0
                                // that gives 8 by 4 px with 8 px spacing, and toInt truncates
                                // fractions.
                                val dotDensity = carousel.itemView.resources.displayMetrics.density
                                carousel.slides.indices.forEach { _ ->
                                    val dot = View(carousel.itemView.context).apply {
                                        layoutParams = LinearLayout.LayoutParams(
                                            (4 * dotDensity).toInt(),
                                            (2 * dotDensity).toInt()
                                        ).apply { marginEnd = (4 * dotDensity).toInt() }
                                        setBackgroundResource(R.drawable.stremio_hero_dot)
                                        isFocusable = false
                                    }
                                    carousel.dotsContainer.addView(dot)
                                }
                                // Called after the dots are added, so there is one dot view for
                                // each slide.
                                carousel.updateDots()
                                // INVISIBLE keeps the container's layout space when there are no
                                // slides, unlike GONE.
                                carousel.contentContainer.visibility = if (carousel.slides.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                                if (carousel.slides.isNotEmpty()) {
                                    carousel.bind()
                                }
                                // Removing any pending autoplay first keeps two timers from
                                // running at once; autoplay restarts only with two or more slides,
                                // first firing after 6000 ms.
                                carousel.handler.removeCallbacks(carousel.autoPlayRunnable)
                                if (carousel.slides.size > 1) {
                                    carousel.handler.postDelayed(carousel.autoPlayRunnable, 6000)
                                }
                            }

                            // Hand the rows to the row adapter
                            owner.iptvRepository?.let { repository ->
                                repository.store.apply { rows = state.rows }.refresh()
                            }

                            // Feed Library tab data (Continue Watching + Saved)
                            owner.libraryScreen?.apply {
                                // A missing row gives an empty list rather than null, and see_all
                                // placeholder entries are removed.
                                watchingItems = state.rows.firstOrNull { it.id == "continue_watching" }?.items
                                    ?.filter { it.type != "see_all" } ?: emptyList()
                                savedItems = state.rows.firstOrNull { it.id == "my_library" }?.items
                                    ?.filter { it.type != "see_all" } ?: emptyList()
                            }?.showItems()

                            // Top 10 rows from the same items as the hero carousel, limited to 10
                            owner.discoverHolder?.apply {
                                // Ranks 1 to 3 get their own colors and ranks 4 to 10 share one;
                                // coerceAtMost reuses the last color for any index past the array.
                                val top10Colors = intArrayOf(
                                    0xFFFFAA00.toInt(), 0xFF94A3B8.toInt(), 0xFFCD7F32.toInt(),
                                    0xFF475569.toInt(), 0xFF475569.toInt(), 0xFF475569.toInt(),
                                    0xFF475569.toInt(), 0xFF475569.toInt(), 0xFF475569.toInt(),
                                    0xFF475569.toInt()
                                )
                                // Ranks are zero-padded, so index 0 gives "01" and index 9 gives
                                // "10"; Locale.US keeps the digits ASCII.
                                val top10Items = allItems.take(10).mapIndexed { index, item ->
                                    val num = String.format(Locale.US, "%02d", index + 1)
                                    val color = top10Colors[index.coerceAtMost(top10Colors.size - 1)]
                                    val unreleased = DateUtils.isFuture(item.releaseDate)
                                    // Future releases show the date from pickDisplayDate, and a
                                    // null result becomes an empty string through orEmpty. Other
                                    // items join year and a star-prefixed rating, e.g. "2020 ·
                                    // ⭐7.5", and any null part is dropped.
                                    val meta = if (DateUtils.isFuture(item.releaseDate)) {
                                        DateUtils.pickDisplayDate(item.year, item.releaseDate, "")
                                    } else {
                                        listOf(
                                            item.year,
                                            item.rating?.let { "\u2b50$it" }
                                        ).filterNotNull().joinToString(" \u00b7 ")
                                    }
                                    // The Top 10 image prefers the poster and falls back to the
                                    // backdrop, the reverse of the hero order; clicks use
                                    // HomeItemLambda with mode 12 and the discover holder.
                                    StremioTop10Row(
                                        rank = num, rankColor = color,
                                        title = item.title, meta = meta.orEmpty(),
                                        posterUrl = item.posterUrl ?: item.backdropUrl,
                                        upcoming = unreleased,
                                        onClick = HomeItemLambda(12, this, item)
                                    )
                                }
                                top10Adapter.rows = top10Items
                                top10Adapter.refresh()
                            }

                            // Runs only when the row list changed, together with the updates
                            // above.
                            owner.updateEmptyState()
                        }
                    }
                    else -> owner.showStatus(null, false)
                }
            }
            1 -> {
                val state = value as DiscoverState
                owner.discoverHolder?.apply {
                    // States other than Loaded leave the grid as it is.
                    if (state is Loaded) {
                        gridAdapter.apply {
                            // Copies the listed fields of each discover item into a
                            // DebridContentItem; any other field keeps its constructor default.
                            items = state.items.map { s -> DebridContentItem(id = s.id, title = s.title, posterUrl = s.posterUrl, backdropUrl = s.backdropUrl, type = s.type, year = s.year, overview = s.overview, releaseDate = s.releaseDate, genreIds = s.genreIds, source = s.source) }
                        }.refresh()
                        // Load the next page while fewer than 40 items are shown and no load is running
                        if (state.items.size < 40 && state.hasMore && viewModel.hasMore && viewModel.job?.isActive != true) {
                            // Both hasMore flags must be true, and a null job counts as idle. Each
                            // Loaded emit can start the next page, so 15 items chain loads until
                            // 40 or more are shown or no more pages remain.
                            viewModel.loadMore(silent = false)
                        }
                    }
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val trending = value as List<FindItem>
                // Element types are not checked by this cast, and with no discover holder the list
                // is dropped.
                owner.discoverHolder?.apply { items = trending }
            }
        }
    }
}
