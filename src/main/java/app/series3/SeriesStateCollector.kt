package app.series3

import android.support.v4.media.session.b_2
import android.view.View
import android.widget.Toast
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import app.player.ViewActionTask
import kotlinx.coroutines.flow.FlowCollector
import app.tasks.ScreenState
import media.toMediaDuration
import seriesevents.EpisodeEvent
import seriesevents.EpisodeLoaded
import seriesevents.EpisodePlay
import seriesevents.ExitEvent
import seriesevents.PlayerEvent
import seriesevents.UnavailableEvent
import streams.StreamListUpdate
import ui.ScrollResetTask
import java.util.Locale

// One collector per observed flow of the series detail screen; branch selects the flow.
internal class SeriesStateCollector(private val owner: SeriesDetailFragment, private val branch: Int) : FlowCollector<Any?> {
    /**
     * Each branch casts obj to the type its own flow emits, so a value of any other type throws
     * ClassCastException. Views are only touched when the matching controller or binder is
     * non-null; values that arrive while it is null are dropped, not replayed.
     */
    override suspend fun emit(obj: Any?) {
        when (branch) {
            0 -> {
                val screenState = obj as ScreenState
                val streamsController = owner.streamsController
                if (streamsController != null) {
                    streamsController.states = screenState
                    streamsController.refresh()
                }
            }
            1 -> {
                val selectedEpisodeEvent = obj as EpisodeEvent
                if (selectedEpisodeEvent is EpisodeLoaded) {
                    val seriesDetail = selectedEpisodeEvent.detail
                    
                    val resolvedPosterUrl = seriesDetail.cover
                    val resolvedTitle = seriesDetail.name
                    val resolvedEpisodeTitle = seriesDetail.title
                    
                    if (!resolvedPosterUrl.isNullOrBlank()) {
                        owner.repositoryStore?.let { it.f = resolvedPosterUrl }
                    }

                    val headerBinder = owner.headerBinder
                    val resolvedEpisodeThumb = if (headerBinder != null) {
                        val binding = headerBinder.binding
                        // The episode title is preferred over the series name. If both are null,
                        // the current text is kept rather than cleared.
                        binding.titleText.apply { text = (resolvedEpisodeTitle ?: resolvedTitle ?: text) }
                        binding.plotText.apply { text = seriesDetail.plot.takeIf { !it.isNullOrBlank() } ?: binding.root.context.getString(R.string.c_no_plot_available) }
                        // Year: explicit label, else the first four characters of the date
                        val resolvedEpisodeCode = seriesDetail.episodeLabel?.takeIf { it.isNotBlank() } ?: seriesDetail.episodeNum?.take(4)?.takeIf { it.isNotBlank() }
                        // With no label and an episodeNum of "2021-03-04", this shows "2021". A
                        // null or blank code hides the view.
                        binding.yearText.apply {
                            text = resolvedEpisodeCode
                            visibility = if (resolvedEpisodeCode.isNullOrBlank()) View.GONE else View.VISIBLE
                        }
                        binding.genreText.apply {
                            val genreText = seriesDetail.genre.takeIf { !it.isNullOrBlank() }
                            text = genreText
                            visibility = if (genreText == null) View.GONE else View.VISIBLE
                        }
                        
                        // A rating that fails to parse, or is zero or less, hides the whole
                        // container. Locale.US keeps a dot as the decimal separator, so "7.84"
                        // shows as "7.8".
                        val rating = seriesDetail.rating?.toDoubleOrNull()
                        if (rating != null && rating > 0) {
                            binding.ratingContainer.visibility = View.VISIBLE
                            binding.ratingText.text = String.format(Locale.US, "%.1f", rating)
                        } else {
                            binding.ratingContainer.visibility = View.GONE
                        }
                        headerBinder.notifyChanged()

                        // The year code also becomes the second argument to the credits update; it
                        // is null when there is no header binder.
                        resolvedEpisodeCode
                    } else null

                    val runtimeMinutes = seriesDetail.runtime
                    if (runtimeMinutes != null && runtimeMinutes.isNotEmpty()) {
                        val streamsController = owner.streamsController
                        if (streamsController != null) {
                            if (streamsController.adapter?.runtime != runtimeMinutes) {
                                streamsController.adapter?.runtime = runtimeMinutes.toMediaDuration()
                                // The non-null payload asks the adapter to update every row in
                                // place instead of replacing the items.
                                streamsController.adapter?.let { it.notifyItemRangeChanged(0, it.itemCount, Any()) }
                            }
                        }
                    }
                        
                    owner.actionsController?.rebind()

                    owner.creditsController?.updateInfo(resolvedEpisodeTitle ?: resolvedTitle, resolvedEpisodeThumb)
                }
            }
            2 -> {
                val intPair = obj as Pair<*, *>
                val seasons = (intPair.first as Number).toInt()
                val episodes = (intPair.second as Number).toInt()
                val headerBinder = owner.headerBinder
                if (headerBinder != null) {
                    val binding = headerBinder.binding
                    // The text is hidden only when both counts are zero or less. For example, (1,
                    // 10) shows "1 SEASON · 10 EPISODES" and (2, 0) still shows "2 SEASONS · 0
                    // EPISODES".
                    if (seasons <= 0 && episodes <= 0) {
                        binding.seasonCountText.apply { visibility = View.GONE }
                    } else {
                        binding.seasonCountText.apply {
                            visibility = View.VISIBLE
                            val seasonLabel = if (seasons == 1) "SEASON" else "SEASONS"
                            val episodeLabel = if (episodes == 1) "EPISODE" else "EPISODES"
                            text = "$seasons $seasonLabel \u00b7 $episodes $episodeLabel"
                        }
                    }
                    headerBinder.notifyChanged()
                }
            }
            3 -> {
                val intPair = obj as Pair<*, *>
                val watched = (intPair.first as Number).toInt()
                val total = (intPair.second as Number).toInt()
                // binding!! throws if the fragment's view binding is null when this emits.
                owner.binding!!.watchedProgressText.apply { text = owner.getString(R.string.f_watched_progress, watched, total) }
            }
            4 -> {
                val intNum = (obj as Number).toInt()
                val headerBinder = owner.headerBinder
                if (headerBinder != null) {
                    val binding = headerBinder.binding
                    // The row appears only for two or more categories; a count of one or zero
                    // hides it.
                    if (intNum >= 2) {
                        binding.categoriesRow.apply { visibility = View.VISIBLE }
                        binding.categoriesText.apply { text = context.getString(R.string.f_available_in_categories, intNum) }
                    } else {
                        binding.categoriesRow.apply { visibility = View.GONE }
                    }
                }
            }
            5 -> {
                owner.actionsController?.seasons = obj as List<SeasonInfo>
                // The current selection is re-applied after the season list is replaced, so the
                // chosen season carries over to the new list.
                owner.actionsController?.selectSeason(owner.viewModel.selectedSeason.value as Int?)
            }
            6 -> {
                owner.actionsController?.selectSeason(obj as Int?)
            }
            7 -> {
                val streamPanelState = obj as StreamPanelState
                val castController = owner.castController
                if (castController != null) {
                    val isLoading = streamPanelState.isLoading
                    val filters = streamPanelState.filters
                    val binding = castController.binding
                    val panel = binding.streamPanel
                    val root = binding.root
                    val emptyText = binding.streamsEmptyText
                    val scrim = binding.streamScrim
                    // Hiding slides the panel out by its own width and fades the scrim over 200
                    // ms, but only if the panel was visible. The end actions run after the
                    // animation finishes. The header is re-enabled in either case.
                    if (!streamPanelState.isVisible) {
                        if (panel.visibility == View.VISIBLE) {
                            panel.animate().translationX(panel.width.toFloat()).setDuration(200L)
                                .withEndAction(PanelSlideAction(panel, 0)).start()
                            scrim.animate().alpha(0.0f).setDuration(200L).withEndAction(ViewActionTask(scrim, 14)).start()
                        }
                        castController.setHeaderEnabled(true)
                    } else {
                        castController.setHeaderEnabled(false)
                        // Opening runs only when the panel is not already showing. The slide-in
                        // runs in a posted task after this emit returns. scrollToTopPending makes
                        // the next non-empty list render scroll back to the top.
                        if (panel.visibility != View.VISIBLE) {
                            castController.scrollToTopPending = true
                            panel.visibility = View.VISIBLE
                            panel.post(PanelSlideAction(panel, 1))
                            scrim.visibility = View.VISIBLE
                            scrim.alpha = 0.0f
                            scrim.animate().alpha(1.0f).setDuration(200L).start()
                        }
                        binding.streamPanelTitle.text = streamPanelState.title
                        castController.bindFilter(binding.qualityFilter, "Quality", filters.quality)
                        castController.bindFilter(binding.languageFilter, "Language", filters.language)
                        castController.bindFilter(binding.formatFilter, "Format", filters.format)
                        binding.streamsProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
                        val categories = streamPanelState.categories
                        // Streams are summed across all categories. For example, 3 and 4 streams
                        // in 2 categories give a count of 7 across 2. The singular-category plural
                        // is used only when there is exactly one category.
                        var streamCount = 0
                        for (category in streamPanelState.categories) {
                            streamCount += category.streams.size
                        }
                        val resources = root.context.resources
                        binding.streamsCountText.text = resources.getQuantityString(
                            if (categories.size == 1) R.plurals.p_streams_across_one_category else R.plurals.p_streams_across_categories,
                            streamCount, streamCount, categories.size
                        )
                        // The list is emptied both while loading and when no categories are left.
                        // The empty message shows only when not loading; a null emptyMessage falls
                        // back to the generic no-match text.
                        if (isLoading) {
                            emptyText.visibility = View.GONE
                            castController.adapter?.submit(null, emptyList())
                        } else if (categories.isEmpty()) {
                            emptyText.visibility = View.VISIBLE
                            emptyText.text = streamPanelState.emptyMessage
                                ?: root.context.getString(R.string.c_no_streams_match_filters)
                            castController.adapter?.submit(null, emptyList())
                        } else {
                            val streamsList = binding.streamsList
                            emptyText.visibility = View.GONE
                            b_2.a0(streamsList, StreamListUpdate(castController, categories, streamPanelState, 3))
                            // The flag is cleared on first use, so later updates while the panel
                            // stays open keep the user's scroll position.
                            if (castController.scrollToTopPending) {
                                castController.scrollToTopPending = false
                                streamsList.post(ScrollResetTask(castController, 5))
                            }
                        }
                    }
                }
            }
            else -> {
                when (val playerEvent = obj as PlayerEvent) {
                    is EpisodePlay -> {
                        // The title from the fragment arguments wins. The header text is only a
                        // fallback, and reading it requires a non-null binding.
                        val bundleTitle = owner.arguments?.getString("title")
                        val resolvedMovieTitle = bundleTitle ?: owner.binding!!.titleText.text?.toString()
                        val context = owner.requireContext()
                        val seriesStreamId = playerEvent.streamId
                        val containerExtension = playerEvent.episodeTitle
                        val seriesIdText = "Series ID: ${playerEvent.seriesId}"
                        val url = playerEvent.url
                        val episodeType = ContentType.EPISODE
                        // The poster URL from the arguments takes precedence over the one carried
                        // by the event.
                        val resolvedArtUrl = owner.arguments?.getString("poster_url") ?: playerEvent.posterUrl
                        val provider = playerEvent.episodeTitle
                        val seasonNumber = playerEvent.seasonNumber
                        val episodeSeriesTitle = playerEvent.episode
                        val episodeNumber = playerEvent.seriesId
                        val episodePlayIntent = PlayerActivity.buildPlayerIntent(
                            context = context,
                            streamId = seriesStreamId,
                            containerExtension = containerExtension,
                            streamDesc = seriesIdText,
                            streamSource = playerEvent.streamSource,
                            url = url,
                            contentType = episodeType,
                            artUrl = resolvedArtUrl,
                            backdropUrl = null,
                            seriesName = resolvedMovieTitle,
                            providerName = provider,
                            rating10 = seasonNumber,
                            episodeSeriesTitle = episodeSeriesTitle,
                            episodeNumber = episodeNumber,
                            isLive = false
                        )
                        owner.startActivity(episodePlayIntent)
                    }
                    ExitEvent -> {
                        owner.z().T()
                    }
                    is UnavailableEvent -> {
                        Toast.makeText(owner.context, "Episode not available in this category", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
