package app.phone.detail

import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.flow2.DetailViewModel
import app.database.files.PlaybackUrlBuilder
import app.series.DetailBinder
import app.settings2.ContinueWatchingStore
import com.debridxtream.tv.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import repository.WatchedStateRepository
import repository.XtreamRepository

@AndroidEntryPoint
class DetailFragment : Fragment() {

    private val viewModel: DetailViewModel by viewModels()

    @Inject
    lateinit var watchedStateRepository: WatchedStateRepository

    @Inject
    lateinit var repository: XtreamRepository

    lateinit var detail: DetailBinder
    var trailerUrl: String? = null
    var isTrailerPlaying = false
    var isPosterLoaded = false
    private var uiState = PhoneDetailModel()

    val year: String?
        get() = arguments?.getString("year")

    val title: String
        get() = arguments?.getString("title") ?: ""

    val streamId: String?
        get() = arguments?.getString("streamId")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Apply the app theme while keeping the system font scale.
        val context = requireContext()
        // Only the font scale is copied into the override configuration, so the themed context
        // keeps the user's system text size.
        val configuration = Configuration()
        configuration.fontScale = context.resources.configuration.fontScale
        val themedInflater = inflater.cloneInContext(
            ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme),
        )
        return themedInflater.inflate(R.layout.fragment_detail_phone, container, false)
    }

    override fun onStart() {
        // The overlay is removed on every start, and findViewById returns null once it is gone.
        super.onStart()
        (view as? ViewGroup)?.let { root ->
            root.findViewById<View>(R.id.phone_opening_overlay)?.let { root.removeView(it) }
        }
        // Progress is read again on each start, so coming back from playback shows the newer
        // position.
        val progress = ContinueWatchingStore(requireContext())
            .findProgress(streamId = streamId, seriesId = null, seasonNumber = null, title = title)
        val position = progress?.currentPosition ?: 0L
        val duration = progress?.totalDuration ?: 0L
        // The progress bar shows only when both values are positive: 0 of 5400000 ms, or any
        // position with a zero duration, gives null.
        uiState = uiState.copy(
            playback = if (position > 0 && duration > 0) PlaybackProgress(position, duration) else null,
        )
        if (::detail.isInitialized) {
            detail.bindDetail(uiState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        trailerUrl = args.getString("trailer")

        // The binder gets an inflater built the same way as in onCreateView, so views it inflates
        // later match the theme and font scale of the layout.
        val context = requireContext()
        val configuration = Configuration()
        configuration.fontScale = context.resources.configuration.fontScale
        val themedInflater = layoutInflater.cloneInContext(
            ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme),
        )
        detail = DetailBinder(
            root = view,
            themedInflater = themedInflater,
            context = requireContext(),
            callbacks = DetailCallbackSet(
                onPlayMovie = { viewModel.playMovie() },
                onDownloadServer = { viewModel.selectOption(it) },
                onShowTrailer = { viewModel.playTrailer(trailerUrl) },
                onDownloadMenu = { viewModel.selectedIndex.value = it },
                onWatchlistMenu = { viewModel.toggleWatchlist() },
                onShareLink = {},
                onEpisodePicker = {},
                onServerPicker = {},
                onShowSeasonSheet = {},
                onShowQualitySheet = {},
                onBack = { parentFragmentManager.popBackStack() },
            ),
        )

        // Arguments fill the first frame before the view model has loaded anything.
        uiState = uiState.copy(
            title = title,
            posterUrl = args.getString("posterUrl"),
            heroPosterUrl = args.getString("backdropUrl"),
            rating = args.getString("rating"),
            year = year,
            genres = args.getString("genre"),
            plot = args.getString("plot"),
            directorLabel = getString(R.string.phone_director),
            hasTrailer = !trailerUrl.isNullOrBlank(),
            noSimilarLabel = getString(R.string.phone_no_similar),
        )
        detail.bindDetail(uiState)

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.DESTROYED) {
                // Each state is mapped onto the current model rather than replacing it.
                viewModel.detailEvents.collect { state ->
                    uiState = state.toPhoneDetailModel(uiState)
                    detail.bindDetail(uiState)
                }
            }
        }

        // Favorites are watched only when a streamId exists, and a match needs both that id and
        // the "vod" type.
        streamId?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.DESTROYED) {
                    repository.observeFavorites("vod").collect { favorites ->
                        val isFavorite = favorites.any { favorite ->
                            favorite.contentId == it && favorite.mediaType == "vod"
                        }
                        // Every collector writes into the one shared uiState and rebinds the whole
                        // model, so each update keeps what the others set.
                        uiState = uiState.copy(isFavorite = isFavorite)
                        detail.bindDetail(uiState)
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.DESTROYED) {
                // The identity key also uses title and year, so it is built even when streamId is
                // null.
                watchedStateRepository.observeWatchedState(
                    PlaybackUrlBuilder.buildIdentityKey(
                        sourceId = streamId ?: "",
                        title = title,
                        year = year,
                    ),
                ).collect { state ->
                    val badge = if (state?.isStreamVerified == true) {
                        getString(R.string.phone_badge_tested)
                    } else {
                        null
                    }
                    uiState = uiState.copy(sourceBadge = badge)
                    detail.bindDetail(uiState)
                }
            }
        }

        viewModel.loadDetail(title, year, trailerUrl)
    }
}
