/*
 * Routes every phone Live TV event through one Function1 signature. Each kind casts its argument
 * to the expected type and then calls into LiveTvFragment to refresh the guide, check favourite
 * membership, navigate, play or show channel info. Kind 2 turns paging load states into a loading,
 * empty or error panel shown in place of the channel list. The fallback kind builds a bottom sheet
 * of actions for one channel. Branches return the fragment call's result, a Boolean, or Unit.
 */
package app.guide2

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import app.settings.DismissAfterClick
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

/**
 * Callbacks of the phone Live TV screen; [kind] selects which one this instance runs.
 */
class PhoneLiveCallback(
    private val fragment: LiveTvFragment,
    private val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * If the value has the wrong type for the kind, the cast throws ClassCastException.
     */
    override operator fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val stream = value as XtreamStream
                fragment.refreshEpg(stream)
            }
            1 -> {
                val stream = value as XtreamStream
                // Returns true when the stream's id is in the favourite id set that
                // PhoneStateCollector keeps up to date.
                fragment.selectedIds.contains(stream.stream_id)
            }
            2 -> {
                val states = value as CombinedLoadStates
                // When the fragment has no view, nothing is drawn and the branch returns Unit.
                val view = fragment.view ?: return Unit
                // Only the refresh state is read, so append or prepend loading never brings up the
                // panel.
                val isLoading = states.refresh is LoadState.Loading
                val isError = states.refresh is LoadState.Error
                // Empty means a finished, successful refresh with no rows. Because refresh holds a
                // single state, at most one of the three flags is true, so at most one panel
                // branch runs.
                val isEmpty =
                    !isLoading && !isError && fragment.adapter.itemCount == 0
                // Rebuild the state panel and show either it or the channel list.
                view.findViewById<LinearLayout>(R.id.phone_live_state)?.let { stateBox ->
                    val list = view.findViewById<RecyclerView>(R.id.phone_live_channels)
                    // Clearing first stops repeated load-state updates from stacking panels on top
                    // of each other.
                    stateBox.removeAllViews()
                    // The panel and the list always get opposite visibility, so exactly one of
                    // them shows.
                    stateBox.visibility = if (isLoading || isError || isEmpty) View.VISIBLE else View.GONE
                    list?.visibility = if (isLoading || isError || isEmpty) View.GONE else View.VISIBLE
                    val baseInflater = fragment.layoutInflater
                    val hostContext = fragment.requireContext()
                    val fontScale = hostContext.resources.configuration.fontScale
                    val configuration = Configuration()
                    configuration.fontScale = fontScale
                    // Themed inflater that keeps the current font scale.
                    val inflater = baseInflater.cloneInContext(
                        ContextThemeWrapper(hostContext.createConfigurationContext(configuration), R.style.AppTheme),
                    )
                    when {
                        isLoading -> stateBox.addView(
                            inflater.inflate(R.layout.item_phone_live_skeleton, stateBox, false),
                        )
                        isEmpty -> {
                            val query = fragment.getLiveViewModel().uiState.value.searchQuery
                            // A null or blank search query means the category itself has no
                            // channels; otherwise the search matched nothing.
                            val msg = if (query.isNullOrBlank()) R.string.phone_category_empty else R.string.phone_search_empty
                            stateBox.addView(TextView(fragment.requireContext()).apply {
                                setText(msg)
                                setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.phone_text_muted))
                                textSize = 12.5f
                                gravity = Gravity.CENTER_HORIZONTAL
                                // Padding is given in dp and scaled by display density, so 24dp at
                                // density 2.0 becomes 48 px; toInt drops any fraction.
                                setPadding(
                                    (24f * context.resources.displayMetrics.density).toInt(),
                                    (40f * context.resources.displayMetrics.density).toInt(),
                                    (24f * context.resources.displayMetrics.density).toInt(),
                                    0,
                                )
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                )
                            })
                        }
                        isError -> {
                            val err = inflater.inflate(R.layout.item_phone_error_panel, stateBox, false)
                            err.findViewById<View>(R.id.phone_error_retry)
                                .setOnClickListener(PhoneClickHandler(fragment, 2))
                            err.findViewById<View>(R.id.phone_error_cached)
                                .setOnClickListener(PhoneClickHandler(fragment, 3))
                            stateBox.addView(err)
                        }
                    }
                }
                // The category header is refreshed on every load-state change, whichever panel is
                // showing.
                fragment.updateCategoryHeader(view, fragment.getLiveViewModel().uiState.value)
                // Guide data is prefetched only when the list itself is visible and has rows.
                if (!isLoading && !isError && !isEmpty) {
                    view.findViewById<RecyclerView>(R.id.phone_live_channels)?.let {
                        fragment.prefetchVisibleEpg(it)
                    }
                }
                Unit
            }
            3 -> {
                val destination = value as String
                fragment.navigateTo(destination)
            }
            4 -> {
                val stream = value as XtreamStream
                fragment.playChannel(stream)
            }
            5 -> {
                val stream = value as XtreamStream
                fragment.refreshEpg(stream)
            }
            6 -> {
                val stream = value as XtreamStream
                fragment.showChannelInfo(stream)
            }
            else -> {
                val stream = value as XtreamStream
                val sheet = BottomSheetDialog(fragment.requireContext())
                val container = LinearLayout(fragment.requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    setBackgroundResource(R.drawable.bg_phone_sheet)
                    setPadding(0, (12f * context.resources.displayMetrics.density).toInt(), 0, (12f * context.resources.displayMetrics.density).toInt())
                }
                // A channel gets the full-guide row only when epgKeyFor returns a non-null first
                // key.
                val hasGuide = LiveTvFragment.epgKeyFor(stream).first != null
                // Rows appear in this order: the optional full guide, play full screen, then the
                // favourite toggle, so a sheet has two or three rows.
                val actions = buildList {
                    if (hasGuide) add(R.string.phone_full_guide to StreamAction(fragment, stream, 0))
                    add(R.string.phone_play_fullscreen to StreamAction(fragment, stream, 1))
                    // The label reflects selectedIds at the moment the sheet is built; it does not
                    // change while the sheet stays open.
                    val favLabel = if (fragment.selectedIds.contains(stream.stream_id)) R.string.remove_from_favorites else R.string.add_to_favorites
                    add(favLabel to StreamAction(fragment, stream, 2))
                }
                actions.forEach { (labelRes, action) ->
                    container.addView(TextView(fragment.requireContext()).apply {
                        text = fragment.getString(labelRes)
                        setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.phone_text_primary))
                        textSize = 13.5f
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding((20f * context.resources.displayMetrics.density).toInt(), 0, (20f * context.resources.displayMetrics.density).toInt(), 0)
                        // Each row spans the sheet's width and is 56dp tall, for example 168 px at
                        // density 3.0.
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (56f * context.resources.displayMetrics.density).toInt(),
                        )
                        setOnClickListener(DismissAfterClick(action, sheet, 2))
                    })
                }
                // The content is set before show, so the sheet opens already filled.
                sheet.setContentView(container)
                sheet.show()
            }
        }
    }
}
