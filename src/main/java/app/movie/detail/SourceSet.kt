package app.movie.detail

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filter.FallbackSourceSelector
import app.filter.SizeFilterAdapter
import app.filter.SourceFilter
import app.filter.SourceFilterState
import app.sources.PlaybackResolver
import app.sources.UnifiedSourceProvider
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import kotlinx.coroutines.launch
import repository.CacheState
import repository.Stream

/**
 * The sources of a debrid movie on its detail screen (the activity's `movieDebridSources`): the watch
 * button lists them ([loadMovieSources]) with their filters (cached only, size cap, quality, language)
 * and the debrid summary; a chosen source plays through [MovieSourceLauncher], which moves on to the
 * next source when the chosen one's link has expired or fails.
 */
class SourceSet(
    val activity: MovieDetailActivity,
    val sourceProvider: UnifiedSourceProvider,
    val resolver: PlaybackResolver,
) {
    val context get() = activity
    val tvSourcesStatus: TextView = activity.findViewById(R.id.tv_sources_status)
    val sourceFiltersLayout: View = activity.findViewById(R.id.layout_source_filters)
    val rdSummaryLayout: View = activity.findViewById(R.id.layout_rd_summary)
    val btnPlayMovie: View = activity.findViewById(R.id.btn_play_movie)
    private val qualityRow: LinearLayout = activity.findViewById(R.id.ll_quality_filters)
    private val cachedOnly: TextView = activity.findViewById(R.id.btn_cached_only)
    private val adapter = SourcesAdapter(SelectionCallback(this, 2), SelectionCallback(this, 1))
    /** Every source found; the list shows those the filters keep. */
    var sources: List<Stream> = emptyList()
    var filterState = SourceFilterState()
    var pendingFilterState: SourceFilterState? = null
    var sizeOption = SourceFilter.SIZE_OPTIONS.first()
    var selectedLanguage: String? = null
    var selectedSource: Stream? = null
    /** The source tried last, from which "next" counts. */
    var lastStreamId: String? = null
    internal val sizeFilterAdapter = SizeFilterAdapter(SelectionCallback(this, 3))
    val languageFilterAdapter = ChipRow(activity.findViewById(R.id.ll_language_filters)) { SelectionCallback(this, 4)(it) }

    init {
        activity.findViewById<RecyclerView>(R.id.rv_sources).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@SourceSet.adapter
        }
        activity.findViewById<RecyclerView>(R.id.rv_size_filters).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = sizeFilterAdapter
        }
        sizeFilterAdapter.submitList(SourceFilter.SIZE_OPTIONS)
        sizeFilterAdapter.setSelectedOption(sizeOption)
        ChipRow(qualityRow) { quality ->
            filterState = filterState.copy(preferredQuality = quality)
            for (i in 0 until qualityRow.childCount) qualityRow.getChildAt(i).let { it.isSelected = it.tag == quality }
            applyFilters(false)
        }.apply {
            setItems(SourceFilter.QUALITY_OPTIONS.toList())
            setSelectedLanguage("All")
        }
        cachedOnly.setOnClickListener {
            filterState = filterState.copy(cachedOnly = !filterState.cachedOnly)
            cachedOnly.isSelected = filterState.cachedOnly
            applyFilters(false)
        }
    }

    internal fun sourcesAdapter() = adapter

    /** The rows shown as being resolved. */
    var loadingItems: List<Stream> = emptyList()
    val filter get() = filterState

    /** Redraws the rows of [items]. */
    fun refreshItems(items: List<Stream>) = adapter.notifyDataSetChanged()

    /** Notes what the debrid services said of source [streamId]. */
    fun setCacheState(streamId: String?, state: CacheState) {
        sources = sources.map { if (it.vod.stream_id == streamId) it.copy(cacheState = state) else it }
    }

    fun applyFilter(filter: SourceFilterState) {
        filterState = filter
        applyFilters(false)
    }

    /** Shows [found]; an empty list looks the movie's sources up first. */
    fun showSources(found: List<Stream>) {
        if (found.isNotEmpty()) {
            sources = found
            bindSources(found)
            applyFilters(notify = true)
            return
        }
        tvSourcesStatus.visibility = View.VISIBLE
        tvSourcesStatus.setText(R.string.c_loading_ellipsis)
        loadMovieSources(activity.movieId ?: return)
    }

    /** The list's header and the language chips of [found]. */
    fun bindSources(found: List<Stream>) {
        activity.findViewById<View>(R.id.tv_sources_header).visibility = View.VISIBLE
        languageFilterAdapter.setItems(found.flatMap { it.languages.orEmpty() }.map { it.lowercase() }.distinct().sorted())
        languageFilterAdapter.setSelectedLanguage(selectedLanguage)
    }

    /** The debrid summary: how many sources there are, how many the services hold, the best quality. */
    fun refreshDebridCacheForCurrentSources() {
        val cached = sources.count { it.cacheState == CacheState.VERIFIED_CACHED }
        rdSummaryLayout.visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.tv_rd_summary_text).text =
            activity.getString(R.string.f_movies_rd_summary, sources.size, cached)
        activity.findViewById<TextView>(R.id.tv_quality_badge).text =
            sources.firstOrNull { it.cacheState == CacheState.VERIFIED_CACHED }?.resolution.orEmpty()
    }

    /** The sources the filters keep, ranked, in the list; [notify] also says when none is left. */
    fun applyFilters(notify: Boolean) {
        val shown = SourceFilter.filterSources(sources, filterState.copy(preferredLanguage = selectedLanguage))
        adapter.submitList(shown)
        tvSourcesStatus.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        tvSourcesStatus.setText(if (sources.isEmpty()) R.string.movie_detail_sources_empty else R.string.c_no_streams_match_filters)
        btnPlayMovie.visibility = View.VISIBLE
    }

    /** Plays source [id] of the list (a stream row of the screen). */
    fun selectSource(id: String) {
        val stream = sources.firstOrNull { it.vod.stream_id == id } ?: return
        SelectionCallback(this, 2)(stream)
    }

    /** Plays the chosen source. */
    fun onSourceSelected(stream: Stream) = play(stream)

    /**
     * A torrent is resolved through the debrid services ([MovieSourceLauncher]); a link is checked
     * through them ([ResolveLinkCoroutine]) and played.
     */
    fun play(stream: Stream) {
        val id = stream.vod.stream_id ?: return
        lastStreamId = id
        val playback = VodPlaybackContext(activity, this)
        val link = stream.vod.direct_source
        if (stream.infoHash == null && link != null) {
            loadingItems = listOf(stream)
            activity.lifecycleScope.launch(block = ResolveLinkCoroutine(playback, null, stream, null, link, true))
            return
        }
        playback.loadingView.visibility = View.VISIBLE
        activity.lifecycleScope.launch { MovieSourceLauncher(playback, id).launchResolved() }
    }

    private val fallback = FallbackSourceSelector()

    /**
     * What to try after [streamId] failed: an alternate link of the same file first
     * ([FallbackSourceSelector]), else the source shown after it as the filters rank them; none after
     * the last.
     */
    fun findNextSource(streamId: String, sources: List<Stream>): NextSource? {
        fallback.nextFallbackSource(streamId, sources)?.let { return NextSource(it.vod, it) }
        val shown = SourceFilter.filterSources(sources, filterState.copy(preferredLanguage = selectedLanguage))
        val index = shown.indexOfFirst { it.vod.stream_id == streamId }
        return shown.getOrNull(index + 1)?.let { NextSource(it.vod, it) }
    }

    /** A source to try next: its stream and the whole source. */
    data class NextSource(val stream: XtreamStream, val source: Stream)
}

/** A row of filter chips (qualities, languages): the selected one is marked; a click hands its value to [onPick]. */
class ChipRow(private val row: LinearLayout, private val onPick: (String) -> Unit) {
    private var selected: String? = null

    fun setItems(values: List<String>) {
        row.removeAllViews()
        for (value in values) {
            row.addView(TextView(row.context, null, 0, R.style.MoviesNavTab).apply {
                text = value.uppercase()
                tag = value
                setOnClickListener { onPick(value) }
            })
        }
        setSelectedLanguage(selected)
    }

    fun setSelectedLanguage(value: String?) {
        selected = value
        for (i in 0 until row.childCount) row.getChildAt(i).let { it.isSelected = it.tag == value }
    }
}
