/*
 * Builds and runs a live TV guide screen. onCreateView looks up every required child view and
 * packs them into a GuideBinding. onViewCreated wires the helper objects, applies the row density,
 * timeline zoom and genre tint preferences to the grid, creates the player controller and launches
 * two coroutines tied to the view lifecycle. A channel choice goes through onChannelSelected,
 * which either expands the preview already playing via playChannel or starts the new stream via
 * selectChannel. selectChannel stores the stream and category ids that resumeLastChannel reads
 * back, and showChannelInfo fills the detail pane from the focused channel and programme.
 * onDestroyView clears the binding and helpers, so methods that reach them must run between
 * onViewCreated and onDestroyView.
 */
package app.guide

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
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import androidx.viewbinding.ViewBindings
import app.search.GuideSearchFilter
import app.callbacks.HostCallback
import app.settings2.IptvSettings
import app.preview.PreviewTransition
import app.series.HiltFragment
import app.settings2.CredentialsPrefs
import app.ui.binding.GuideBinding
import app.live.LiveTvController
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import repository.XtreamRepository

/**
 * The TV guide (live style "guide"): category chips, day tabs and the channels x time grid of
 * [StreamLoader], the focused programme's details, the inline preview of the chosen channel and
 * its opening in the full-screen player.
 */
class LiveTvGuideFragment : HiltFragment(1) {

    // State
    var playingChannelId: String? = null

    // Managers
    var previewTransition: PreviewTransition? = null
    /**
     * Chip controller built in onViewCreated and nulled in onDestroyView; focusSelectedCategory
     * returns without effect while it is null.
     */
    var tileBinder: EpgChipController? = null
    /**
     * showChannelInfo takes its binding, time format and progress fill from this binder and stops
     * after recording the channel when it is null.
     */
    var programRowBinder: ProgramRowBinder? = null
    /**
     * Holds the GuideSearchFilter that onViewCreated wires to this fragment and to the view model.
     */
    var controlsHolder: GuideSearchFilter? = null

    /**
     * Last channel passed to showChannelInfo.
     */
    var selectedChannel: GuideChannel? = null
    /**
     * Set by selectChannel to the channel it started in the preview.
     */
    var previewChannel: GuideChannel? = null
    /**
     * Once true, playChannel returns without acting.
     */
    var previewStarted = false
    /**
     * View that held focus at the moment playChannel began the expansion, read from the root's
     * findFocus.
     */
    var savedFocus: View? = null
    var categoryId: String? = null
    var pendingChipFocus = false
    /** A channel to focus once the grid holds it. */
    var pendingChannelId: String? = null
    /** Set once the first channel has been chosen (resumed or the first of the list). */
    var initialized = false
    var resumeLookupStarted = false

    // Views (set in onCreateView)
    var binding: GuideBinding? = null

    /**
     * These must be assigned before onViewCreated, which passes okHttpClient to LiveTvController;
     * reading an unassigned lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var okHttpClient: OkHttpClient
    lateinit var repository: XtreamRepository
    lateinit var credentialsPrefs: CredentialsPrefs

    /**
     * Created in onViewCreated and observing the view lifecycle; onDestroyView releases and nulls
     * it, so every caller reaches it through safe calls.
     */
    var playerController: LiveTvController? = null

    /**
     * Lazy view-model delegate scoped to this fragment, resolved through viewModel.
     */
    val viewModelLazy = viewModels<StreamLoader>()

    /**
     * Main-looper handler handed to PreviewTransition, so its posted work runs on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The settings object is created on the first read of value, which onViewCreated,
     * selectChannel and resumeLastChannel trigger.
     */
    val iptvSettings = lazy(GuideSearchAction(this, 0) as () -> IptvSettings)

    /** The full-screen player; when it closes, the preview shrinks back into its tile. */
    val activityLauncher: ActivityResultLauncher<android.content.Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { GuideSearchAction(this, 8).invoke() }

    /**
     * Each read goes through the lazy delegate, so the same StreamLoader instance is returned
     * every time.
     */
    val viewModel: StreamLoader
        get() = viewModelLazy.value as StreamLoader

    // ==================== Fragment Lifecycle ====================

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false, so the tree comes back unattached and the fragment machinery adds
        // it to container itself.
        val view = inflater.inflate(R.layout.fragment_live_tv_guide, container, false)
        // Every listed child is required; the id of the first missing one is reported
        var missingId = R.id.btn_jump_now
        // A failed lookup leaves run early with missingId still naming the view being sought; only
        // when every lookup succeeds does the block return the root. A view that exists with the
        // wrong type makes its cast throw ClassCastException instead.
        run {
            val btnJumpNow = ViewBindings.findChildViewById<View>(view, R.id.btn_jump_now) as Button? ?: return@run
            missingId = R.id.btn_primary
            val btnPrimary = ViewBindings.findChildViewById<View>(view, R.id.btn_primary) as Button? ?: return@run
            missingId = R.id.chip_highlight
            val chipHighlight = ViewBindings.findChildViewById<View>(view, R.id.chip_highlight) as View? ?: return@run
            missingId = R.id.chip_xtream
            // chip_xtream, info_block and right_info are checked for presence only and are not
            // kept in the binding.
            ViewBindings.findChildViewById<View>(view, R.id.chip_xtream) as TextView? ?: return@run
            missingId = R.id.chips_container
            val chipsContainer = ViewBindings.findChildViewById<View>(view, R.id.chips_container) as LinearLayout? ?: return@run
            missingId = R.id.chips_scroll
            val chipsScroll = ViewBindings.findChildViewById<View>(view, R.id.chips_scroll) as HorizontalScrollView? ?: return@run
            missingId = R.id.day_tabs
            val dayTabs = ViewBindings.findChildViewById<View>(view, R.id.day_tabs) as LinearLayout? ?: return@run
            missingId = R.id.empty
            val empty = ViewBindings.findChildViewById<View>(view, R.id.empty) as TextView? ?: return@run
            missingId = R.id.epg_grid
            val epgGrid = ViewBindings.findChildViewById<View>(view, R.id.epg_grid) as EpgGridView? ?: return@run
            missingId = R.id.fullscreen_container
            val fullscreenContainer = ViewBindings.findChildViewById<View>(view, R.id.fullscreen_container) as FrameLayout? ?: return@run
            missingId = R.id.fullscreen_cover
            val fullscreenCover = ViewBindings.findChildViewById<View>(view, R.id.fullscreen_cover) as ImageView? ?: return@run
            missingId = R.id.info_block
            ViewBindings.findChildViewById<View>(view, R.id.info_block) as LinearLayout? ?: return@run
            missingId = R.id.loading
            val loading = ViewBindings.findChildViewById<View>(view, R.id.loading) as ProgressBar? ?: return@run
            missingId = R.id.preview_player_view
            val previewPlayerView = ViewBindings.findChildViewById<View>(view, R.id.preview_player_view) as PlayerView? ?: return@run
            missingId = R.id.preview_tile
            val previewTile = ViewBindings.findChildViewById<View>(view, R.id.preview_tile) as FrameLayout? ?: return@run
            missingId = R.id.progress_fill
            val progressFill = ViewBindings.findChildViewById<View>(view, R.id.progress_fill) as View? ?: return@run
            missingId = R.id.progress_track
            val progressTrack = ViewBindings.findChildViewById<View>(view, R.id.progress_track) as FrameLayout? ?: return@run
            missingId = R.id.right_info
            ViewBindings.findChildViewById<View>(view, R.id.right_info) as LinearLayout? ?: return@run
            missingId = R.id.tv_badge_live
            val tvBadgeLive = ViewBindings.findChildViewById<View>(view, R.id.tv_badge_live) as TextView? ?: return@run
            missingId = R.id.tv_badge_quality
            val tvBadgeQuality = ViewBindings.findChildViewById<View>(view, R.id.tv_badge_quality) as TextView? ?: return@run
            missingId = R.id.tv_channel_count
            val tvChannelCount = ViewBindings.findChildViewById<View>(view, R.id.tv_channel_count) as TextView? ?: return@run
            missingId = R.id.tv_clock
            val tvClock = ViewBindings.findChildViewById<View>(view, R.id.tv_clock) as TextView? ?: return@run
            missingId = R.id.tv_desc
            val tvDesc = ViewBindings.findChildViewById<View>(view, R.id.tv_desc) as TextView? ?: return@run
            missingId = R.id.tv_meta
            val tvMeta = ViewBindings.findChildViewById<View>(view, R.id.tv_meta) as TextView? ?: return@run
            missingId = R.id.tv_status
            val tvStatus = ViewBindings.findChildViewById<View>(view, R.id.tv_status) as TextView? ?: return@run
            missingId = R.id.tv_tile_initials
            val tvTileInitials = ViewBindings.findChildViewById<View>(view, R.id.tv_tile_initials) as TextView? ?: return@run
            missingId = R.id.tv_tile_name
            val tvTileName = ViewBindings.findChildViewById<View>(view, R.id.tv_tile_name) as TextView? ?: return@run
            missingId = R.id.tv_title
            val tvTitle = ViewBindings.findChildViewById<View>(view, R.id.tv_title) as TextView? ?: return@run
            // The cast requires the layout root to be a FrameLayout; any other root type throws
            // ClassCastException here.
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
        // Reached only after a failed lookup; getResourceName gives the package:type/entry form
        // used in the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released before the references go. The helpers hold the binding, so they
        // are dropped too, and the view tree can be collected while the fragment instance lives
        // on.
        playerController?.release()
        playerController = null
        previewTransition = null
        tileBinder = null
        programRowBinder = null
        controlsHolder = null
        binding = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // onCreateView either sets binding or throws, so the assertion holds here.
        val bb = binding!!

        // Initialize managers
        previewTransition = PreviewTransition(bb, mainHandler, GuideSearchAction(this, 1))
        programRowBinder = ProgramRowBinder(this, bb)
        tileBinder = EpgChipController(this, bb, GuideCallbacks(this, 0), GuideCallbacks(this, 1), GuideSearchAction(this, 2))
        val vm = viewModel
        val onFilterChanged = GuideCallbacks(this, 2)
        val onFilterAction = SearchResultAction(this)
        val controls = GuideSearchFilter()
        controls.fragment = this
        controls.viewModel = vm
        controls.onFilterChanged = onFilterChanged
        controls.onFilterAction = onFilterAction
        controlsHolder = controls

        // Row height, timeline zoom and genre tint from the EPG settings
        val settings = iptvSettings.value as IptvSettings
        val prefs: SharedPreferences = settings.settings
        // A missing, null or unknown density value falls back to the standard row height.
        val density = prefs.getString("epg_row_density", "standard") ?: "standard"
        val rowHDpRes = when (density) {
            "cozy" -> R.dimen.epg_row_cozy
            "roomy" -> R.dimen.epg_row_roomy
            else -> R.dimen.epg_row_standard
        }
        val zoom = prefs.getString("epg_timeline_zoom", "standard") ?: "standard"
        // Minutes are scaled by screen density into pixels. For example, wide on a 2.0 density
        // screen gives 7.6 * 2.0 = 15.2 px per minute, so one hour spans 912 px.
        val pxPerMin = when (zoom) {
            "compact" -> 3.4f
            "wide" -> 7.6f
            else -> 5.0f
        } * resources.displayMetrics.density
        val grid = bb.epgGrid
        val rowHeight = resources.getDimensionPixelSize(rowHDpRes)
        val genreTint = prefs.getBoolean("epg_genre_tint", true)
        grid.rowHeightPx = rowHeight
        grid.pxPerMinute = pxPerMin
        grid.genreTintEnabled = genreTint
        // rebuildTiles runs after all three grid properties are set, so the tiles are built with
        // the new height, scale and tint; invalidate then redraws.
        grid.rebuildTiles()
        grid.invalidate()

        // The scroll view takes no focus itself, so D-pad focus lands on the chips inside it;
        // unclipped children may draw past their containers' bounds.
        bb.chipsScroll.isFocusable = false
        bb.chipsScroll.isFocusableInTouchMode = false
        bb.chipsScroll.clipChildren = false
        bb.chipsContainer.clipChildren = false

        // Initialize player, tied to the view lifecycle
        playerController = LiveTvController(requireContext(), bb.root, okHttpClient, GuideCallbacks(this, 3) as (XtreamStream) -> Unit, GuideCallbacks(this, 4) as (XtreamStream) -> Unit)
        viewLifecycleOwner.lifecycle.addObserver(playerController!!)

        // Setup listeners
        bb.previewTile.setOnClickListener(GuideClickListener(this, 0))
        bb.previewTile.onFocusChangeListener = GuideFocusRing(this)
        // Posted so prepare runs after the first layout pass, when view sizes are known.
        bb.root.post { previewTransition?.prepare(GuideSearchAction(this, 3)) }
        bb.epgGrid.setListener(HostCallback(this))

        // Action buttons
        bb.btnJumpNow.setOnClickListener(GuideClickListener(this, 1))
        bb.btnPrimary.setOnClickListener(GuideClickListener(this, 2))
        // The primary button is shown only when the boolean resource is true, so resource
        // configurations can hide it.
        bb.btnPrimary.visibility = if (!resources.getBoolean(R.bool.epg_shows_primary_btn))
            View.GONE else View.VISIBLE

        // Start the two view-lifecycle coroutines
        viewLifecycleOwner.lifecycleScope.launch { GuideCollector(this@LiveTvGuideFragment, 1).run() }
        viewLifecycleOwner.lifecycleScope.launch { GuideCollector(this@LiveTvGuideFragment, 2).run() }
    }

    fun playChannel(channel: GuideChannel) {
        // If the channel differs from the one playing, its stream is started first; if it is the
        // same, playback continues and only the expansion runs.
        if (!previewStarted) {
            val streamId = channel.stream.stream_id
            // A null stream_id starts nothing, but the expansion below still runs.
            if (streamId != null && streamId != playingChannelId) {
                playingChannelId = streamId
                playerController?.play(channel.stream, null)
                val player: ExoPlayer? = playerController?.player
                if (player != null) {
                    // Volume is set to full each time a new stream starts here.
                    player.volume = 1.0f.coerceIn(0.0f, 1.0f)
                }
            }
            previewStarted = true
            // Records the view that held focus just before the expansion starts.
            savedFocus = binding!!.root.findFocus()
            // prepare gets the same callback as the call posted in onViewCreated.
            previewTransition?.prepare(GuideSearchAction(this, 3))
            val transition = previewTransition
            // The container animates back to scale 1 with no offset over 360 ms with a slight
            // overshoot. The full-screen player opens only if readyCheck reports true when the
            // animation ends.
            if (transition != null) {
                val onExpanded = GuideOpenPlayer(this, channel)
                // Grow the fullscreen container back to its full size
                (transition.target as GuideBinding).fullscreenContainer.animate()
                    .scaleX(1.0f).scaleY(1.0f).translationX(0.0f).translationY(0.0f)
                    .setDuration(360L).setInterpolator(OvershootInterpolator(0.5f))
                    .withEndAction { if (transition.readyCheck() as Boolean) onExpanded() }.start()
            }
        }
    }

    fun selectChannel(channel: GuideChannel, isPreview: Boolean) {
        // Unlike playChannel, this calls play on every call and ignores previewStarted; the grid
        // also marks this channel as playing.
        previewChannel = channel
        playingChannelId = channel.streamId
        val grid = binding!!.epgGrid
        val streamId = channel.streamId
        grid.setPlayingChannel(streamId)
        playerController?.play(channel.stream, null)
        val player: ExoPlayer? = playerController?.player
        if (player != null) {
            player.volume = 1.0f.coerceIn(0.0f, 1.0f)
        }
        // onChannelSelected passes true; resumeLastChannel passes false, so a fallback choice is
        // never stored as the last channel.
        if (isPreview) {
            // savedId is null when the stream id is blank. In that case neither the
            // stream id nor the category id is written, so the two keys are only ever saved
            // together.
            val savedId = if (streamId.isBlank()) null else streamId
            if (savedId != null) {
                val streamSettings = iptvSettings.value as IptvSettings
                // Each apply is an asynchronous commit, and the two keys are written in separate
                // edits, both through scopedKey.
                streamSettings.settings.edit().putString(streamSettings.scopedKey("last_live_stream_id"), savedId).apply()
                val categorySettings = iptvSettings.value as IptvSettings
                // The category stored is the one selected in the view model at this moment; a null
                // id makes putString remove the key.
                val selectedCategoryId = (viewModel.state.value as GuideUiState).selectedCategoryId
                categorySettings.settings.edit()
                    .putString(categorySettings.scopedKey("last_live_category_id"), selectedCategoryId).apply()
            }
        }
    }

    /** Shows the time and moves the grid's now line, every 30 s while the view is started. */
    suspend fun runClock() {
        // One formatter serves the whole loop, with a fixed 24-hour pattern in the default locale.
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        while (true) {
            // The loop ends at the first tick after the binding is cleared, even if the coroutine
            // is still running.
            val bb = binding ?: return
            bb.tvClock.text = format.format(Date())
            bb.epgGrid.now = System.currentTimeMillis()
            bb.epgGrid.invalidate()
            // The clock and now line can trail real time by up to 30 s, since they change only
            // once per tick.
            delay(30_000L)
        }
    }

    /** The grid's focus moved: the details show the focused programme. */
    fun onProgramFocused(channel: GuideChannel, program: GuideProgram?) = showChannelInfo(channel, program)

    /**
     * The last channel is not in the shown list: its stored category is selected and the channel
     * focused once loaded; without one, the first channel [fallback] is chosen.
     */
    fun resumeLastChannel(streamId: String, fallback: GuideChannel) {
        val settings = iptvSettings.value
        val categoryId = settings.settings.getString(settings.scopedKey("last_live_category_id"), null)
        val state = viewModel.state.value
        // The stored category is used only if it is set, differs from the current selection and is
        // still among the loaded categories. For example, with 12 stored, 5 selected and 12
        // listed, the channel waits in pendingChannelId while category 12 loads.
        if (categoryId != null && categoryId != state.selectedCategoryId && state.categories.any { it.id == categoryId }) {
            pendingChannelId = streamId
            viewModel.selectCategory(categoryId)
        } else {
            // Otherwise the fallback is selected without being stored, and initialized records
            // that a channel has been chosen.
            initialized = true
            selectChannel(fallback, false)
        }
    }

    fun showChannelInfo(channel: GuideChannel, program: GuideProgram?) {
        selectedChannel = channel
        // selectedChannel is already set at this point, so it changes even when the view is gone.
        val binder = programRowBinder ?: return
        val colors = IntArray(2)
        val fragment: LiveTvGuideFragment = binder.target
        val genre = channel.genre
        val color = ContextCompat.getColor(fragment.requireContext(), genre.colorRes)
        val infoBinding = binder.binding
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
        // The radius is 16 dp truncated to whole pixels; for example, 16 * 2.625 = 42 px on a
        // 2.625 density screen.
        drawable.setCornerRadius((fragment.resources.displayMetrics.density * 16).toInt().toFloat())
        // The gradient runs from the genre colour at alpha 90 to the same colour at alpha 30,
        // top-left to bottom-right.
        colors[0] = Color.argb(90, Color.red(color), Color.green(color), Color.blue(color))
        colors[1] = Color.argb(30, Color.red(color), Color.green(color), Color.blue(color))
        drawable.setColors(colors)
        drawable.setOrientation(GradientDrawable.Orientation.TL_BR)
        // The stroke is 1 dp truncated to whole pixels, so a density below 1.0 gives width 0.
        val strokeWidth = (1 * fragment.resources.displayMetrics.density).toInt()
        val cyan = ContextCompat.getColor(fragment.requireContext(), R.color.epg_cyan)
        // Alpha 51 of 255 is 20 percent opacity.
        drawable.setStroke(strokeWidth, Color.argb(51, Color.red(cyan), Color.green(cyan), Color.blue(cyan)))
        previewTile.background = drawable

        infoBinding.tvTileInitials.text = channel.initials()
        val tileName = infoBinding.tvTileName
        val name = channel.name
        tileName.text = name
        val qualityBadge = infoBinding.tvBadgeQuality
        val quality = channel.quality
        // A null quality hides the badge and clears its text.
        qualityBadge.visibility = if (quality != null) View.VISIBLE else View.GONE
        qualityBadge.text = quality ?: ""

        // Without a programme, the pane shows only channel-level data, with no status, description
        // or progress bar.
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
        val airing = program.isActiveAt(now)
        val end = program.stopMs
        val start = program.startMs
        // A programme that is neither airing nor ended counts as upcoming, which selects the
        // up-next label, its colour and the reminder button.
        val ended = now >= end
        liveBadge.visibility = if (airing) View.VISIBLE else View.GONE
        statusView.text = if (airing) "ON AIR NOW" else if (ended) "ENDED" else "UP NEXT"
        val statusColor = if (airing) R.color.epg_status_onair
        else if (ended) R.color.epg_status_ended
        else R.color.epg_status_upnext
        statusView.setTextColor(ContextCompat.getColor(fragment.requireContext(), statusColor))
        titleView.text = program.title
        metaView.text = "${program.genre.displayName()}   ${timeFormat.format(Date(start))} - ${timeFormat.format(Date(end))}"
        val description = program.description
        descView.text = description ?: ""
        if (!airing) {
            progressTrack.visibility = View.GONE
        } else {
            progressTrack.visibility = View.VISIBLE
            // The fraction of the slot already elapsed, clamped to 0..1; a 20:00 to 21:00
            // programme at 20:15 gives 15 / 60 = 0.25.
            val fraction = ((now - start).toFloat() / (end - start)).coerceIn(0.0f, 1.0f)
            // Posted so fillProgress runs after the track, just made visible, has been laid out.
            progressTrack.post { binder.fillProgress(fraction) }
        }
        // Only an upcoming programme offers a reminder; airing and ended programmes, like the
        // no-programme case, offer favourites.
        primaryButton.text = infoBinding.root.context.getString(
            if (!ended && !airing) R.string.c_set_reminder else R.string.movie_detail_add_to_favorites
        )
    }

    companion object {

        /** Focuses the chip whose tag is the selected category, or the first chip. */
        @JvmStatic
        fun focusSelectedCategory(fragment: LiveTvGuideFragment) {
            // Does nothing while the chip controller is absent, before onViewCreated or after
            // onDestroyView.
            val binderObj = fragment.tileBinder ?: return
            val selectedId = (fragment.viewModel.state.value as GuideUiState).selectedCategoryId
            val chipsBinding = binderObj.binding
            val container: ViewGroup = chipsBinding.chipsContainer
            val childCount = container.childCount
            // index stays 0 when no chip tag matches, so the first chip gets focus; with no chips,
            // getChildAt returns null and no focus moves.
            var index = 0
            for (position in 0 until childCount) {
                val tag = (chipsBinding.chipsContainer.getChildAt(position) as? TextView)?.tag
                if (tag == selectedId) {
                    index = position
                    break
                }
            }
            container.getChildAt(index)?.requestFocus()
        }

        @JvmStatic
        fun onChannelSelected(fragment: LiveTvGuideFragment, channel: GuideChannel) {
            val streamId = channel.streamId
            // Choosing the channel already playing, with a player present, expands the preview
            // instead of restarting it; an empty id never counts as playing.
            if (streamId.length > 0 && streamId == fragment.playingChannelId) {
                if (fragment.playerController?.player != null) {
                    fragment.playChannel(channel)
                    return
                }
            }
            // Any other channel is started in the preview and stored as the last channel.
            fragment.selectChannel(channel, true)
        }
    }
}
