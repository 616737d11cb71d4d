package app.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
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
import app.media.EpgCache
import app.player.PlaybackHelper
import app.series.PlaybackState2
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import io.body.ConcatState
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
    /**
     * The channel rows (the first commit's ChannelListAdapter): select plays, a long press toggles
     * the favourite, digits and letters jump; the programme on air comes from the epg table.
     */
    val channelsAdapter = ChannelListAdapter(
        { viewModel.onAction(StreamClicked(it)) },
        { stream -> favoritesManager?.let { viewLifecycleOwner.lifecycleScope.launch { FavoriteToggleAction(0, it, stream).run() } } },
        { stream -> Pair(viewModel.nowPlaying.value[guideId(stream)], null) },
        { id -> favoritesManager?.favoriteIds?.contains(id) == true },
        ChannelActionHandler(this, 1),
        ChannelKeyHandler(this),
    )
    var channelSelector: ChannelSelector? = null
    /** The live favourites: a long press on a channel adds or removes it. */
    var favoritesManager: ConcatState? = null
    /** The strip under the list: the focused channel, its programme now and the next one. */
    var epgStrip: EpgStrip? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categories = view.findViewById<RecyclerView>(R.id.rv_live_categories).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categoryAdapter
        }
        val channels = view.findViewById<RecyclerView>(R.id.rv_live_channels).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = channelsAdapter
        }
        channelSelector = ChannelSelector(
            this, viewModel, channels, channelsAdapter, view.findViewById(R.id.tv_live_epg_strip_subtitle),
            LiveCallbacks({}, {}, {}, {}, { !isLive }, {}),
        ).also {
            it.numberOverlay = view.findViewById(R.id.tv_live_number)
            // LEFT goes back to the chosen category.
            it.onLeft = {
                val state = viewModel.uiState.value
                val row = state.categories.indexOfFirst { c -> c.category_id == state.selectedCategoryId }
                categories.findViewHolderForAdapterPosition(row)?.itemView?.requestFocus() == true
            }
        }
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch { LiveObserverCoroutine(this@PlayerHolder, 0).run() }
        owner.lifecycleScope.launch { LiveObserverCoroutine(this@PlayerHolder, 2).run() }
        owner.lifecycleScope.launch { LiveObserverCoroutine(this@PlayerHolder, 3).run() }
        owner.lifecycleScope.launch { LiveObserverCoroutine(this@PlayerHolder, 5).run() }
        owner.lifecycleScope.launch { viewModel.nowPlaying.collect { channelsAdapter.notifyItemRangeChanged(0, channelsAdapter.itemCount) } }
        // The strip under the list names the focused channel and what it shows now; the EPG cache
        // (the epg table, else the server's short EPG) then gives it the programme now and next.
        EpgCache.service = viewModel.repository
        val strip = EpgStrip(view.findViewById(R.id.tv_live_epg_strip_subtitle)).also { epgStrip = it }
        val epgState = PlaybackState2(this)
        owner.lifecycleScope.launch { EpgSyncCoroutine(1, epgState).run(this) }
        val focusListener = ViewTreeObserver.OnGlobalFocusChangeListener addOnGlobalFocusChangeListener@{ _, focused ->
            val row = focused?.let { channels.findContainingViewHolder(it) } ?: return@addOnGlobalFocusChangeListener
            val stream = channelsAdapter.snapshot().getOrNull(row.bindingAdapterPosition) ?: return@addOnGlobalFocusChangeListener
            // A row rebound under the focus (as the EPG arrives) keeps the strip as it is.
            if (strip.channelName == stream.name && epgState.stripChannelId == stream.stream_id) return@addOnGlobalFocusChangeListener
            strip.channelName = stream.name
            strip.update(viewModel.nowPlaying.value[guideId(stream)], null)
            epgState.stripEpgKey = guideId(stream)
            epgState.stripChannelId = stream.stream_id
            owner.lifecycleScope.launch { EpgSyncCoroutine(2, epgState).run(this) }
        }
        channels.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        // The window's observer holds the listener; it is removed as the list leaves the window,
        // which happens before the view's lifecycle is destroyed.
        channels.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
            }
        })
        val favorites = ConcatState(this, viewModel.repository).also { favoritesManager = it }
        owner.lifecycleScope.launch { LiveFavoritesObserver(favorites).observe() }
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

    /** The id [stream]'s programmes are stored under: its guide id, else its stream id. */
    private fun guideId(stream: XtreamStream) = stream.epg_channel_id?.takeIf { it.isNotBlank() } ?: stream.stream_id

    /** Hands [stream] to the full-screen player (its launch intent and extras). */
    fun openPlayer(stream: XtreamStream) {
        val url = viewModel.repository.buildStreamUrl(stream, "") ?: return showError(getString(R.string.c_unknown_error))
        val intent = liveChannelIntent(requireContext(), url, stream,
            ArrayList(channelsAdapter.snapshot().items.mapNotNull { it.stream_id }).takeIf { it.isNotEmpty() })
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

    inner class EpgStrip(private val line: TextView) {
        var channelName: String? = null

        fun update(now: EpgEntity?, next: EpgEntity?) {
            line.text = listOfNotNull(channelName, now?.title, next?.title?.let { getString(R.string.live_strip_next, it) }).joinToString("  ·  ")
        }
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_live_row_title)
        val detail: TextView = view.findViewById(R.id.tv_live_row_detail)
        val subtitle: TextView? = view.findViewById(R.id.tv_live_row_subtitle)
    }
}

/** The player's launch intent for the live channel [stream] at [url], zapping through [channelIds] (the list it was chosen from). */
fun liveChannelIntent(context: Context, url: String, stream: XtreamStream, channelIds: ArrayList<String>? = null): Intent =
    PlaybackHelper.buildPlayerIntent(
        context,
        streamUrl = url,
        streamTitle = stream.name,
        channelName = stream.name,
        channelLogo = stream.stream_icon,
        epgChannelId = stream.epg_channel_id?.takeIf { it.isNotBlank() } ?: stream.stream_id,
        contentId = stream.stream_id ?: url,
        contentType = ContentType.LIVE_TV,
        posterUrl = stream.stream_icon,
        liveCategoryId = stream.category_id,
        liveChannelIds = channelIds,
    )
