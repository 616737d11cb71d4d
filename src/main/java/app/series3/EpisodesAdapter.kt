/*
 * Paging adapter that turns EpisodeEntity2 rows into episode cards showing number, title, runtime,
 * a resume progress bar, a subtitle, a badge and a Glide-loaded thumbnail. onCreateViewHolder
 * inflates the row, gives its views to EpisodeController and gives this adapter to
 * EpisodeViewHolder. On each bind, onBindViewHolder reads the watched keys, saved progress, active
 * episode id and fallback poster through holder.listener. Those fields are read only at bind time,
 * so a new value shows on a row only when that row is bound again. The coroutine scope is
 * cancelled when the adapter is detached from its RecyclerView.
 */
package app.series3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.cache3.EpisodeEntity2
import app.player.EpisodeController
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.debridxtream.tv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class EpisodesAdapter(
    val primaryAction: EpisodeSelectAction,
    val secondaryAction: EpisodeSelectAction,
) : PagingDataAdapter<EpisodeEntity2, EpisodeViewHolder>(EpisodeDiffCallback.DIFF) {
    var fallbackPosterUrl: String? = null

    /** The series id the rows' watched-state keys are built with (EpisodeViewHolder.buildSubtitle). */
    @JvmField var posterOverride: String? = null
    var seriesId: String? = null
    var activeEpisodeId: String? = null

    init {
        // PREVENT_WHEN_EMPTY holds back restoring the RecyclerView's saved scroll state until the
        // adapter has items, so a list whose pages arrive after recreation can still return to its
        // old position.
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the others, and Main.immediate runs
     * launched work at once when the caller is already on the main thread. Once
     * onDetachedFromRecyclerView cancels the scope it stays cancelled, so any later launch in it
     * is cancelled straight away.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Both collections are keyed by the string holder.buildSubtitle returns for an episode. The
     * positions in progressByKey are compared as milliseconds and take precedence over
     * ep.resumePosition.
     */
    var watchedKeys: Set<String> = emptySet()
    var progressByKey: Map<String, Long> = emptyMap()

    /** The loaded episode at [position], or null (no row there, or not loaded yet). */
    fun peekAt(position: Int): EpisodeEntity2? = if (position in 0 until itemCount) peek(position) else null

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        // A null item, meaning a paging placeholder that has not loaded yet, leaves the holder's
        // previous contents on screen.
        val ep = getItem(position) ?: return
        val adapter = holder.listener
        val thumbnailUrl = ep.thumbnail
        val duration = ep.duration
        val binding = holder.boundItem
        val episodeNumber = ep.episodeNumber
        // E%02d pads the number to two digits, so 7 gives E07 while 123 stays E123.
        binding.tvEpisodeNumber.text = String.format("E%02d", episodeNumber)
        val title = ep.title
        // A null or empty title, or the literal text null in any case, falls back to a label such
        // as Episode 7.
        binding.tvTitle.text =
            if (title.isNullOrEmpty() || title.equals("null", ignoreCase = true)) "Episode $episodeNumber" else title
        val durationText = EpisodeViewHolder.formatRuntime(duration)
        binding.tvDuration.text = durationText
        // An empty formatRuntime result hides the runtime label.
        binding.tvDuration.visibility = if (durationText.isEmpty()) View.GONE else View.VISIBLE

        // A null key makes the row count as unwatched with no stored position, so only
        // ep.resumePosition can make it resumable.
        val key = holder.buildSubtitle(ep)
        val watched = key != null && adapter.watchedKeys.contains(key)
        val active = ep.episodeId == adapter.activeEpisodeId
        // The duration is scaled by 1000 to compare with millisecond positions. A zero duration
        // gives zero here, which the checks below treat as an unknown runtime.
        val durationMs = duration * 1000L
        // A stored playback position wins over the episode's own resume position
        val savedPosition = key?.let { adapter.progressByKey[it] } ?: 0L
        // A stored value of 0, or no stored value, falls back to ep.resumePosition.
        val positionMs = savedPosition.takeIf { it > 0L } ?: ep.resumePosition
        // A row is resumable only when it is unwatched and has a positive position that is before
        // the end, or any positive position when the runtime is unknown. For a 1500 s episode,
        // 600000 ms qualifies but 1500000 ms does not.
        val resumable = positionMs > 0L && (durationMs <= 0L || positionMs < durationMs) && !watched
        // The fraction is clamped to 0.02..1.0 so a started episode always shows some fill. For
        // example, 600000/1500000 gives 0.4 and 10000/1500000 is raised to 0.02. With an unknown
        // runtime the bar sits at a fixed 0.35.
        val progress = if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0.02f, 1.0f) else 0.35f
        if (!resumable) {
            binding.layoutProgress.visibility = View.GONE
        } else {
            binding.layoutProgress.visibility = View.VISIBLE
            // This is deferred with post because layoutProgress.width stays zero until that view
            // has been laid out. A 300 px track at progress 0.4 gets a 120 px fill.
            binding.vProgressFill.post {
                binding.vProgressFill.layoutParams = binding.vProgressFill.layoutParams.apply { width = (binding.layoutProgress.width * progress).toInt() }
            }
        }

        val durationLabel = EpisodeViewHolder.formatRuntime(duration)
        val releaseDate = ep.releaseDate
        // Watched wins over resume, and resume wins over the release date. Progress 0.4 shows
        // RESUME, a middle dot and 40%. A null or blank release date shows EPISODE followed by the
        // number.
        binding.tvSubtitle.text = when {
            watched -> "WATCHED" + (if (durationLabel.isNotEmpty()) " \u00b7 ".plus(durationLabel) else "")
            resumable -> if (durationMs > 0L) {
                "RESUME \u00b7 " + (progress * 100).toInt().coerceIn(1, 100) + "%"
            } else {
                "RESUME"
            }
            releaseDate == null || releaseDate.isBlank() -> "EPISODE $episodeNumber"
            else -> releaseDate
        }

        // Watched outranks active, so a watched episode that is also the active one still gets the
        // watched badge and indicator. Active rows and plain rows differ only in badge background
        // and play-icon tint.
        if (watched) {
            binding.vBadgeBg.setBackgroundResource(R.drawable.cin_series_ep_badge_watched)
            binding.ivWatchedIndicator.visibility = View.VISIBLE
            binding.ivPlayIcon.visibility = View.GONE
        } else if (active) {
            binding.vBadgeBg.setBackgroundResource(R.drawable.cin_series_ep_badge_active)
            binding.ivWatchedIndicator.visibility = View.GONE
            binding.ivPlayIcon.visibility = View.VISIBLE
            binding.ivPlayIcon.setColorFilter(-16510956)
        } else {
            binding.vBadgeBg.setBackgroundResource(R.drawable.cin_series_ep_badge_play)
            binding.ivWatchedIndicator.visibility = View.GONE
            binding.ivPlayIcon.visibility = View.VISIBLE
            binding.ivPlayIcon.setColorFilter(-920071)
        }

        // An empty or null thumbnail falls back to fallbackPosterUrl. The placeholder poster shows
        // while the image loads and again if the load fails.
        val url = if (!thumbnailUrl.isNullOrEmpty()) thumbnailUrl else adapter.fallbackPosterUrl
        Glide.with(binding.root.context)
            .load(url)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(RequestOptions.placeholderOf(R.drawable.placeholder_poster).error(R.drawable.placeholder_poster))
            .into(binding.ivEpisodeThumb)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the list itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_cin, parent, false)
        // missingId is moved forward before each lookup, so the exception below names the first
        // required view that was not found. layout_badge is checked here but is not passed to
        // EpisodeController.
        var missingId = R.id.iv_episode_thumb
        val ivEpisodeThumb = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_episode_thumb)
        if (ivEpisodeThumb != null) {
            missingId = R.id.iv_play_icon
            val ivPlayIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_play_icon)
            if (ivPlayIcon != null) {
                missingId = R.id.iv_watched_indicator
                val ivWatchedIndicator = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_watched_indicator)
                if (ivWatchedIndicator != null) {
                    missingId = R.id.layout_badge
                    if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.layout_badge) != null) {
                        missingId = R.id.layout_progress
                        val layoutProgress = ViewBindings.findChildViewById<FrameLayout>(view, R.id.layout_progress)
                        if (layoutProgress != null) {
                            missingId = R.id.tv_duration
                            val tvDuration = ViewBindings.findChildViewById<TextView>(view, R.id.tv_duration)
                            if (tvDuration != null) {
                                missingId = R.id.tv_episode_number
                                val tvEpisodeNumber =
                                    ViewBindings.findChildViewById<TextView>(view, R.id.tv_episode_number)
                                if (tvEpisodeNumber != null) {
                                    missingId = R.id.tv_subtitle
                                    val tvSubtitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_subtitle)
                                    if (tvSubtitle != null) {
                                        missingId = R.id.tv_title
                                        val tvTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                                        if (tvTitle != null) {
                                            missingId = R.id.v_badge_bg
                                            val vBadgeBg = ViewBindings.findChildViewById<View>(view, R.id.v_badge_bg)
                                            if (vBadgeBg != null) {
                                                missingId = R.id.v_progress_fill
                                                val vProgressFill =
                                                    ViewBindings.findChildViewById<View>(view, R.id.v_progress_fill)
                                                if (vProgressFill != null) {
                                                    val binding = EpisodeController(
                                                        view as FrameLayout, ivEpisodeThumb, ivPlayIcon,
                                                        ivWatchedIndicator, layoutProgress, tvDuration,
                                                        tvEpisodeNumber, tvSubtitle, tvTitle, vBadgeBg, vProgressFill,
                                                    )
                                                    return EpisodeViewHolder(this, binding)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Cancels every coroutine launched in scope when the RecyclerView lets go of this adapter.
        scope.cancel()
    }
}
