package app.series

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import actions.SeriesFavoriteAction
import android.widget.ImageView
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingData
import binding.SummaryHolder
import details.SeriesDetailsView
import kotlinx.coroutines.launch

/**
 * The Series tab: the series categories of the sync (with All Series and Recently Added first)
 * and the series of the chosen one in a paged grid ([SeriesListController]) with a summary of the
 * focused series ([SeriesDetailsView]); a series opens its detail screen.
 */
class SeriesFragment : HiltFragment(0, R.layout.fragment_series) {
    val viewModel: SeriesViewModel by viewModels()

    var selectedCategoryId: String = ""
    var selectedCategoryName: String? = null
    var selectedSortOption: SeriesSortMode = SeriesSortMode.RECENTLY_ADDED

    /** Where focus was in the grid and the categories, and where it goes back to (FocusRestorer kind 0). */
    lateinit var focus: FocusRestorer

    /** The focus positions kept while the tab's views are away (another screen in front). */
    private val focusState = Bundle()

    /** The grid's adapter (ViewSupplier kind 5). */
    val listController: SeriesListController by lazy { ViewSupplier(this, 5).invoke() as SeriesListController }
    lateinit var seasonAdapter: RowAdapter
    private lateinit var seriesGrid: RecyclerView

    /** The summary panel's views (ViewSupplier 0-3, 6, 9) and the panel. */
    lateinit var titleView: TextView
    lateinit var plotView: TextView
    lateinit var genreView: TextView
    lateinit var ratingView: TextView
    lateinit var tvStatus: TextView
    lateinit var posterImage: ImageView
    lateinit var progressBar: View
    lateinit var retryButton: View
    lateinit var emptyView: TextView
    lateinit var detailsView: SeriesDetailsView
    val extras = SeriesFavoriteAction(this)

    /** The grid's positions by series id (SeriesCallbacks 1) and its last paging load state (SeriesCallbacks 0). */
    val indexById = HashMap<String, Int>()
    var loadState: CombinedLoadStates? = null

    /** The grid adapter's listeners of the current view, taken off when the view goes. */
    private var pagesListener: (() -> Unit)? = null
    private var loadStateListener: ((CombinedLoadStates) -> Unit)? = null

    /** The list's error text, hidden by the retry. */
    var errorView: View? = null
    val listState = ScreenAdapter()

    /** The list's loading and error views (CategoryClickListener's retry resets them; the grid's load states set them). */
    inner class ScreenAdapter {
        fun setErrorShown(shown: Boolean) {
            view?.findViewById<View>(R.id.btn_series_retry)?.visibility = if (shown) View.VISIBLE else View.GONE
        }

        fun setLoading(loading: Boolean, keepItems: Boolean) {
            view?.findViewById<View>(R.id.pb_series_loading)?.visibility = if (loading) View.VISIBLE else View.GONE
        }

        /** A page load shows the progress and a failed one the retry, besides the categories' own loading and error. */
        fun applyLoadState(state: CombinedLoadStates, keepItems: Boolean) {
            val ui = viewModel.uiState.value
            setLoading(state.refresh is LoadState.Loading || ui.isLoadingCategories || ui.isSwitchingCategory, keepItems)
            setErrorShown(state.refresh is LoadState.Error || ui.error != null)
        }
    }

    /** The empty text shows when nothing loads and the grid has no series. */
    fun refreshState() {
        val view = view ?: return
        val ui = viewModel.uiState.value
        emptyView.text = ui.error ?: getString(R.string.series_browse_empty)
        val loading = ui.isLoadingCategories || ui.isSwitchingCategory || loadState?.refresh is LoadState.Loading
        emptyView.visibility = if (!loading && listController.itemCount == 0) View.VISIBLE else View.GONE
        if (view.isAttachedToWindow && ::detailsView.isInitialized) detailsView.refresh()
    }

    /** Focus rests on [series]: the summary shows it (SwitchDispatch 4). */
    fun bindDetails(series: XtreamSeriesInfo) = detailsView.bind(series)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categories = view.findViewById<RecyclerView>(R.id.rv_series_categories)
        val grid = view.findViewById<RecyclerView>(R.id.rv_series_grid)
        val title = view.findViewById<TextView>(R.id.tv_series_category_title)
        val empty = view.findViewById<TextView>(R.id.tv_series_empty)
        val loading = view.findViewById<View>(R.id.pb_series_loading)
        errorView = empty
        titleView = view.findViewById(R.id.tv_series_summary_title)
        plotView = view.findViewById(R.id.tv_series_summary_plot)
        genreView = view.findViewById(R.id.tv_series_summary_genre)
        ratingView = view.findViewById(R.id.tv_series_summary_rating)
        tvStatus = view.findViewById(R.id.tv_series_summary_status)
        posterImage = view.findViewById(R.id.iv_series_summary_poster)
        progressBar = loading
        retryButton = view.findViewById(R.id.btn_series_retry)
        emptyView = empty
        detailsView = SeriesDetailsView(this, ViewSupplier(this, 0), ViewSupplier(this, 1), ViewSupplier(this, 2),
            ViewSupplier(this, 3), ViewSupplier(this, 9), ViewSupplier(this, 6))
        // The scoped search (series only, in the selected category) and the retry.
        view.findViewById<View>(R.id.btn_series_search).setOnClickListener(CategoryClickListener(this, 0))
        view.findViewById<View>(R.id.btn_series_retry).setOnClickListener(CategoryClickListener(this, 1))
        val categoryAdapter = RowAdapter()
        seasonAdapter = categoryAdapter
        seriesGrid = grid
        categories.layoutManager = LinearLayoutManager(requireContext())
        categories.adapter = categoryAdapter
        grid.layoutManager = GridLayoutManager(requireContext(), ROWS)
        grid.adapter = listController
        // Pages shown: focus goes back where it was and the empty text follows (ViewSupplier 7); load states (SeriesCallbacks 0).
        val pagesShown = ViewSupplier(this, 7)
        val onPages: () -> Unit = { pagesShown.invoke() }
        pagesListener = onPages
        listController.addOnPagesUpdatedListener(onPages)
        val loadStates = SeriesCallbacks(this, 0)
        val onLoadState: (CombinedLoadStates) -> Unit = { loadStates.invoke(it) }
        loadStateListener = onLoadState
        listController.addLoadStateListener(onLoadState)
        // Down from the search goes into the grid (ViewKeyHandler 0).
        view.findViewById<View>(R.id.btn_series_search).setOnKeyListener(ViewKeyHandler(this, 0))
        bindSortChips(view.findViewById(R.id.ll_series_sort_chips))
        val chips = view.findViewById<LinearLayout>(R.id.ll_series_sort_chips)
        focus = FocusRestorer(this, SummaryHolder(grid, chips, grid, chips, categories, { view.findViewById<View>(R.id.btn_series_search) }),
            ViewSupplier(this, 11), { listController }, { (grid.layoutManager as GridLayoutManager).spanCount })
        restoreFocusState(savedInstanceState ?: focusState)
        // The D-pad keys of the grid (mode 0) and of the category list (mode 1).
        grid.addOnChildAttachStateChangeListener(KeyListenerAttacher(focus, 0))
        categories.addOnChildAttachStateChangeListener(KeyListenerAttacher(focus, 1))
        categoryAdapter.focused = { position ->
            focus.categoryPos = position
            focus.categoryId = viewModel.uiState.value.categories.getOrNull(position)?.category_id
        }
        // Opened on a category (the home's category chips): it stays selected once the list loads.
        arguments?.getString("category_id")?.let(viewModel::selectCategory)

        // The view model's messages and its series (FlowCollectorCoroutine), and the rest of its state.
        viewLifecycleOwner.lifecycleScope.launch { repeatCollectSharedFlow() }
        viewLifecycleOwner.lifecycleScope.launch { repeatCollectSearchUpdates() }
        // The favourites change: the grid's marks and the summary follow.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.contentLoader.ids.collect {
                listController.notifyItemRangeChanged(0, listController.itemCount)
                detailsView.refresh()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    selectedCategoryId = state.selectedCategoryId ?: ""
                    selectedCategoryName = state.categories.firstOrNull { it.category_id == state.selectedCategoryId }?.category_name
                    title.text = selectedCategoryName ?: ""
                    loading.visibility = if (state.isLoadingCategories || state.isSwitchingCategory) View.VISIBLE else View.GONE
                    categoryAdapter.rows = state.categories.map { category ->
                        Row(category.category_name, if (category.category_id == state.selectedCategoryId) "●" else "") {
                            SeriesCallbacks(this@SeriesFragment, 2).invoke(category)
                        }
                    }
                    refreshState()
                    listState.setErrorShown(state.error != null)
                }
            }
        }
    }

    /** A message of the view model (a failed load) as a toast (FlowCollectorCoroutine's events). */
    fun showMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    /** The grid's series of [state] (FlowCollectorCoroutine's series updates) as its page; a series opens the v2 series screen. */
    suspend fun showSeries(state: SeriesUiState) {
        indexById.clear()
        state.series.forEachIndexed { index, series -> series.series_id?.let { indexById[it] = index } }
        extras.seriesMeta.putAll(state.seriesCounts)
        listController.submitData(PagingData.from<Any>(state.series))
    }

    override fun onDestroyView() {
        // A summary's extras still waiting are dropped with the view.
        extras.pending?.let(extras.handler::removeCallbacks)
        extras.pending = null
        pagesListener?.let(listController::removeOnPagesUpdatedListener)
        pagesListener = null
        loadStateListener?.let(listController::removeLoadStateListener)
        loadStateListener = null
        focus.saveState(focusState)
        focusState.putBoolean("series_restore_pending", focus.restorePending)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (view != null) focus.saveState(outState)
    }

    /** Positions a FocusRestorer saved ([FocusRestorer.saveState]) go to the new one. */
    private fun restoreFocusState(state: Bundle) {
        focus.categoryPos = state.getInt("series_last_category_pos", -1)
        focus.itemPos = state.getInt("series_last_series_pos", -1)
        focus.categoryId = state.getString("series_last_category_id")
        focus.itemId = state.getString("series_last_series_id")
        focus.restorePending = state.getBoolean("series_restore_pending", false)
    }

    /** One chip per sort order; a click sorts the grid, focus styles the chip (ChipFocusListener 0). */
    private fun bindSortChips(chips: LinearLayout) {
        val options = SeriesSortMode.values()
        selectedSortOption = viewModel.sortMode
        addSortChips(chips, resources.getStringArray(R.array.series_sort_labels), options, selectedSortOption, ::applySortChipStyle,
            { ChipFocusListener(this, it, 0, options) }) { selectedSortOption = it; viewModel.setSort(it) }
    }

    companion object {
        /**
         * Adds one focusable chip per option to [chips], styled by [style] ([selected] lit); a click
         * restyles the row and hands the option to [pick]. The movies tab's sort chips use it too.
         */
        fun <T> addSortChips(chips: LinearLayout, labels: Array<String>, options: Array<T>, selected: T, style: (TextView, Boolean) -> Unit,
                             focus: (Int) -> View.OnFocusChangeListener, pick: (T) -> Unit) {
            options.forEachIndexed { index, option ->
                val chip = TextView(chips.context)
                chip.text = labels[index]
                chip.isFocusable = true
                chip.setPadding(24, 8, 24, 8)
                style(chip, option == selected)
                chip.onFocusChangeListener = focus(index)
                chip.setOnClickListener {
                    for (i in 0 until chips.childCount) style(chips.getChildAt(i) as TextView, options[i] == option)
                    pick(option)
                }
                chips.addView(chip)
            }
        }

        /** The grid's columns. */
        const val ROWS = 4

        @JvmStatic
        fun applySortChipStyle(chip: TextView, selected: Boolean) {
            chip.setBackgroundResource(if (selected) R.drawable.bg_series_sort_chip_active else R.drawable.bg_series_sort_chip)
            chip.setTextColor(if (selected) Color.WHITE else Color.parseColor("#90A4AE"))
            chip.isSelected = selected
        }
    }

    class Row(val title: String, val subtitle: String, val onClick: () -> Unit)

    /** Title/subtitle rows of the category list and the series grid. */
    class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), vod.PositionCallback {
        /** Told the position of a row that takes focus, or that the list was moved to (DeferredAction 0). */
        var focused: (Int) -> Unit = {}

        override fun onPositionSelected(position: Int) = focused(position)
        var rows: List<Row> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_browse_row, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            holder.itemView.findViewById<TextView>(R.id.tv_browse_title).text = row.title
            holder.itemView.findViewById<TextView>(R.id.tv_browse_subtitle).text = row.subtitle
            holder.itemView.setOnClickListener { row.onClick() }
            holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) focused(holder.bindingAdapterPosition) }
        }
    }
}
