package app.ui2

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.toDebridContentItem
import app.di.FragmentComponent
import app.movie.detail.MovieSearchCoroutine
import app.search.MediaSearchController
import app.sources.VodItem
import app.sources.VodRepository
import app.util.isSeries
import com.debridxtream.tv.R
import kotlinx.coroutines.launch

/**
 * The debrid home's on-screen keyboard search (layout part `searchPanel`): letter and digit keys,
 * SPACE / DEL / CLEAR, the type chips (all, movies, series) and the results, TMDB titles matching
 * the query (at most 32 characters); with no query it shows the trending titles. A result opens its
 * title's detail.
 */
class SearchBar(val host: LiveFragment, root: View, @JvmField val controller: MediaSearchController) {
    @JvmField val searchPanel: View = root.findViewById(R.id.searchPanel)
    @JvmField val density = root.resources.displayMetrics.density
    val repository = (host.generatedComponent() as FragmentComponent).singletonComponent.vodRepositoryProvider.get() as VodRepository
    private val queryView: TextView = root.findViewById(R.id.search_query)
    val resultsCountView: TextView = root.findViewById(R.id.search_results_count)
    val emptyView: View = root.findViewById(R.id.search_empty)
    val noMatchesView: TextView = root.findViewById(R.id.search_empty)
    val resultsList: RecyclerView = root.findViewById(R.id.search_results)
    internal val adapter = ResultsAdapter()
    /** The typed query, shown once the results are refreshed. */
    @JvmField var query = ""
    /** The type chip selected: "all", "movie" or "series". */
    @JvmField var typeFilter = "all"
    var selectedGroup: String
        get() = typeFilter
        set(value) { typeFilter = value }
    @JvmField val chips = ArrayList<TextView>()
    val groupChips: List<TextView> get() = chips
    @JvmField var requestId = 0
    /** Touch layouts type into a field instead ([keyListener] takes the keys); this screen always uses its keys. */
    val directInput = false
    val keyListener = KeyListener { key -> controller.setSearchText(query + key) }
    @JvmField val suppressSearch = false
    val contentScope = "catalog"
    var initialItems: List<StremioSearchResult> = emptyList()
    /** Where focus goes when the panel opens: the first type chip, else the first key. */
    val focusTarget: View? get() = chips.firstOrNull()
    lateinit var fallbackFocus: View

    init {
        resultsList.layoutManager = GridLayoutManager(root.context, 4)
        resultsList.adapter = adapter
        val groups = root.findViewById<LinearLayout>(R.id.search_groups)
        for ((key, label) in listOf("all" to R.string.movies_group_all, "movie" to R.string.movies_type_movies, "series" to R.string.movies_type_series)) {
            val chip = key(groups, root.context.getString(label), KeyClickListener(this, key, 0))
            chip.onFocusChangeListener = KeyboardFocusListener(this, 0)
            chips.add(chip)
        }
        val keys = root.findViewById<LinearLayout>(R.id.search_keys)
        for (line in listOf("ABCDEFGHI", "JKLMNOPQR", "STUVWXYZ0", "123456789")) {
            val row = LinearLayout(root.context).also { keys.addView(it) }
            for (c in line) key(row, c.toString(), KeyClickListener(this, c.toString(), 2)).also { if (!::fallbackFocus.isInitialized) fallbackFocus = it }
                .onFocusChangeListener = KeyboardFocusListener(this, 1)
        }
        val actions = LinearLayout(root.context).also { keys.addView(it) }
        for (action in listOf("SPACE", "DEL", "CLEAR")) {
            key(actions, action, KeyClickListener(action, this)).onFocusChangeListener = KeyboardFocusListener(this, 2)
        }
        chips.forEach { setChipState(it, false) }
    }

    private fun key(parent: LinearLayout, label: String, click: View.OnClickListener) =
        TextView(parent.context, null, 0, R.style.MoviesNavTab).apply {
            text = label
            setOnClickListener(click)
            parent.addView(this)
        }

    fun setOpen(open: Boolean) {
        searchPanel.visibility = View.VISIBLE
        host.showTab("search")
    }

    /** A chip shows as selected when its group is the type filter. */
    fun setChipState(chip: TextView, focused: Boolean) {
        chip.isSelected = chips.indexOf(chip) == listOf("all", "movie", "series").indexOf(typeFilter)
        updateKeyFocus(chip, focused)
    }

    fun updateKeyFocus(key: TextView, focused: Boolean) {
        key.alpha = if (focused || key.isSelected) 1f else 0.8f
    }

    fun onGroupFocusChanged(chip: TextView, focused: Boolean) = setChipState(chip, focused)

    fun onActionFocusChanged(action: TextView, focused: Boolean) = updateKeyFocus(action, focused)

    /** Searches the query anew (the trending titles when it is empty). */
    fun refreshResults() {
        queryView.text = query
        chips.forEach { setChipState(it, it.isFocused) }
        requestId += 1
        search(requestId, query)
    }

    fun search(id: Int, text: String) {
        host.viewLifecycleOwner.lifecycleScope.launch {
            if (text.isBlank()) MovieSearchCoroutine.loadResults(this@SearchBar, id)
            else MovieSearchCoroutine.refreshResults(this@SearchBar, id, text.trim())
        }
    }

    fun toDisplayItem(item: VodItem): StremioSearchResult {
        val series = item.type.isSeries()
        return StremioSearchResult(
            title = item.title,
            sub = listOfNotNull(item.year, item.rating?.takeIf { it > 0 }?.let { "★ %.1f".format(it) }).joinToString(" · "),
            typeLabel = host.getString(if (series) R.string.code_type_series else R.string.code_type_movie),
            typeColor = Color.WHITE,
            typeBg = if (series) 0xFF6A1B9A.toInt() else 0xFF00838F.toInt(),
            typeBorder = 0x33FFFFFF,
            isLive = false,
            posterUrl = item.posterUrl,
        ) { controller.onItemClick(item.toDebridContentItem()) }
    }

    fun interface KeyListener {
        fun onKeyPressed(key: String)
    }

    companion object {
        /** The catalog's titles matching [query], of the chosen type. */
        suspend fun searchCatalog(bar: SearchBar, query: String): List<StremioSearchResult> =
            bar.repository.search(query)
                .filter { bar.typeFilter == "all" || (bar.typeFilter == "series") == it.type.isSeries() }
                .map { bar.toDisplayItem(it) }

        /** This screen searches the catalog only: its scope is never "live". */
        fun searchLive(bar: SearchBar, query: String): List<StremioSearchResult> = emptyList()
    }
}
