/*
 * Drives the live-TV overlay views found under rootView: a channel bug with a status row, a zap
 * banner, a bottom info and controls panel, and a toast. Each part fades or slides in and is
 * hidden by a Runnable posted on one main-looper handler. Each show call cancels and reposts its
 * hide task, so repeated calls extend the time on screen instead of stacking timers. channelName
 * and program are set from outside and read whenever the banner, backdrop and progress are drawn,
 * and refreshTask reposts itself every 30 s once posted. The buttons start unfocusable, are made
 * unfocusable again when the panel hides, and become focusable only when the controls are shown.
 */
package app.player

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.PlayerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import app.tracks.Request
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Live TV on-screen display: channel bug, zap banner, bottom controls and toasts.
 */
class LiveOsdController(
    @JvmField val rootView: View,
    @JvmField val playerView: PlayerView,
    lifecycleOwner: () -> Unit,
    private val listener: () -> Unit,
) {
    /** The live screen this OSD belongs to; it plays the channels the drawers and keys pick. */
    lateinit var host: LivePlayerScreen
    /**
     * Every hide task and refreshTask are posted here, so removeCallbacks with the same Runnable
     * instance cancels a pending hide before it runs.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * Ease-out curve shared by the bottom panel's slide-up and the zap banner's slide-in.
     */
    private val interpolator = PathInterpolator(0.22f, 1f, 0.36f, 1f)

    @JvmField val zapBackdrop: FrameLayout = rootView.findViewById(R.id.live_zap_backdrop)
    private val zapBackdropGradient: View = rootView.findViewById(R.id.live_zap_backdrop_gradient)
    private val zapBackdropInitials: TextView = rootView.findViewById(R.id.live_zap_backdrop_initials)

    @JvmField val scrimTop: View = rootView.findViewById(R.id.live_scrim_top)
    @JvmField val scrimBottom: View = rootView.findViewById(R.id.live_scrim_bottom)

    @JvmField val channelBug: View = rootView.findViewById(R.id.live_channel_bug)
    private val bugLogo: FrameLayout = rootView.findViewById(R.id.live_bug_logo)
    private val bugInitials: TextView = rootView.findViewById(R.id.live_bug_initials)
    private val bugLogoImage: ImageView = rootView.findViewById(R.id.live_bug_logo_img)
    private val bugNumber: TextView = rootView.findViewById(R.id.live_bug_number)
    private val bugName: TextView = rootView.findViewById(R.id.live_bug_name)
    private val liveDot: View = rootView.findViewById(R.id.live_bug_live_dot)
    private val bugQuality: TextView = rootView.findViewById(R.id.live_bug_quality)

    @JvmField val statusRow: View = rootView.findViewById(R.id.live_status_row)
    private val connText: TextView = rootView.findViewById(R.id.live_conn_text)
    @JvmField val clock: TextView = rootView.findViewById(R.id.live_clock)

    @JvmField val zapOsd: View = rootView.findViewById(R.id.live_zap_osd)
    private val zapNumber: TextView = rootView.findViewById(R.id.live_zap_number)
    private val zapName: TextView = rootView.findViewById(R.id.live_zap_name)
    @JvmField val zapNow: TextView = rootView.findViewById(R.id.live_zap_now)

    @JvmField val bottomOsd: View = rootView.findViewById(R.id.live_bottom_osd)
    private val nowInfo: View = rootView.findViewById(R.id.live_now_info)
    private val controlsRow: View = rootView.findViewById(R.id.live_controls_row)
    @JvmField val nowTitle: TextView = rootView.findViewById(R.id.live_now_title)
    @JvmField val nowDesc: TextView = rootView.findViewById(R.id.live_now_desc)
    private val timeStart: TextView = rootView.findViewById(R.id.live_time_start)
    private val timeEnd: TextView = rootView.findViewById(R.id.live_time_end)
    private val minLeft: TextView = rootView.findViewById(R.id.live_min_left)
    private val progressBar: ProgressBar = rootView.findViewById(R.id.live_progress)

    @JvmField val btnChannels: View = rootView.findViewById(R.id.btn_live_channels)
    private val btnGuide: View = rootView.findViewById(R.id.btn_live_guide)
    private val btnCc: View = rootView.findViewById(R.id.btn_live_cc)
    private val btnAudio: View = rootView.findViewById(R.id.btn_live_audio)
    private val btnAspect: View = rootView.findViewById(R.id.btn_live_aspect)
    private val btnFav: View = rootView.findViewById(R.id.btn_live_fav)
    private val ccLabel: TextView = rootView.findViewById(R.id.live_cc_label)
    private val audioLabel: TextView = rootView.findViewById(R.id.live_audio_label)
    private val aspectLabel: TextView = rootView.findViewById(R.id.live_aspect_label)
    private val favIcon: ImageView = rootView.findViewById(R.id.live_fav_icon)

    @JvmField val toast: View = rootView.findViewById(R.id.live_toast)
    @JvmField val toastDot: View = rootView.findViewById(R.id.live_toast_dot)
    private val toastText: TextView = rootView.findViewById(R.id.live_toast_text)

    /**
     * The six controls whose focusability is switched together by setButtonsFocusable and the hide
     * task.
     */
    private val buttons = listOf(btnChannels, btnGuide, btnCc, btnAudio, btnAspect, btnFav)

    var channelName: String? = null
    var program: EpgEntity? = null

    /**
     * The CC, audio and aspect labels are handed over in Request so the helper can relabel them,
     * and its context supplies the initial label strings in init.
     */
    val trackChooser = PlayerSettingsHelper(playerView, lifecycleOwner,
        Request(ccLabel, audioLabel, aspectLabel),
        ControllerHolder(this),
    )

    val sourceType: String = "XTREAM"

    val favoritesController = LiveSurfOverlay(rootView, ControllerHolder(this))

    val remoteController = LiveGuideOverlay(rootView, playerView, ControllerHolder(this))

    /**
     * Hides the panel and both scrims at once, with no fade, and drops button focusability so
     * D-pad navigation cannot land on hidden controls.
     */
    @JvmField val hideBottomOsdTask = Runnable {
        bottomOsd.alpha = 0f
        bottomOsd.visibility = View.GONE
        scrimBottom.alpha = 0f
        scrimBottom.visibility = View.GONE
        scrimTop.alpha = 0f
        scrimTop.visibility = View.GONE
        buttons.forEach { it.isFocusable = false }
    }
    private val hideZapTask = Runnable {
        zapOsd.alpha = 0f
        zapOsd.visibility = View.GONE
    }
    /**
     * 12-hour clock text in the device locale, shared by clockTask and refreshTask.
     */
    val ampmTimeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
    private val hourMinuteFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val hideToastTask = Runnable {
        toastDot.clearAnimation()
        toast.visibility = View.GONE
    }
    private val clockTask = Runnable { clock.text = ampmTimeFormat.format(Date()) }

    fun setButtonsFocusable(focusable: Boolean) {
        buttons.forEach { it.isFocusable = focusable }
    }

    init {
        // Pulse the live dot between full and 35% opacity.
        val glow = AlphaAnimation(1f, 0.35f).apply {
            // Each direction takes 700 ms, so with REVERSE one full pulse takes 1400 ms.
            duration = 1400L / 2
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        liveDot.startAnimation(glow)

        // The five buttons get distinct indices from 0 to 4, while the favourite button calls
        // listener directly.
        btnChannels.setOnClickListener(PlayerClickListener(this, 0))
        btnGuide.setOnClickListener(PlayerClickListener(this, 1))
        btnCc.setOnClickListener(PlayerClickListener(this, 2))
        btnAudio.setOnClickListener(PlayerClickListener(this, 3))
        btnAspect.setOnClickListener(PlayerClickListener(this, 4))
        btnFav.setOnClickListener { listener() }

        ccLabel.text = trackChooser.context.getString(R.string.live_osd_off)
        audioLabel.text = trackChooser.context.getString(R.string.live_osd_original)
        aspectLabel.text = PlayerSettingsHelper.ASPECT_LABELS[0]

        // The buttons stay out of focus order until showBottomOsd shows the controls.
        setButtonsFocusable(false)

        val useDpad = rootView.resources.getBoolean(R.bool.ui_uses_dpad_focus)
        // Without D-pad focus navigation the remote hints are hidden.
        if (!useDpad) {
            rootView.findViewById<View>(R.id.live_hint_bar)?.visibility = View.GONE
            rootView.findViewById<View>(R.id.live_guide_header_hint)?.visibility = View.GONE
            rootView.findViewById<View>(R.id.live_guide_footer_hints)?.visibility = View.GONE
        }
    }

    fun isAnyButtonFocused(): Boolean = buttons.any { it.isFocused }

    /**
     * A panel still near the start of its fade-in from alpha 0 counts as not showing, so a second
     * showBottomOsd call in that window restarts the entrance.
     */
    fun isBottomOsdShowing(): Boolean = bottomOsd.visibility == View.VISIBLE && bottomOsd.alpha > 0.5f

    /**
     * Does nothing while the panel is hidden, so it never schedules a hide for a panel that is not
     * on screen.
     */
    fun resetAutoHide() {
        if (!isBottomOsdShowing()) return
        handler.removeCallbacks(hideBottomOsdTask)
        handler.postDelayed(hideBottomOsdTask, AUTO_HIDE_MS)
    }

    fun showChannelNumber(number: Int?) {
        // Zero-pads to three digits: 7 gives "007" and 1234 stays "1234", while null gives "---".
        // Both the bug and the banner get the same text.
        val numText = number?.let { String.format(Locale.US, "%03d", it) } ?: "---"
        bugNumber.text = numText
        zapNumber.text = numText
    }

    fun updateFavorite(channelID: String?, ids: Set<String>) {
        // A null channel id never shows the filled star.
        val filled = channelID != null && ids.contains(channelID)
        favIcon.setImageResource(if (filled) R.drawable.ic_live_star_filled else R.drawable.ic_live_star)
        favoritesController.favorites = ids
        // The drawer's adapter is redrawn only when its state is not NONE; otherwise only the id
        // set is stored.
        if (favoritesController.state != ControlsMode.NONE) {
            favoritesController.channelAdapter.favoriteIds = ids
            favoritesController.channelAdapter.notifyDataSetChanged()
        }
    }

    /**
     * When hideControlsAndScrims is set, the panel still appears, but the info and controls become
     * INVISIBLE (they keep their layout space) and both scrims are removed. showZapOsd uses this
     * mode.
     */
    fun showBottomOsd(focusControls: Boolean, controlsVisible: Boolean, hideControlsAndScrims: Boolean) {
        handler.removeCallbacks(hideBottomOsdTask)
        // The entrance runs only from the hidden state, so repeated calls do not restart the
        // slide. The 15 dp offset is 30 px at density 2.
        if (!isBottomOsdShowing()) {
            bottomOsd.visibility = View.VISIBLE
            bottomOsd.translationY = 15f * rootView.resources.displayMetrics.density
            bottomOsd.alpha = 0f
            bottomOsd.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(interpolator)
                .start()
        }
        nowInfo.visibility = if (hideControlsAndScrims) View.INVISIBLE else View.VISIBLE
        controlsRow.visibility = if (hideControlsAndScrims) View.INVISIBLE else View.VISIBLE
        scrimTop.visibility = if (hideControlsAndScrims) View.GONE else View.VISIBLE
        scrimBottom.visibility = if (hideControlsAndScrims) View.GONE else View.VISIBLE
        // The hide task leaves the scrims at alpha 0, so they are faded back to 1 here. In zap
        // mode they stay GONE at their old alpha.
        if (!hideControlsAndScrims) {
            scrimTop.animate().alpha(1f).setDuration(300).start()
            scrimBottom.animate().alpha(1f).setDuration(300).start()
        }
        showStatusElements(true)
        // Controls are focusable only when they are visible and not in zap mode, and focus moves
        // to btnChannels only if the caller also asks for it.
        setButtonsFocusable(controlsVisible && !hideControlsAndScrims)
        if (focusControls && controlsVisible && !hideControlsAndScrims) {
            btnChannels.requestFocus()
        }
        // The panel hides 6000 ms after the most recent call, because any earlier pending hide was
        // removed at the top.
        handler.postDelayed(hideBottomOsdTask, AUTO_HIDE_MS)
    }

    /**
     * A new toast replaces the text, restarts the fade from 0 and pushes the hide to 1800 ms after
     * the latest call.
     */
    fun showToast(message: String) {
        handler.removeCallbacks(hideToastTask)
        toastText.text = message
        toast.alpha = 0f
        toast.visibility = View.VISIBLE
        toast.animate().alpha(1f).setDuration(220).start()
        // The previous blink is cleared first, so only one animation runs on the dot.
        toastDot.clearAnimation()
        val blink = AlphaAnimation(1f, 0.35f).apply {
            duration = 1000L / 2
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        toastDot.startAnimation(blink)
        handler.postDelayed(hideToastTask, 1800)
    }

    fun showStatusElements(visible: Boolean) {
        if (visible) {
            channelBug.visibility = View.VISIBLE
            statusRow.visibility = View.VISIBLE
            // Cancelling an in-flight fade-out also skips its end action, so the GONE set by a
            // hide cannot land after this show.
            channelBug.animate().cancel()
            statusRow.animate().cancel()
            channelBug.alpha = 0f
            statusRow.alpha = 0f
            channelBug.animate().alpha(1f).setDuration(300).start()
            statusRow.animate().alpha(1f).setDuration(300).start()
        } else {
            // Hiding fades over 250 ms and sets GONE only when the fade ends.
            channelBug.animate()
                .alpha(0f).setDuration(250)
                .withEndAction(Runnable { channelBug.visibility = View.GONE })
                .start()
            statusRow.animate()
                .alpha(0f).setDuration(250)
                .withEndAction(Runnable { statusRow.visibility = View.GONE })
                .start()
        }
    }

    fun showZapBackdrop() {
        // The initials and gradient are derived from channelName, so it must be set before this
        // call.
        val initials = PosterPalette.toTag(channelName)
        zapBackdropInitials.text = initials
        zapBackdropGradient.background = PosterPalette.backgroundFor(channelName)
        zapBackdrop.alpha = 1f
        zapBackdrop.visibility = View.VISIBLE
    }

    fun showZapOsd() {
        zapName.text = channelName ?: ""
        bugName.text = channelName ?: ""
        bugInitials.text = PosterPalette.toTag(channelName)
        zapNow.text = program?.title ?: ""
        // The "now" line is dropped when the programme title is null or blank.
        zapNow.visibility = if (program?.title.isNullOrBlank()) View.GONE else View.VISIBLE
        zapOsd.visibility = View.VISIBLE
        // The banner slides in from 12 dp to the left while it fades in.
        zapOsd.translationX = -12f * rootView.resources.displayMetrics.density
        zapOsd.alpha = 0f
        zapOsd.animate()
            .translationX(0f)
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(interpolator)
            .start()
        showStatusElements(true)
        // If the panel is already up, only its timer is extended. Otherwise it appears in zap
        // mode, with no focus, unfocusable buttons, invisible info and controls, and no scrims.
        if (isBottomOsdShowing()) resetAutoHide() else showBottomOsd(false, false, true)
        handler.removeCallbacks(hideZapTask)
        // The banner hides 2600 ms after the latest zap, while the panel stays for 6000 ms.
        handler.postDelayed(hideZapTask, ZAP_MS)
    }

    // Fills the programme start/end times, progress and minutes left.
    fun updateProgress() {
        val entity = program
        // Needs a valid range. For a programme from 20:00 to 21:00 viewed at 20:15, duration is
        // 3,600,000 ms and elapsed is 900,000 ms, so progress is 25 and 45 minutes are left.
        if (entity != null && entity.stop > entity.start) {
            timeStart.text = hourMinuteFormat.format(Date(entity.start))
            timeEnd.text = hourMinuteFormat.format(Date(entity.stop))
            val duration = (entity.stop - entity.start).coerceAtLeast(1L)
            // Clamped so a programme not yet started shows 0 and one already ended shows 100.
            val elapsed = (System.currentTimeMillis() - entity.start).coerceIn(0L, duration)
            progressBar.progress = (100 * elapsed / duration).toInt()
            // Integer division rounds down, and the floor of 1 makes the last minute, and any time
            // after the end, read as 1.
            val minutesLeft = ((duration - elapsed) / 60000L).coerceAtLeast(1L)
            minLeft.text = rootView.context.getString(R.string.live_osd_min_left, minutesLeft)
            return
        }
        // Placeholders are shown when there is no programme or its stop is not after its start.
        timeStart.text = "--:--"
        timeEnd.text = "--:--"
        minLeft.text = ""
        progressBar.progress = 0
    }

    /** The 30 s tick of the clocks, the ON AIR strip and the programme progress (was PlayerTaskRunnable 21). */
    val refreshTask: Runnable = object : Runnable {
        // Each run schedules the next one 30 s later, so removing refreshTask from the handler
        // stops the loop.
        override fun run() {
                val now = ampmTimeFormat.format(Date())
                clock.text = now
                // Keeps the drawer and guide clocks showing the same time as the main clock.
                favoritesController.onAirClock.text = now
                favoritesController.refreshOnAir()
                remoteController.clockText.text = now
                updateNowInfo()
                handler.postDelayed(this, 30_000)
        }
    }

    /** Brings the OSD up with the zap banner of the channel now tuned. */
    fun show() {
        // The root is made visible before the banner animation starts.
        rootView.visibility = View.VISIBLE
        showZapOsd()
    }

    /** Enables the CC, audio and aspect buttons for what the stream carries. */
    fun setTracks(hasSubtitles: Boolean, hasAudio: Boolean, hasVideo: Boolean) {
        btnCc.isEnabled = hasSubtitles
        btnAudio.isEnabled = hasAudio
        btnAspect.isEnabled = hasVideo
    }

    /** The remote hints shown with the bottom OSD. */
    fun setHintsVisible(visible: Boolean) {
        // Toggles only the hint bar; the guide hints hidden in init are left as they are.
        rootView.findViewById<View>(R.id.live_hint_bar)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The programme line of the bottom OSD and its times. */
    fun updateNowInfo() {
        // When there is no programme, a "no info" string is shown instead of a title.
        nowTitle.text = program?.title ?: rootView.context.getString(R.string.epg_no_info)
        updateProgress()
    }

    /** A channel of the surf drawer was clicked: it is played. */
    fun zapToIndex(index: Int) = CategoryCallback(favoritesController, 0).invoke(index)

    companion object {
        @JvmStatic
        fun fadeChromeVisibility(controller: LiveOsdController, visible: Boolean) = controller.showStatusElements(visible)

        // Bottom panel and scrims hide 6 s after the last show or reset.
        private const val AUTO_HIDE_MS = 6000L

        private const val ZAP_MS = 2600L
    }
}
