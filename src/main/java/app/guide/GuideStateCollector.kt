/*
 * Redraws the live TV guide fragment on every emitted GuideUiState: loading and empty labels,
 * category and day chips, status labels, and the programme grid. The grid keeps its focus position
 * when the same channels and window come back. Otherwise it moves focus to the programme airing
 * now. After that it applies a pending channel focus request. It runs a one-time initial channel
 * selection that can resume the last live channel. Finally it puts focus back on the grid when
 * nothing else holds it.
 */
package app.guide

import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.callbacks.HostCallback
import com.debridxtream.tv.R
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Draws the TV guide's state (split out of StateCollector, where it was role 16). */
class GuideStateCollector(private val owner: LiveTvGuideFragment) : FlowCollector<GuideUiState> {
    override suspend fun emit(value: GuideUiState) {

        val state = value as GuideUiState
        val g = owner as LiveTvGuideFragment
        val b = g.iptvSettings
        // Without a view binding nothing is drawn and the state is dropped. Later emits redraw
        // from scratch, so nothing is lost.
        val gb = g.binding ?: return
        val isLoading = state.isLoading
        val dayIndex = state.dayIndex
        val channels = state.channels
        gb.loading.visibility = if (isLoading) View.VISIBLE else View.GONE
        // The empty label needs both a finished load and no channels. Its text is the state's
        // error if there is one, else the generic "no channels" string.
        gb.empty.visibility = if (!isLoading && channels.isEmpty()) View.VISIBLE else View.GONE
        gb.empty.text = state.error ?: g.getString(R.string.ui_no_channels_found)

        // Category and day chips
        g.tileBinder?.let { controller ->
            val chipBinding = controller.binding
            val selectedId = state.selectedCategoryId
            val categories = state.categories
            // The key joins id, name and count, for example "1:News:12|2:Sports:8". Chips are
            // rebuilt only when the key changes, so repeated emits with the same categories keep
            // the existing chip views and whichever one holds focus.
            val categoriesKey = categories.joinToString(separator = "|") { "${it.id}:${it.name}:${it.count}" }
            if (categoriesKey != controller.lastCategoriesKey) {
                controller.lastCategoriesKey = categoriesKey
                chipBinding.chipsContainer.removeAllViews()
                val chips = ArrayList<TextView>()
                val searchChip = controller.createChip()
                searchChip.text = searchChip.context.getString(R.string.c_search)
                // The search chip is always first and is tagged with a marker string. The
                // selection pass below therefore never selects it unless a category id equals that
                // marker.
                searchChip.tag = "__guide_search__"
                searchChip.setOnClickListener { controller.searchAction.invoke() }
                chipBinding.chipsContainer.addView(searchChip)
                chips.add(searchChip)
                for (category in categories) {
                    val chip = controller.createChip()
                    var label = category.name
                    // A negative count hides the number. A count of 12 shows "Sports  12" with two
                    // spaces.
                    if (category.count >= 0) {
                        label = label + "  " + category.count
                    }
                    chip.text = label
                    chip.tag = category.id
                    chip.isSelected = category.id == selectedId
                    chip.setOnClickListener { controller.primaryCallbacks.invoke(category.id) }
                    chipBinding.chipsContainer.addView(chip)
                    chips.add(chip)
                }
                // Adjacent chips are chained for left and right focus. The first chip has no left
                // target and the last has no right target. Every chip sends down-focus into the
                // programme grid.
                for (index in 0 until chips.size) {
                    if (index + 1 < chips.size) {
                        chips[index].nextFocusRightId = chips[index + 1].id
                    }
                    if (index - 1 >= 0) {
                        chips[index].nextFocusLeftId = chips[index - 1].id
                    }
                    chips[index].nextFocusDownId = R.id.epg_grid
                }
            }
            val guideFragment = controller.context
            // Day chips are built only once per chip controller, from the day labels current at
            // that moment, unlike the category chips, which are rebuilt whenever their key
            // changes.
            if (!controller.dayChipsBuilt) {
                controller.dayChipsBuilt = true
                chipBinding.dayTabs.removeAllViews()
                controller.dayLabels.value.forEachIndexed { index, dayLabel ->
                    val chip = TextView(guideFragment.requireContext())
                    chip.text = dayLabel
                    chip.textSize = 13.0f
                    chip.setPadding(controller.toPx(14), controller.toPx(7), controller.toPx(14), controller.toPx(7))
                    chip.minimumHeight = guideFragment.resources.getDimensionPixelSize(R.dimen.epg_day_tab_min_height)
                    chip.gravity = Gravity.CENTER_VERTICAL
                    chip.isFocusable = true
                    chip.setSingleLine(true)
                    val radius = controller.toPx(8).toFloat()
                    val background = StateListDrawable()
                    // A StateListDrawable uses the first state that matches. Focused is listed
                    // before selected, so a chip that is both shows the cyan focus border. The
                    // empty state set matches everything, so it must stay last.
                    background.addState(
                        intArrayOf(android.R.attr.state_focused),
                        EpgChipController.strokedBackground(radius, controller, R.color.epg_chip_active_bg, R.color.epg_cyan),
                    )
                    background.addState(
                        intArrayOf(android.R.attr.state_selected),
                        EpgChipController.strokedBackground(radius, controller, R.color.epg_chip_active_bg, R.color.epg_chip_active_border),
                    )
                    background.addState(
                        IntArray(0),
                        EpgChipController.strokedBackground(radius, controller, R.color.epg_chip_bg, R.color.epg_chip_border),
                    )
                    chip.background = background
                    chip.setTextColor(controller.chipTextColors())
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    )
                    params.marginStart = controller.toPx(4)
                    chip.layoutParams = params
                    chip.isSelected = index == dayIndex
                    chip.setOnClickListener { controller.secondaryCallbacks.invoke(index) }
                    chipBinding.dayTabs.addView(chip)
                }
            }
            val categoryChips = chipBinding.chipsContainer
            val dayChips = chipBinding.dayTabs
            // Selection is applied again on every emit, because chips that survive without a
            // rebuild would otherwise keep the selection from the state they were built with.
            for (index in 0 until categoryChips.childCount) {
                (chipBinding.chipsContainer.getChildAt(index) as? TextView)?.let {
                    it.isSelected = it.tag == selectedId
                }
            }
            for (index in 0 until dayChips.childCount) {
                (dayChips.getChildAt(index) as? TextView)?.isSelected = index == dayIndex
            }
        }

        // Status labels
        gb.tvChannelCount.text = g.getString(R.string.f_channel_count_short, channels.size)
        // "Jump to now" is offered only for today (day 0) and only when there are channels to jump
        // within.
        gb.btnJumpNow.visibility = if (dayIndex == 0 && channels.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // While loading, the grid is left alone and keeps showing its previous channels.
        if (!isLoading) {
            val grid = gb.epgGrid
            val windowStart = state.windowStartMs
            val windowSpan = state.windowSpanMinutes
            val now = state.nowMs
            val channelIds = channels.map { it.streamId }
            // Same channels and window: keep the current focus position instead of resetting it
            val sameChannels = channelIds.isNotEmpty() && channelIds == grid.channelIds && windowStart == grid.channelsWindowStart
            grid.channelIds = channelIds
            grid.channelsWindowStart = windowStart
            grid.channels = channels
            grid.windowStart = windowStart
            grid.windowSpan = windowSpan
            grid.now = now
            if (sameChannels) {
                // The list is non-empty here, so the range 0..size-1 is valid. A row of 7 with 5
                // channels becomes 4. A column of -1 means no programme and is kept as it is.
                grid.focusedRow = grid.focusedRow.coerceIn(0, channels.size - 1)
                val programs = channels[grid.focusedRow].programs
                grid.focusedColumn = if (grid.focusedColumn >= 0 && programs.isNotEmpty()) {
                    grid.focusedColumn.coerceIn(0, programs.size - 1)
                } else {
                    grid.focusedColumn
                }
                grid.updateScrollBounds()
                // The selection is reported again only while the grid holds focus, so a focused
                // chip does not have its details panel overwritten.
                if (grid.hasFocus()) {
                    grid.dispatchSelection(true)
                }
                grid.invalidate()
            } else {
                // coerceIn throws when the upper bound is below zero, so the bound is raised to at
                // least 0 for an empty list. Scroll offset and the user-scrolled flag are reset so
                // the new list starts at now.
                grid.focusedRow = grid.focusedRow.coerceIn(0, Math.max(0, channels.size - 1))
                grid.focusedColumn = -1
                grid.timeOffset = 0.0f
                grid.userScrolled = false
                if (channels.isNotEmpty()) {
                    val channel = channels[grid.focusedRow]
                    // The focused column becomes the programme airing at the state's "now", or -1
                    // if none airs. The scroll is posted so it runs after the grid has laid out
                    // its new data.
                    val airingIndex = channel.programs.indexOfFirst { it.isActiveAt(now) }
                    grid.focusedColumn = if (airingIndex >= 0) airingIndex else -1
                    grid.post { grid.scrollToNow(false) }
                    val listener = grid.selectionListener
                    if (listener != null) {
                        val column = grid.focusedColumn
                        val program = if (column >= 0) channel.programs[column] else null
                        ((listener as HostCallback).host as LiveTvGuideFragment).onProgramFocused(channel, program)
                    }
                }
                grid.updateScrollBounds()
                grid.invalidate()
            }

            // Apply a pending channel focus request
            g.pendingChannelId?.let { streamId ->
                gb.epgGrid.focusChannel(streamId)
                g.pendingChannelId = null
            }

            // Initial selection: resume the last live channel when enabled, otherwise the first channel
            if (g.savedFocus == null && channels.isNotEmpty() && !g.initialized) {
                val prefs = b.value
                // The last stream id is read under a scoped key, while the resume switch is read
                // under a plain key.
                val lastId = prefs.settings.getString(prefs.scopedKey("last_live_stream_id"), null)
                val shouldResume = b.value.settings.getBoolean("resume_last_live", false) && lastId != null
                val channelToPlay = if (shouldResume) {
                    channels.firstOrNull { it.streamId == lastId }
                } else null

                if (channelToPlay != null) {
                    g.initialized = true
                    g.selectChannel(channelToPlay, isPreview = false)
                    gb.epgGrid.focusChannel(channelToPlay.streamId)
                } else if (shouldResume) {
                    val resumeId = lastId!!
                    val fallback = channels.first()
                    if (!g.resumeLookupStarted) {
                        g.resumeLookupStarted = true
                        g.viewLifecycleOwner.lifecycleScope.launch {
                            g.resumeLastChannel(resumeId, fallback)
                        }
                    }
                } else {
                    g.initialized = true
                    g.selectChannel(channels.first(), isPreview = false)
                }
            }

            // Ensure focus keeps resting correctly
            if (channels.isNotEmpty()) {
                // The grid takes focus only when nothing holds focus or the grid already has it,
                // so a focused chip is not pulled away.
                val focusedView = gb.root.findFocus()
                if (focusedView == null || focusedView == gb.epgGrid) {
                    gb.epgGrid.requestFocus()
                }
            }
        }
    }
}
