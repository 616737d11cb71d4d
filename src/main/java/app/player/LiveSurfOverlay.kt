/*
 * Drives a channel drawer that slides in from the left over the player, and a categories drawer
 * beside it. It also fills a preview panel for the focused channel and an ON AIR strip of
 * neighbouring channels. Callers fill channels, selectedIndex, groupName, groupKey, favorites and
 * epgByChannel, then call open. The state field moves between NONE, CHANNELS and BOTH through
 * open, showCategories, openCategories and close. List focus flows through highlightChannel and
 * selectChannel into bindPreview, and every progress value comes from nowProgress. The controller
 * held by holder supplies the bottom OSD, its hide task, toasts and zapping.
 */
package app.player

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import java.util.Locale

/**
 * The Live Surf (quick-zap channel) drawer + the Categories drawer.
 */
class LiveSurfOverlay(val root: View, val holder: ControllerHolder) {
    /**
     * This is read from holder on every access, so a controller later swapped into holder is used
     * from then on.
     */
    val controller get() = holder.controller

    @JvmField val scrim: View = root.findViewById(R.id.live_drawer_scrim)
    @JvmField val drawer: View = root.findViewById(R.id.live_surf_drawer)
    val titleView: TextView = root.findViewById(R.id.live_surf_title)
    val countView: TextView = root.findViewById(R.id.live_surf_count)
    @JvmField val channelList: RecyclerView = root.findViewById(R.id.rv_live_surf)

    val previewBg: View = root.findViewById(R.id.live_preview_bg)
    val previewLogoBox: FrameLayout = root.findViewById(R.id.live_preview_logo)
    val previewLogoText: TextView = root.findViewById(R.id.live_preview_logo_text)
    val previewLogoImage: ImageView = root.findViewById(R.id.live_preview_logo_img)
    val previewName: TextView = root.findViewById(R.id.live_preview_name)
    val previewNow: TextView = root.findViewById(R.id.live_preview_now)
    val previewQuality: TextView = root.findViewById(R.id.live_preview_quality)
    val previewProgress: ProgressBar = root.findViewById(R.id.live_preview_progress)
    @JvmField val categoriesDrawer: View = root.findViewById(R.id.live_cats_drawer)
    @JvmField val categoryList: RecyclerView = root.findViewById(R.id.rv_live_cats)

    // Live side of the overlay: the ON AIR strip.
    val onAirClock: TextView = root.findViewById(R.id.live_onair_clock)
    /**
     * A display-only list filled by refreshOnAir; init makes it non-focusable.
     */
    private val onAirList: RecyclerView = root.findViewById(R.id.rv_live_onair)
    val onAirAdapter = OnAirAdapter()

    /**
     * NONE while closed, CHANNELS with only the channel drawer open, and BOTH once the categories
     * drawer is shown beside it.
     */
    var state: ControlsMode = ControlsMode.NONE
    var hasInteracted: Boolean = false

    /**
     * Ease-out curve used for the drawer slide animations.
     */
    val interpolator = PathInterpolator(0.22f, 1f, 0.36f, 1f)

    // Live Surf channel list
    var channels: List<ZapChannel> = emptyList()
    /**
     * -1 means no channel is selected. open then falls back to the first row, and refreshOnAir
     * clears the strip.
     */
    var selectedIndex: Int = -1
    var groupName: String? = null
    var groupKey: String? = null
    var favorites: Set<String> = emptySet()
    var epgByChannel: Map<String, EpgEntity> = emptyMap()
    /**
     * Only selectChannel updates this. openCategories uses it to refocus the same row when it
     * slides the categories drawer away.
     */
    var focusedIndex: Int = -1 // index currently focused inside the surf list

    // ON AIR card state.
    var onAirItems: List<OnAirRow> = emptyList()
    /**
     * The first callback only previews the row; the second zaps playback to it through the
     * controller.
     */
    val channelAdapter = ChannelSurfAdapter(
        { index -> selectChannel(index) },
        { index -> controller.zapToIndex(index) },
    )
    val categoryAdapter = SurfCategoryAdapter(CategoryCallback(this, 2))

    /**
     * With no channels loaded, only a loading toast appears and state stays NONE. Otherwise the
     * bottom OSD's pending hide is cancelled and the OSD is dimmed rather than hidden, so close
     * can bring it back to full opacity.
     */
    fun open() {
        when {
            channels.isEmpty() -> controller.showToast(root.context.getString(R.string.player_zap_loading))
            else -> {
                controller.handler.removeCallbacks(controller.hideBottomOsdTask)
                controller.bottomOsd.animate().alpha(0.12f).setDuration(250).start()
                state = ControlsMode.CHANNELS
                titleView.text = groupName ?: root.context.getString(R.string.live_osd_channels_title)
                countView.text = root.context.getString(R.string.live_osd_channel_count, channels.size)
                channelAdapter.submitChannels(
                    channels = channels,
                    selectedIndex = selectedIndex,
                    favoriteIds = favorites,
                    progressByChannel = buildProgressMap(),
                    highlightColor = PosterPalette.paletteFor(groupName)[1],
                )
                // Previews the selected channel, or the first channel when nothing is selected
                // yet.
                selectChannel(if (selectedIndex >= 0) selectedIndex else 0)
                scrim.alpha = 0f
                scrim.visibility = View.VISIBLE
                scrim.animate().alpha(1f).setDuration(250).start()
                drawer.visibility = View.VISIBLE
                // The drawer starts exactly its layout width off the left edge and slides in to 0.
                drawer.translationX = -drawer.layoutParams.width.toFloat()
                drawer.animate().translationX(0f).setDuration(300).setInterpolator(interpolator).start()
                categoriesDrawer.visibility = View.GONE
                val initialIndex = if (selectedIndex >= 0) selectedIndex else 0
                channelList.scrollToPosition(initialIndex)
                // Focus is requested in a post because the row's view holder only exists after the
                // scroll has been laid out. A null holder simply skips the focus request.
                channelList.post { channelList.findViewHolderForAdapterPosition(initialIndex)?.itemView?.requestFocus() }
            }
        }
    }

    /**
     * Does nothing when already closed. Otherwise it slides both drawers out to the left and hides
     * each one when its animation ends. It then either restores the bottom OSD and restarts its
     * 6-second hide timer, or, if the OSD is not visible, gives focus back to the player view.
     */
    fun close(focusButton: Boolean) {
        if (state != ControlsMode.NONE) {
            state = ControlsMode.NONE
            hasInteracted = false
            scrim.animate().alpha(0f).setDuration(200).withEndAction { scrim.visibility = View.GONE }.start()
            val catsWidth = categoriesDrawer.layoutParams.width.toFloat()
            if (categoriesDrawer.visibility == View.VISIBLE) {
                categoriesDrawer.animate().translationX(-catsWidth).setDuration(250).withEndAction { categoriesDrawer.visibility = View.GONE }.start()
            }
            drawer.animate().translationX(-drawer.layoutParams.width.toFloat()).setDuration(250).withEndAction { drawer.visibility = View.GONE }.start()
            if (controller.bottomOsd.visibility == View.VISIBLE) {
                controller.bottomOsd.animate().alpha(1f).setDuration(250).start()
                controller.handler.postDelayed(controller.hideBottomOsdTask, 6000)
                // focusButton only has an effect while the OSD is visible. A scrim tap passes
                // false.
                if (focusButton) controller.btnChannels.requestFocus()
            } else {
                controller.playerView.requestFocus()
            }
        }
    }

    /**
     * Acts only in BOTH, the reverse of showCategories. It slides the categories drawer away,
     * keeps the channel drawer at 0 and refocuses the last focused row (or row 0), then returns
     * state to CHANNELS.
     */
    fun openCategories() {
        if (state == ControlsMode.BOTH) {
            state = ControlsMode.CHANNELS
            categoriesDrawer.animate().translationX(-categoriesDrawer.layoutParams.width.toFloat()).setDuration(260).setInterpolator(interpolator).withEndAction { categoriesDrawer.visibility = View.GONE }.start()
            drawer.animate().translationX(0f).setDuration(260).setInterpolator(interpolator).start()
            val index = if (focusedIndex >= 0) focusedIndex else 0
            channelList.scrollToPosition(index)
            channelList.post { channelList.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() }
        }
    }

    /** Closes the channel list and the categories beside it. */
    fun closeBoth() = close(true)

    /** D-pad left in the channel list: the categories drawer slides in beside it. */
    fun showCategories() {
        // Only acts from the single channel drawer, so a second call while in BOTH does nothing.
        if (state != ControlsMode.CHANNELS) return
        state = ControlsMode.BOTH
        categoriesDrawer.visibility = View.VISIBLE
        // The categories drawer appears at once, without a slide-in animation.
        categoriesDrawer.translationX = 0f
        // Finds the category row whose id equals groupKey. When none matches, indexOfFirst gives
        // -1 and the next line falls back to row 0.
        val current = (categoryAdapter.items as List<*>).indexOfFirst { (it as XtreamCategory).category_id == groupKey }
        categoryList.post(FocusRunnable(this, current.coerceAtLeast(0), 1))
    }

    /** A channel of the list is focused (null: none): the preview shows it unless a category choice holds it. */
    fun highlightChannel(index: Int?) {
        // A null index, or a locked preview, leaves the preview unchanged.
        if (index != null && !previewLocked) selectChannel(index)
    }

    /** Set while the list shows a category picked in the drawer rather than the playing one's. */
    var previewLocked = false

    /** Set by a category choice: the next zap state scrolls to and focuses its row once. */
    var pendingScroll = false

    /** Channel counts per category key: the current group (if any) plus favorites. */
    fun categoryCounts(): Map<String, Int> {
        // Example: groupKey "12" with 40 channels and 3 favorites gives {"12": 40, "favorites":
        // 3}. With no groupKey only the favorites count is returned. A groupKey of "favorites" is
        // overwritten by the favorites size, because the right-hand map wins.
        val key = groupKey
        val counts = if (key != null) mapOf(key to channels.size) else emptyMap()
        return counts + ("favorites" to favorites.size)
    }

    // ── ON AIR (live two-up) ───────────────────────────────────────────────

    /**
     * (Re)build the ON AIR rows around the selected channel: up to three
     * neighbours, wrapping around the list, with now-playing titles and
     * progress taken from the EPG map.
     */
    fun refreshOnAir() {
        // An empty list or no selection clears the strip.
        val n = channels.size
        when {
            n == 0 || selectedIndex < 0 -> {
                onAirAdapter.items = emptyList()
                onAirAdapter.notifyDataSetChanged()
            }
            else -> {
                // With fewer than three channels the window shrinks, so no channel is listed
                // twice.
                val offsets = when {
                    n >= 3 -> listOf(-1, 0, 1)
                    n == 2 -> listOf(0, 1)
                    else -> listOf(0)
                }
                onAirAdapter.items = offsets.map { offset ->
                    val idx = ((selectedIndex + offset) % n + n) % n
                    // The index above wraps negative offsets. Example: with 10 channels and
                    // selectedIndex 0, offset -1 gives ((-1 % 10) + 10) % 10 = 9. The row number
                    // is then idx + 1 padded to three digits, "010".
                    val ch = channels[idx]
                    val e = epgByChannel[ch.streamId]
                    OnAirRow(
                        name = ch.name,
                        num = String.format(Locale.US, "%03d", idx + 1),
                        nowTitle = e?.title,
                        logoUrl = ch.logoUrl,
                        isActive = offset == 0,
                        progress = nowProgress(e)?.progress ?: 0,
                    )
                }
                onAirAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Every value in epgByChannel is non-null, and nowProgress only returns null for a null entry.
     * So each channel with an EPG entry gets a row here, keyed by its stream id.
     */
    fun buildProgressMap(): Map<String, EpgRow> =
        epgByChannel.mapNotNull { (id, e) -> nowProgress(e)?.let { id to it } }.toMap()

    fun selectChannel(index: Int) {
        // Out-of-range indexes, including any index on an empty list, are ignored. focusedIndex
        // and the preview stay as they were.
        if (index !in channels.indices) return
        focusedIndex = index
        bindPreview(channels[index])
    }

    /**
     * Every preview field is set from the channel and its EPG entry alone, so this can run
     * repeatedly as focus moves.
     */
    fun bindPreview(channel: ZapChannel) {
        val d = root.resources.displayMetrics.density
        previewName.text = channel.name
        previewLogoText.text = PosterPalette.toTag(channel.name)
        previewLogoBox.background = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            PosterPalette.paletteFor(channel.name),
        ).apply { cornerRadius = 6f * d; setStroke(1, 0x14FFFFFF) }
        previewBg.background = PosterPalette.backgroundFor(channel.name)
        val logoUrl = channel.logoUrl
        // Without a usable logo URL the image view is hidden and Glide is not called.
        if (logoUrl.isNullOrBlank()) {
            previewLogoImage.visibility = View.GONE
        } else {
            previewLogoImage.visibility = View.VISIBLE
            Glide.with(previewLogoImage).load(logoUrl).into(previewLogoImage)
        }
        val epg = epgByChannel[channel.streamId]
        previewNow.text = epg?.title
        previewNow.visibility = if (epg?.title.isNullOrBlank()) View.GONE else View.VISIBLE
        val progress = nowProgress(epg)?.progress ?: 0
        // A progress of zero hides the bar instead of showing an empty one. This includes entries
        // with no valid time range.
        if (progress > 0) {
            previewProgress.visibility = View.VISIBLE
            previewProgress.progress = progress
        } else {
            previewProgress.visibility = View.GONE
        }
        val quality = PosterPalette.resolutionLabel(channel.name)
        previewQuality.visibility = if (quality == null) View.GONE else View.VISIBLE
        quality?.let {
            previewQuality.text = it
            // The 4K background is chosen by a case-sensitive match on "4K"; any other label gets
            // the HD background.
            previewQuality.setBackgroundResource(
                if (it.contains("4K", false)) R.drawable.bg_live_badge_quality_4k
                else R.drawable.bg_live_badge_quality_hd,
            )
        }
    }

    companion object {
        /**
         * Example: a 60-minute entry 15 minutes in gives elapsed 900000 of 3600000 ms, progress 25
         * and "45m left". Before the start, elapsed clamps to 0. After the stop, progress is 100
         * and the remaining time is raised to the 1-minute floor. An entry whose stop is not after
         * its start gets progress 0 and no label, and a null entry gives null.
         */
        fun nowProgress(epg: EpgEntity?): EpgRow? {
            if (epg != null && epg.stop > epg.start) {
                val now = System.currentTimeMillis()
                val duration = (epg.stop - epg.start).coerceAtLeast(1L)
                val elapsed = (now - epg.start).coerceIn(0L, duration)
                val progress = ((elapsed * 100L) / duration).toInt()
                val remainingMin = ((duration - elapsed) / 60000L).coerceAtLeast(1L)
                return EpgRow(epg.title, progress, "${remainingMin}m left")
            }
            return epg?.let { EpgRow(it.title, 0, null) }
        }
    }

    init {
        // Each list gets a vertical LinearLayoutManager and its adapter once, at construction.
        onAirAdapter.items = emptyList()
        channelList.layoutManager = LinearLayoutManager(root.context, LinearLayoutManager.VERTICAL, false)
        channelList.adapter = channelAdapter
        categoryList.layoutManager = LinearLayoutManager(root.context, LinearLayoutManager.VERTICAL, false)
        categoryList.adapter = categoryAdapter
        // ON AIR — display-only, the list itself takes no focus.
        onAirList.layoutManager = LinearLayoutManager(root.context, LinearLayoutManager.VERTICAL, false)
        onAirList.adapter = onAirAdapter
        onAirList.isFocusable = false
        // A tap on the scrim closes without moving focus to the channels button.
        scrim.setOnClickListener { close(false) }
    }
}
