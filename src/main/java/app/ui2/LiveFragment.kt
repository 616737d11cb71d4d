package app.ui2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.ContentItem
import app.content.ContentState
import app.content.DebridCatalogViewModel
import app.content.DebridRows
import app.content.ErrorState
import app.content.LoadingState
import app.content.UiState
import app.home.RankedCardViewHolder
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch

/**
 * The debrid home (the "debrid" tab): the debrid catalog's trending row and the rows whose full
 * grid opens in [DebridSeeAllActivity].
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

    val catalogAdapter = CatalogAdapter { item ->
        startActivity(DebridSeeAllActivity.detailIntent(requireContext(), item, getString(R.string.debrid_trending_movies)))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_debrid_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_debrid_catalog).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = catalogAdapter
        }
        val rows = view.findViewById<LinearLayout>(R.id.debrid_see_all_rows)
        val seeAll = listOf("trending_movies" to getString(R.string.debrid_trending_movies),
            "trending_series" to getString(R.string.debrid_trending_series)) + DebridRows.rows.map { it.id to it.title }
        for ((id, title) in seeAll) {
            rows.addView(Button(requireContext()).apply {
                text = title
                setOnClickListener { openSeeAll(id, title) }
            })
        }
        view.findViewById<View>(R.id.btn_debrid_retry).setOnClickListener { viewModel.refresh(force = true) }

        viewModel.refresh()
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(::render)
            }
        }
    }

    fun render(state: UiState) {
        val root = view ?: return
        root.findViewById<View>(R.id.pb_debrid).visibility = if (state is LoadingState) View.VISIBLE else View.GONE
        val message = root.findViewById<TextView>(R.id.tv_debrid_message)
        message.visibility = if (state is ErrorState) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.btn_debrid_retry).visibility = message.visibility
        if (state is ErrorState) message.text = state.message
        if (state is ContentState) catalogAdapter.submit(state.items)
        root.findViewById<View>(R.id.rv_debrid_catalog).visibility = if (state is ContentState) View.VISIBLE else View.GONE
    }

    /** Opens the full grid of row [id] (see-all screen). */
    fun openSeeAll(id: String, title: String) {
        startActivity(Intent(requireContext(), DebridSeeAllActivity::class.java)
            .putExtra(DebridSeeAllActivity.EXTRA_ROW_ID, id)
            .putExtra(DebridSeeAllActivity.EXTRA_ROW_TITLE, title))
    }

    /** The trending cards; a click opens the card's title as the see-all grid does. */
    class CatalogAdapter(val onOpen: (ContentItem) -> Unit) : RecyclerView.Adapter<RankedCardViewHolder>() {
        var items: List<ContentItem> = emptyList()

        fun submit(newItems: List<ContentItem>) {
            if (newItems == items) return
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RankedCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ranked_card, parent, false))

        override fun onBindViewHolder(holder: RankedCardViewHolder, position: Int) {
            val item = items[position]
            holder.rankView.text = (position + 1).toString()
            holder.titleView?.text = item.title
            holder.subtitleView?.text = item.year.orEmpty()
            if (item.posterUrl == null) holder.posterView.setImageDrawable(null)
            else Glide.with(holder.itemView).load(item.posterUrl).centerCrop().into(holder.posterView)
            holder.itemView.setOnClickListener { onOpen(item) }
        }

        override fun getItemCount() = items.size
    }
}
