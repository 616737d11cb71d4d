/*
 * Shows one debrid row's titles in a five-column grid. onCreate asks the DiscoveryViewModel for
 * the row only on a fresh start, and runs a SeeAllObserver, bound to the grid, progress bar and
 * message view, in the lifecycle scope. The adapter holds the titles, plus a footer spinner while
 * hasMore is set. Binding the last title posts loadNextPage, so reaching the end pages in more.
 * Focus on a card schedules a delayed backdrop preview on one Handler, and each new focus cancels
 * the one before. A click builds the detail intent through the companion's detailIntent.
 */
package com.renvalor.debridxtreamiptv.ui.debrid.seeall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.RankedCardViewHolder
import app.sources.VodItem
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import mg.DiscoveryViewModel
import mg.SeeAllObserver

/**
 * The full grid of one debrid home row ([EXTRA_ROW_ID], titled [EXTRA_ROW_TITLE]), page after page
 * while the catalog has more; a focused title shows its backdrop after a short pause.
 */
class DebridSeeAllActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    @JvmField
    var injected = false

    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Hands view model creation to Hilt's activity factory, which falls back to the default
     * factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    val viewModel: DiscoveryViewModel by viewModels()

    val adapter = SeeAllAdapter()

    /** The grid position to scroll back to after a re-creation; -1 when there is none. */
    var restoredPosition = -1

    /**
     * The handler is on the main looper, so showPreview runs on the UI thread; pendingPreview
     * keeps the last posted task so it can be cancelled.
     */
    val previewHandler = Handler(Looper.getMainLooper())
    var pendingPreview: Runnable? = null
    private lateinit var preview: ImageView

    init {
        // The component is checked when the context is available (app.series.ActivityInjector, its default id).
        addOnContextAvailableListener(app.series.ActivityInjector(this, 5))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debrid_see_all)
        findViewById<TextView>(R.id.tv_see_all_title).text = intent.getStringExtra(EXTRA_ROW_TITLE).orEmpty()
        preview = findViewById(R.id.iv_see_all_preview)
        // A missing saved state and a missing key both give -1.
        restoredPosition = savedInstanceState?.getInt(KEY_POSITION, -1) ?: -1

        val grid = findViewById<RecyclerView>(R.id.rv_see_all_grid)
        val layoutManager = GridLayoutManager(this, SPAN_COUNT)
        // The load-more row spans the whole width.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Each card takes one of the five spans and the footer takes all five, so the footer
            // sits alone on its own row.
            override fun getSpanSize(position: Int) = if (adapter.getItemViewType(position) == FOOTER) SPAN_COUNT else 1
        }
        grid.layoutManager = layoutManager
        grid.adapter = adapter

        // Loading only when there is no saved state keeps a rotation from reloading the row,
        // because the view model is kept across re-creation.
        if (savedInstanceState == null) viewModel.load(intent.getStringExtra(EXTRA_ROW_ID).orEmpty())
        val observer = SeeAllObserver(this, grid, layoutManager, findViewById<ProgressBar>(R.id.pb_see_all),
            findViewById(R.id.tv_see_all_message))
        lifecycleScope.launch { observer.observeWhileActive() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val grid = findViewById<RecyclerView>(R.id.rv_see_all_grid)
        // Saves the first visible item, which is -1 when the grid is empty; onCreate reads it back
        // as restoredPosition.
        val first = (grid.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
        outState.putInt(KEY_POSITION, first)
    }

    override fun onDestroy() {
        // Without this, a preview still pending would run after the activity is gone.
        pendingPreview?.let(previewHandler::removeCallbacks)
        super.onDestroy()
    }

    fun showPreview(url: String) {
        Glide.with(this).load(url).centerCrop().into(preview)
    }

    /** The focused title's backdrop (else its poster) shows 300 ms after focus stays on it. */
    fun onItemFocused(item: VodItem) {
        pendingPreview?.let(previewHandler::removeCallbacks)
        // With neither URL, the previous preview is only cancelled and the image stays as it is.
        val url = item.backdropUrl ?: item.posterUrl ?: return
        val task = Runnable { showPreview(url) }
        pendingPreview = task
        previewHandler.postDelayed(task, 300L)
    }

    /** Opens [item]'s detail, this grid's row title as its source rail. */
    fun openItem(item: VodItem) = startActivity(detailIntent(this, item, intent.getStringExtra(EXTRA_ROW_TITLE)))

    /** The titles, then a load-more row while the catalog has more. */
    inner class SeeAllAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items: MutableList<Any?> = ArrayList()
        var hasMore = false

        // The footer adds one row: 20 titles with hasMore set give 21 rows, and position 20 is the
        // footer.
        override fun getItemCount() = items.size + if (hasMore) 1 else 0

        override fun getItemViewType(position: Int) = if (position < items.size) CARD else FOOTER

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == CARD) {
                RankedCardViewHolder(inflater.inflate(R.layout.item_ranked_card, parent, false))
            } else {
                // The footer is a bare ProgressBar; onBindViewHolder returns at once for it.
                object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder !is RankedCardViewHolder) return
            // Showing the last title asks for the next page.
            if (hasMore && position == items.size - 1) holder.itemView.post { viewModel.loadNextPage() }
            // Every position below items.size must hold a VodItem, or this cast throws.
            val item = items[position] as VodItem
            holder.rankView.visibility = View.GONE
            holder.titleView?.text = item.title
            // Year and rating are joined by two spaces, so 2021 and 7.46 give "2021  ★ 7.5"; if
            // one is missing, the other shows alone.
            holder.subtitleView?.text = listOfNotNull(item.year, item.rating?.let { "★ %.1f".format(it) }).joinToString("  ")
            // Clearing the image keeps a recycled holder from showing the previous title's poster.
            if (item.posterUrl == null) holder.posterView.setImageDrawable(null)
            else Glide.with(holder.itemView).load(item.posterUrl).centerCrop().into(holder.posterView)
            // These listeners are set on every bind, replacing the ones for the holder's previous
            // item.
            holder.itemView.setOnFocusChangeListener { _, focused -> if (focused) onItemFocused(item) }
            holder.itemView.setOnClickListener { openItem(item) }
        }
    }

    companion object {
        /**
         * A movie opens the movie detail (category "debrid", [rail], the row's title, as its source rail);
         * a series opens the series detail marked debrid.
         */
        fun detailIntent(context: Context, item: VodItem, rail: String?): Intent = if (item.type != "series") {
            Intent(context, MovieDetailActivity::class.java).apply {
                putExtra("MOVIE_ID", item.id); putExtra("MOVIE_NAME", item.title); putExtra("MOVIE_ICON", item.posterUrl)
                putExtra("MOVIE_BACKDROP", item.backdropUrl); putExtra("MOVIE_YEAR", item.year)
                putExtra("MOVIE_RATING", item.rating?.toString()); putExtra("MOVIE_CATEGORY_ID", "debrid")
                // A null or blank rail adds no SOURCE_RAIL extra.
                rail?.takeIf { it.isNotBlank() }?.let { putExtra("SOURCE_RAIL", it) }
            }
        } else {
            Intent(context, SeriesDetailActivity::class.java).apply {
                putExtra("SERIES_ID", item.id); putExtra("SERIES_NAME", item.title); putExtra("SERIES_COVER", item.posterUrl)
                putExtra("IS_DEBRID", true)
            }
        }

        const val EXTRA_ROW_ID = "EXTRA_ROW_ID"
        const val EXTRA_ROW_TITLE = "EXTRA_ROW_TITLE"
        /**
         * Used both for the grid's column count and for the footer's span.
         */
        const val SPAN_COUNT = 5
        private const val KEY_POSITION = "see_all_position"
        private const val CARD = 0
        private const val FOOTER = 1
    }
}
