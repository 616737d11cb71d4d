package app.dispatch

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.animation.ValueAnimator
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.iptv.search.EpgSearchResult
import app.db.iptv.search.LiveSearchResult
import app.db.iptv.search.SeriesSearchResult
import app.db.iptv.search.VodSearchResult
import app.home.openMovie
import app.home.openSeries
import app.live.liveChannelIntent
import com.debridxtream.tv.R
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch

/**
 * The search screen: an on-screen keyboard ([SearchKeyListener]) types the query, which
 * [SearchViewModel] searches in the database (channels, guide, movies, series); filter tabs narrow
 * the results shown; a result opens what it names ([openResult]).
 */
class SearchFragment : Fragment(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { FragmentComponentManager(this) }
    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    val viewModelLazy = lazy { ViewModelProvider(this)[SearchViewModel::class.java] }
    val viewModel: SearchViewModel get() = viewModelLazy.value
    var searchQuery = ""
    var selectedFilter = FILTERS[0]
    val filterViews = ArrayList<TextView>()
    var lastResults = SearchUiState()
    private var lowerCase = false
    private val results = ResultsAdapter()

    // The TV keyboard's focus: the key focused last (back from the results returns there), the
    // keys' box and the results list, and the blinking caret after the query.
    lateinit var resultsRv: RecyclerView
    lateinit var keysBox: GridLayout
    var lastFocusedKey: View? = null
    lateinit var caret: TextView
    private var caretBlink: ValueAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        val filters = view.findViewById<LinearLayout>(R.id.search_filters)
        for (filter in FILTERS) {
            val tab = TextView(context).apply {
                text = filter
                setPadding(24, 12, 24, 12)
                isFocusable = true
                setOnClickListener(SearchKeyListener(this@SearchFragment, filter, 0))
                setOnFocusChangeListener { v, focused -> styleFilterView(v as TextView, focused) }
            }
            filterViews.add(tab)
            filters.addView(tab)
            styleFilterView(tab, false)
        }
        val keys = view.findViewById<GridLayout>(R.id.search_keys)
        keysBox = keys
        KEYS.forEachIndexed { position, key ->
            // Digits append themselves (DigitClickListener); letters follow the case switch.
            val listener = if (key[0].isDigit()) DigitClickListener(this, key[0], 0) else SearchKeyListener(this, key, 1)
            keys.addView(key(context, key, listener).apply { onFocusChangeListener = FocusDispatchListener(this@SearchFragment, position, 0) })
        }
        listOf("SPACE", "DEL", "CLEAR").forEachIndexed { kind, special ->
            keys.addView(key(context, special, SearchKeyListener(special, this)).apply { onFocusChangeListener = TextFocusDispatchListener(this@SearchFragment, kind) })
        }
        keys.addView(key(context, "abc") { lowerCase = !lowerCase; (it as Button).text = if (lowerCase) "ABC" else "abc" })
        resultsRv = view.findViewById<RecyclerView>(R.id.search_results).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = results
        }
        // Typing on a touch keyboard searches too (TextChangeListener 0).
        view.findViewById<EditText>(R.id.search_query).addTextChangedListener(TextChangeListener(this, 0))
        caret = view.findViewById(R.id.search_caret)
        caretBlink = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 530
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(AnimatorDispatchListener(this@SearchFragment, 0))
            start()
        }
        // Back from the results goes to the keyboard first.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, FocusBackCallback(view, this))
        // The series tab opens it scoped to series (and to its category, unless that is All/Recently Added).
        arguments?.takeIf { it.getBoolean("series_scope") }?.let {
            viewModel.seriesScoped = true
            viewModel.seriesCategoryId = it.getString("category_id")
        }
        // The movies tab opens it scoped to movies (and to its category, unless that is a special).
        arguments?.takeIf { it.getBoolean("vod_scope") }?.let {
            viewModel.vodScoped = true
            viewModel.vodCategoryId = it.getString("category_id")
        }
        // A voice search opens this screen with its phrase as the query.
        arguments?.getString("voice_query")?.let { searchQuery = it }
        onQueryChanged()
        viewLifecycleOwner.lifecycleScope.launch(block = ScreenCoroutine(this, null, 1))
    }

    override fun onDestroyView() {
        caretBlink?.cancel()
        super.onDestroyView()
    }

    /** A focused key is lit and remembered (back from the results returns to it). */
    fun onKeyFocusChange(key: TextView, hasFocus: Boolean, position: Int) {
        styleKey(key, hasFocus)
        if (hasFocus) lastFocusedKey = key
    }

    fun onSpaceFocusChange(key: TextView, hasFocus: Boolean) = onKeyFocusChange(key, hasFocus, KEYS.size)

    fun onBackspaceFocusChange(key: TextView, hasFocus: Boolean) = onKeyFocusChange(key, hasFocus, KEYS.size + 1)

    fun onClearFocusChange(key: TextView, hasFocus: Boolean) = onKeyFocusChange(key, hasFocus, KEYS.size + 2)

    private fun styleKey(key: TextView, focused: Boolean) {
        key.setTextColor(if (focused) Color.BLACK else Color.WHITE)
        key.setBackgroundColor(if (focused) Color.parseColor("#00F0FF") else Color.parseColor("#1E293B"))
    }

    private fun key(context: Context, label: String, listener: View.OnClickListener) = Button(context).apply {
        text = label
        isAllCaps = false
        minWidth = 0
        minimumWidth = 0
        setOnClickListener(listener)
        styleKey(this, false)
    }

    fun isLowerCase(): Boolean = lowerCase

    /** Adds [text] to the query (at most 32 characters). */
    fun typeKey(text: String) {
        if (searchQuery.length >= 32) return
        searchQuery += text
        onQueryChanged()
    }

    /** A voice search's phrase replaces the query. */
    fun setVoiceQuery(query: String) {
        searchQuery = query
        onQueryChanged()
    }

    fun onQueryChanged() {
        view?.findViewById<EditText>(R.id.search_query)?.let { field ->
            if (field.text.toString() != searchQuery) field.setText(searchQuery)
        }
        viewModel.searchQuery.value = searchQuery
    }

    /** The selected tab stands out; a focused one is lit. */
    fun styleFilterView(view: TextView, focused: Boolean) {
        val selected = view.text == selectedFilter
        view.setTextColor(if (selected) Color.BLACK else Color.WHITE)
        view.setBackgroundColor(
            when {
                focused -> Color.parseColor("#2563EB")
                selected -> Color.parseColor("#00F0FF")
                else -> Color.TRANSPARENT
            }
        )
    }

    /** Shows the results of [state] that the selected tab lets through. */
    fun applyFilter(state: SearchUiState) {
        val all = selectedFilter == FILTERS[0]
        val shown = ArrayList<Any>()
        if (all || selectedFilter == FILTERS[1]) shown.addAll(state.liveResults)
        if (all || selectedFilter == FILTERS[2]) shown.addAll(state.vodResults)
        if (all || selectedFilter == FILTERS[3]) shown.addAll(state.seriesResults)
        if (all || selectedFilter == FILTERS[4]) shown.addAll(state.epgResults)
        results.items = shown
        results.notifyDataSetChanged()
        showHistory(state)
        val status = view?.findViewById<TextView>(R.id.search_status) ?: return
        status.text = if (state.query.length >= 2) state.error else null
        status.visibility = if (status.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** With no query typed, the recent searches (the history) show; one is searched again on a click. */
    private fun showHistory(state: SearchUiState) {
        val history = view?.findViewById<LinearLayout>(R.id.search_history) ?: return
        history.removeAllViews()
        history.visibility = if (searchQuery.isEmpty() && state.recentSearches.isNotEmpty()) View.VISIBLE else View.GONE
        if (history.visibility != View.VISIBLE) return
        for (query in state.recentSearches) {
            history.addView(TextView(requireContext()).apply {
                text = query
                setTextColor(Color.parseColor("#94A3B8"))
                setPadding(16, 8, 16, 8)
                isFocusable = true
                setOnClickListener { setVoiceQuery(query) }
            })
        }
    }

    /** A result's line: the tab that shows it and its name. */
    private fun label(result: Any) = when (result) {
        is LiveSearchResult -> "${FILTERS[1]} · ${result.name.orEmpty()}"
        is VodSearchResult -> "${FILTERS[2]} · ${result.name.orEmpty()}"
        is SeriesSearchResult -> "${FILTERS[3]} · ${result.name.orEmpty()}"
        else -> "${FILTERS[4]} · ${(result as EpgSearchResult).title.orEmpty()}"
    }

    /**
     * Opens what [result] names as the other screens do: a channel plays, a movie opens its detail and
     * a series its series detail (as the home's cards), a guide programme plays its channel.
     */
    fun openResult(result: Any) {
        when (result) {
            is LiveSearchResult -> playChannel(result)
            is VodSearchResult -> openMovie(result.streamId, result.name, result.streamIcon, result.cover, result.rating)
            is SeriesSearchResult -> openSeries(result.seriesId, result.name, result.cover)
            is EpgSearchResult -> viewLifecycleOwner.lifecycleScope.launch { viewModel.channelOf(result)?.let { playChannel(it) } }
        }
    }

    /** Plays [channel] from the signed-in server in the player, as the live tab's list does. */
    private fun playChannel(channel: LiveSearchResult) {
        val url = viewModel.repository.buildStreamUrl(channel, "") ?: return
        startActivity(liveChannelIntent(requireContext(), url, channel))
    }

    private inner class ResultsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<Any> = emptyList()
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply {
                setTextColor(Color.WHITE)
                textSize = 16f
                setPadding(16, 12, 16, 12)
                isFocusable = true
            }
        ) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val result = items[position]
            (holder.itemView as TextView).text = label(result)
            holder.itemView.setOnClickListener { openResult(result) }
        }
    }

    companion object {
        val FILTERS = listOf("All", "Live TV", "Movies", "Series", "Guide")
        private val KEYS = ('A'..'Z').map { it.toString() } + ('0'..'9').map { it.toString() }
    }
}
