/*
 * Shows the phone detail screen of one movie and keeps it in step with favourites, watched state
 * and saved playback progress. The repositories are taken from the Hilt singleton component in
 * onAttach, so they exist before the lazy view model, whose factory needs the XtreamRepository, is
 * first read. onViewCreated seeds one PhoneDetailModel from the arguments, hands it to a
 * DetailBinder, starts three collectors bound to the view's STARTED state and then asks the view
 * model to load the detail. Every change copies uiState and rebinds the whole model, and onStart
 * refreshes its playback part.
 */
package app.phone.detail

import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import android.content.Context
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.di.FragmentComponent
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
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

/**
 * Implementing GeneratedComponentManager lets onAttach reach the component through
 * generatedComponent().
 */
@AndroidEntryPoint
class DetailFragment : Fragment(), GeneratedComponentManager<Any> {

    // Hilt's fragment plumbing (no code generation here): the @Inject fields are set in onAttach.
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The component is cast to FragmentComponent to reach the singleton providers; both
        // lateinit fields are set here, and reading them any earlier throws
        // UninitializedPropertyAccessException.
        val app = (generatedComponent() as FragmentComponent).singletonComponent
        repository = app.xtreamRepositoryProvider.get() as XtreamRepository
        watchedStateRepository = app.watchedStateRepositoryProvider.get() as WatchedStateRepository
    }

    val viewModel: Lazy<DetailViewModel> = lazy {
        // Built on the first read of value; the provider is scoped to this fragment, so later
        // reads return the same DetailViewModel, created with the repository and a
        // SavedStateHandle.
        ViewModelProvider(this, viewModelFactory { initializer { DetailViewModel(repository, createSavedStateHandle()) } })[DetailViewModel::class.java]
    }

    @Inject
    lateinit var watchedStateRepository: WatchedStateRepository

    @Inject
    lateinit var repository: XtreamRepository

    lateinit var detail: DetailBinder
    var trailerUrl: String? = null
    var isTrailerPlaying = false
    var isPosterLoaded = false
    var isWatched = false
    /**
     * The whole screen model; it is only replaced by copies and rebound in full with bindDetail.
     */
    var uiState = PhoneDetailModel()

    val year: String?
        get() = arguments?.getString("year")

    /**
     * Falls back to an empty title when the argument is missing.
     */
    val title: String
        get() = arguments?.getString("title") ?: ""

    val streamId: String?
        get() = arguments?.getString("streamId")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Apply the app theme while keeping the system font scale.
        val context = requireContext()
        // A fresh Configuration carries only the current font scale into the AppTheme wrapper.
        val configuration = Configuration()
        configuration.fontScale = context.resources.configuration.fontScale
        val themedInflater = inflater.cloneInContext(
            ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme),
        )
        return themedInflater.inflate(R.layout.fragment_detail_phone, container, false)
    }

    override fun onStart() {
        super.onStart()
        (view as? ViewGroup)?.let { root ->
            root.findViewById<View>(R.id.phone_opening_overlay)?.let { root.removeView(it) }
        }
        // Series fields are null because the screen shows a movie; the lookup uses the streamId
        // argument and the title.
        val progress = ContinueWatchingStore(requireContext())
            .findProgress(streamId = streamId, seriesId = null, seasonNumber = null, title = title)
        val position = progress?.position ?: 0L
        val duration = progress?.duration ?: 0L
        // Progress is kept only when both values are positive: position 120000 with duration
        // 5400000 gives a PlaybackProgress, while either being 0 or missing gives null.
        uiState = uiState.copy(
            playback = if (position > 0 && duration > 0) PlaybackProgress(position, duration) else null,
        )
        // Guards the lateinit binder so onStart never touches it before onViewCreated has assigned
        // it.
        if (::detail.isInitialized) {
            detail.bindDetail(uiState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        trailerUrl = args.getString("trailer")

        // The binder gets an inflater themed the same way as the layout from onCreateView.
        val context = requireContext()
        val configuration = Configuration()
        configuration.fontScale = context.resources.configuration.fontScale
        val themedInflater = layoutInflater.cloneInContext(
            ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme),
        )
        detail = DetailBinder(
            root = view,
            inflater = themedInflater,
            hostContext = requireContext(),
            callbacks = DetailCallbackSet(
                onBack = DetailActionRunner(this, 2),
                onPlay = DetailActionRunner(this, 0),
                onToggleFavourite = DetailActionRunner(this, 3),
                onToggleWatched = DetailActionRunner(this, 4),
                onPlayTrailer = DetailActionRunner(this, 5),
            ),
        )

        // Missing arguments become null fields; hasTrailer is false for a null or blank trailer
        // URL.
        uiState = uiState.copy(
            title = title,
            posterUrl = args.getString("posterUrl"),
            backdropUrl = args.getString("backdropUrl"),
            rating = args.getString("rating"),
            year = year,
            genres = args.getString("genre"),
            plot = args.getString("plot"),
            creditsLabel = getString(R.string.phone_director),
            hasTrailer = !trailerUrl.isNullOrBlank(),
            similarUnavailableNote = getString(R.string.phone_no_similar),
        )
        detail.bindDetail(uiState)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view leaves STARTED, restarts on the next start, and ends
            // with the view's lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.value.detailEvents.collect(DetailCollector(this@DetailFragment, 0))
            }
        }

        // Favourite tracking runs only when a streamId argument is present.
        streamId?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    repository.observeFavorites("vod").collect { favorites ->
                        val isFavorite = favorites.any { favorite ->
                            favorite.streamId == it && favorite.type == "vod"
                        }
                        uiState = uiState.copy(isFavourite = isFavorite)
                        detail.bindDetail(uiState)
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The identity key is built from the streamId (empty when absent), title and year,
                // the same inputs toggleWatched uses.
                watchedStateRepository.observeWatchedState(
                    PlaybackUrlBuilder.buildIdentityKey(
                        sourceId = streamId ?: "",
                        title = title,
                        year = year,
                    ),
                ).collect(DetailCollector(this@DetailFragment, 1))
            }
        }

        viewModel.value.loadDetail(title, year, trailerUrl)
    }

    /** Adds the movie to the favourites, or takes it out. */
    fun toggleFavourite(streamId: String) {
        // The choice follows uiState.isFavourite, which the favourites collector keeps current.
        if (uiState.isFavourite) repository.removeFromFavorites(streamId)
        else repository.addToFavorites(FeaturedItem(streamId, ContentType.MOVIE, title, uiState.posterUrl, uiState.backdropUrl))
    }

    /** Marks the movie watched, or unwatched, by hand. */
    suspend fun toggleWatched(streamId: String) {
        val key = PlaybackUrlBuilder.buildIdentityKey(sourceId = streamId, title = title, year = year)
        // A missing watched record is replaced by a new MOVIE entry under the same key.
        val entry = watchedStateRepository.getWatchedState(key)
            ?: WatchedStateEntity(identityKey = key, contentType = "MOVIE", title = title, year = year, iptvStreamId = streamId)
        // Writes the inverse of isWatched, passing the current time in milliseconds.
        watchedStateRepository.setWatched(entry, !isWatched, System.currentTimeMillis())
    }

    companion object {
        /** The phone detail of a movie of the signed-in server. */
        fun newInstance(streamId: String, title: String, posterUrl: String?, backdropUrl: String?, containerExtension: String?) =
            DetailFragment().apply {
                // Only these five keys are set; year, trailer, rating, genre and plot are then
                // absent and read as null.
                arguments = bundleOf("streamId" to streamId, "title" to title, "posterUrl" to posterUrl,
                    "backdropUrl" to backdropUrl, "containerExtension" to containerExtension)
            }
    }
}
