/*
 * Fills an already-inflated phone detail screen from one PhoneDetailModel, and it can be called
 * again whenever the model changes. Each call sets every static view's text and visibility. It
 * empties and rebuilds the dynamic containers (badges, action tiles, episode rows, rails), so
 * repeated binds never stack duplicates. The back and play listeners are attached once at
 * construction. Every other user action is forwarded to DetailCallbackSet through listeners that
 * are re-created on each bind. plotExpanded is the only state kept between binds, so the user's
 * expanded or collapsed plot choice carries over a rebind.
 */
package app.series

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.phone.detail.Action
import app.phone.detail.DetailCallbackSet
import app.phone.detail.PhoneDetailModel
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import java.util.Locale

/**
 * Phone binder for the series/movie detail page: header, metadata, actions, plot, episodes and
 * rails. Episodes render as a full-width vertical list.
 */
class DetailBinder(
    private val root: View,
    val inflater: LayoutInflater,
    private val hostContext: Context,
    private val callbacks: DetailCallbackSet,
) {

    /**
     * Resource, colour and string lookups all go through the root view's context.
     */
    private val ctx: Context = root.context

    /** Whether the plot is shown in full instead of collapsed to a few lines. */
    var plotExpanded: Boolean = false

    /**
     * These two listeners are set only here, not in bindDetail, so they stay the same across
     * rebinds and don't depend on the model.
     */
    init {
        root.findViewById<View>(R.id.phone_dt_back).setOnClickListener { callbacks.onBack() }
        root.findViewById<View>(R.id.phone_dt_play).setOnClickListener { callbacks.onPlay() }
    }

    /**
     * Render the entire phone detail page from a [PhoneDetailModel].
     */
    fun bindDetail(m: PhoneDetailModel) {
        val title = m.title
        val cast = m.cast
        val isSeries = m.isSeries
        val hasTrailer = m.hasTrailer
        // Null when the runtime is missing or not positive; otherwise, for example, 160 becomes
        // "2h 40m". The same text feeds both the fact line and the play button's sub-line.
        val runtimeText = m.runtimeMinutes?.takeIf { it > 0 }?.let { formatRuntime(it) }
        // Bind the loaded state: hide the skeleton block once real meta has arrived.
        root.findViewById<View>(R.id.phone_dt_state).visibility = View.GONE

        // ── Header: title, poster and backdrop banner ──
        root.findViewById<TextView>(R.id.phone_dt_bar_title).text = title
        // A 40-character title crosses the 34-character threshold and gets 19sp over up to 3
        // lines; shorter titles get 22sp over 2 lines.
        root.findViewById<TextView>(R.id.phone_dt_title).apply {
            text = title
            // Scale the headline down for long, wrapping titles so it fits the header.
            if (title.length > 34) { textSize = 19f; maxLines = 3 } else { textSize = 22f; maxLines = 2 }
        }
        val poster = root.findViewById<ImageView>(R.id.phone_dt_poster)
        Glide.with(poster).load(m.posterUrl).centerCrop().into(poster)

        val banner = root.findViewById<ImageView>(R.id.phone_dt_backdrop)
        val headerBg = root.findViewById<View>(R.id.phone_dt_header)
        // A blank URL is treated the same as a missing one and takes the gradient branch.
        m.backdropUrl?.takeIf { it.isNotBlank() }?.let {
            // Paint the header flat so no plain app background ever shows behind the banner.
            headerBg.setBackgroundColor(ContextCompat.getColor(ctx, R.color.phone_home_bg))
            Glide.with(banner).load(it).centerCrop().into(banner)
        } ?: run {
            // No backdrop available → clear any previously-loaded banner image and show the
            // gradient background instead of leaving a stale image in view.
            banner.setImageDrawable(null)
            headerBg.setBackgroundResource(R.drawable.bg_phone_detail_gradient)
        }

        // Rating badge is meta-driven: hide the whole pill when there's no rating.
        val ratingRow = root.findViewById<View>(R.id.phone_dt_rating_row)
        val rating = m.rating
        // The text is still set below (to an empty string when missing), so a rebind never leaves
        // an old rating inside a hidden pill.
        ratingRow.visibility = if (rating.isNullOrBlank()) View.GONE else View.VISIBLE
        root.findViewById<TextView>(R.id.phone_dt_rating).text = rating.orEmpty()
        // One fact line — year · runtime · certification, only the parts that exist.
        // Genres go to their own row below.
        val loadedYear = m.year?.takeIf { it.isNotBlank() }
        val loadedCertification = m.certification?.takeIf { it.isNotBlank() }
        // listOfNotNull drops missing parts. Year "2019", no runtime and "PG-13" give "2019 ·
        // PG-13". When all three are missing the line is empty and the view is hidden.
        val factParts = listOfNotNull(loadedYear, runtimeText, loadedCertification)
        val factLine = factParts.joinToString(" · ")
        root.findViewById<TextView>(R.id.phone_dt_facts).apply {
            text = factLine
            visibility = if (factLine.isBlank()) View.GONE else View.VISIBLE
            setTextColor(ContextCompat.getColor(ctx, R.color.phone_text_secondary))
        }
        root.findViewById<TextView>(R.id.phone_dt_genres).apply {
            text = m.genres.orEmpty()
            visibility = if (m.genres.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        // ── Badges ──
        val badgesRow = root.findViewById<LinearLayout>(R.id.phone_dt_badges)
        // Cleared before refilling so each bind shows only the current model's badges.
        badgesRow.removeAllViews()
        for (b in m.badges) {
            // The badge layout's root must be a TextView, or this cast throws.
            val badge = inflater.inflate(R.layout.item_phone_detail_badge, badgesRow, false) as TextView
            badge.text = b
            badgesRow.addView(badge)
        }
        badgesRow.visibility = if (m.badges.isNotEmpty()) View.VISIBLE else View.GONE

        // ── Actions ──
        // Primary play button: resume position and progress when there is saved playback,
        // otherwise "Play" with the runtime as a quiet sub-line.
        val playLbl = root.findViewById<TextView>(R.id.phone_dt_play_label)
        val playSub = root.findViewById<TextView>(R.id.phone_dt_play_position)
        val playPb = root.findViewById<ProgressBar>(R.id.phone_dt_play_progress)
        val playback = m.playback
        // A saved entry with position 0 counts as no progress and falls through to plain Play.
        if (playback != null && playback.positionMs > 0L) {
            val posMs = playback.positionMs
            val durMs = playback.durationMs
            playLbl.setText(R.string.phone_resume)
            playSub.isVisible = true
            playSub.text = ctx.getString(R.string.phone_position_of, formatDuration(posMs), formatDuration(durMs))
            playPb.isVisible = true
            // The percentage is computed in Long, then clamped. A position of 1,800,000 ms in a
            // 7,200,000 ms duration gives 25. A duration of zero or less shows 0 instead of
            // dividing by zero.
            playPb.progress = if (durMs <= 0L) 0 else (100 * posMs / durMs).toInt().coerceIn(0, 100)
        } else {
            playLbl.setText(R.string.phone_play)
            playSub.text = runtimeText.orEmpty()
            // With no runtime the sub-line is empty and is hidden rather than leaving a blank gap.
            playSub.isVisible = playSub.text.isNotBlank()
            playPb.isVisible = false
        }

        // Favourite and watched are always present. The third tile is episodes for a series, or
        // else trailer when one exists, so the row holds 2 or 3 tiles.
        val actions = buildList {
            add(Action(
                label = ctx.getString(R.string.phone_favourite),
                iconRes = if (m.isFavourite) R.drawable.ic_favorite else R.drawable.ic_favorite_border,
                on = m.isFavourite,
                tintOn = R.color.phone_red,
                onClick = { callbacks.onToggleFavourite() },
            ))
            add(Action(
                label = ctx.getString(R.string.phone_watched),
                iconRes = R.drawable.ic_check_circle,
                on = m.isWatched,
                tintOn = R.color.phone_cyan,
                onClick = { callbacks.onToggleWatched() },
            ))
            // The else-if means a series never gets a trailer tile, even when hasTrailer is true.
            if (isSeries) add(Action(
                label = ctx.getString(R.string.phone_episodes),
                iconRes = R.drawable.ic_player_episodes,
                on = false,
                tintOn = R.color.phone_cyan,
                onClick = { callbacks.onShowEpisodes() },
            ))
            else if (hasTrailer) add(Action(
                label = ctx.getString(R.string.phone_trailer),
                iconRes = R.drawable.ic_trailer_video,
                on = false,
                tintOn = R.color.phone_cyan,
                onClick = { callbacks.onPlayTrailer() },
            ))
        }
        val actionsRow = root.findViewById<LinearLayout>(R.id.phone_dt_actions)
        actionsRow.removeAllViews()
        // Equal-width action tiles — each takes an even share of the row (0 width + weight 1).
        val edgeGap = (8 * ctx.resources.displayMetrics.density).toInt()
        for (act in actions) {
            val tile = inflater.inflate(R.layout.item_phone_detail_action, actionsRow, false)
            // The active colour is used only when the action is on; otherwise icon and label share
            // the secondary text colour.
            val tint = ContextCompat.getColor(ctx, if (act.on) act.tintOn else R.color.phone_text_secondary)
            tile.findViewById<ImageView>(R.id.phone_act_icon).apply {
                setImageResource(act.iconRes); setColorFilter(tint)
            }
            tile.findViewById<TextView>(R.id.phone_act_label).apply {
                text = act.label; setTextColor(tint)
            }
            tile.findViewById<View>(R.id.phone_act_root)
                .setBackgroundResource(
                    if (act.on) R.drawable.bg_phone_action_on else R.drawable.bg_phone_action
                )
            // The lambda captures this tile's own action.
            tile.setOnClickListener { act.onClick() }
            // The last tile gets 0dp margin because it's the end of the row.
            val lp = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f,
            ).apply {
                // Identity comparison against the list's last element; each Action is built as its
                // own instance above, so only the final tile loses its end margin.
                marginEnd = if (act === actions.last()) 0 else edgeGap
            }
            actionsRow.addView(tile, lp)
        }

        // ── Plot ──
        // Collapsed to a few lines; a "More" toggle (shown only for long plots) expands it
        // to the full text in place.
        val plotText = root.findViewById<TextView>(R.id.phone_dt_plot)
        val plotToggle = root.findViewById<TextView>(R.id.phone_dt_plot_toggle)
        val firstPlot = m.plot?.takeIf { it.isNotBlank() }
        plotText.isVisible = firstPlot != null
        plotText.text = firstPlot.orEmpty()
        // Applied from the stored flag so a rebind keeps the user's current expand state.
        plotText.maxLines = if (plotExpanded) Int.MAX_VALUE else 4
        // Overflow is judged by character count, not measured lines: the toggle appears only for
        // plots longer than 180 characters.
        val plotOverflows = firstPlot != null && firstPlot.length > 180
        plotToggle.isVisible = plotOverflows
        plotToggle.setText(if (plotExpanded) R.string.phone_less else R.string.phone_more)
        // The listener is replaced on every bind. It flips the stored flag and updates only the
        // plot views, without re-running bindDetail.
        plotToggle.setOnClickListener {
            plotExpanded = !plotExpanded
            plotText.maxLines = if (plotExpanded) Int.MAX_VALUE else 4
            plotToggle.setText(if (plotExpanded) R.string.phone_less else R.string.phone_more)
        }

        // ── Production credits (below the plot) ──
        val creditsName = m.creditsName?.takeIf { it.isNotBlank() }
        root.findViewById<TextView>(R.id.phone_dt_credits).apply {
            visibility = if (creditsName != null) View.VISIBLE else View.GONE
            // A missing label becomes empty, and the two spaces still precede the name.
            text = if (creditsName == null) "" else "${m.creditsLabel ?: ""}  $creditsName"
        }

        // ── Episodes (series only) ──
        val seasonBar = root.findViewById<View>(R.id.phone_dt_season_bar)
        val episodesList = root.findViewById<LinearLayout>(R.id.phone_dt_episodes)
        val episodesLoading = m.episodesLoading
        val displayedSeason = m.selectedSeason
        val seasonItems = m.seasons
        val episodes = m.episodes
        seasonBar.visibility = if (isSeries) View.VISIBLE else View.GONE
        // Emptied even for movies, so rows from an earlier series bind don't linger.
        episodesList.removeAllViews()
        if (isSeries) {
            // Null when no season in the list matches the displayed number, which triggers the
            // fallbacks below.
            val currentSeason = seasonItems.firstOrNull { it.number == displayedSeason }
            // A null selected season is shown as season 1.
            root.findViewById<TextView>(R.id.phone_dt_season_name).text =
                ctx.getString(R.string.phone_season_n, displayedSeason ?: 1)

            // Without a matching season, counts come from the loaded episodes; 10 episodes with 3
            // watched give 10 and 3.
            root.findViewById<TextView>(R.id.phone_dt_season_meta).text = ctx.getString(
                R.string.phone_season_meta,
                currentSeason?.episodeCount ?: episodes.size,
                currentSeason?.watchedEpisodeCount ?: episodes.count { it.isWatched },
            )
            seasonBar.isClickable = seasonItems.isNotEmpty()
            // The whole model goes to the picker, not just the season list.
            seasonBar.setOnClickListener { callbacks.onSeasonPicker(m) }

            // An empty list that is not loading shows a note; an empty list that is loading shows
            // four skeleton rows. Any loaded episodes are listed, even while loading continues.
            if (isSeries && episodes.isEmpty() && !episodesLoading) {
                // The note layout's root must be a TextView for this cast.
                val note = inflater.inflate(R.layout.item_phone_note, episodesList, false) as TextView
                note.setText(R.string.phone_no_episodes)
                episodesList.addView(note)
            } else if (episodes.isEmpty() && episodesLoading) {
                repeat(4) {
                    episodesList.addView(inflater.inflate(R.layout.item_phone_episode_skeleton, episodesList, false))
                }
            } else for (e in episodes) {
                val row = inflater.inflate(R.layout.item_phone_episode, episodesList, false)
                val epTitle = row.findViewById<TextView>(R.id.phone_ep_title)
                val meta = row.findViewById<TextView>(R.id.phone_ep_meta)
                val pb = row.findViewById<ProgressBar>(R.id.phone_ep_progress)
                val epNumberView = row.findViewById<TextView>(R.id.phone_ep_number)
                val epNo = e.episodeNumber
                val watched = e.isWatched
                // Zero-padded to two digits, so episode 7 shows "E07".
                epNumberView.text = String.format("E%02d", epNo)
                epTitle.text = "${e.episodeNumber}. " + e.title
                val epPlot = e.plot
                row.findViewById<TextView>(R.id.phone_ep_plot).apply {
                    text = epPlot.orEmpty()
                    visibility = if (epPlot.isNullOrBlank()) View.GONE else View.VISIBLE
                }
                val still = row.findViewById<ImageView>(R.id.phone_ep_still)
                Glide.with(still).load(e.stillUrl).centerCrop().into(still)
                val epDuration = e.durationMinutes ?: 0
                val nextEpisodeId = m.nextEpisodeId
                // Only the episode matching nextEpisodeId gets the badge, the play icon and the
                // highlighted background.
                val isNextLoaded = nextEpisodeId != null && nextEpisodeId == e.id
                // A missing or non-positive resume position becomes 0, which rules out the
                // progress branch below.
                val epResumeMs = e.resumePositionMs?.takeIf { it > 0L } ?: 0L
                val epTotalMs = e.totalDurationMs ?: 0L
                row.findViewById<View>(R.id.phone_ep_watched).visibility = if (watched) View.VISIBLE else View.GONE
                row.findViewById<View>(R.id.phone_ep_badge).visibility = if (isNextLoaded) View.VISIBLE else View.GONE
                row.findViewById<View>(R.id.phone_ep_play).visibility = if (isNextLoaded) View.VISIBLE else View.GONE
                row.setBackgroundResource(
                    if (isNextLoaded) R.drawable.bg_phone_row_next else R.drawable.bg_phone_row_reserved,
                )
                epTitle.setTextColor(
                    ContextCompat.getColor(ctx, if (watched) R.color.phone_text_muted else R.color.phone_text_primary),
                )
                // In-progress wins over watched: a watched episode with a resume position and
                // known total still shows its progress bar.
                when {
                    epResumeMs > 0L && epTotalMs > 0L -> {
                        pb.isVisible = true
                        pb.progress = (100 * epResumeMs / epTotalMs).toInt().coerceIn(0, 100)
                        meta.setTextColor(ContextCompat.getColor(ctx, R.color.phone_cyan))
                        // Minutes are truncated. With a total of 2,700,000 ms and a resume
                        // position of 1,000,000 ms, 1,700,000 ms remain, giving 28 minutes, and
                        // the bar shows 37.
                        val remainingMinutes = ((epTotalMs - epResumeMs) / 60_000L).toInt().coerceAtLeast(0)
                        meta.text = ctx.getString(
                            R.string.phone_episode_left,
                            remainingMinutes,
                            formatDuration(epResumeMs),
                            formatDuration(epTotalMs),
                        )
                    }
                    watched -> {
                        pb.isVisible = false
                        meta.setTextColor(ContextCompat.getColor(ctx, R.color.phone_text_muted))
                        // An unknown duration is passed here as 0.
                        meta.text = ctx.getString(R.string.phone_episode_watched_meta, epDuration)
                    }
                    else -> {
                        pb.isVisible = false
                        meta.setTextColor(ContextCompat.getColor(ctx, R.color.phone_text_muted))
                        // An unknown duration leaves the meta line empty rather than showing zero
                        // minutes.
                        meta.text = if (epDuration > 0) ctx.getString(R.string.phone_episode_meta, epDuration) else ""
                    }
                }
                // Both listeners capture this loop's episode, so each row reports its own item.
                row.setOnClickListener { callbacks.onEpisodeClick(e) }
                row.findViewById<View>(R.id.phone_ep_overflow).setOnClickListener {
                    callbacks.onEpisodeOverflow(e)
                }
                episodesList.addView(row)
            }
        }

        // ── Rails (Cast + Similar) or an explanatory note when empty ──
        val rails = root.findViewById<LinearLayout>(R.id.phone_dt_rails)
        // Rails are rebuilt from scratch on each bind, like the other dynamic containers.
        rails.removeAllViews()

        if (cast.isNotEmpty()) {
            // The lambda receives the rail's items container, which must be a ViewGroup for
            // inflateInto.
            addRail(rails, ctx.getString(R.string.phone_cast)) { parent ->
                inflateInto(parent as ViewGroup, cast, R.layout.item_phone_cast) { view, item ->
                    view.findViewById<TextView>(R.id.phone_cast_name).text = item.name
                    view.findViewById<TextView>(R.id.phone_cast_role).text = item.character
                }
            }
        }

        if (m.similar.isNotEmpty()) {
            addRail(rails, ctx.getString(R.string.phone_more_like_this)) { parent ->
                inflateInto(parent as ViewGroup, m.similar, R.layout.item_phone_poster) { view, item ->
                    val posterImageView = view.findViewById<ImageView>(R.id.phone_poster_image)
                    view.findViewById<TextView>(R.id.phone_poster_title).text = item.title
                    view.findViewById<TextView>(R.id.phone_poster_year).text = item.year
                    // A null or blank poster URL explicitly clears the image instead of starting a
                    // load.
                    if (!item.posterUrl.isNullOrBlank()) {
                        Glide.with(posterImageView).load(item.posterUrl).into(posterImageView)
                    } else {
                        posterImageView.setImageDrawable(null)
                    }
                    view.setOnClickListener { callbacks.onPosterClick(item) }
                }
            }
        }

        // Up to two notes are joined into one line, for example the no-cast text followed by " · "
        // and the similar-titles note. The note is appended after any rails.
        val railNotes = listOfNotNull(
            if (cast.isEmpty()) ctx.getString(R.string.phone_no_cast_data) else null,
            m.similarUnavailableNote,
        )
        if (railNotes.isNotEmpty()) {
            val note = inflater.inflate(R.layout.item_phone_note, rails, false) as TextView
            note.text = railNotes.joinToString(" · ")
            rails.addView(note)
        }
    }

    /** A labeled rail row; [fill] populates the horizontal items container. */
    fun addRail(host: LinearLayout, title: String, fill: (View) -> Unit) {
        // Inflated against the host for layout params but not attached until fill has populated
        // it.
        val rail = inflater.inflate(R.layout.item_phone_detail_rail, host, false)
        rail.findViewById<TextView>(R.id.phone_rail_title).text = title
        fill(rail.findViewById(R.id.phone_rail_items))
        host.addView(rail)
    }

    /**
     * Inflates one view per item in list order without attaching, binds it, and then appends it to
     * the parent.
     */
    private fun <T> inflateInto(
        parent: ViewGroup,
        items: List<T>,
        @LayoutRes itemLayout: Int,
        bind: (View, T) -> Unit,
    ) {
        for (item in items) {
            val view = inflater.inflate(itemLayout, parent, false)
            bind(view, item)
            parent.addView(view)
        }
    }

    /**
     * Pure formatting helpers with no binder state, callable without an instance.
     */
    companion object {
        /** Formats milliseconds as `h:mm:ss`, or `m:ss` when under an hour. */
        fun formatDuration(ms: Long): String {
            // Integer division truncates. 3,725,000 ms is 3725 s, which gives 1 h, 2 min and 5 s,
            // shown as "1:02:05". 65,000 ms shows as "1:05".
            val totalSeconds = ms / 1000
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60
            return if (hours > 0L) {
                // Locale.ROOT keeps ASCII digits and this fixed layout whatever the device locale.
                String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
            }
        }

        /** Formats a runtime in minutes as e.g. `2h 40m`, or `45m` when under an hour. */
        fun formatRuntime(minutes: Int): String =
            if (minutes >= 60) "${minutes / 60}h ${minutes % 60}m" else "${minutes}m"
    }
}
