/*
 * Keeps D-pad focus on a home screen. It remembers the current section and one index per content
 * row, and puts focus back after layout or data changes. restoreFocus is the main entry point: it
 * waits until the fragment is ready, parks focus in the sidebar while content loads, then picks
 * the remembered row item, the first non-empty row, the hero watch button or the sidebar. Focusing
 * a row item is two-phase: scroll to the position, then post a FocusRetryRunnable tagged with a
 * freshly incremented focusRequestId. setAreaIndex must track focus moves so restores return to
 * the same place, and focusSettled stops further restores once one succeeds.
 */
package app.home.focus

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.home.FocusRetryRunnable
import app.home.HomeFragment
import app.home.HomeSection
import app.home.HomeUiState
import com.debridxtream.tv.R

/**
 * Every method returns early (false or null) when fragment is null, except getAreaRecyclerView,
 * which throws, and getAreaIndex and snapshot, which never read it.
 */
class HomeFocusController(
    var fragment: HomeFragment? = null,
    var focusRequestId: Int = 0,
    var firstRowIndex: Int = 0,
    var secondRowIndex: Int = 0,
    var thirdRowIndex: Int = 0,
    var fourthRowIndex: Int = 0,
    var selectedIndex: Int = 0,
    var sidebarIndex: Int = 0,
    var area: HomeSection = HomeSection.HERO,
    var focusSettled: Boolean = false,
    var needsFocusRestore: Boolean = false,
    var heroActive: Boolean = false
) {
    companion object {
        @JvmStatic
        fun isDescendantOf(view: View, ancestor: RecyclerView): Boolean {
            var current: View? = view
            while (current != null) {
                if (current === ancestor) {
                    return true
                }
                current = current.parent as? View
            }
            return false
        }

        @JvmStatic
        fun isHeroButton(view: View): Boolean {
            return view.id == R.id.btn_hero_watch ||
                view.id == R.id.btn_hero_details ||
                view.id == R.id.btn_hero_fav
        }
    }

    fun restoreFocus(state: HomeUiState) {
        val currentFragment = fragment ?: return
        // Once focusSettled is true this method does nothing, so every later call is a no-op until
        // that flag is cleared.
        if (focusSettled || !currentFragment.isReady() || currentFragment.view == null) {
            return
        }
        // Without D-pad focus the restore is treated as done at once, so it never runs.
        if (!currentFragment.resources.getBoolean(R.bool.ui_uses_dpad_focus)) {
            focusSettled = true
            return
        }

        // While loading, focus is only placed when nothing holds it; a successful sidebar
        // placement sets needsFocusRestore so the next call after loading re-places focus even
        // though something is focused.
        if (state.isLoading) {
            if (currentFragment.view?.findFocus() == null) {
                if (focusSidebar()) {
                    needsFocusRestore = true
                    return
                }
            }
            return
        }

        val currentFocus = currentFragment.view?.findFocus()
        val hasAnyItems = state.continueWatching.isNotEmpty() ||
            state.recentLiveChannels.isNotEmpty() ||
            state.top10Movies.isNotEmpty() ||
            state.top10Series.isNotEmpty()
        // Existing focus is kept unless a restore is pending or it sits on a hero button while any
        // row has items; focus on btn_hero_fav with movies loaded falls through and is re-placed.
        if (currentFocus != null && !needsFocusRestore && (!hasAnyItems || !isHeroButton(currentFocus))) {
            focusSettled = true
            return
        }

        val restored = if (isCurrentAreaValid()) {
            if (!currentFragment.isReady() || currentFragment.view == null) {
                false
            } else if (area == HomeSection.HERO && focusHeroWatch()) {
                true
            } else {
                val currentRow = getAreaRecyclerView(area)
                val currentIndex = getAreaIndex(area)
                // Elvis binds tighter than the comparison, so this reads (itemCount ?: 0) > 0.
                val rowToFocus = if (currentRow.adapter?.itemCount ?: 0 > 0) {
                    currentRow
                } else {
                    firstNonEmptyArea()?.let { getAreaRecyclerView(it) }
                }
                val itemCount = rowToFocus?.adapter?.itemCount ?: 0
                if (rowToFocus != null && itemCount > 0) {
                    // The remembered index is clamped only for the remembered row, so an index of
                    // 7 in a row now holding 5 items becomes 4; a fallback row always starts at 0.
                    val targetIndex = if (rowToFocus === currentRow) {
                        currentIndex.coerceIn(0, itemCount - 1)
                    } else {
                        0
                    }
                    rowToFocus.scrollToPosition(targetIndex)
                    // Posting after scrollToPosition lets the row lay out the target before the
                    // runnable runs, and each post takes a new request id.
                    rowToFocus.post(FocusRetryRunnable(this, ++focusRequestId, rowToFocus, targetIndex))
                    true
                } else {
                    focusSidebar()
                    // Returning false leaves focusSettled unset even if the sidebar took focus, so
                    // a later call tries the rows again.
                    false
                }
            }
        } else {
            // With no valid remembered area the order is hero watch button, then each row in
            // screen order at index 0, then the sidebar; if focusSidebar fails, the sidebar list
            // itself is tried, and else means focusSidebar succeeded.
            when {
                currentFragment.heroLayout != null && requestFocusIfVisible(currentFragment.view?.findViewById(R.id.btn_hero_watch)) -> true
                state.continueWatching.isNotEmpty() -> focusItem(currentFragment.continueWatchingRow(), 0)
                state.recentLiveChannels.isNotEmpty() -> focusItem(currentFragment.recentLiveRow(), 0)
                state.top10Movies.isNotEmpty() -> focusItem(currentFragment.moviesRow(), 0)
                state.top10Series.isNotEmpty() -> focusItem(currentFragment.seriesRow(), 0)
                !focusSidebar() -> requestFocusIfVisible(currentFragment.sidebarList())
                else -> true
            }
        }

        if (restored) {
            focusSettled = true
            needsFocusRestore = false
        }
    }

    /**
     * Copies only part of the state: area and secondRowIndex are left out, and firstRowIndex is
     * reduced to whether it equals 1.
     */
    fun snapshot(): FocusSnapshot {
        return FocusSnapshot().apply {
            selectedIndex = this@HomeFocusController.selectedIndex
            thirdRowIndex = this@HomeFocusController.thirdRowIndex
            fourthRowIndex = this@HomeFocusController.fourthRowIndex
            heroActive = this@HomeFocusController.heroActive
            firstRowIsOne = this@HomeFocusController.firstRowIndex == 1
            sidebarIndex = this@HomeFocusController.sidebarIndex
        }
    }

    fun findSidebarView(position: Int): View? {
        val currentFragment = fragment ?: return null
        // Position -1 stands for the settings item outside the list; other positions resolve only
        // while their holder is laid out, so an item scrolled off screen gives null.
        return if (position == -1) {
            currentFragment.view?.findViewById(R.id.sidebar_settings_item)
        } else {
            val holder = currentFragment.sidebarList().findViewHolderForAdapterPosition(position)
            holder?.itemView
        }
    }

    fun firstNonEmptyArea(): HomeSection? {
        val currentFragment = fragment ?: return null
        return when {
            // Checks rows in the same order as the fallback in restoreFocus.
            currentFragment.continueWatchingRow().adapter?.itemCount ?: 0 > 0 -> HomeSection.CONTINUE_WATCHING
            currentFragment.recentLiveRow().adapter?.itemCount ?: 0 > 0 -> HomeSection.RECENT_LIVE
            currentFragment.moviesRow().adapter?.itemCount ?: 0 > 0 -> HomeSection.MOVIES
            currentFragment.seriesRow().adapter?.itemCount ?: 0 > 0 -> HomeSection.SERIES
            else -> null
        }
    }

    fun focusHeroWatch(): Boolean {
        val currentFragment = fragment ?: return false
        if (currentFragment.heroLayout == null) {
            return false
        }
        // After the button takes focus, the content scroll view is scrolled back to its origin by
        // negating its current offsets.
        return requestFocusIfVisible(currentFragment.view?.findViewById(R.id.btn_hero_watch)).also { focused ->
            if (focused) {
                currentFragment.view?.findViewById<NestedScrollView>(R.id.scroll_content)?.let { scrollView ->
                    scrollView.smoothScrollBy(0 - scrollView.scrollX, 0 - scrollView.scrollY)
                }
            }
        }
    }

    fun isInContentRows(view: View): Boolean {
        val currentFragment = fragment ?: return false
        return isDescendantOf(view, currentFragment.continueWatchingRow()) ||
            isDescendantOf(view, currentFragment.recentLiveRow()) ||
            isDescendantOf(view, currentFragment.moviesRow()) ||
            isDescendantOf(view, currentFragment.seriesRow())
    }

    /**
     * HERO is valid whenever the hero layout exists; a row is valid only while its stored index is
     * inside the current item count, so thirdRowIndex 3 with 3 movies is invalid.
     */
    fun isCurrentAreaValid(): Boolean {
        val currentFragment = fragment ?: return false
        return when (area) {
            HomeSection.HERO -> currentFragment.heroLayout != null
            HomeSection.CONTINUE_WATCHING -> {
                val count = currentFragment.continueWatchingRow().adapter?.itemCount ?: 0
                firstRowIndex in 0 until count
            }
            HomeSection.RECENT_LIVE -> {
                val count = currentFragment.recentLiveRow().adapter?.itemCount ?: 0
                secondRowIndex in 0 until count
            }
            HomeSection.MOVIES -> {
                val count = currentFragment.moviesRow().adapter?.itemCount ?: 0
                thirdRowIndex in 0 until count
            }
            HomeSection.SERIES -> {
                val count = currentFragment.seriesRow().adapter?.itemCount ?: 0
                fourthRowIndex in 0 until count
            }
        }
    }

    fun getAreaRecyclerView(area: HomeSection): RecyclerView {
        val currentFragment = fragment ?: throw IllegalStateException("Fragment has been cleared")
        return when (area) {
            // HERO has no row of its own and maps to the movies row.
            HomeSection.HERO -> currentFragment.moviesRow()
            HomeSection.CONTINUE_WATCHING -> currentFragment.continueWatchingRow()
            HomeSection.RECENT_LIVE -> currentFragment.recentLiveRow()
            HomeSection.MOVIES -> currentFragment.moviesRow()
            HomeSection.SERIES -> currentFragment.seriesRow()
        }
    }

    fun setAreaIndex(area: HomeSection, index: Int) {
        if (fragment == null) {
            return
        }
        // Leaving HERO clears heroActive, but entering HERO does not set it; the index is ignored
        // for HERO.
        if (area != HomeSection.HERO) {
            heroActive = false
        }
        this.area = area
        when (area) {
            HomeSection.HERO -> Unit
            HomeSection.CONTINUE_WATCHING -> firstRowIndex = index
            HomeSection.RECENT_LIVE -> secondRowIndex = index
            HomeSection.MOVIES -> thirdRowIndex = index
            HomeSection.SERIES -> fourthRowIndex = index
        }
    }

    fun getAreaIndex(area: HomeSection): Int {
        return when (area) {
            HomeSection.HERO -> 0
            HomeSection.CONTINUE_WATCHING -> firstRowIndex
            HomeSection.RECENT_LIVE -> secondRowIndex
            HomeSection.MOVIES -> thirdRowIndex
            HomeSection.SERIES -> fourthRowIndex
        }
    }

    fun focusItem(view: RecyclerView, index: Int): Boolean {
        if (fragment == null) {
            return false
        }
        val itemCount = view.adapter?.itemCount ?: 0
        if (itemCount <= 0) {
            return false
        }
        // Clamps the index; true means the focus attempt was posted, not that focus has landed.
        val target = index.coerceIn(0, itemCount - 1)
        view.scrollToPosition(target)
        val requestId = ++focusRequestId
        view.post(FocusRetryRunnable(this, requestId, view, target))
        return true
    }

    fun requestFocusIfVisible(view: View?): Boolean {
        val currentFragment = fragment ?: return false
        // Returns the result of requestFocus, so a view that refuses focus still yields false.
        return if (currentFragment.isReady() && currentFragment.view != null && view != null && view.isShown && view.isFocusable) {
            view.requestFocus()
        } else {
            false
        }
    }

    /**
     * Tries the remembered area first, then the first non-empty row at index 0, and ends by trying
     * the hero watch button without reporting whether it worked.
     */
    fun restoreFocusAfterLoad() {
        val currentFragment = fragment ?: return
        if (!currentFragment.isReady() || currentFragment.view == null) {
            return
        }
        if (isCurrentAreaValid()) {
            when (area) {
                HomeSection.HERO -> {
                    if (focusHeroWatch()) {
                        return
                    }
                }
                else -> {
                    if (focusItem(getAreaRecyclerView(area), getAreaIndex(area))) {
                        return
                    }
                }
            }
        }
        val fallbackArea = firstNonEmptyArea()
        if (fallbackArea != null && focusItem(getAreaRecyclerView(fallbackArea), 0)) {
            return
        }
        if (area == HomeSection.HERO) {
            val focused = focusHeroWatch()
            if (focused) {
                return
            }
        }
        focusHeroWatch()
    }

    fun focusCurrentArea(): Boolean {
        if (fragment == null) {
            return false
        }
        // HERO and invalid areas go to the first non-empty row at that row's remembered index,
        // which focusItem clamps to the row's current size.
        if (area == HomeSection.HERO || !isCurrentAreaValid()) {
            val fallback = firstNonEmptyArea()
            return if (fallback != null) {
                focusItem(getAreaRecyclerView(fallback), getAreaIndex(fallback))
            } else {
                false
            }
        }
        return focusItem(getAreaRecyclerView(area), getAreaIndex(area))
    }

    fun focusSidebar(): Boolean {
        val currentFragment = fragment ?: return false
        val sidebar = currentFragment.view?.findViewById<RecyclerView>(R.id.rv_sidebar)
        // Prefers the item at sidebarIndex, then at selectedIndex, then the whole sidebar list.
        val targetView = findSidebarView(sidebarIndex) ?: findSidebarView(selectedIndex)
        return requestFocusIfVisible(targetView) || requestFocusIfVisible(sidebar)
    }
}
