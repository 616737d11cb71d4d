/*
 * Controls a single continue-watching card. It holds the card's views and public per-row flags
 * that callers read and write. On D-pad devices the card's quick-info bubble switches between an
 * info panel and an actions panel. On other devices the actions appear in a bottom sheet instead.
 * The companion builds the card's title, adding a season and episode tag for episodes.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import app.media.MediaCacheHolder
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

class ContinueWatchingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val posterImage: ImageView = itemView.findViewById(R.id.iv_continue_poster)
    val titleText: TextView = itemView.findViewById(R.id.tv_continue_title)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progress_watch)
    val progressText: TextView = itemView.findViewById(R.id.tv_continue_progress)
    val typeBadge: TextView = itemView.findViewById(R.id.tv_continue_type_badge)
    /**
     * Nullable because the layout may lack these views; when the bubble is missing, all four
     * bubble children below are null too.
     */
    val quickInfoBubble: View? = itemView.findViewById(R.id.quick_info_bubble)
    val moreButton: View? = itemView.findViewById(R.id.btn_cw_more)
    /**
     * Read once from a boolean resource; it decides which branch showActions takes for the life of
     * this holder.
     */
    val usesDpadFocus = itemView.resources.getBoolean(R.bool.ui_uses_dpad_focus)
    val infoPanel: View? = quickInfoBubble?.findViewById(R.id.qi_info)
    val actionsPanel: View? = quickInfoBubble?.findViewById(R.id.qi_actions)
    val openButton: TextView? = quickInfoBubble?.findViewById(R.id.qi_open)
    val removeButton: TextView? = quickInfoBubble?.findViewById(R.id.qi_remove)

    /**
     * Set to true only by showActions and cleared by showInfoPanel and hideQuickInfo.
     */
    var actionsVisible = false
    var restoreFocus = false
    /**
     * A hide runnable posted on itemView; showActions removes it so a pending hide cannot close
     * actions that were just opened.
     */
    var pendingHideTask: Runnable? = null
    var isRecycled = false
    var isFocusHeld = false
    /** Set while a held select or a long press has opened the actions; the click that follows is dropped. */
    @JvmField var longPressHandled = false
    @JvmField var ignoreNextClick = false

    init {
        itemView.findViewById<View>(R.id.view_focus_glow)
            .let(MediaCacheHolder::applyFocusHighlight)
    }

    fun showInfoPanel() {
        actionsVisible = false
        actionsPanel?.visibility = View.GONE
        infoPanel?.visibility = View.VISIBLE
    }

    fun showActions(
        item: ContinueWatchingItem,
        onOpenDetail: (ContinueWatchingItem) -> Unit,
        onRemoveItem: (ContinueWatchingItem) -> Unit,
        restoreFocus: Boolean
    ) {
        if (usesDpadFocus) {
            // D-pad devices show the inline actions panel; without a bubble nothing is shown.
            if (quickInfoBubble != null) {
                pendingHideTask?.let(itemView::removeCallbacks)
                pendingHideTask = null
                actionsVisible = true
                this.restoreFocus = restoreFocus
                infoPanel?.visibility = View.GONE
                actionsPanel?.visibility = View.VISIBLE
                // Cancelling a running bubble animation stops it from overwriting the visibility,
                // alpha and offset set next, so the bubble appears at once, fully opaque and in
                // place.
                quickInfoBubble.animate().cancel()
                quickInfoBubble.visibility = View.VISIBLE
                quickInfoBubble.alpha = 1f
                quickInfoBubble.translationY = 0f
                // Focus moves to the first action so the D-pad starts inside the actions panel.
                openButton?.requestFocus()
            }
        } else {
            val context = itemView.context
            val bottomSheetDialog = com.google.android.material.bottomsheet.BottomSheetDialog(
                context,
                R.style.ThemeOverlay_DebridXtream_BottomSheetDialog
            )
            bottomSheetDialog.setContentView(R.layout.sheet_continue_watching_options)
            bottomSheetDialog.findViewById<TextView>(R.id.tv_sheet_title)?.text =
                item.title.ifBlank { context.getString(R.string.cw_options_title) }
            bottomSheetDialog.findViewById<TextView>(R.id.tv_sheet_details)?.setOnClickListener {
                // Each option closes the sheet before running its callback, so the callback never
                // runs with the sheet still on screen.
                bottomSheetDialog.dismiss()
                onOpenDetail(item)
            }
            bottomSheetDialog.findViewById<TextView>(R.id.tv_sheet_remove)?.setOnClickListener {
                bottomSheetDialog.dismiss()
                onRemoveItem(item)
            }
            bottomSheetDialog.show()
        }
    }

    fun hideQuickInfo() {
        actionsVisible = false
        restoreFocus = false
        // Resetting to the info panel here means the bubble starts on info the next time it is
        // shown.
        showInfoPanel()
        quickInfoBubble?.visibility = View.GONE
    }

    companion object {
            /**
             * Uses a non-blank seriesTitle, otherwise the title. For an EPISODE with season 1 and
             * episode 5 this gives "Show - S01E05". Other content types, or a missing number, give
             * the bare title. %02d pads to two digits without cutting longer values, so 100 stays
             * "100". Locale.US keeps the digits ASCII.
             */
            fun displayTitle(item: ContinueWatchingItem): String {
                val baseTitle = item.seriesTitle?.takeIf { it.isNotBlank() } ?: item.title
                val season = item.seasonNumber
                val episode = item.episodeNumber
                val episodeInfo = if (
                    item.contentType == ContentType.EPISODE &&
                    season != null &&
                    episode != null
                ) {
                    String.format(Locale.US, "S%02dE%02d", season, episode)
                } else {
                    null
                }

                return if (episodeInfo != null) {
                    buildString {
                        append(baseTitle)
                        append(" - ")
                        append(episodeInfo)
                    }
                } else {
                    baseTitle
                }
            }
    }
}
