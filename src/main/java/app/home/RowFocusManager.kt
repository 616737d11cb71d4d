package app.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Sets the key listeners of the Home rows and keeps each row's attach listener. */
internal class RowFocusManager {
    /**
     * While null, attachKeyListener and registerAttachListener do nothing and ChildKeyBinder
     * returns early.
     */
    var host: HomeFragment? = null
    private var continueWatchingAttachListener: RowAttachListener? = null
    private var moviesAttachListener: RowAttachListener? = null
    private var seriesAttachListener: RowAttachListener? = null
    private var recentLiveAttachListener: RowAttachListener? = null

    /** Sets the row key listener on [child]; no-op while no fragment is attached. */
    fun attachKeyListener(recyclerView: RecyclerView, child: View, category: HomeSection) {
        val h = host ?: return
        // setOnKeyListener replaces any earlier listener, so binding the same child twice leaves
        // one listener.
        child.setOnKeyListener(HomeKeyListener(recyclerView, h, this, category, 1))
    }

    /** Adds a listener to [recyclerView] that sets the row key listener on each attached child,
     *  and keeps it for [category]; no-op while no fragment is attached. */
    fun registerAttachListener(recyclerView: RecyclerView, category: HomeSection) {
        // Checked before adding, so no listener is added to the row while no fragment is attached.
        host ?: return
        val listener = RowAttachListener(this, recyclerView, category)
        recyclerView.addOnChildAttachStateChangeListener(listener)
        // Registering a category again adds another listener to the row and keeps only the newest
        // reference. Other sections get the listener added but no reference kept.
        when (category) {
            HomeSection.CONTINUE_WATCHING -> continueWatchingAttachListener = listener
            HomeSection.MOVIES -> moviesAttachListener = listener
            HomeSection.SERIES -> seriesAttachListener       = listener
            HomeSection.RECENT_LIVE     -> recentLiveAttachListener     = listener
            else -> Unit
        }
    }
}

/**
 * For each section, its start and end lists together name every other section exactly once.
 */
internal val focusOrderStart = mapOf(
    // Sections before each section, nearest first.
    HomeSection.CONTINUE_WATCHING to emptyList(),
    HomeSection.MOVIES to listOf(HomeSection.CONTINUE_WATCHING),
    HomeSection.SERIES             to listOf(HomeSection.MOVIES, HomeSection.CONTINUE_WATCHING),
    HomeSection.RECENT_LIVE     to listOf(HomeSection.SERIES, HomeSection.MOVIES, HomeSection.CONTINUE_WATCHING),
)
internal val focusOrderEnd = mapOf(
    // Sections after each section, nearest first.
    HomeSection.CONTINUE_WATCHING to
        listOf(HomeSection.MOVIES, HomeSection.SERIES, HomeSection.RECENT_LIVE),
    HomeSection.MOVIES to listOf(HomeSection.SERIES, HomeSection.RECENT_LIVE),
    HomeSection.SERIES             to listOf(HomeSection.RECENT_LIVE),
    HomeSection.RECENT_LIVE     to emptyList(),
)

/**
 * Walks [order] in order and takes the first category that is both enabled
 * (its `*Section != null`) and has an adapter with at least one item
 * (`itemCount > 0`), then hands its row and [column] to the row controller.
 * Returns null if none qualify.
 */
internal fun HomeFragment.findFocusTarget(order: List<HomeSection>, column: Int): Boolean? {
    // Example: with order [SERIES, MOVIES], SERIES disabled and MOVIES holding items, MOVIES is
    // taken; if MOVIES is empty too, null is returned.
    val category = order.firstOrNull { category ->
        when (category) {
            HomeSection.CONTINUE_WATCHING -> continueWatchingSection != null && run {
                rowController()
                // A row with no adapter counts as zero items and is skipped.
                continueWatchingRow().adapter?.itemCount.let { it ?: 0 } > 0
            }
            HomeSection.MOVIES -> moviesSection != null && run {
                rowController()
                moviesRow().adapter?.itemCount.let { it ?: 0 } > 0
            }
            HomeSection.SERIES             -> seriesSection    != null && run {
                rowController()
                seriesRow().adapter?.itemCount.let { it ?: 0 } > 0
            }
            HomeSection.RECENT_LIVE     -> recentLiveSection != null && run {
                rowController()
                recentLiveRow().adapter?.itemCount.let { it ?: 0 } > 0
            }
            else -> false
        }
    } ?: return null
    // Sections outside the four mapped ones also end in null here.
    val recyclerView = when (category) {
        HomeSection.CONTINUE_WATCHING -> continueWatchingRow()
        HomeSection.MOVIES -> moviesRow()
        HomeSection.SERIES             -> seriesRow()
        HomeSection.RECENT_LIVE     -> recentLiveRow()
        else -> null
    } ?: return null
    return rowController().focusItem(recyclerView, column)
}
