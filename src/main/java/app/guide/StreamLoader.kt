package app.guide

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.db.iptv.EpgDao
import channels.countByCategory
import channels.getLiveCategories
import com.renvalor.debridxtreamiptv.data.local.entity.ChannelEntity
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.local.entity.deOverlap
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.EpgRepository
import repository.XtreamRepository
import java.util.Calendar

/**
 * The TV guide's view model: the live categories of the last sync with their channel counts, and
 * for the selected category ("all" = every category) its channels with the programmes of the
 * selected day's window, read from the epg table.
 */
class StreamLoader(
    val repository: XtreamRepository,
    val epgDao: EpgDao,
    val context: Context,
) : ViewModel() {
    val mutableState = MutableStateFlow(
        timeWindow(0).let { (start, span) ->
            GuideUiState(emptyList(), "all", 0, emptyList(), start, span, System.currentTimeMillis(), true, null)
        },
    )
    val state: MutableStateFlow<GuideUiState> get() = mutableState
    val uiState: MutableStateFlow<GuideUiState> get() = mutableState

    private var loadJob: Job? = null

    init {
        viewModelScope.launch { LoadGuideCoroutine(this@StreamLoader, 1).run() }
        // The guide table is synced when it is empty or old; the grid then reads it again.
        viewModelScope.launch { if (repository.epgRepository.syncEpgIfStale(EpgRepository.STALE_AFTER_MS)) refresh() }
    }

    /** The live categories with the number of channels each holds. */
    suspend fun loadCategories(): List<GuideCategory> =
        repository.getLiveCategories().map { GuideCategory(it.category_id, it.category_name, repository.countByCategory(it.category_id, "live") ?: 0) }

    fun selectCategory(id: String) {
        if (id == mutableState.value.selectedCategoryId) return
        mutableState.update { it.copy(selectedCategoryId = id) }
        refresh()
    }

    fun reload() = refresh()

    /** Loads the selected category's channels and the programmes of the selected day. */
    fun refresh() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            mutableState.update { it.copy(isLoading = true, error = null) }
            val current = mutableState.value
            val (start, span) = timeWindow(current.dayIndex)
            val channels = try {
                withContext(Dispatchers.IO) { loadChannels(current.selectedCategoryId, start, start + span * 60_000L) }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                mutableState.update { it.copy(isLoading = false, error = e.message) }
                return@launch
            }
            mutableState.update {
                it.copy(channels = channels, windowStartMs = start, windowSpanMinutes = span, nowMs = System.currentTimeMillis(), isLoading = false)
            }
        }
    }

    private suspend fun loadChannels(categoryId: String, from: Long, to: Long): List<GuideChannel> {
        val categories = if (categoryId == "all") mutableState.value.categories.map { it.id } else listOf(categoryId)
        val rows = repository.withoutLockedAdult("live", categories.flatMap { id ->
            @Suppress("UNCHECKED_CAST")
            (repository.apiConfig.seriesStore.getChannels(id, 0L) as List<ChannelEntity?>).filterNotNull()
        }) { it.streamId }
        val guideIds = rows.map { it.epgChannelId?.takeIf { id -> id.isNotBlank() } ?: it.streamId }
        val programs = epgDao.getProgramsInRange(guideIds.distinct(), from, to).groupBy { it.channelId }
        val categoryNames = mutableState.value.categories.associate { it.id to it.name }
        return rows.mapIndexed { index, row ->
            // Tiles take the genre of their programme's category, else the channel's.
            val genre = GuideGenre.categorize(row.name, categoryNames[row.categoryId])
            val stream = XtreamStream(
                index + 1, row.name, row.streamType, row.streamId, row.streamIcon, row.epgChannelId,
                row.added.toString(), row.categoryId, null, null, null, null, null, null,
            )
            GuideChannel(
                row.streamId, index + 1, row.name, row.streamIcon, genre, quality(row.name), row.isFavorite,
                stream, programs[guideIds[index]].orEmpty().deOverlap().map { toProgram(it, genre) },
            )
        }
    }

    private fun toProgram(entry: EpgEntity, channelGenre: GuideGenre) =
        GuideProgram(entry.title ?: "", entry.description, entry.start, entry.stop,
            GuideGenre.categorize(entry.category, null).takeIf { it != GuideGenre.GENERAL } ?: channelGenre)

    private fun quality(name: String): String? = when {
        name.contains("4k", true) || name.contains("uhd", true) -> "4K"
        name.contains("hd", true) -> "HD"
        else -> null
    }

    companion object {
        /**
         * The window of day [day] as (start epoch ms, span minutes): today from half an hour
         * before the current half hour, a later day from its local midnight; 24 hours long.
         */
        @JvmStatic
        fun timeWindow(day: Int): Pair<Long, Int> {
            val now = System.currentTimeMillis()
            val start = if (day == 0) {
                now - now % 1_800_000L - 1_800_000L
            } else {
                Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, day)
                    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                }.timeInMillis
            }
            return Pair(start, 24 * 60)
        }
    }
}
