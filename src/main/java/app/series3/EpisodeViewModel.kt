/*
 * Holds the state of one series' episode screen, keyed by the series_id saved-state argument. DAO
 * flows for episodes and watched states are combined into lists, counts, season progress and
 * season-picker models, each shared only while subscribed. Picking a season restarts the paged
 * episode flow. Picking an episode opens the stream panel in uiState and starts a resolving job,
 * and picking an option starts another job; each new pick cancels and replaces the job of its
 * kind. Player events leave through a buffered channel.
 */
package app.series3

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.cache3.EpisodeEntity2
import app.cache3.SeriesEntity2
import app.data.query.EpisodeDao
import app.db.iptv.observeBySeries
import app.db.iptv.WatchedStateStore
import app.database.files.PlaybackUrlBuilder
import app.series2.SeriesEpisodeRepository
import app.model.EpisodeItem
import seriesevents.EpisodeEvent
import seriesevents.EpisodeLoaded
import seriesevents.EpisodeLoading
import seriesevents.PlayerEvent
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class EpisodeViewModel(
    val repository: SeriesEpisodeRepository,
    episodeDao: EpisodeDao,
    val watchedStateDao: WatchedStateStore,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    var selectedEpisode: EpisodeEntity2? = null

    private var episodeJob: Job? = null

    private var optionJob: Job? = null

    /**
     * Construction fails with IllegalStateException when the handle lacks series_id, so every flow
     * below can rely on it.
     */
    val seriesId: String = savedStateHandle.get<String>("series_id")
        ?: throw IllegalStateException("series_id is required")
    private val username: String? = savedStateHandle.get<String>("username")
    private val password: String? = savedStateHandle.get<String>("password")
    private val refreshSignal = Channel<Unit>()
    private val refreshFlow = refreshSignal.receiveAsFlow()

    /** Play, exit and unavailable events for the screen (each taken once). */
    val playerEvents = Channel<PlayerEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to only one collector, even when several are collecting.
     */
    val items = playerEvents.receiveAsFlow()
    private val _selectedSeason = MutableStateFlow<Int?>(null)
    val selectedSeason = _selectedSeason
    val currentSeason get() = selectedSeason

    init {
        // Started for its collection only; the resulting state is not kept.
        combine(
            episodeDao.observeEpisodes(seriesId),
            watchedStateDao.observeBySeries(seriesId),
            WatchStatusCombiner(3, null, 2)
        ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(), WatchStatus.UNWATCHED)
    }

    /**
     * combine emits only after every source has emitted once, so until then subscribers see the
     * empty list.
     */
    val episodeItems = combine(
        repository.episodeDao.observeEpisodes(seriesId),
        episodeDao.observeEpisodes(seriesId),
        watchedStateDao.observeBySeries(seriesId),
        EpisodeListCombiner(4, null, 1)
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList<EpisodeEntity2>())

    /**
     * Reads (0, 0) until the episode DAO emits.
     */
    val episodeCounts = MappedDaoFlow(episodeDao.observeEpisodes(seriesId), 2)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), Pair(0, 0))

    val watchedStates = MappedDaoFlow(watchedStateDao.observeBySeries(seriesId) as Flow<*>, 3)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyMap<String, Long>())

    /**
     * Recomputes when episodes, watched states or the season change. selectedSeason starts as
     * null, so the combiner receives null until selectSeason is called.
     */
    val seasonProgress = combine(
        episodeDao.observeEpisodes(seriesId),
        watchedStateDao.observeBySeries(seriesId),
        selectedSeason,
        EpisodeListCombiner(4, null, 0)
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(), Pair(0, 0))

    /**
     * transformLatest cancels the previous season's paging flow when the season changes. cachedIn
     * keeps the loaded pages within viewModelScope for later collectors.
     */
    @Suppress("UNCHECKED_CAST")
    val seasonEpisodes = (selectedSeason.transformLatest(EpisodesFlowCollector(0, this)) as Flow<PagingData<EpisodeEntity2>>)
        .cachedIn(viewModelScope)

    /** The seasons of the series with their watch status, for the season picker. */
    val notices = combine(
        episodeDao.observeEpisodes(seriesId),
        watchedStateDao.observeBySeries(seriesId) as Flow<*>,
        WatchStatusCombiner(3, null, 0)
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList<SeasonUiModel>())

    /**
     * Property initializers and init blocks run top to bottom, so when this launch happens,
     * reloadTrigger, _uiState and _selectedTab are not yet assigned.
     */
    init {
        viewModelScope.launch(block = ViewModelTask(this, null, 22))
    }

    /**
     * Each new value re-runs the details loader below, so incrementing it forces a reload.
     */
    val reloadTrigger = MutableStateFlow(0)

    /**
     * transformLatest drops an unfinished load when the trigger changes. Each result is cast to
     * SeriesEntity2 and wrapped in EpisodeLoaded, and EpisodeLoading is shown until the first one
     * arrives.
     */
    val details = reloadTrigger.transformLatest(EpisodesFlowCollector(1, this)).map { EpisodeLoaded(it as SeriesEntity2) as EpisodeEvent }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), EpisodeLoading)

    private val _uiState = MutableStateFlow(StreamPanelState())
    val uiState = _uiState

    /** How many categories list the selected episode. */
    val state = uiState.map { it.allGroups.size }

    private val _selectedTab = MutableStateFlow(0)
    val selectedTab = _selectedTab

    init {
        // Launched only after every property above has been initialized.
        viewModelScope.launch(block = ResolveEpisodeCoroutine(this, null))
    }

    /**
     * Cancels both jobs and resets the panel to its defaults, keeping only the chosen filters.
     */
    fun clearSelection() {
        episodeJob?.cancel(null)
        optionJob?.cancel(null)
        selectedEpisode = null
        _uiState.value = StreamPanelState(filters = _uiState.value.filters)
    }

    fun setFilterCategory(category: FilterCategory) {
        val current = _uiState.value
        val filters = current.filters
        // Each call moves one filter to its next option and wraps back to "All". For example,
        // quality "720P" becomes "SD" and "SD" becomes "All". An ordinal above 2 throws.
        val update: StreamFilters = when (category.ordinal) {
            0 -> filters.copy(
                quality = nextOption(filters.quality, qualityOptions)
            )
            1 -> filters.copy(
                language = nextOption(filters.language, languageOptions)
            )
            2 -> filters.copy(
                container = nextOption(filters.container, formatOptions)
            )
            else -> throw NoWhenBranchMatchedException()
        }
        _uiState.value = current.copy(filters = update)
    }

    fun selectEpisode(episode: EpisodeEntity2) {
        selectedEpisode = episode
        // Season 1, episode 5 gives "S01 · E05"; numbers above 99 are printed in full.
        val seasonEp = String.format("S%02d \u00B7 E%02d", episode.seasonNumber, episode.episodeNumber)
        // A blank title or the literal "null" in any letter case falls back to "Episode N".
        val title = episode.title?.takeUnless { it.isBlank() || it.equals("null", ignoreCase = true) }
            ?: ("Episode ${episode.episodeNumber}")
        val selectedTitle = "$seasonEp \u00B7 $title"

        val current = _uiState.value
        // Builds a fresh panel, so every field except the filters goes back to its default.
        _uiState.value = StreamPanelState(
            visible = true,
            loading = true,
            episodeLabel = selectedTitle,
            episodeHeaderRight = seasonEp,
            filters = current.filters
        )

        // Only the latest pick's resolve job keeps running.
        episodeJob?.cancel(null)
        episodeJob = viewModelScope.launch(block = ResolveEpisodeCoroutine(this, episode, null))
    }

    fun applyOption(option: EpisodeItem) {
        // Does nothing until an episode has been selected.
        val episode = selectedEpisode ?: return
        // A repeat tap on the option that is still resolving is ignored. Any other option cancels
        // that job and starts a new one.
        if (optionJob?.isActive == true && option.streamId == _uiState.value.resolvingStreamId) {
            return
        }
        optionJob?.cancel(null)
        optionJob = viewModelScope.launch(block = ApplyOptionCoroutine(option, this, episode, null))
    }

    fun onEpisodeClicked(episode: EpisodeEntity2) = selectEpisode(episode)

    fun onOptionSelected(option: EpisodeItem) = applyOption(option)

    /** Plays [episode] from the series' own listing (the Play button). */
    fun playEpisode(episode: EpisodeEntity2) {
        // Not stored in optionJob, so neither clearSelection nor a later option cancels it.
        viewModelScope.launch(block = ApplyOptionCoroutine(null, this, episode, null))
    }

    fun selectSeason(season: Int) {
        _selectedSeason.value = season
    }

    fun resetFilter() {
        // Sets all three filters back to "All", the first entry of each option list.
        _uiState.value = _uiState.value.copy(filters = StreamFilters("All", "All", "All"))
    }

    internal fun updatePanel(update: (StreamPanelState) -> StreamPanelState) {
        // Applies update to the current panel state and publishes the result.
        _uiState.value = update(_uiState.value)
    }

    companion object {
        /** The option after [current] in [options], back to the first after the last. */
        private fun nextOption(current: String, options: List<String>): String =
            options[(options.indexOf(current) + 1) % options.size]

        val qualityOptions = listOf("All", "4K", "1080P", "720P", "SD")
        val languageOptions = listOf("All", "EN", "HI", "FR", "AR", "MULTI")
        val formatOptions = listOf("All", "MP4", "MKV", "TS")

        @JvmStatic
        suspend fun getResumeProgress(
            viewModel: EpisodeViewModel,
            streamId: String,
            seasonNumber: Int,
            episodeNumber: Int?,
            title: String
        ): Long {
            // The watched state is looked up by the key that buildEpisodeUrl makes from these
            // fields.
            val key = PlaybackUrlBuilder.buildEpisodeUrl(seasonNumber, streamId, viewModel.seriesId, title, episodeNumber)
            // No stored state means playback starts from 0.
            val entity: WatchedStateEntity = (viewModel.watchedStateDao as dao.WatchedStateDao).getByIdentityKey(key) ?: return 0L
            // A watched episode restarts at 0. Otherwise the saved position is used, or 0 when
            // that position is not positive.
            if (entity.isWatched) {
                return 0L
            }
            return entity.progressMs.takeIf { it > 0L } ?: 0L
        }
    }
}
