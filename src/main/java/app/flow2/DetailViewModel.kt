package app.flow2

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbCast
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import repository.XtreamRepository

/** What the server knows of a title beyond what the phone detail opened with; null keeps a field. */
data class DetailUpdate(
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val rating: String? = null,
    val year: String? = null,
    val runtimeMinutes: Int? = null,
    val certification: String? = null,
    val genres: String? = null,
    val plot: String? = null,
    val creditsName: String? = null,
    val cast: List<TmdbCast> = emptyList(),
    val trailerUrl: String? = null,
)

/**
 * The phone detail's data: get_vod_info of the movie (the "streamId" argument) from the signed-in
 * server, handed to the screen as a [DetailUpdate] on [detailEvents].
 */
class DetailViewModel(val repository: XtreamRepository, savedStateHandle: SavedStateHandle) : ViewModel() {
    private val streamId: String? = savedStateHandle.get<String>("streamId")

    private val events = MutableSharedFlow<DetailUpdate>(replay = 1)
    val detailEvents: SharedFlow<DetailUpdate> = events

    /** Loads the title's details ([title], [year] and [trailerUrl] as the screen has them). */
    fun loadDetail(title: String, year: String?, trailerUrl: String?) {
        val id = streamId ?: return
        viewModelScope.launch {
            val response = repository.getVodInfo(id) ?: return@launch
            val info = response.info
            // The cast comes as one comma-separated line of names.
            val cast = info?.cast.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
                .map { TmdbCast(null, it, null, null) }
            events.emit(DetailUpdate(
                posterUrl = info?.cover_big ?: info?.movie_image,
                backdropUrl = info?.backdrop_path?.firstOrNull(),
                rating = info?.rating,
                year = info?.releasedate?.take(4) ?: year,
                runtimeMinutes = info?.duration_secs?.let { it / 60 },
                genres = info?.genre,
                plot = info?.plot,
                creditsName = info?.director,
                cast = cast,
                trailerUrl = info?.youtube_trailer?.takeIf { it.isNotBlank() } ?: trailerUrl,
            ))
        }
    }

    fun load(title: String, year: String?, trailerUrl: String?) = loadDetail(title, year, trailerUrl)
}
