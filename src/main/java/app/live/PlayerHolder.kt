package app.live

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.PlaybackHelper
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch

/**
 * The TV live screen ("classic" style): the categories of the last sync on the left, the selected
 * category's channels on the right. Choosing a channel opens it full screen in the player.
 */
class PlayerHolder : Fragment(R.layout.fragment_live_classic), GeneratedComponentManager<Any> {
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    val viewModel: LiveViewModel by viewModels()

    fun model(): LiveViewModel = viewModel

    val isLive: Boolean get() = isAdded

    val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    val categoryAdapter = CategoryAdapter()
    val channelsAdapter = ChannelsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rv_live_categories).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categoryAdapter
        }
        view.findViewById<RecyclerView>(R.id.rv_live_channels).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = channelsAdapter
        }
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch { LiveObserverCoroutine(this@PlayerHolder, 0).run() }
        owner.lifecycleScope.launch { LiveObserverCoroutine(this@PlayerHolder, 2).run() }
        owner.lifecycleScope.launch { LiveObserverCoroutine(this@PlayerHolder, 3).run() }
        owner.lifecycleScope.launch { LiveObserverCoroutine(this@PlayerHolder, 5).run() }
        owner.lifecycleScope.launch { viewModel.nowPlaying.collect { channelsAdapter.notifyItemRangeChanged(0, channelsAdapter.itemCount) } }
    }

    fun render(state: LiveUiState) {
        categoryAdapter.submit(state.categories, state.selectedCategoryId, state.categoryChannelCounts)
        val error = state.error
        if (error != null) showError(error) else if (!state.isLoadingCategories) showMessage(null, false)
    }

    fun onLoadState(states: CombinedLoadStates) {
        val refresh = states.refresh
        when {
            refresh is LoadState.Error -> showError(refresh.error.message ?: getString(R.string.c_unknown_error))
            refresh is LoadState.NotLoading && channelsAdapter.itemCount == 0 && viewModel.uiState.value.selectedCategoryId != null ->
                showMessage(getString(R.string.ui_no_channels_found), false)
            else -> showMessage(null, false)
        }
    }

    fun showError(message: String) = showMessage(message, true)

    /** Shows [message] over the channel list (null hides it); [isError] tints it as an error. */
    fun showMessage(message: String?, isError: Boolean) {
        val text = view?.findViewById<TextView>(R.id.tv_live_message) ?: return
        text.text = message
        text.setTextColor(resources.getColor(if (isError) R.color.live_error_text else R.color.live_text_secondary, null))
        text.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    /** Hands [stream] to the full-screen player (its launch intent and extras). */
    fun openPlayer(stream: XtreamStream) {
        val url = viewModel.repository.buildStreamUrl(stream, "") ?: return showError(getString(R.string.c_unknown_error))
        val intent = PlaybackHelper.buildPlayerIntent(
            requireContext(),
            streamUrl = url,
            streamTitle = stream.name,
            channelName = stream.name,
            channelLogo = stream.stream_icon,
            epgChannelId = stream.epg_channel_id?.takeIf { it.isNotBlank() } ?: stream.stream_id,
            contentId = stream.stream_id ?: url,
            contentType = ContentType.LIVE_TV,
            posterUrl = stream.stream_icon,
            liveCategoryId = stream.category_id,
            liveChannelIds = ArrayList(channelsAdapter.snapshot().items.mapNotNull { it.stream_id }).takeIf { it.isNotEmpty() },
        )
        ChannelActionHandler(this, 0).invoke(intent, ActivityOptionsCompat.makeCustomAnimation(requireContext(), 0, 0))
    }

    inner class CategoryAdapter : RecyclerView.Adapter<RowHolder>() {
        private var rows: List<XtreamCategory> = emptyList()
        private var selectedId: String? = null
        private var counts: Map<String, Int> = emptyMap<String, Int>()

        fun submit(categories: List<XtreamCategory>, selected: String?, channelCounts: Map<String, Int>) {
            rows = categories
            selectedId = selected
            counts = channelCounts
            notifyDataSetChanged()
        }

        fun updateCounts(channelCounts: Map<String, Int>) = submit(rows, selectedId, channelCounts)

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_category, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val category = rows[position]
            holder.title.text = category.category_name
            holder.detail.text = counts[category.category_id]?.toString() ?: ""
            holder.itemView.isSelected = category.category_id == selectedId
            holder.itemView.setOnClickListener {
                viewModel.mutableUiState.value =
                    FocusAreaUpdate(category.category_id, position, viewModel).invoke(viewModel.uiState.value) as LiveUiState
                viewModel.onEvent(SelectCategory(category.category_id))
            }
        }
    }

    inner class ChannelsAdapter : PagingDataAdapter<XtreamStream, RowHolder>(SAME_STREAM) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_channel, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val stream = getItem(position) ?: return
            holder.title.text = stream.name ?: getString(R.string.c_unknown)
            holder.detail.text = (stream.num ?: position + 1).toString()
            val guideId = stream.epg_channel_id?.takeIf { it.isNotBlank() } ?: stream.stream_id
            holder.subtitle?.text = viewModel.nowPlaying.value[guideId]?.title ?: getString(R.string.live_preview_no_epg)
            holder.itemView.setOnFocusChangeListener { _, focused ->
                if (focused) ChannelActionHandler(this@PlayerHolder, 1).invoke(stream, position)
            }
            holder.itemView.setOnClickListener { viewModel.onAction(StreamClicked(stream)) }
        }
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_live_row_title)
        val detail: TextView = view.findViewById(R.id.tv_live_row_detail)
        val subtitle: TextView? = view.findViewById(R.id.tv_live_row_subtitle)
    }

    companion object {
        private val SAME_STREAM = object : DiffUtil.ItemCallback<XtreamStream>() {
            override fun areItemsTheSame(a: XtreamStream, b: XtreamStream) = a.stream_id == b.stream_id
            override fun areContentsTheSame(a: XtreamStream, b: XtreamStream) = a == b
        }
    }
}
