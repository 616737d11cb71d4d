package vg

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.d1_2
import androidx.lifecycle.u0_2
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import l1.y0_2
import m.GuideSearchFilter
import app.cache.g2_2
import ob.t1_2
import app.settings2.IptvSettings
import p9.PreviewTransition
import app.di.FragmentComponent
import app.ui.binding.GuideBinding
import app.live.LiveTvController
import app.live.q0_2
import app.live.r0_2

class GuideFragment : l1.y_2(), wh.b_2 {

    // State
    var playingChannelId: String? = null

    // Managers
    var previewTransition: PreviewTransition? = null
    var tileBinder: EpgChipController? = null
    var programRowBinder: PreviewTransition? = null
    var controlsHolder: GuideSearchFilter? = null

    var selectedChannel: GuideChannel? = null
    var previewChannel: GuideChannel? = null
    var previewStarted = false
    var savedFocus: View? = null
    var categoryId: String? = null
    var pendingChipFocus = false

    // Hilt component plumbing
    var injectedContext: uh.h_2? = null
    /**
     * Once set, w() keeps returning the wrapped context even after super.w() becomes null.
     */
    var contextAvailable = false
    @Volatile
    var componentManager: uh.f_2? = null
    val componentLock = Any()
    var injected = false

    // Views (set in O)
    var binding: GuideBinding? = null

    lateinit var okHttpClient: em.c0_2

    var playerController: LiveTvController? = null

    val viewModelLazy = run {
        val ownerProducer = q0_2(this, 1)
        val owner = a.a_2.H(ni.f_2.NONE, q0_2(ownerProducer, 2))
        m8.f_2.y(this, StreamLoader::class, r0_2(owner, 2), r0_2(owner, 3), ah.r_2(16, this, owner))
    }

    val mainHandler = Handler(Looper.getMainLooper())

    val iptvSettings = a.a_2.I(v_2(this, 0))

    val activityLauncher: l1.t_2

    init {
        val contract = f.a_2(2)
        activityLauncher = c0(ig.g_2(this, 24), contract) as l1.t_2
    }

    val viewModel: StreamLoader
        get() = viewModelLazy.value as StreamLoader

    // ==================== Fragment Lifecycle ====================

    override fun L(activity: Activity) {
        U = true
        val contextToCheck = injectedContext
        // A repeat attach must resolve to the same Activity. Otherwise nm.d_2.h is given a false
        // condition along with this message.
        nm.d_2.h(
            contextToCheck == null || uh.f_2.c(contextToCheck) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentContext()
        injectIfNeeded()
    }

    override fun M(context: Context) {
        super.M(context)
        ensureComponentContext()
        injectIfNeeded()
    }

    override fun O(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_live_tv_guide, container, false)
        // Every listed child is required; the id of the first missing one is reported
        var missingId = R.id.btn_jump_now
        run {
            val btnJumpNow = m8.f_2.A(view, R.id.btn_jump_now) as Button? ?: return@run
            missingId = R.id.btn_primary
            val btnPrimary = m8.f_2.A(view, R.id.btn_primary) as Button? ?: return@run
            missingId = R.id.chip_highlight
            val chipHighlight = m8.f_2.A(view, R.id.chip_highlight) as View? ?: return@run
            missingId = R.id.chip_xtream
            // Only checked for presence. It is not stored in the binding.
            m8.f_2.A(view, R.id.chip_xtream) as TextView? ?: return@run
            missingId = R.id.chips_container
            val chipsContainer = m8.f_2.A(view, R.id.chips_container) as LinearLayout? ?: return@run
            missingId = R.id.chips_scroll
            val chipsScroll = m8.f_2.A(view, R.id.chips_scroll) as HorizontalScrollView? ?: return@run
            missingId = R.id.day_tabs
            val dayTabs = m8.f_2.A(view, R.id.day_tabs) as LinearLayout? ?: return@run
            missingId = R.id.empty
            val empty = m8.f_2.A(view, R.id.empty) as TextView? ?: return@run
            missingId = R.id.epg_grid
            val epgGrid = m8.f_2.A(view, R.id.epg_grid) as EpgGridView? ?: return@run
            missingId = R.id.fullscreen_container
            val fullscreenContainer = m8.f_2.A(view, R.id.fullscreen_container) as FrameLayout? ?: return@run
            missingId = R.id.fullscreen_cover
            val fullscreenCover = m8.f_2.A(view, R.id.fullscreen_cover) as ImageView? ?: return@run
            missingId = R.id.info_block
            m8.f_2.A(view, R.id.info_block) as LinearLayout? ?: return@run
            missingId = R.id.loading
            val loading = m8.f_2.A(view, R.id.loading) as ProgressBar? ?: return@run
            missingId = R.id.preview_player_view
            val previewPlayerView = m8.f_2.A(view, R.id.preview_player_view) as PlayerView? ?: return@run
            missingId = R.id.preview_tile
            val previewTile = m8.f_2.A(view, R.id.preview_tile) as FrameLayout? ?: return@run
            missingId = R.id.progress_fill
            val progressFill = m8.f_2.A(view, R.id.progress_fill) as View? ?: return@run
            missingId = R.id.progress_track
            val progressTrack = m8.f_2.A(view, R.id.progress_track) as FrameLayout? ?: return@run
            missingId = R.id.right_info
            m8.f_2.A(view, R.id.right_info) as LinearLayout? ?: return@run
            missingId = R.id.tv_badge_live
            val tvBadgeLive = m8.f_2.A(view, R.id.tv_badge_live) as TextView? ?: return@run
            missingId = R.id.tv_badge_quality
            val tvBadgeQuality = m8.f_2.A(view, R.id.tv_badge_quality) as TextView? ?: return@run
            missingId = R.id.tv_channel_count
            val tvChannelCount = m8.f_2.A(view, R.id.tv_channel_count) as TextView? ?: return@run
            missingId = R.id.tv_clock
            val tvClock = m8.f_2.A(view, R.id.tv_clock) as TextView? ?: return@run
            missingId = R.id.tv_desc
            val tvDesc = m8.f_2.A(view, R.id.tv_desc) as TextView? ?: return@run
            missingId = R.id.tv_meta
            val tvMeta = m8.f_2.A(view, R.id.tv_meta) as TextView? ?: return@run
            missingId = R.id.tv_status
            val tvStatus = m8.f_2.A(view, R.id.tv_status) as TextView? ?: return@run
            missingId = R.id.tv_tile_initials
            val tvTileInitials = m8.f_2.A(view, R.id.tv_tile_initials) as TextView? ?: return@run
            missingId = R.id.tv_tile_name
            val tvTileName = m8.f_2.A(view, R.id.tv_tile_name) as TextView? ?: return@run
            missingId = R.id.tv_title
            val tvTitle = m8.f_2.A(view, R.id.tv_title) as TextView? ?: return@run
            // The layout's root must be a FrameLayout, or this cast throws.
            val root = view as FrameLayout
            binding = GuideBinding(
                root, btnJumpNow, btnPrimary, chipHighlight, chipsContainer, chipsScroll,
                dayTabs, empty, epgGrid, fullscreenContainer, fullscreenCover,
                loading, previewPlayerView, previewTile, progressFill, progressTrack,
                tvBadgeLive, tvBadgeQuality, tvChannelCount, tvClock, tvDesc,
                tvMeta, tvStatus, tvTileInitials, tvTileName, tvTitle
            )
            return root
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The player is released before its reference is dropped. All view-bound helpers are cleared
     * so nothing holds the old binding.
     */
    override fun Q() {
        U = true
        playerController?.release()
        playerController = null
        previewTransition = null
        tileBinder = null
        programRowBinder = null
        controlsHolder = null
        binding = null
    }

    override fun S(bundle: Bundle?): LayoutInflater {
        val layoutInflater = super.S(bundle)
        // Views inflated through this inflater get the uh.h_2 wrapper as their context.
        return layoutInflater.cloneInContext(uh.h_2(layoutInflater, this))
    }

    override fun Y(view: View, bundle: Bundle?) {
        // Requires O to have built the binding. After Q it is null and this throws.
        val bb = binding!!

        // Initialize managers
        previewTransition = PreviewTransition(bb, mainHandler, v_2(this, 1))
        programRowBinder = PreviewTransition(this, bb)
        tileBinder = EpgChipController(this, bb, w_2(this, 0), w_2(this, 1), v_2(this, 2))
        val vm = viewModel
        val onFilterChanged = w_2(this, 2)
        val onFilterAction = bh.v1_2(this, 8)
        val controls = GuideSearchFilter()
        controls.fragment = this
        controls.viewModel = vm
        controls.onFilterChanged = onFilterChanged
        controls.onFilterAction = onFilterAction
        controlsHolder = controls

        // Row height, timeline zoom and genre tint from the EPG settings
        val settings = iptvSettings.value as IptvSettings
        val prefs: SharedPreferences = settings.prefs
        // A missing or unrecognised value falls back to the standard row height.
        val density = prefs.getString("epg_row_density", "standard") ?: "standard"
        val rowHDpRes = when (density) {
            "cozy" -> R.dimen.epg_row_cozy
            "roomy" -> R.dimen.epg_row_roomy
            else -> R.dimen.epg_row_standard
        }
        val zoom = prefs.getString("epg_timeline_zoom", "standard") ?: "standard"
        // Minutes are scaled to pixels by display density. Standard zoom at density 2.0 gives 10
        // px per minute, 600 px per hour. Compact gives 6.8 px per minute, 408 px per hour.
        val pxPerMin = when (zoom) {
            "compact" -> 3.4f
            "wide" -> 7.6f
            else -> 5.0f
        } * A().displayMetrics.density
        val grid = bb.epgGrid
        val rowHeight = A().getDimensionPixelSize(rowHDpRes)
        val genreTint = prefs.getBoolean("epg_genre_tint", true)
        grid.rowHeightPx = rowHeight
        grid.pxPerMinute = pxPerMin
        grid.genreTintEnabled = genreTint
        // Tiles are rebuilt only after the row height, scale and tint are all set, so they use the
        // new sizes.
        grid.rebuildTiles()
        grid.invalidate()

        // The scroll view itself never takes focus, so D-pad focus lands on the chips. With
        // clipping off, a chip may draw beyond its parent's bounds.
        bb.chipsScroll.isFocusable = false
        bb.chipsScroll.isFocusableInTouchMode = false
        bb.chipsScroll.clipChildren = false
        bb.chipsContainer.clipChildren = false

        // Initialize player, tied to the view lifecycle
        playerController = LiveTvController(f0(), bb.root, okHttpClient, w_2(this, 3), w_2(this, 4))
        val lifecycleOwner: y0_2 = D()
        lifecycleOwner.b()
        lifecycleOwner.e.a(playerController!!)

        // Setup listeners
        bb.previewTile.setOnClickListener(x_2(this, 0))
        bb.previewTile.onFocusChangeListener = bg.c_2(this, 11)
        bb.root.post(ic.w_2(this, 27))
        bb.epgGrid.setListener(g2_2(this, 29))

        // Action buttons
        bb.btnJumpNow.setOnClickListener(x_2(this, 1))
        bb.btnPrimary.setOnClickListener(x_2(this, 2))
        // The button is hidden when the resource flag is false.
        bb.btnPrimary.visibility = if (!A().getBoolean(R.bool.epg_shows_primary_btn))
            View.GONE else View.VISIBLE

        // Start the two view-lifecycle coroutines
        tl.e0_2.w(u0_2.d(D()), null, null, y_2(this, null, 1), 3)
        tl.e0_2.w(u0_2.d(D()), null, null, y_2(this, null, 2), 3)
    }

    override fun b(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = uh.f_2(this)
                }
            }
        }
        return componentManager!!.b()
    }

    override fun f(): d1_2 {
        return t1_2.I(this, super.f())
    }

    /**
     * Returns null only when the host has no context and none was ever recorded as available.
     */
    override fun w(): Context? {
        if (super.w() == null && !contextAvailable) {
            return null
        }
        ensureComponentContext()
        return injectedContext
    }

    fun playChannel(channel: GuideChannel) {
        // Once previewStarted is set, repeat calls do nothing. The stream is restarted only when
        // its id is non-null and differs from playingChannelId. A null id still lets the
        // transition run on whatever is already playing.
        if (!previewStarted) {
            val streamId = channel.stream.stream_id
            if (streamId != null && streamId != playingChannelId) {
                playingChannelId = streamId
                playerController?.play(channel.stream, null)
                val player: ExoPlayer? = playerController?.player
                if (player != null) {
                    (player as g2.b0_2).O1(hj.g0_2.g(1.0f, 0.0f, 1.0f))
                }
            }
            previewStarted = true
            // Focus is recorded before the transition changes which views are shown.
            savedFocus = binding!!.root.findFocus()
            previewTransition?.prepare(v_2(this, 3))
            val transition = previewTransition
            if (transition != null) {
                val onExpanded = ah.h_2(24, this, channel)
                // Grow the fullscreen container back to its full size
                (transition.target as GuideBinding).fullscreenContainer.animate()
                    .scaleX(1.0f).scaleY(1.0f).translationX(0.0f).translationY(0.0f)
                    .setDuration(360L).setInterpolator(OvershootInterpolator(0.5f))
                    .withEndAction(l7.c_2(29, transition, onExpanded)).start()
            }
        }
    }

    /**
     * Runs its body once. Later calls keep the first wrapper, even if super.w() changes.
     */
    fun ensureComponentContext() {
        if (injectedContext == null) {
            val context = super.w()
            injectedContext = uh.h_2(context, this)
            contextAvailable = hj.g0_2.K(super.w())
        }
    }

    /**
     * Both L and M call this. The flag limits injection to the first call, so okHttpClient is
     * assigned once.
     */
    fun injectIfNeeded() {
        if (!injected) {
            injected = true
            okHttpClient = ((b() as GuideFragment_GeneratedInjector) as FragmentComponent)
                .singletonComponent.okHttpClientProvider.get() as em.c0_2
        }
    }

    fun selectChannel(channel: GuideChannel, isPreview: Boolean) {
        previewChannel = channel
        // Unlike playChannel, this always calls play, even when the same stream is already
        // playing.
        playingChannelId = channel.streamId
        val grid = binding!!.epgGrid
        val streamId = channel.streamId
        grid.setPlayingChannel(streamId)
        playerController?.play(channel.stream, null)
        val player: ExoPlayer? = playerController?.player
        if (player != null) {
            (player as g2.b0_2).O1(hj.g0_2.g(1.0f, 0.0f, 1.0f))
        }
        if (isPreview) {
            // savedId is null whenever rl.m_2.y0 holds for the stream id. In that case neither the
            // stream id nor the category id is written, so the two keys are only ever saved
            // together.
            val savedId = if (rl.m_2.y0(streamId)) null else streamId
            if (savedId != null) {
                val streamSettings = iptvSettings.value as IptvSettings
                streamSettings.prefs.edit().putString(streamSettings.keyFor("last_live_stream_id"), savedId).apply()
                val categorySettings = iptvSettings.value as IptvSettings
                // The category saved is whichever one the UI state has selected at this moment,
                // not one carried by the channel.
                val selectedCategoryId = (viewModel.state.a.j() as GuideUiState).selectedCategoryId
                categorySettings.prefs.edit()
                    .putString(categorySettings.keyFor("last_live_category_id"), selectedCategoryId).apply()
            }
        }
    }

    fun showChannelInfo(channel: GuideChannel, program: GuideProgram?) {
        selectedChannel = channel
        val binder = programRowBinder ?: return
        val colors = IntArray(2)
        val fragment: l1.y_2 = binder.target as GuideFragment
        val genre = channel.genre
        val color = g0.e_2.getColor(fragment.f0(), genre.colorRes)
        val infoBinding = binder.binding as GuideBinding
        val previewTile = infoBinding.previewTile
        val primaryButton = infoBinding.btnPrimary
        val progressTrack = infoBinding.progressTrack
        val descView = infoBinding.tvDesc
        val metaView = infoBinding.tvMeta
        val titleView = infoBinding.tvTitle
        val statusView = infoBinding.tvStatus
        val liveBadge = infoBinding.tvBadgeLive

        // Translucent genre-coloured tile background with a thin cyan outline
        val drawable = GradientDrawable()
        // A 16 dp radius truncated to whole pixels. At density 2.625 that is 42 px.
        drawable.setCornerRadius((fragment.A().displayMetrics.density * 16).toInt().toFloat())
        // The genre colour fades from alpha 90 (about 35%) at the top left to alpha 30 (about 12%)
        // at the bottom right.
        colors[0] = Color.argb(90, Color.red(color), Color.green(color), Color.blue(color))
        colors[1] = Color.argb(30, Color.red(color), Color.green(color), Color.blue(color))
        drawable.setColors(colors)
        drawable.setOrientation(GradientDrawable.Orientation.TL_BR)
        // 1 dp, truncated. At density 0.75 this becomes 0.
        val strokeWidth = (1 * fragment.A().displayMetrics.density).toInt()
        val cyan = g0.e_2.getColor(fragment.f0(), R.color.epg_cyan)
        // Cyan outline at alpha 51, i.e. 20% opacity.
        drawable.setStroke(strokeWidth, Color.argb(51, Color.red(cyan), Color.green(cyan), Color.blue(cyan)))
        previewTile.background = drawable

        infoBinding.tvTileInitials.text = channel.initials()
        val tileName = infoBinding.tvTileName
        val name = channel.name
        tileName.text = name
        val qualityBadge = infoBinding.tvBadgeQuality
        val quality = channel.quality
        qualityBadge.visibility = if (quality != null) View.VISIBLE else View.GONE
        // Cleared rather than left over from the previous channel.
        qualityBadge.text = quality ?: ""

        // With no programme, the tile falls back to the channel's name and genre. Status,
        // description and progress are cleared.
        if (program == null) {
            liveBadge.visibility = View.GONE
            statusView.text = ""
            titleView.text = name
            metaView.text = genre.displayName()
            descView.text = ""
            progressTrack.visibility = View.GONE
            primaryButton.text = primaryButton.context.getString(R.string.movie_detail_add_to_favorites)
            return
        }

        val now = System.currentTimeMillis()
        val timeFormat: DateFormat = binder.timeFormat as SimpleDateFormat
        val airing = program.isAiring(now)
        val end = program.endMs
        val start = program.startMs
        // Status precedence is on air, then ended, then up next. A programme counts as ended from
        // its end time onward.
        val ended = now >= end
        liveBadge.visibility = if (airing) View.VISIBLE else View.GONE
        statusView.text = if (airing) "ON AIR NOW" else if (ended) "ENDED" else "UP NEXT"
        val statusColor = if (airing) R.color.epg_status_onair
        else if (ended) R.color.epg_status_ended
        else R.color.epg_status_upnext
        statusView.setTextColor(g0.e_2.getColor(fragment.f0(), statusColor))
        titleView.text = program.title
        metaView.text = "${program.genre.displayName()}   ${timeFormat.format(Date(start))} - ${timeFormat.format(Date(end))}"
        val description = program.description
        descView.text = description ?: ""
        if (!airing) {
            progressTrack.visibility = View.GONE
        } else {
            progressTrack.visibility = View.VISIBLE
            // Elapsed share of the programme, clamped to 0..1. For example, a 10:00–11:00 slot
            // viewed at 10:15 gives 15 / 60 = 0.25.
            val fraction = hj.g0_2.g((now - start).toFloat() / (end - start), 0.0f, 1.0f)
            progressTrack.post(i(binder, fraction, 0))
        }
        // A reminder is offered only for programmes that have not started. Airing and ended ones
        // offer favourites instead.
        primaryButton.text = infoBinding.root.context.getString(
            if (!ended && !airing) R.string.c_set_reminder else R.string.movie_detail_add_to_favorites
        )
    }

    companion object {

        /** Focuses the chip whose tag is the selected category, or the first chip. */
        @JvmStatic
        fun focusSelectedCategory(fragment: GuideFragment) {
            // Does nothing until the chip helper exists.
            val binderObj = fragment.tileBinder ?: return
            val selectedId = (fragment.viewModel.state.a.j() as GuideUiState).selectedCategoryId
            val chipsBinding = binderObj.binding as GuideBinding
            val container: ViewGroup = chipsBinding.chipsContainer
            val childCount = container.childCount
            var index = 0
            for (position in 0 until childCount) {
                // Non-TextView children give a null tag. If selectedId is null, the first such
                // child matches.
                val tag = (chipsBinding.chipsContainer.getChildAt(position) as? TextView)?.tag
                if (tag == selectedId) {
                    index = position
                    break
                }
            }
            // If no tag matches, the first chip gets focus. An empty container yields null, and
            // focus is not moved.
            container.getChildAt(index)?.requestFocus()
        }

        @JvmStatic
        fun onChannelSelected(fragment: GuideFragment, channel: GuideChannel) {
            val streamId = channel.streamId
            // An empty stream id never counts as already playing. Only a non-empty id that matches
            // the playing channel, with a live player, goes to playChannel; everything else starts
            // as a preview through selectChannel.
            if (streamId.length > 0 && streamId == fragment.playingChannelId) {
                if (fragment.playerController?.player != null) {
                    fragment.playChannel(channel)
                    return
                }
            }
            fragment.selectChannel(channel, true)
        }
    }
}
