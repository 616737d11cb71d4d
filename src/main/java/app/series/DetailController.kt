/*
 * Drives a series detail screen: it turns a series detail response into a season list and sorted
 * episode items, keeps one selected season and one selected episode, and fills the progress texts,
 * resume card and play button. Control runs from bindSeriesDetail through loadEpisodesForSeason to
 * showEpisodes, which refreshes the play button, the counters and the resume card, then calls
 * refreshWatchedStates to launch a coroutine on the activity's lifecycle scope. Per-episode
 * progress merges the episode's own resume position with a local watched state looked up by the
 * key that buildPlaybackUrl produces. Most fields are held as Any and cast where they are used, so
 * those casts must match what the constructor stores.
 */
package app.series

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamSeasonInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import app.database.files.PlaybackUrlBuilder
import kotlinx.coroutines.launch
import repository.WatchedStateRepository
import java.util.Locale

/**
 * Detail screen controller:
 *   - season selector and episode list
 *   - per-episode progress derivation (local WatchedStateEntity vs the values
 *     delivered with the episode)
 *   - continue-watching card and play button labels
 *   - playback key construction for the watched-state lookup
 *
 * (The movie screen's constructor waits for the movie detail classes; see README.)
 */
@Suppress("UNCHECKED_CAST")
class DetailController {
    val activity: AppCompatActivity
    /**
     * Stored as Any and cast back to WatchedStateRepository in computeProgress.
     */
    val watchedStateRepository: Any
    val episodeList: RecyclerView
    val emptyText: TextView
    val playButton: View
    val seasonButton: View
    val progressText: TextView
    val seasonCountText: TextView
    /**
     * Cast to LinearLayout in updateResumeCard.
     */
    val resumeCard: Any?
    val continueLabel: TextView
    val percentText: Any?
    val resumeTrigger: View
    val titleText: Any?
    val isTrailerEnabled: Any?
    val progressArgs: Function0<*>
    /**
     * Supplies the series name, used only on the metadata branch of buildPlaybackUrl.
     */
    val playbackArgs: Function0<*>
    /**
     * Supplies a release date; only its first four characters reach the metadata key.
     */
    val releaseArgs: Function0<*>
    val extraArgs: Function0<*>
    /**
     * Last list passed to showEpisodes; refreshWatchedStates reads it and does nothing while it is
     * empty.
     */
    var currentEpisodes: Any?
    val episodeProgress: Any?
    val resumePositions: Any?
    val finishedEpisodeIds: Any?
    val seasonAdapter: Any?
    val episodeAdapter: Any?
    var seriesDetail: Any? = null
    /**
     * Season key as a string; only its numeric form allows watched-state lookups, and display code
     * falls back to season 1 when it is not numeric.
     */
    var selectedSeason: Any? = null
    var selectedEpisode: Any? = null

    /**
     * Each adapter callback is an AdapterCallback tagged 0 to 3, so the tag is what tells the
     * callbacks apart; the collections start empty so the update methods work before any detail
     * arrives.
     */
    constructor(activity: SeriesDetailActivity, watchedStateRepository: WatchedStateRepository, views: Views, args: ArgsBundle) {
        this.activity = activity
        this.watchedStateRepository = watchedStateRepository
        val seasonList = views.rvSeasons
        this.episodeList = views.rvEpisodes
        this.emptyText = views.tvEmptyEpisodes
        this.playButton = views.btnWatchNow
        this.seasonButton = views.btnSeasonSelector
        this.progressText = views.tvSeasonProgress
        this.seasonCountText = views.tvSeasonEpisodeCount
        this.resumeCard = views.layoutResume
        this.continueLabel = views.tvResumeLabel
        this.percentText = views.tvResumeRight
        this.resumeTrigger = views.vResumeProgress
        this.titleText = views.tvResumeEpTitle
        this.isTrailerEnabled = args.metadataKeyEnabled
        this.progressArgs = args.seriesIdProvider
        this.playbackArgs = args.seriesNameProvider
        this.releaseArgs = args.releaseDateProvider
        this.extraArgs = args.extraProvider
        this.currentEpisodes = emptyList<EpisodeItem>()
        this.episodeProgress = LinkedHashMap<String, Int>()
        this.resumePositions = LinkedHashMap<String, Long>()
        this.finishedEpisodeIds = LinkedHashSet<String>()
        val seasonAdapter = ContentListAdapter(AdapterCallback(this, 0), AdapterCallback(this, 1))
        this.seasonAdapter = seasonAdapter
        seasonList.adapter = seasonAdapter
        val episodeAdapter = EpisodeAdapter(AdapterCallback(this, 2), AdapterCallback(this, 3))
        this.episodeAdapter = episodeAdapter
        this.episodeList.adapter = episodeAdapter
    }

    /** Collects progress, resume positions and finished ids for the given episodes. */
    suspend fun collectProgress(episodes: List<EpisodeItem>, seasonInt: Int?): ProgressMapResult {
        // Builds fresh maps per call instead of writing the controller's fields, leaving the
        // caller to decide what to do with the result.
        val progress = HashMap<String, Int>()
        val positions = HashMap<String, Long>()
        val finished = HashSet<String>()
        for (episode in episodes) {
            val result = computeProgress(episode, seasonInt)
            val percent = result.percent
            if (result.watched) {
                // A watched episode goes only into the finished set, even when it also has a
                // percent.
                finished.add(episode.id)
            } else if (percent != null) {
                // Only partially watched episodes keep a progress entry.
                if (percent in 1..99) {
                    progress[episode.id] = percent
                    val position = result.progressMs
                    if (position != null) {
                        positions[episode.id] = position
                    }
                }
            }
        }
        return ProgressMapResult(progress, positions, finished)
    }

    fun bindSeriesDetail(detail: XtreamSeriesDetailResponse) {
        val context = this.activity as SeriesDetailActivity
        this.seriesDetail = detail
        val seasons = detail.seasons
        // Seasons come from the explicit season list when present, otherwise from the keys of the
        // episode map.
        val seasonItems: List<SeasonUiModel> = if (seasons != null && !seasons.isEmpty()) {
            seasons.mapIndexed<XtreamSeasonInfo, SeasonUiModel> { i, season ->
                val seasonNumber = season.season_number ?: (i + 1).toString()
                val seasonLabel = season.name?.takeIf { it.isNotBlank() } ?: context.getString(R.string.series_detail_season_name, seasonNumber.toIntOrNull() ?: (i + 1))
                SeasonUiModel(seasonNumber, seasonLabel)
            }
        } else {
            val episodeMap = detail.episodes
            if (episodeMap == null || episodeMap.isEmpty())
                emptyList()
            else
                episodeMap.keys.sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }.mapIndexed<String, SeasonUiModel> { index, seasonNumber ->
                    SeasonUiModel(seasonNumber, context.getString(R.string.series_detail_season_name, seasonNumber.toIntOrNull() ?: (index + 1)))
                }
        }
        val adapter = this.seasonAdapter as ContentListAdapter
        val previousSeason = this.selectedSeason as String?
        adapter.selectedId = previousSeason ?: adapter.selectedId
        adapter.submitList(seasonItems)
        if (!seasonItems.isEmpty()) {
            // Prefer the first season that actually has episodes.
            val nonEmptySeason = seasonItems.firstOrNull { item ->
                val episodes = (this.seriesDetail as XtreamSeriesDetailResponse?)?.episodes?.get(item.key)
                !episodes.isNullOrEmpty()
            }
            val target = nonEmptySeason?.key
            // A season chosen earlier wins over the first season that has episodes, which in turn
            // wins over the first listed season.
            val season = (this.selectedSeason as String?) ?: target ?: seasonItems.first().key
            this.selectedSeason = season
            adapter.selectedId = season
            loadEpisodesForSeason(season)
            updateSeasonButton()
        } else {
            showEpisodes(emptyList())
        }
    }

    fun dpToPx(dp: Int): Int {
        // Truncates toward zero; with density 2.0, 8 dp gives 16 px and with density 1.5, 5 dp
        // gives 7.
        return (dp * (this.activity as SeriesDetailActivity).resources.displayMetrics.density).toInt()
    }

    fun loadEpisodesForSeason(season: String) {
        val episodeMap = (this.seriesDetail as XtreamSeriesDetailResponse?)?.episodes
        val mapped: List<EpisodeItem>
        val episodes = episodeMap?.get(season)
        if (episodes != null && !episodes.isEmpty()) {
            // Episodes without an id are dropped here, before sorting and mapping.
            val valid = episodes.filter { !it.id.isNullOrBlank() }
            // Missing episode numbers sort last, and ties are ordered by title.
            val sorted = valid.sortedWith(compareBy({ it.episode_num ?: Int.MAX_VALUE }, { it.title ?: "" }))
            mapped = sorted.map { episode ->
                val id = episode.id ?: ""
                val durationSecs = episode.info?.duration_secs?.toString()
                // Seconds become whole minutes with a floor of one, so 30 s and 90 s both give 1
                // and 3599 s gives 59; a value that is not a number gives null.
                val durationMinutes = durationSecs?.toLongOrNull()?.let { (it / 60).toInt().coerceAtLeast(1) }
                EpisodeItem(id, episode.title ?: "Episode", episode.episode_num, episode.info?.plot, durationMinutes, episode.info?.cover ?: episode.info?.movie_image, episode.container_extension, episode.isWatched, episode.resumePosition)
            }
        } else {
            mapped = emptyList()
        }
        showEpisodes(mapped)
    }

    fun showEpisodes(episodes: List<EpisodeItem>) {
        val adapter = this.episodeAdapter as EpisodeAdapter
        this.currentEpisodes = episodes
        if (episodes.isNotEmpty()) {
            this.emptyText.visibility = View.GONE
            // Keeps the earlier selection when an episode with the same id is still in the new
            // list, otherwise selects the first episode.
            val prevSelectedId = (this.selectedEpisode as EpisodeItem?)?.id
            var episode: EpisodeItem? = null
            val iterator = episodes.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.id == prevSelectedId) {
                    episode = item
                    break
                }
            }
            val selected = episode ?: episodes.first()
            this.selectedEpisode = selected
            adapter.selectedId = selected.id
            adapter.submitList(episodes)
        } else {
            this.emptyText.visibility = View.VISIBLE
            adapter.selectedId = null
            adapter.submitList(emptyList())
            this.selectedEpisode = null
        }
        // Runs after selectedEpisode is set because the button label and enabled state read it.
        updatePlayButton()
        val watchedCount = episodes.count { it.watched }
        this.progressText.text = this.progressText.context.getString(R.string.f_watched_progress, watchedCount, episodes.size)
        val detail = this.seriesDetail as XtreamSeriesDetailResponse?
        val seasonCount = detail?.seasons?.size ?: (detail?.episodes?.keys?.size ?: 0)
        // Totals episodes across all seasons, not just the shown one, and falls back to the shown
        // list size when there is no episode map.
        val episodeCount = detail?.episodes?.values?.sumOf { it.size } ?: episodes.size
        this.seasonCountText.text = this.seasonCountText.context.getString(R.string.f_seasons_episodes, seasonCount, episodeCount)
        updateResumeCard(episodes)
        // Runs last and only launches a coroutine, so the texts above show before any
        // watched-state work finishes.
        refreshWatchedStates()
    }

    /**
     * The returned string also serves as the watched-state key in computeProgress and watchKeyFor,
     * so both must build it the same way.
     */
    fun buildPlaybackUrl(ep: EpisodeItem, seasonInt: Int): String {
        val seriesId = this.progressArgs() as String?
        val episodeName = ep.title
        val episodeId = ep.id
        // The stored flag is cast to a function returning Boolean and invoked to choose between
        // the metadata and the episode builder.
        return if ((this.isTrailerEnabled as () -> Boolean)()) {
            val seriesName = this.playbackArgs() as String?
            val releaseDate = this.releaseArgs() as String?
            PlaybackUrlBuilder.buildMetadataUrl(seriesId, seasonInt, ep.episodeNum, seriesName, releaseDate?.take(4), episodeId.takeUnless { it.isBlank() } ?: episodeName)
        } else {
            PlaybackUrlBuilder.buildEpisodeUrl(seasonInt, episodeId, seriesId, episodeId.takeUnless { it.isBlank() } ?: episodeName, ep.episodeNum)
        }
    }

    /** The watched-state key of [ep] in the selected season, or null when the season is no number. */
    fun watchKeyFor(ep: EpisodeItem): String? = (this.selectedSeason as String?)?.toIntOrNull()?.let { buildPlaybackUrl(ep, it) }

    fun refreshWatchedStates() {
        val episodes = this.currentEpisodes as List<EpisodeItem>
        if (episodes.isEmpty())
            return
        val season = this.selectedSeason as String?
        val seasonInt = season?.toIntOrNull()
        (this.activity as SeriesDetailActivity).lifecycleScope.launch(block = RefreshWatchedContinuation(this, episodes, seasonInt, null, 1))
    }

    suspend fun computeProgress(episode: EpisodeItem, seasonInt: Int?): EpisodeProgressResult {
        var watchedFlag = episode.watched
        val resumePosition = episode.resumePosition
        val durationMinutes = episode.durationMinutes ?: 0
        var local: WatchedStateEntity? = null
        var percentComplete: Int?
        var progressMs: Long?
        if (resumePosition > 0L && durationMinutes > 0) {
            // Resume position over duration in milliseconds: 1,200,000 ms into a 40-minute episode
            // (2,400,000 ms) gives 50.
            percentComplete = (resumePosition.toFloat() / (durationMinutes * 60000L) * 100).toInt().coerceIn(0, 100)
            progressMs = resumePosition
        } else {
            progressMs = null
            percentComplete = null
        }
        if (seasonInt != null) {
            val watchedRepository = this.watchedStateRepository as WatchedStateRepository
            // Only a numeric season allows a local lookup; otherwise the values delivered with the
            // episode stand alone.
            local = watchedRepository.getWatchedState(buildPlaybackUrl(episode, seasonInt))
        }
        if (local != null) {
            // Either source marking the episode watched is enough.
            watchedFlag = local.isWatched || watchedFlag
            // Local playback state wins over the values delivered with the episode.
            if (!local.isWatched && local.durationMs > 0L && local.progressMs > 0L) {
                // For example, 300,000 ms of 1,200,000 ms gives 25, replacing any percent from the
                // episode's resume position.
                percentComplete = (local.progressMs.toFloat() / local.durationMs * 100).toInt().coerceIn(0, 100)
                progressMs = local.progressMs
            }
        }
        return EpisodeProgressResult(percentComplete, progressMs, watchedFlag)
    }

    fun resumePositionFor(episodeId: String): Long? {
        val position = (this.resumePositions as LinkedHashMap<String, Long>)[episodeId]
        // A position counts only when it is positive and the episode is not finished; otherwise
        // the result is null.
        if (position != null && position > 0L && !(this.finishedEpisodeIds as LinkedHashSet<String>).contains(episodeId)) {
            return position
        }
        return null
    }

    fun updateResumeCard(episodes: List<EpisodeItem>) {
        val resumeCard = this.resumeCard as LinearLayout
        val progress = this.episodeProgress as LinkedHashMap<String, Int>
        val finished = this.finishedEpisodeIds as LinkedHashSet<String>
        // Picks the first episode in list order that has a progress entry and is not finished.
        val resume = episodes.firstOrNull { !finished.contains(it.id) && progress.containsKey(it.id) }
        if (resume != null) {
            val percent = progress[resume.id] ?: 0
            val durationMinutes = resume.durationMinutes ?: 0
            var remainingMinutes = 1L
            if (durationMinutes > 0) {
                // Integer minutes left: 45 minutes at 40 percent gives 45 × 60 / 100 = 27; when
                // that comes out below one, as with 1 minute at 60 percent, the default of 1
                // stays.
                val remaining = durationMinutes.toLong() * (100 - percent) / 100
                if (remaining >= 1L) {
                    remainingMinutes = remaining
                }
            }
            resumeCard.visibility = View.VISIBLE
            val seasonInt = (this.selectedSeason as String?)?.toIntOrNull() ?: 1
            val episodeNumber = resume.episodeNum ?: 1
            this.continueLabel.text = this.continueLabel.context.getString(R.string.f_continue_season_episode, seasonInt, episodeNumber)
            val percentText = this.percentText as TextView
            percentText.text = percentText.context.getString(R.string.f_percent_minutes_left, percent, remainingMinutes.toInt())
            (this.titleText as TextView).text = resume.title
            // The percent is handed to DeferredViewAction through post, so it runs later on the UI
            // thread rather than inline.
            this.resumeTrigger.post(DeferredViewAction(this, percent, 0))
        } else {
            resumeCard.visibility = View.GONE
        }
    }

    fun updateSeasonButton() {
        val btn = this.seasonButton as AppCompatButton
        val seasonInt = (this.selectedSeason as String?)?.toIntOrNull()
        // A season key that is not numeric shows the fallback label instead of a number.
        btn.text = if (seasonInt != null) btn.context.getString(R.string.f_season_selector, seasonInt) else btn.context.getString(R.string.label_season_selector_none)
    }

    fun updatePlayButton() {
        val btn = this.playButton as AppCompatButton
        // With no selected episode the button is disabled, but it still gets a label for season 1,
        // episode 1 by default.
        btn.isEnabled = (this.selectedEpisode as EpisodeItem?) != null
        val sel = this.selectedEpisode as EpisodeItem?
        val seasonInt = (this.selectedSeason as String?)?.toIntOrNull() ?: 1
        val episodeNumber = sel?.episodeNum?.toInt() ?: 1
        // Season 3, episode 7 gives "S03 · E07"; Locale.US keeps the digits ASCII on any device
        // locale.
        val label = "S" + String.format(Locale.US, "%02d", seasonInt.toInt()) + " · E" + String.format(Locale.US, "%02d", episodeNumber.toInt())
        // Resume is offered when the episode is not finished and either has a progress entry or
        // carries its own positive resume position while not marked watched.
        val resumeAvailable = sel != null && !(this.finishedEpisodeIds as LinkedHashSet<String>).contains(sel.id) && ((this.episodeProgress as LinkedHashMap<String, Int>).containsKey(sel.id) || (sel.resumePosition > 0L && !sel.watched))
        btn.text = btn.context.getString(if (resumeAvailable) R.string.resume_choice_resume_at else R.string.f_play_label, label)
    }
}
