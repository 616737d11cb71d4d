package app.reflect

import android.view.View
import android.widget.PopupWindow
import api.ApiCalls
import app.series3.DetailState
import app.series3.FavoriteSeriesJob
import app.series3.PlaybackActionClickListener
import app.series3.SeasonUiModel
import app.series3.SeriesDetailFragment
import app.ui.binding.DetailBinding
import com.debridxtream.tv.R
import kotlin.jvm.internal.Ref
import repository.WatchedStateRepository
import repository.XtreamRepository

/**
 * The action buttons of the v2 series screen: play (PlaybackActionClickListener 0), trailer (1),
 * season picker (2), favourite (FavoriteSeriesJob) and the season and play labels.
 */
class ContentBinding {
    @JvmField var fragment: SeriesDetailFragment? = null
    lateinit var binding: DetailBinding
    lateinit var repository: XtreamRepository
    lateinit var watchedStateRepository: WatchedStateRepository
    @JvmField var detailState: DetailState? = null
    @JvmField var host: ApiCalls? = null
    @JvmField var items: List<Any> = emptyList()
    @JvmField var popup: PopupWindow? = null
    @JvmField var seasons: List<SeasonUiModel> = emptyList()
    @JvmField var selectedId: String? = null

    /** The host under the name the click listeners use. */
    val calls: ApiCalls? get() = host
    val trailerState: DetailState? get() = detailState
    val detailBinding: DetailBinding get() = binding
    val state: DetailState get() = detailState!!

    fun dp(value: Int): Int = (value * binding.root.resources.displayMetrics.density).toInt()

    /** The trailer button shows only when the series has a trailer. */
    fun refresh() {
        binding.btnTrailer.visibility = if (detailState?.f.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun rebind() {
        refresh()
        selectSeason(fragment?.viewModel?.selectedSeason?.value)
    }

    fun playFocused() = PlaybackActionClickListener(this, 0).onClick(binding.btnPlay)

    fun playTrailer() = PlaybackActionClickListener(this, 1).onClick(binding.btnTrailer)

    fun showSeasonSelector() = PlaybackActionClickListener(this, 2).onClick(binding.btnSeasonSelector)

    /** The season button's label for [season] (none while no season is known). */
    fun selectSeason(season: Int?) {
        val context = binding.root.context
        binding.btnSeasonSelector.text = if (season == null) context.getString(R.string.label_season_selector_none)
        else context.getString(R.string.f_season_selector, season)
    }

    suspend fun isFavorite(seriesId: String): Boolean = repository.favoritesDao.findFavorite(seriesId)

    /** Adds ([favorite]) or removes series [seriesId] as a favourite. */
    suspend fun setFavorite(seriesId: String, favorite: Boolean) {
        FavoriteSeriesJob(0, this, Ref.BooleanRef().apply { element = !favorite }, seriesId).run()
        updateFavoriteIcon(favorite)
    }

    fun updateFavoriteIcon(favorite: Boolean) {
        binding.btnFavorite.setImageResource(if (favorite) R.drawable.ic_favorite else R.drawable.ic_favorite_border)
        binding.btnFavorite.isSelected = favorite
    }
}
