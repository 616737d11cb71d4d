/*
 * Supplies the player screen with live-channel guide data, channel playlists, series episode lists
 * with previous/next movement, and debrid stream sources with their playable URLs. Most of the
 * work goes to three helpers built on viewModelScope: EpgController, PlaybackUseCase and
 * ContentRepository. This class starts their loads and re-exposes their flows. Episode navigation
 * state lives in _seriesPlaylistState. startEpisodeLoad fills it, adding a TMDB poster to episodes
 * without a thumbnail, and emitEpisodeState picks the current index. nextEpisode and
 * previousEpisode then move that index. Debrid sources come from unifiedSourceProvider, and
 * resolveSource turns one source into a URL through playbackResolver.
 */
package app.player

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache2.ApiConfig
import app.cache3.EpisodeEntity2
import app.debrid.ContentRepository
import app.languages.LanguageSyncRepository
import app.log.maskForLog
import app.log.maskMagnetForLog
import app.series2.SeriesEpisodeRepository
import app.sources.DebridPlaybackRepository
import app.sources.PlaybackResolver
import app.sources.ResolveStreamRequest
import app.sources.UnifiedSourceProvider
import app.tmdb.TMDBClient
import app.util.Levenshtein
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShowResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.Stream
import repository.XtreamRepository

class PlayerViewModel(
    private val repository: XtreamRepository,
    private val seriesRepository: SeriesEpisodeRepository,
    cacheManager: ApiConfig,
    debridPlaybackRepository: DebridPlaybackRepository,
    private val unifiedSourceProvider: UnifiedSourceProvider,
    private val playbackResolver: PlaybackResolver,
    private val tmdbClient: TMDBClient,
    private val releaseLanguageRepository: LanguageSyncRepository,
    private val appContext: Context
) : ViewModel() {

    /**
     * The callback sends every program list the controller hands back to emitFirstProgram, which
     * keeps firstProgram in step with the guide loader.
     */
    private val epgChannelPlaybackController: EpgController =
        EpgController(repository, appContext, viewModelScope) { programs ->
            emitFirstProgram(programs)
        }
    /**
     * These three private aliases point at the controller's nowState, playbackJob and
     * playbackState, in that order.
     */
    private val _epgChannelPrograms = epgChannelPlaybackController.nowState
    private val _epgChannelLoading = epgChannelPlaybackController.playbackJob
    private val _epgChannelError = epgChannelPlaybackController.playbackState

    private val memoryCache = LinkedHashMap<String, Any>()

    /**
     * The loader shares viewModelScope, so its coroutines are cancelled when this ViewModel is
     * cleared. The four public vals below expose its flows directly to observers.
     */
    private val playlistLoader: PlaybackUseCase =
        PlaybackUseCase(repository, cacheManager, appContext, viewModelScope)
    val playlistItems = playlistLoader.items
    val playlistIsLoading = playlistLoader.isLoading
    val playlistError = playlistLoader.error
    val playlistFilteredItems = playlistLoader.filteredItems

    /**
     * The state stays null until startEpisodeLoad first emits. While it is null, nextEpisode and
     * previousEpisode return null.
     */
    private val _seriesPlaylistState = MutableStateFlow<SeriesPlaylistState?>(null)
    val seriesPlaylistState = _seriesPlaylistState.asStateFlow()

    /**
     * startDebridLoad writes this loader's playbackState directly, and debridStreams exposes that
     * same flow.
     */
    private val debridPlaybackLoader: ContentRepository =
        ContentRepository(repository, unifiedSourceProvider, playbackResolver, viewModelScope)

    val debridStreams = debridPlaybackLoader.playbackState

    var currentQuery: String? = null
    var playbackJob: Job? = null

    /** The programme on air first in the channel's list, as the guide loader hands it. */
    val firstProgram = MutableStateFlow<com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity?>(null)

    /** The sources of the next debrid episode, best first (prefetched near the end of an episode). */
    val nextEpisodeSources = MutableStateFlow<List<Stream>>(emptyList())

    /**
     * Finds the sources of episode [episode] of season [season] of a debrid show and resolves the
     * best one; its playable URL, or null when none resolves.
     */
    suspend fun loadNextEpisode(imdbId: String, season: Int?, episode: Int, showTitle: String?, playbackContext: Any?, seriesId: String?): String? {
        // The positional arguments are: title (empty when showTitle is null), tmdbId = seriesId,
        // and imdbId, where a blank id becomes null. Season defaults to 1 when null. isTv is true,
        // the quality rank is empty, and a default DebridSourceProfile is used.
        val sources = unifiedSourceProvider.resolveStream(
            ResolveStreamRequest(showTitle.orEmpty(), seriesId, imdbId.ifBlank { null }, season ?: 1, episode, true, "", DebridSourceProfile()),
        )
        // The whole source list is published before any resolving, so observers get it even when
        // resolving the first source fails.
        nextEpisodeSources.value = sources
        // Only the first source is resolved. If it yields no Success, the result is null and no
        // other source is tried.
        return sources.firstOrNull()?.let { resolveSource(it, season, episode) }
    }

    /** The playable URL of a debrid or addon source (a torrent resolved through the debrid services). */
    suspend fun resolveSource(source: Stream, season: Int?, episode: Int?): String? =
        (playbackResolver.play("debrid", null, false, source.vod.stream_id, source.vod.direct_source, season, episode, source.resolution, true)
            as? app.sources.SourceResult.Success)?.url

    /** Learns the audio languages [languages] of the stream [hash] (its release's languages). */
    suspend fun savePreferredLanguages(hash: String, languages: List<String>) = releaseLanguageRepository.saveLanguages(hash, languages)

    /** The outcome of the last re-resolve of an expired debrid link. */
    val reResolved get() = debridPlaybackLoader.resolved

    /**
     * An empty program list sets firstProgram to null.
     */
    private fun emitFirstProgram(programs: List<com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity>) {
        firstProgram.value = programs.firstOrNull()
    }

    fun loadEpgChannel(epgUrl: String?, channelName: String?) {
        val controller = epgChannelPlaybackController
        val state = controller.uiState
        // A new channel request replaces any EPG load still running
        controller.loadJob?.cancel()
        // With a URL, the state keeps the controller's current programs, marks loading, clears the
        // error and records the channel name. The launched job is stored in loadJob so the next
        // call can cancel it.
        if (!epgUrl.isNullOrBlank()) {
            state.value = EpgChannelState(controller.currentPrograms(), true, null, channelName)
            controller.loadJob = controller.scope.launch {
                controller.loadPrograms(epgUrl, channelName)
            }
            return
        }
        // A null or blank URL gives no programs, no loading and the localized unknown-channel
        // message. The earlier cancel stops a previous load from overwriting this state.
        state.value = EpgChannelState(
            null,
            false,
            controller.context.getString(R.string.player_epg_channel_unknown),
            null
        )
    }

    fun loadPlaylist(url: String?, streamId: String?, categoryId: String?, items: List<*>) {
        val loader = playlistLoader
        // Loading starts only when url, streamId and categoryId are all non-blank. Otherwise the
        // call does nothing.
        if (!url.isNullOrBlank() && !streamId.isNullOrBlank() && !categoryId.isNullOrBlank()) {
            // The loader takes its arguments in a different order: categoryId, url, items,
            // streamId.
            loader.scope.launch(Dispatchers.IO) {
                loader.loadPlaylist(categoryId, url, items, streamId)
            }
        }
    }

    fun loadDebridSeries(season: Int, episode: Int, tmdbId: String?) {
        Log.d("PlayerViewModel", "loadDebridSeriesPlaylist: tmdbId=$tmdbId, season=$season")
        viewModelScope.launch {
            // ContentRepository takes the arguments in the order tmdbId, episode, season.
            debridPlaybackLoader.loadContent(tmdbId, episode, season)
        }
    }

    fun startEpisodeLoad(
        seriesId: String?,
        series: Int,
        episodeId: String?,
        seriesName: String?,
        initialIndex: Int?
    ) {
        // The series and episode ids are masked before logging.
        val safeId = maskForLog(seriesId)
        val targetEpisode = maskForLog(episodeId)

        // DEBUG > START
        Log.d("IPTV_EP_LOAD_FIX", "START series=$safeId season=$series currentEpisode=$targetEpisode")

        viewModelScope.launch {

            // 🔥 LOADING EMIT
            _seriesPlaylistState.update {
                // A fresh state object replaces the previous one, so the old list and index are
                // dropped while loading.
                SeriesPlaylistState(isLoading = true)
            }
            Log.d("IPTV_EP_LOAD_FIX", "EMIT loading=true")

            try {
                // 🔥 REPO CALL
                val list = seriesRepository.loadSeries(
                    seriesId = seriesId ?: "",
                    targetSeason = series,
                    targetEpisodeId = episodeId,
                    seriesName = seriesName
                )

                // fillMissingTitles gives every episode with a missing thumbnail the TMDB poster
                // of the series. It returns the list unchanged when it finds no poster.
                val safeList = fillMissingTitles(list, seriesName, series)

                emitEpisodeState(
                    list = safeList,
                    episodeId = episodeId,
                    errorMessage = null,
                    initialIndex = initialIndex
                )

            } catch (e: Exception) {

                // Any exception from loading or poster lookup ends in a state that carries only
                // the error message, with a fixed fallback text.
                Log.e("IPTV_EP_LOAD_FIX", "ERROR ${e.message}")

                _seriesPlaylistState.update {
                    SeriesPlaylistState(
                        error = e.message ?: "Error loading episodes"
                    )
                }
            }
        }
    }

    // Picks the current episode by id, falling back to its episode number
    fun emitEpisodeState(
        list: List<EpisodeEntity2>,
        episodeId: String?,
        errorMessage: String?,
        initialIndex: Int?
    ) {

        // Matching by id comes first. For example, with episode numbers 1 to 5 and no id match, an
        // initialIndex of 3 selects list position 2.
        var index = list.indexOfFirst { it.episodeId == episodeId }

        // initialIndex is compared with episodeNumber. It is not used as a list position.
        if (index == -1 && initialIndex != null) {
            index = list.indexOfFirst { it.episodeNumber == initialIndex }
        }

        val current = if (index >= 0) list[index] else null

        // MAPPED count
        Log.d("IPTV_EP_LOAD_FIX", "MAPPED count=${list.size}")

        Log.d(
            "IPTV_EP_LOAD_FIX",
            "EMIT loading=false count=${list.size} currentFound=${current != null} error=$errorMessage"
        )

        // hasNext is true only for positions 0 to size-2. For example, in a list of 5, index 3
        // gives true and index 4 gives false. With no match (-1) or an empty list, hasNext and
        // hasPrev are both false.
        _seriesPlaylistState.value = SeriesPlaylistState(
            originalList = list,
            currentIndex = index,
            currentEpisode = current,
            hasNext = index in 0 until list.size - 1,
            hasPrev = index > 0,
            isLoading = false,
            error = errorMessage
        )
    }

    private suspend fun fillMissingTitles(
        list: List<EpisodeEntity2>,
        fallbackSeriesTitle: String?,
        seasonNumber: Int
    ): List<EpisodeEntity2> {
        if (list.isEmpty()) return list

        // A thumbnail counts as missing when it is null or blank, or when it is the literal "null"
        // or "n/a" in any case.
        val missingIdxs = list.indices.filter { idx ->
            val safe = list[idx].thumbnail?.trim() ?: ""
            safe.isBlank() || safe.equals("null", ignoreCase = true) || safe.equals("n/a", ignoreCase = true)
        }
        // When no thumbnail is missing, no title cleaning or network call happens.
        if (missingIdxs.isEmpty()) return list

        // Strip episode markers, language tags, quality tags and years before the TMDB search
        val seriesTitle = (fallbackSeriesTitle ?: "").let {
            val flags = java.util.regex.Pattern.CASE_INSENSITIVE or java.util.regex.Pattern.UNICODE_CASE
            // For example, "Show Name S01E02 1080p (2019)" loses its episode marker here, the
            // quality tag at raw8 and the final "(2019)" at raw9. It ends as "Show Name".
            val raw = java.util.regex.Pattern.compile("\\bS\\d{1,2}\\s*E\\d{1,2}\\b", flags).matcher(it).replaceAll(" ")
            val raw2 = java.util.regex.Pattern.compile("\\b\\d{1,2}x\\d{1,2}\\b", flags).matcher(raw).replaceAll(" ")
            val raw3 = java.util.regex.Pattern.compile("\\bSeason\\s+\\d+\\b", flags).matcher(raw2).replaceAll(" ")
            val raw4 = java.util.regex.Pattern.compile("\\bEpisode\\s+\\d+\\b", flags).matcher(raw3).replaceAll(" ")
            // These two patterns are anchored at the start. They remove a prefix such as "[EN] "
            // or "EN - ", and also any leading two- or three-letter word followed by "-" or "|".
            val raw5 = java.util.regex.Pattern.compile("^\\[[A-Za-z]{2,3}]\\s*").matcher(raw4).replaceAll(" ")
            val raw6 = java.util.regex.Pattern.compile("^[A-Za-z]{2,3}\\s*[-|]\\s*").matcher(raw5).replaceAll(" ")
            val raw7 = java.util.regex.Pattern.compile("\\b(multi|dual|audio|dubbed|hindi|english|french|spanish|arabic|turkish|portuguese)\\b", flags).matcher(raw6).replaceAll(" ")
            val raw8 = java.util.regex.Pattern.compile("\\b(4k|2160p|1080p|720p|480p|hdr|dv|hevc|x265|x264|h\\.265|h\\.264|web[- ]?dl|webrip|bluray|brrip)\\b", flags).matcher(raw7).replaceAll(" ")
            val raw9 = java.util.regex.Pattern.compile("\\(\\s*\\d{4}\\s*\\)$").matcher(raw8).replaceAll(" ")
            val raw10 = java.util.regex.Pattern.compile("\\s+\\d{4}$").matcher(raw9).replaceAll(" ")
            // Everything except letters, digits and spaces turns into a space. raw12 then
            // collapses the runs of spaces.
            val raw11 = java.util.regex.Pattern.compile("[^\\p{L}\\p{N} ]").matcher(raw10).replaceAll(" ")
            val raw12 = java.util.regex.Pattern.compile("\\s+").matcher(raw11).replaceAll(" ")
            // A cleaned title shorter than 2 characters becomes null, and the list is returned
            // untouched.
            raw12.trim().takeIf { title -> title.length >= 2 }
        } ?: return list

        // The TMDB search and poster lookup run on the IO dispatcher. A miss at either step
        // returns the original list.
        return withContext(Dispatchers.IO) {
            val showId = findTmdbShowId(seriesTitle) ?: return@withContext list
            val tmdbPoster = tmdbClient.getTvPosterUrl(showId) ?: return@withContext list
            val out = list.toMutableList()
            // Only the missing positions change. Each gets the same series poster through copy, so
            // the other episode fields keep their values.
            for (idx in missingIdxs) {
                out[idx] = out[idx].copy(thumbnail = tmdbPoster)
            }
            out
        }
    }

    /**
     * The whole title is tried first, then the part before the last ":" and the part before the
     * last " - ". Duplicates and variants under 2 characters are dropped, which leaves at most
     * three queries.
     */
    private suspend fun findTmdbShowId(title: String): Int? {
        // Simple query variants of the title
        val simpleQueries = listOf(
            title,
            title.substringBeforeLast(":").trim(),
            title.substringBeforeLast(" - ").trim()
        ).map { it.trim() }.filter { it.length >= 2 }.distinct().take(4)

        val searches = simpleQueries
        for (query in searches) {
            Log.d("IPTV_TMDB_POSTERS", "SEARCH query=$query")
            // A failed search becomes null through getOrNull and is treated as having no results.
            val resp: TmdbTvShowResponse? = tmdbClient.searchTvShow(query).getOrNull()
            val candidates = resp?.results.orEmpty()
            if (candidates.isNotEmpty()) {
                // Compare titles case-insensitive, alphanumeric only
                val cleanQuery = query.lowercase()
                    .replace("\\bthe\\b".toRegex(), " ")
                    .replace("[^a-z0-9]".toRegex(), "")
                // A query that cleans down to nothing is skipped, so a candidate is never scored
                // against an empty string.
                if (cleanQuery.isBlank()) continue

                // Cleaning drops the word "the" and every non-alphanumeric character, so "The
                // Office" and "office" both compare as "office". Among equal scores, maxWithOrNull
                // keeps the earlier TMDB result.
                val bestMatch = candidates
                    .asSequence()
                    .map { show ->
                        val candidateTitle = (show.name ?: show.originalName ?: "")
                            .lowercase()
                            .replace("\\bthe\\b".toRegex(), " ")
                            .replace("[^a-z0-9]".toRegex(), "")

                        // Scoring works like this: distance 0 gives 100. Distance 1 gives 85 when
                        // the longer string exceeds 4 characters, for example "brakingbad" against
                        // "breakingbad". Distance 2 gives 70 when the longer string exceeds 6.
                        // Anything else gives 0 and is filtered out.
                        var score = 0
                        // Higher score means better match
                        val distance = Levenshtein.distance(cleanQuery, candidateTitle)

                        // Exact title matches show distance 0 -> 100 score
                        if (distance == 0) score = 100

                        // Allow very slight typos (e.g. 1 char missing)
                        else if (distance == 1 && Math.max(cleanQuery.length, candidateTitle.length) > 4) score = 85
                        else if (distance == 2 && Math.max(cleanQuery.length, candidateTitle.length) > 6) score = 70

                        Triple(score, show, show.id)
                    }
                    .filter { it.first >= 70 }
                    .maxWithOrNull(compareBy { it.first })

                // The first query with any candidate scoring at least 70 decides the result. Later
                // variants are not searched.
                if (bestMatch != null) {
                    val showId = bestMatch.third
                    val score = bestMatch.first
                    Log.d("IPTV_TMDB_POSTERS", "TV_MATCH query=$query id=$showId score=$score")
                    return showId
                }
            }
        }
        // The result is null when no query variant produced an acceptable candidate.
        return null
    }

    fun reResolveDebridUrl(infoHash: String?, magnetUrl: String?, seasonHint: Int?, episodeHint: Int?, titleHint: String?, isTvShow: Boolean) {
        val loader = debridPlaybackLoader
        // The hash and magnet are masked, and only the presence of a title is logged, never the
        // title itself.
        val safeHash = maskForLog(infoHash)
        val safeMagnet = maskMagnetForLog(magnetUrl)
        val hasTitle = !titleHint.isNullOrBlank()
        Log.d(
            "PlayerViewModel",
            "reResolveDebridUrl: infoHash=$safeHash, magnet=$safeMagnet, season=$seasonHint, episode=$episodeHint, hasTitle=$hasTitle"
        )
        // The result is not returned here. It appears later in the loader's resolved flow, which
        // reResolved exposes.
        loader.scope.launch {
            loader.reResolve(seasonHint, episodeHint, titleHint, infoHash, magnetUrl, isTvShow)
        }
    }

    /**
     * nextIdx is computed before the check but is used only when hasNext holds, so the list access
     * stays in range.
     */
    fun nextEpisode(): EpisodeEntity2? {
        val state = _seriesPlaylistState.value ?: return null
        val list = state.originalList
        val nextIdx = state.currentIndex + 1
        if (state.hasNext) {
            val next = list[nextIdx]
            // Moving forward always leaves a previous episode. For example, in a list of 3, moving
            // from index 1 gives index 2 with hasNext false.
            _seriesPlaylistState.value = state.copy(
                currentIndex = nextIdx,
                currentEpisode = next,
                hasNext = nextIdx < list.size - 1,
                hasPrev = true
            )
            return next
        }
        return null
    }

    /**
     * hasPrev guards the list access, so prevIdx is never below 0.
     */
    fun previousEpisode(): EpisodeEntity2? {
        val state = _seriesPlaylistState.value ?: return null
        if (!state.hasPrev) return null
        val list = state.originalList
        val prevIdx = state.currentIndex - 1
        val prev = list[prevIdx]
        // Stepping back from a valid index always leaves at least one episode after it, so hasNext
        // is set to true.
        _seriesPlaylistState.value = state.copy(
            currentIndex = prevIdx,
            currentEpisode = prev,
            hasNext = true,
            hasPrev = prevIdx > 0
        )
        return prev
    }

    fun startDebridLoad(
        seriesId: String?,
        series: Int,
        episodeId: Int,
        seriesName: String,
        quality: String,
        streamId: DebridSourceProfile,
        extraParams: Map<String, String> = emptyMap(),
        isTv: Boolean = true
    ) {
        viewModelScope.launch {
            // series is sent as season, episodeId as episode, quality as preferredQualityRank and
            // streamId as languagePreset. The result overwrites the list that debridStreams
            // exposes.
            debridPlaybackLoader.playbackState.value = unifiedSourceProvider.resolveStream(
                ResolveStreamRequest(
                    title = seriesName,
                    tmdbId = seriesId,
                    imdbId = null,
                    season = series,
                    episode = episodeId,
                    isTv = isTv,
                    preferredQualityRank = quality,
                    languagePreset = streamId
                )
            )
        }
    }

    fun setSearchQuery(query: String?, autoLaunch: Boolean) {
        val loader = playlistLoader
        val state = loader.state
        // Loading happens only when autoLaunch is true.
        if (autoLaunch) {
            // A new, non-null query with no channels loaded starts a full category load with that
            // query. When channels are already present, they are filtered locally.
            if (query != null && query != state.value.query) {
                if (state.value.channels.isEmpty()) {
                    loader.scope.launch {
                        loader.loadAllCategories(query)
                    }
                } else {
                    loader.filterByQuery(query)
                }
            } else if (state.value.channels.isEmpty()) {
                loader.scope.launch {
                    loader.loadAllCategories(null)
                }
            }
        }
        // Visibility always follows autoLaunch, even when nothing was loaded.
        state.value = state.value.copy(isVisible = autoLaunch)
    }
}
