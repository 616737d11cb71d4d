package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.content.ContentState
import app.content.ContinueWatchingRefresher
import app.content.DebridCatalogViewModel
import app.content.DebridContentItem
import app.content.DebridRow
import app.content.DefaultInstance
import app.content.ErrorState
import app.content.UiState
import app.di.FragmentComponent
import app.discover.DiscoverViewModel
import app.search.MediaSearchController
import app.tmdb.TMDBClient
import com.debridxtream.tv.R
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch

/**
 * The debrid home (the "debrid" tab; its callers also name it `HomeFragment` and `StremioFragment`):
 * the hero carousel and the catalog's rows (continue watching, library, trending, discover rows, each
 * with its see-all grid), the Library tab (Watching / Saved), the Discover tab (filters, top 10,
 * grid) and the on-screen keyboard search. A card opens its title's detail.
 */
class LiveFragment : Fragment(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    val viewModel: DebridCatalogViewModel by viewModels()

    /** The Discover tab's view model, over the TMDB client of the graph. */
    val stremioViewModel: DiscoverViewModel by viewModels {
        viewModelFactory { initializer { DiscoverViewModel((generatedComponent() as FragmentComponent).singletonComponent.appConfig() as TMDBClient) } }
    }

    val controller = MediaSearchController(this)
    var iptvRepository: HomeRowsController? = null
    var libraryScreen: LibraryScreen? = null
    var discoverHolder: DiscoverScreenHolder? = null
    @JvmField var searchBar: SearchBar? = null
    private var hero: HeroBannerHolder? = null
    val stateViews = StateViews()
    var lastRows: List<DebridRow>? = null
    /** The tab shown: "home", "library", "discover" or "search". */
    var selectedTab = "home"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_debrid_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val heroView = layoutInflater.inflate(R.layout.item_stremio_hero, view as ViewGroup, false)
        hero = HeroBannerHolder(this, heroView).also { heroView.findViewById<View>(R.id.heroPlayBtn).setOnClickListener(ListClickListener(it, 0)) }
        iptvRepository = HomeRowsController(this, view, controller, heroView)
        libraryScreen = LibraryScreen(this, view, controller)
        discoverHolder = DiscoverScreenHolder(view, stremioViewModel, controller)
        searchBar = SearchBar(this, view, controller)
        for ((id, tab) in listOf(R.id.navTabHome to "home", R.id.navTabLibrary to "library", R.id.navTabDiscover to "discover")) {
            view.findViewById<View>(id).setOnClickListener { showTab(tab) }
        }
        view.findViewById<View>(R.id.navTabSearch).setOnClickListener(SearchToggleListener(this, 0))
        view.findViewById<View>(R.id.btn_debrid_retry).setOnClickListener { viewModel.refresh(force = true) }
        showTab(selectedTab)

        viewModel.refresh()
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch(block = collectViewModelState())
        owner.lifecycleScope.launch(block = collectStremioState())
        owner.lifecycleScope.launch(block = collectStremioStatus())
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                stremioViewModel.genres.collect { genres -> discoverHolder?.apply { this.genres = genres }?.rebuildFilterRows() }
            }
        }
    }

    /** Back on the screen, the continue-watching row follows the watch history. */
    override fun onResume() {
        super.onResume()
        if (viewModel.state.value is ContentState) lifecycleScope.launch { ContinueWatchingRefresher.refresh(viewModel) }
    }

    override fun onDestroyView() {
        hero?.handler?.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /** Shows one tab's panel; the Discover tab starts loading when first shown. */
    fun showTab(tab: String) {
        val root = view ?: return
        selectedTab = tab
        val panels = mapOf("home" to R.id.homeRows, "library" to R.id.library_panel, "discover" to R.id.discover_panel, "search" to R.id.searchPanel)
        for ((name, id) in panels) root.findViewById<View>(id).visibility = if (name == tab) View.VISIBLE else View.GONE
        for ((id, name) in listOf(R.id.navTabHome to "home", R.id.navTabLibrary to "library", R.id.navTabDiscover to "discover", R.id.navTabSearch to "search")) {
            root.findViewById<View>(id).isSelected = name == tab
        }
        if (tab == "discover") stremioViewModel.start()
        if (tab == "library") libraryScreen?.showItems()
    }

    internal fun heroHolder(): HeroBannerHolder = hero!!

    fun str(id: Int): String = getString(id)

    /** The catalog's view model (the rows' refresh). */
    fun catalog(): DebridCatalogViewModel = viewModel

    /** A status line beside the tabs, with the progress spinner while [loading]. */
    fun showStatus(text: String?, loading: Boolean) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_debrid_status).apply {
            this.text = text
            visibility = if (text == null) View.GONE else View.VISIBLE
        }
        root.findViewById<View>(R.id.pb_debrid).visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** Says so when the catalog gave no rows. */
    fun updateEmptyState() {
        val root = view ?: return
        if (lastRows.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.tv_debrid_message).apply { setText(R.string.movies_no_rows); visibility = View.VISIBLE }
        }
    }

    /** Opens [item]'s detail (the hero's button). */
    fun openItem(item: DebridContentItem) = controller.onItemClick(item)

    /** The error message and its retry button, from the catalog's state. */
    inner class StateViews {
        var state: UiState = DefaultInstance.INSTANCE

        fun render() {
            val root = view ?: return
            val message = root.findViewById<TextView>(R.id.tv_debrid_message)
            val error = state as? ErrorState
            message.visibility = if (error != null) View.VISIBLE else View.GONE
            root.findViewById<View>(R.id.btn_debrid_retry).visibility = message.visibility
            if (error != null) message.text = error.message
        }
    }
}
