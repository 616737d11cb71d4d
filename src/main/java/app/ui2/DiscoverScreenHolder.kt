/*
 * Builds the Discover panel's controls in code and keeps its filter state in plain fields. The
 * init block wires a horizontal top-10 row and a five-column grid, adds the two media-type pills,
 * styles them, builds the filter rows, then posts a focus step. rebuildFilterRows redraws both
 * rows from genreValue, yearValue and activeFilter every time, so a change to these only shows
 * after a rebuild. Option taps store a value or hand off to FilterAction or SetCountAction, then
 * call close, which clears activeFilter and rebuilds.
 */
package app.ui2

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.discover.DiscoverViewModel
import app.search.MediaSearchController
import app.settings.ContentAdapter
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbGenre
import java.util.Calendar

/**
 * The debrid home's Discover tab (layout part `discover_panel`): the Movies/Series switch, the
 * Genre and Year filter pills whose options open below them, the top 10 of the trending rows and
 * the discover grid, which loads its next page while it holds fewer than 40 titles.
 */
class DiscoverScreenHolder(root: View, @JvmField val viewModel: DiscoverViewModel, val itemListener: MediaSearchController) {
    private val context = root.context
    val typeRow: LinearLayout = root.findViewById(R.id.discover_type_row)
    @JvmField val filterPillsRow: LinearLayout = root.findViewById(R.id.filter_pills_row)
    @JvmField val filterExpandPanel: LinearLayout = root.findViewById(R.id.filterExpandPanel)
    /**
     * Nullable because findViewById gives null when the id is absent; every use goes through ?.,
     * so the panel still builds without a top-10 row.
     */
    @JvmField val discoverTop10: RecyclerView? = root.findViewById(R.id.discover_top10)
    @JvmField val discoverGrid: RecyclerView = root.findViewById(R.id.discover_grid)
    internal val top10Adapter = Top10Adapter()
    val gridAdapter = ContentAdapter { itemListener.onItemClick(it) }
    /** The grid's titles as loaded. */
    var items: List<FindItem> = emptyList()
    /**
     * Taken from viewModel.mediaType when the holder is built; it does not follow later view-model
     * changes unless reassigned, and styleTypeSwitch reads this field.
     */
    @JvmField var mediaType = viewModel.mediaType
    @JvmField var sourceValue = "Movies"
    @JvmField var genreValue = ""
    @JvmField var yearValue = ""
    /** The filter whose options are open: "genre", "year" or "" for none. */
    @JvmField var activeFilter = ""
    var genres: List<TmdbGenre> = emptyList()

    init {
        discoverTop10?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        discoverTop10?.adapter = top10Adapter
        discoverGrid.layoutManager = GridLayoutManager(context, 5)
        discoverGrid.adapter = gridAdapter
        for ((type, label) in listOf("movie" to R.string.movies_type_movies, "series" to R.string.movies_type_series)) {
            // Movie is added first and series second; styleTypeSwitch depends on that order when
            // it selects child 0 for "movie".
            typeRow.addView(pill(context.getString(label)).apply { setOnClickListener(LibraryClickListener(this@DiscoverScreenHolder, type, 0)) })
        }
        styleTypeSwitch()
        rebuildFilterRows()
        // Posted rather than run now, so FocusRunnable runs on a later UI-thread turn, after the
        // pills just added are attached.
        filterPillsRow.post(FocusRunnable(this, 1))
    }

    private fun pill(text: String) = TextView(context, null, 0, R.style.MoviesNavTab).apply {
        this.text = text
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { marginEnd = (8 * resources.displayMetrics.density).toInt() }
    }

    /** Marks the selected media type. */
    fun styleTypeSwitch() {
        sourceValue = if (mediaType == "movie") "Movies" else "Series"
        // Selects exactly one pill. For "movie", child 0 gives true == true and child 1 gives
        // false == true, which is false. For any other type, such as "series", only child 1
        // matches, and sourceValue becomes "Series".
        for (i in 0 until typeRow.childCount) typeRow.getChildAt(i).isSelected = (i == 0) == (mediaType == "movie")
    }

    /** The Genre and Year pills with their values, and the open filter's options below them. */
    fun rebuildFilterRows() {
        filterPillsRow.removeAllViews()
        for ((key, label, value) in listOf(Triple("genre", R.string.movies_filter_genre, genreValue), Triple("year", R.string.movies_filter_year, yearValue))) {
            // The label gains ": value" only when a value is set. With genreValue "Drama" the pill
            // reads the Genre label plus ": Drama"; an empty value leaves the bare label.
            filterPillsRow.addView(pill(context.getString(label) + if (value.isEmpty()) "" else ": $value").apply {
                isSelected = activeFilter == key
                setOnClickListener(LibraryClickListener(this@DiscoverScreenHolder, key, 1))
            })
        }
        filterExpandPanel.removeAllViews()
        // With no open filter only the pills remain, because the panel was already emptied above.
        if (activeFilter.isEmpty()) return
        val options = LinearLayout(context)
        options.addView(pill(context.getString(R.string.movies_filter_any)).apply {
            // The Any option hands FilterAction case 2 for the genre filter and 3 for the year
            // filter, then closes the panel.
            setOnClickListener { FilterAction(this@DiscoverScreenHolder, if (activeFilter == "genre") 2 else 3).invoke(); close() }
        })
        if (activeFilter == "genre") {
            for (genre in genres) options.addView(pill(genre.name.orEmpty()).apply {
                isSelected = genre.name == genreValue
                // Keeps the name for the pill's label and highlight but sends the genre's id to
                // the view model. A null name is stored as empty, so the pill then shows no value.
                setOnClickListener { genreValue = genre.name.orEmpty(); viewModel.setGenre(genre.id); close() }
            })
        } else {
            val thisYear = Calendar.getInstance().get(Calendar.YEAR)
            // Ten options, newest first: if the current year is Y, they run from Y down to Y − 9.
            for (year in thisYear downTo thisYear - 9) options.addView(pill(year.toString()).apply {
                isSelected = year.toString() == yearValue
                // yearValue is not assigned here; the year goes to SetCountAction.
                setOnClickListener { SetCountAction(this@DiscoverScreenHolder, year).invoke(); close() }
            })
        }
        filterExpandPanel.addView(options)
    }

    private fun close() {
        // Cleared before the rebuild, so the rebuild leaves filterExpandPanel empty and no pill
        // selected.
        activeFilter = ""
        rebuildFilterRows()
    }
}
