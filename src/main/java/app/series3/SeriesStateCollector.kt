/*
 * Pushes each value from the series detail screen's flows into the matching views and controllers
 * of the owning fragment, and the branch fixed at construction decides how emit casts and applies
 * that value. Paging load states, the loaded series detail, season and episode counts, watched
 * progress, the category count, the season list and selection, and the streams side panel state
 * each have their own branch. Any other branch number handles one-shot player events. Most
 * branches read their controller or header binder from the owner at emit time and do nothing when
 * it is null, so values that arrive while those are absent change no views.
 */
package app.series3

import android.view.View
import androidx.paging.CombinedLoadStates
import app.player.PlaybackHelper
import android.widget.Toast
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import kotlinx.coroutines.flow.FlowCollector
import seriesevents.EpisodeEvent
import seriesevents.EpisodeLoaded
import seriesevents.EpisodePlay
import seriesevents.ExitEvent
import seriesevents.PlayerEvent
import seriesevents.UnavailableEvent
import java.util.Locale

// One collector per observed flow of the series detail screen; branch selects the flow.
internal class SeriesStateCollector(private val owner: SeriesDetailFragment, private val branch: Int) : FlowCollector<Any?> {
    /**
     * Each branch casts obj to the single type its flow carries, and a value of any other type
     * throws ClassCastException. A collector must therefore only collect the flow that its branch
     * expects.
     */
    override suspend fun emit(obj: Any?) {
        when (branch) {
            0 -> {
                // In branch 0, paging load states are ignored until the streams controller exists.
                // The states are stored on the controller before updateVisibility is called.
                val screenState = obj as CombinedLoadStates
                val streamsController = owner.streamsController
                if (streamsController != null) {
                    streamsController.loadStates = screenState
                    streamsController.updateVisibility()
                }
            }
            1 -> {
                val selectedEpisodeEvent = obj as EpisodeEvent
                // Any EpisodeEvent other than EpisodeLoaded is ignored by this branch.
                if (selectedEpisodeEvent is EpisodeLoaded) {
                    val seriesDetail = selectedEpisodeEvent.detail
                    
                    val resolvedPosterUrl = seriesDetail.cover
                    val resolvedTitle = seriesDetail.name
                    // This is held as null, so the title and the credits below use the series
                    // name. The title view keeps its current text when the name is also null.
                    val resolvedEpisodeTitle: String? = null
                    
                    // A null or blank cover leaves the adapter's existing fallback poster
                    // untouched.
                    if (!resolvedPosterUrl.isNullOrBlank()) {
                        owner.streamsController?.adapter?.let { it.fallbackPosterUrl = resolvedPosterUrl }
                    }

                    val headerBinder = owner.headerBinder
                    // This evaluates to the year string when the header is bound and to null
                    // otherwise. The credits controller receives it below as its second argument.
                    val resolvedEpisodeThumb = if (headerBinder != null) {
                        val binding = headerBinder.binding
                        binding.tvTitle.apply { text = (resolvedEpisodeTitle ?: resolvedTitle ?: text) }
                        // A null or blank plot is replaced by the localized no-plot text rather
                        // than leaving the view empty.
                        binding.tvPlot.apply { text = seriesDetail.plot.takeIf { !it.isNullOrBlank() } ?: binding.root.context.getString(R.string.c_no_plot_available) }
                        // Year: explicit label, else the first four characters of the date
                        val resolvedEpisodeCode = seriesDetail.releaseDate?.take(4)?.takeIf { it.isNotBlank() }
                        // A releaseDate of "2019-04-01" gives "2019", and a shorter date keeps
                        // only the characters it has. A null or blank result hides the year view.
                        binding.tvYear.apply {
                            text = resolvedEpisodeCode
                            visibility = if (resolvedEpisodeCode.isNullOrBlank()) View.GONE else View.VISIBLE
                        }
                        binding.tvGenre.apply {
                            // A null or blank genre hides the genre view instead of showing empty
                            // text.
                            val genreText = seriesDetail.genre.takeIf { !it.isNullOrBlank() }
                            text = genreText
                            visibility = if (genreText == null) View.GONE else View.VISIBLE
                        }
                        
                        // The rating arrives as text, and an unparsable, zero or negative value
                        // hides the whole rating row. For "7.86" the label reads "7.9", and
                        // Locale.US keeps the decimal separator a dot on comma-decimal devices.
                        val rating = seriesDetail.rating?.toDoubleOrNull()
                        if (rating != null && rating > 0) {
                            binding.layoutRating.visibility = View.VISIBLE
                            binding.tvImdbRating.text = String.format(Locale.US, "%.1f", rating)
                        } else {
                            binding.layoutRating.visibility = View.GONE
                        }
                        // The header binder is signalled once, after every header field has been
                        // set.
                        headerBinder.notifyChanged()

                        resolvedEpisodeCode
                    } else null

                    // The rows are drawn again with the series poster as their fallback thumbnail.
                    owner.streamsController?.adapter?.let { it.notifyItemRangeChanged(0, it.itemCount, Any()) }

                    owner.actionsController?.rebind()

                    // The credits receive the series name and the year computed above, which is
                    // null when no header binder was bound.
                    owner.creditsController?.updateInfo(resolvedEpisodeTitle ?: resolvedTitle, resolvedEpisodeThumb)
                    owner.creditsController?.bind(resolvedTitle, seriesDetail.cast, seriesDetail.director)
                }
            }
            2 -> {
                val intPair = obj as Pair<*, *>
                // The pair is (seasons, episodes) as any Number type. The count line is hidden
                // only when both are zero or below, so (1, 8) reads "1 SEASON · 8 EPISODES" and
                // (0, 5) still shows "0 SEASONS · 5 EPISODES". The labels are fixed English words,
                // not string resources.
                val seasons = (intPair.first as Number).toInt()
                val episodes = (intPair.second as Number).toInt()
                val headerBinder = owner.headerBinder
                if (headerBinder != null) {
                    val binding = headerBinder.binding
                    if (seasons <= 0 && episodes <= 0) {
                        binding.tvSeasonEpisodeCount.apply { visibility = View.GONE }
                    } else {
                        binding.tvSeasonEpisodeCount.apply {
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
                // The pair (watched, total) goes straight into the progress format string with no
                // bounds check.
                owner.binding.tvSeasonProgress.apply { text = owner.getString(R.string.f_watched_progress, watched, total) }
            }
            4 -> {
                val intNum = (obj as Number).toInt()
                val headerBinder = owner.headerBinder
                if (headerBinder != null) {
                    val binding = headerBinder.binding
                    // The summary appears only for a category count of at least 2; a count of 0 or
                    // 1 hides the whole layout.
                    if (intNum >= 2) {
                        binding.layoutSummary.apply { visibility = View.VISIBLE }
                        binding.tvSummary.apply { text = context.getString(R.string.f_available_in_categories, intNum) }
                    } else {
                        binding.layoutSummary.apply { visibility = View.GONE }
                    }
                }
            }
            5 -> {
                // The season list is replaced before reselecting, so the view model's current
                // season is then applied against the new list.
                owner.actionsController?.seasons = obj as List<SeasonUiModel>
                owner.actionsController?.selectSeason(owner.viewModel.selectedSeason.value as Int?)
            }
            6 -> {
                // Branch 6 only changes the selected season, and a null value is passed through
                // unchanged.
                owner.actionsController?.selectSeason(obj as Int?)
            }
            7 -> {
                // Branch 7 slides the streams panel in or out. While the panel is visible, it also
                // refreshes the label, filter chips, spinner, summary line and list. Nothing
                // happens without a cast controller.
                val streamPanelState = obj as StreamPanelState
                val castController = owner.castController
                if (castController != null) {
                    val isLoading = streamPanelState.loading
                    val filters = streamPanelState.filters
                    val binding = castController.binding
                    val panel = binding.panelStreams
                    val root = binding.root
                    val emptyText = binding.tvNoStreams
                    val scrim = binding.viewScrim
                    if (!streamPanelState.visible) {
                        // The hide animation runs only for a panel that is currently visible. The
                        // panel slides right by its own width and the scrim fades over 200 ms,
                        // then is set GONE, so repeated hidden states start no new animation.
                        if (panel.visibility == View.VISIBLE) {
                            panel.animate().translationX(panel.width.toFloat()).setDuration(200L)
                                .withEndAction(PanelSlideAction(panel, 0)).start()
                            scrim.animate().alpha(0.0f).setDuration(200L).withEndAction { scrim.visibility = View.GONE }.start()
                        }
                        // The header is re-enabled on every hidden state and disabled on every
                        // visible one.
                        castController.setHeaderEnabled(true)
                    } else {
                        castController.setHeaderEnabled(false)
                        // The show animation runs only on the change from not visible to visible.
                        // The slide is posted rather than started here, so it runs on a later
                        // main-thread pass after VISIBLE has taken effect. scrollToTopPending
                        // marks that the list should jump to its top once results arrive.
                        if (panel.visibility != View.VISIBLE) {
                            castController.scrollToTopPending = true
                            panel.visibility = View.VISIBLE
                            panel.post(PanelSlideAction(panel, 1))
                            scrim.visibility = View.VISIBLE
                            scrim.alpha = 0.0f
                            scrim.animate().alpha(1.0f).setDuration(200L).start()
                        }
                        binding.tvEpisodeLabel.text = streamPanelState.episodeLabel
                        // Each chip gets a fixed English label together with its current filter
                        // value.
                        castController.bindFilter(binding.chipQuality, "Quality", filters.quality)
                        castController.bindFilter(binding.chipLanguage, "Language", filters.language)
                        castController.bindFilter(binding.chipContainer, "Format", filters.container)
                        binding.pbStreams.visibility = if (isLoading) View.VISIBLE else View.GONE
                        val categories = streamPanelState.filteredGroups
                        // The count sums entries across the filtered groups. For two groups
                        // holding 3 and 4 entries, the line gets quantity 7 with arguments 7 and
                        // 2, while exactly one group selects the one-category plural.
                        var streamCount = 0
                        for (category in categories) {
                            streamCount += category.episodes.size
                        }
                        val resources = root.context.resources
                        binding.tvScanLine.text = resources.getQuantityString(
                            if (categories.size == 1) R.plurals.p_streams_across_one_category else R.plurals.p_streams_across_categories,
                            streamCount, streamCount, categories.size
                        )
                        // While loading, the list is cleared and the empty text is hidden. When
                        // loading ends with no groups, the error is shown if there is one,
                        // otherwise the no-match message.
                        if (isLoading) {
                            emptyText.visibility = View.GONE
                            castController.adapter?.submit(null, emptyList())
                        } else if (categories.isEmpty()) {
                            emptyText.visibility = View.VISIBLE
                            emptyText.text = streamPanelState.error
                                ?: root.context.getString(R.string.c_no_streams_match_filters)
                            castController.adapter?.submit(null, emptyList())
                        } else {
                            val streamsList = binding.rvStreams
                            emptyText.visibility = View.GONE
                            castController.adapter?.submit(streamPanelState, categories)
                            // The flag is consumed by the first non-empty result after the panel
                            // opens. Later emissions while the panel stays open therefore keep the
                            // current scroll position, and the scroll is posted so it runs after
                            // submit.
                            if (castController.scrollToTopPending) {
                                castController.scrollToTopPending = false
                                streamsList.post { streamsList.scrollToPosition(0) }
                            }
                        }
                    }
                }
            }
            else -> {
                // Every branch number above 7 treats the value as a PlayerEvent.
                when (val playerEvent = obj as PlayerEvent) {
                    is EpisodePlay -> {
                        // Fragment arguments take priority here. The title comes from the title
                        // argument or else the title view's text, and the poster from poster_url
                        // or else the event's own poster URL.
                        val bundleTitle = owner.arguments?.getString("title")
                        val resolvedMovieTitle = bundleTitle ?: owner.binding.tvTitle.text?.toString()
                        val resolvedArtUrl = owner.arguments?.getString("poster_url") ?: playerEvent.posterUrl
                        // The player host gets the episode's stream, its watched-state key (so the
                        // progress it saves shows on the row) and the series' extras.
                        val episodePlayIntent = PlaybackHelper.buildPlayerIntent(
                            context = owner.requireContext(),
                            streamUrl = playerEvent.url,
                            streamTitle = playerEvent.episodeTitle ?: resolvedMovieTitle,
                            startPosition = playerEvent.startPosition,
                            contentId = playerEvent.watchKey,
                            contentType = ContentType.EPISODE,
                            posterUrl = resolvedArtUrl,
                            seriesTitle = resolvedMovieTitle,
                            episodeTitle = playerEvent.episodeTitle,
                            seasonNum = playerEvent.seasonNumber,
                            episodeNum = playerEvent.episodeNumber,
                            seriesId = playerEvent.seriesId,
                        )
                        owner.startActivity(episodePlayIntent)
                    }
                    ExitEvent -> {
                        // An ExitEvent leaves the screen by popping the parent fragment manager's
                        // back stack.
                        owner.parentFragmentManager.popBackStack()
                    }
                    is UnavailableEvent -> {
                        // The message is fixed English text rather than a string resource.
                        Toast.makeText(owner.context, "Episode not available in this category", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
