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
import binding.SummaryHolder
import kotlinx.coroutines.launch

/**
 * The Series tab: the series categories of the sync (with All Series and Recently Added first)
 * and the series of the chosen one; a series opens its detail screen.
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

    private lateinit var seriesAdapter: RowAdapter
    private lateinit var seriesGrid: RecyclerView

    /** The list's error text, hidden by the retry. */
    var errorView: View? = null
    val listState = ListState()

    /** The list's loading and error views (CategoryClickListener's retry resets them). */
    inner class ListState {
        fun setErrorShown(shown: Boolean) {
            view?.findViewById<View>(R.id.btn_series_retry)?.visibility = if (shown) View.VISIBLE else View.GONE
        }

        fun setLoading(loading: Boolean, keepItems: Boolean) {
            view?.findViewById<View>(R.id.pb_series_loading)?.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categories = view.findViewById<RecyclerView>(R.id.rv_series_categories)
        val grid = view.findViewById<RecyclerView>(R.id.rv_series_grid)
        val title = view.findViewById<TextView>(R.id.tv_series_category_title)
        val empty = view.findViewById<TextView>(R.id.tv_series_empty)
        val loading = view.findViewById<View>(R.id.pb_series_loading)
        errorView = empty
        // The scoped search (series only, in the selected category) and the retry.
        view.findViewById<View>(R.id.btn_series_search).setOnClickListener(CategoryClickListener(this, 0))
        view.findViewById<View>(R.id.btn_series_retry).setOnClickListener(CategoryClickListener(this, 1))
        val categoryAdapter = RowAdapter()
        seriesAdapter = RowAdapter()
        seriesGrid = grid
        categories.layoutManager = LinearLayoutManager(requireContext())
        categories.adapter = categoryAdapter
        grid.layoutManager = GridLayoutManager(requireContext(), 4)
        grid.adapter = seriesAdapter
        bindSortChips(view.findViewById(R.id.ll_series_sort_chips))
        val chips = view.findViewById<LinearLayout>(R.id.ll_series_sort_chips)
        focus = FocusRestorer(this, SummaryHolder(grid, chips, grid, chips, categories, { view.findViewById<View>(R.id.btn_series_search) }),
            { categoryAdapter }, { seriesAdapter }, { (grid.layoutManager as GridLayoutManager).spanCount })
        restoreFocusState(savedInstanceState ?: focusState)
        // The D-pad keys of the grid (mode 0) and of the category list (mode 1).
        grid.addOnChildAttachStateChangeListener(KeyListenerAttacher(focus, 0))
        categories.addOnChildAttachStateChangeListener(KeyListenerAttacher(focus, 1))
        seriesAdapter.focused = { position ->
            focus.itemPos = position
            focus.itemId = viewModel.uiState.value.series.getOrNull(position)?.series_id
            focus.focusTarget = ZapHolder.SERIES
        }
        categoryAdapter.focused = { position ->
            focus.categoryPos = position
            focus.categoryId = viewModel.uiState.value.categories.getOrNull(position)?.category_id
        }
        // Opened on a category (the home's category chips): it stays selected once the list loads.
        arguments?.getString("category_id")?.let(viewModel::selectCategory)

        // The view model's messages and its series (FlowCollectorCoroutine), and the rest of its state.
        viewLifecycleOwner.lifecycleScope.launch { repeatCollectSharedFlow() }
        viewLifecycleOwner.lifecycleScope.launch { repeatCollectSearchUpdates() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    selectedCategoryId = state.selectedCategoryId ?: ""
                    selectedCategoryName = state.categories.firstOrNull { it.category_id == state.selectedCategoryId }?.category_name
                    title.text = selectedCategoryName ?: ""
                    loading.visibility = if (state.isLoadingCategories || state.isSwitchingCategory) View.VISIBLE else View.GONE
                    categoryAdapter.rows = state.categories.map { category ->
                        Row(category.category_name, if (category.category_id == state.selectedCategoryId) "●" else "") {
                            viewModel.selectCategory(category.category_id)
                        }
                    }
                    val message = state.error ?: getString(R.string.series_browse_empty)
                    empty.text = message
                    empty.visibility = if (!state.isLoadingCategories && !state.isSwitchingCategory && state.series.isEmpty()) View.VISIBLE else View.GONE
                    listState.setErrorShown(state.error != null)
                }
            }
        }
    }

    /** A message of the view model (a failed load) as a toast (FlowCollectorCoroutine's events). */
    fun showMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    /** The grid's series of [state] (FlowCollectorCoroutine's series updates); a series opens the v2 series screen. */
    fun showSeries(state: SeriesUiState) {
        val grid = seriesGrid
        // A series opens the v2 series screen (ActionHandler2 kind 0, the grid's item click).
        seriesAdapter.rows = state.series.map { series -> Row(series.name ?: "", subtitle(series, state)) {
            // Back from the series, focus returns to it.
            focus.restorePending = true
            ActionHandler2(this@SeriesFragment, 0).invoke(series, grid)
        } }
        if (state.series.isNotEmpty()) grid.post { focus.restoreIfPending() }
    }

    override fun onDestroyView() {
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
        val labels = resources.getStringArray(R.array.series_sort_labels)
        selectedSortOption = viewModel.sortMode
        options.forEachIndexed { index, option ->
            val chip = TextView(requireContext())
            chip.text = labels[index]
            chip.isFocusable = true
            chip.setPadding(24, 8, 24, 8)
            applySortChipStyle(chip, option == selectedSortOption)
            chip.onFocusChangeListener = ChipFocusListener(this, index, 0, options)
            chip.setOnClickListener {
                selectedSortOption = option
                for (i in 0 until chips.childCount) applySortChipStyle(chips.getChildAt(i) as TextView, options[i] == option)
                viewModel.setSort(option)
            }
            chips.addView(chip)
        }
    }

    private fun subtitle(series: XtreamSeriesInfo, state: SeriesUiState): String {
        val counts = state.seriesCounts[series.series_id]
        val parts = listOfNotNull(series.releaseDate?.take(4), series.genre) +
            listOfNotNull(counts?.let { getString(R.string.f_series_seasons_episodes, it.first, it.second) })
        return parts.filter { it.isNotBlank() }.joinToString(" · ")
    }

    companion object {
        @JvmStatic
        fun applySortChipStyle(chip: TextView, selected: Boolean) {
            chip.setBackgroundResource(if (selected) R.drawable.bg_series_sort_chip_active else R.drawable.bg_series_sort_chip)
            chip.setTextColor(if (selected) Color.WHITE else Color.parseColor("#90A4AE"))
            chip.isSelected = selected
        }
    }

    class Row(val title: String, val subtitle: String, val onClick: () -> Unit)

    /** Title/subtitle rows of the category list and the series grid. */
    class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /** Told the position of a row that takes focus. */
        var focused: (Int) -> Unit = {}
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
