package app.movie.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.util.performSuspending
import app.db.iptv.CachedEntityQuery
import app.db.iptv.StreamSearchQuery
import app.phone.detail.PhoneDetailFactory
import app.series.HiltFragment
import app.series.SeriesFragment
import app.settings2.CredentialsPrefs
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import kotlinx.coroutines.launch
import repository.WatchedStateRepository
import repository.XtreamRepository

/**
 * The Movies tab: the movie categories of the sync with their counts and the movies of the chosen
 * one, read from the local tables; a movie opens its detail (the v2 movie detail) over the tab.
 */
class VodBrowseFragment : HiltFragment(2, R.layout.fragment_vod_browse) {
    lateinit var repository: XtreamRepository
    lateinit var credentialsPrefs: CredentialsPrefs
    lateinit var watchedStateRepository: WatchedStateRepository

    var selectedCategoryId: String? = null
    var selectedCategoryName: String? = null
    private val categoryAdapter = CategoryAdapter()
    private val movieAdapter = SeriesFragment.RowAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rv_vod_categories).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = categoryAdapter
        }
        view.findViewById<RecyclerView>(R.id.rv_vod_grid).apply {
            layoutManager = GridLayoutManager(requireContext(), 4)
            adapter = movieAdapter
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val database = repository.databaseHolder.database
            @Suppress("UNCHECKED_CAST")
            val categories = performSuspending(database, true, false, CachedEntityQuery("vod", 0L, 0)) as List<CategoryEntity>
            val counts = performSuspending(database, true, false) { conn ->
                conn.prepare("SELECT categoryId, COUNT(*) FROM vod_v2 GROUP BY categoryId").use { st ->
                    val map = HashMap<String, Int>()
                    while (st.step()) if (!st.isNull(0)) map[st.getText(0)] = st.getLong(1).toInt()
                    map
                }
            }
            categoryAdapter.rows = categories.map { it to (counts[it.categoryId] ?: 0) }
            // The category the screen was opened on (the home's category chips), else the first.
            (categories.firstOrNull { it.categoryId == arguments?.getString("category_id") } ?: categories.firstOrNull())
                ?.let { selectCategory(it) }
        }
    }

    /** Shows the stored movies of [category] (at most 50). */
    fun selectCategory(category: CategoryEntity) {
        selectedCategoryId = category.categoryId
        selectedCategoryName = category.categoryName
        categoryAdapter.notifyItemRangeChanged(0, categoryAdapter.itemCount)
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_vod_category_title).text = category.categoryName
        viewLifecycleOwner.lifecycleScope.launch {
            @Suppress("UNCHECKED_CAST")
            val movies = performSuspending(repository.databaseHolder.database, true, false,
                StreamSearchQuery("", 2, category.categoryId)) as List<VodEntity>
            movieAdapter.rows = movies.map { movie ->
                SeriesFragment.Row(movie.name ?: "", listOfNotNull(movie.releaseDate?.take(4), movie.genre, movie.rating?.let { "★ $it" })
                    .filter { it.isNotBlank() }.joinToString(" · ")) { open(movie) }
            }
            root.findViewById<View>(R.id.tv_vod_empty).visibility = if (movies.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Opens the v2 detail of [movie] over the tab with the movie's fields as arguments; back
     * returns to the list.
     */
    private fun open(movie: VodEntity) {
        val detail = PhoneDetailFactory.newInstance(requireContext(), Bundle().apply {
            putString("stream_id", movie.streamId)
            putString("title", movie.name)
            // Without a cover, the stream icon serves as the backdrop.
            putString("backdrop_url", movie.cover ?: movie.streamIcon)
            putString("poster_url", movie.streamIcon)
            putString("plot", movie.plot)
            putString("year", movie.releaseDate?.take(4))
            putString("genre", movie.genre)
            putString("rating", movie.rating)
            putString("container_ext", movie.containerExtension ?: "mp4")
            putString("direct_source", movie.directSource)
            putString("trailer", movie.youtubeTrailer)
            putString("source_rail", selectedCategoryName)
        })
        parentFragmentManager.beginTransaction()
            .replace(R.id.content_container, detail)
            .addToBackStack(null)
            .commit()
    }

    /** Category rows (name, count, the chosen one's indicator) on [CategoryHolder]. */
    inner class CategoryAdapter : RecyclerView.Adapter<CategoryHolder>() {
        var rows: List<Pair<CategoryEntity, Int>> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CategoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vod_category, parent, false))

        override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
            val (category, count) = rows[position]
            holder.name.text = category.categoryName
            holder.count?.text = count.toString()
            holder.indicator?.visibility = if (category.categoryId == selectedCategoryId) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener { selectCategory(category) }
        }
    }
}
