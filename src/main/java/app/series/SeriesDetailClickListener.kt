/*
 * Handles taps for one button of the Series Detail screen, and the constructor's action number
 * chooses the behaviour: 0 goes back, 1 opens or looks up a trailer, 2 toggles the favorite, 3
 * refreshes the series and 4 shows a season-picker popup. Any other value plays the selected
 * episode. Every branch reads its state from the activity and its helper objects at click time, so
 * one listener instance follows later changes to seasons, selection and progress. Suspending work,
 * such as the favorite toggle, the trailer lookup and debrid resolution, is launched in a
 * lifecycle scope and so ends with its activity.
 */
package app.series

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.trailer.YoutubeUrls
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import kotlinx.coroutines.launch

/**
 * Click listener for the Series Detail screen; [action] selects which
 * button it serves.
 */
class SeriesDetailClickListener(
    val activity: SeriesDetailActivity,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.onBackPressedDispatcher.onBackPressed()
            1 -> {
                // Open the trailer when a valid one is known, otherwise look it
                // up by the numeric series id.
                val supplier = activity.trailerController
                // supplier.host is the context that starts the trailer screen and owns the lookup
                // coroutine, while supplier.context holds the trailer string checked below.
                val current = supplier.host
                val trailerUrl = supplier.context
                // A blank or unparseable trailer string falls through to the lookup only while
                // supplier.ready is false; when it is true and no valid trailer exists, the tap
                // does nothing.
                if (trailerUrl != null && !trailerUrl.isBlank() &&
                    YoutubeUrls.parseTrailer(trailerUrl) != null) {
                    val intent = Intent(current, TrailerActivity::class.java)
                    intent.putExtra("extra_trailer_value", trailerUrl)
                    current.startActivity(intent)
                } else if (!supplier.ready) {
                    // The id is read through the trailer controller's own activity and must parse
                    // as an Int; a missing or non-numeric id shows the unavailable toast and
                    // refreshes the button state instead.
                    val tmdbId = supplier.second.activity.seriesId?.toIntOrNull()
                    if (tmdbId != null) {
                        // The lookup runs in the host's lifecycleScope, so it is cancelled if that
                        // activity is destroyed first.
                        current.lifecycleScope.launch { supplier.fetchTrailer(tmdbId) }
                    } else {
                        Toast.makeText(current, R.string.movie_detail_trailer_unavailable, Toast.LENGTH_SHORT).show()
                        supplier.updateButtonState()
                    }
                }
            }
            2 -> {
                val i = activity.seriesId
                // Without a series id the tap is ignored.
                if (i != null) activity.lifecycleScope.launch { activity.toggleFavorite(i) }
            }
            3 -> {
                val i = activity.seriesId
                // Refresh is skipped in debrid mode and when no series id is set.
                if (i != null && !activity.debridMode) {
                    activity.viewModelLazy.value.refreshSeries(i)
                }
            }
            4 -> {
                // Popup listing the seasons, anchored above the season selector button.
                val ui = activity.seriesSeasonUi
                val host = ui.activity
                // Season keys are sorted by numeric value, with non-numeric keys last in their
                // original order because sortedBy is stable; "10", "2", "x", "1" become "1", "2",
                // "10", "x", where a plain string sort would put "10" before "2".
                val seasons = (ui.seriesDetail as XtreamSeriesDetailResponse?)?.episodes?.keys?.sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }
                // A missing detail response or an empty episode map shows no popup.
                if (seasons != null && seasons.isNotEmpty()) {
                    val background = GradientDrawable()
                    background.setColor(-15856363)
                    background.cornerRadius = ui.dpToPx(8).toFloat()
                    background.setStroke(ui.dpToPx(1), 1073803519)
                    val container = LinearLayout(host)
                    container.orientation = LinearLayout.VERTICAL
                    container.background = background
                    container.setPadding(ui.dpToPx(6), ui.dpToPx(6), ui.dpToPx(6), ui.dpToPx(6))
                    val title = TextView(host)
                    title.text = title.context.getString(R.string.c_select_season)
                    title.setTextColor(-10193781)
                    title.textSize = 9.0f
                    title.typeface = Typeface.MONOSPACE
                    title.letterSpacing = 0.12f
                    title.setPadding(ui.dpToPx(8), ui.dpToPx(5), ui.dpToPx(8), ui.dpToPx(6))
                    container.addView(title)
                    // The popup is 178 dp wide, wraps its height and is focusable, so its rows can
                    // take key focus.
                    val popup = PopupWindow(container, ui.dpToPx(178), LinearLayout.LayoutParams.WRAP_CONTENT, true)
                    // A transparent window background leaves only the container's rounded drawable
                    // visible.
                    popup.setBackgroundDrawable(ColorDrawable(0))
                    popup.elevation = ui.dpToPx(12).toFloat()
                    seasons.forEachIndexed { index, key ->
                        val number = key.toIntOrNull() ?: (index + 1)
                        // A season whose key maps to no list shows 0 EP.
                        val episodeCount = (ui.seriesDetail as XtreamSeriesDetailResponse?)?.episodes?.get(key)?.size ?: 0
                        val isCurrent = key == ui.selectedSeason
                        val rowBackground = GradientDrawable()
                        rowBackground.setColor(if (isCurrent) 335606015 else 0)
                        rowBackground.cornerRadius = ui.dpToPx(5).toFloat()
                        val row = LinearLayout(host)
                        row.orientation = LinearLayout.HORIZONTAL
                        row.gravity = Gravity.CENTER_VERTICAL
                        row.setPadding(ui.dpToPx(12), 0, ui.dpToPx(10), 0)
                        row.minimumHeight = ui.dpToPx(40)
                        row.isFocusable = true
                        row.isClickable = true
                        row.background = rowBackground
                        // A row chooses its season as the season list does (flow2.MultiClickListener's role 2, inlined).
                        row.setOnClickListener {
                            // The popup closes before the season change is handed on with the key
                            // and its label.
                            popup.dismiss()
                            AdapterCallback(ui, 0).invoke(SeasonUiModel(key, "Season $number"))
                        }
                        row.onFocusChangeListener = RowFocusListener(rowBackground, isCurrent, 0)
                        val label = TextView(host)
                        label.text = "Season $number"
                        label.setTextColor(if (isCurrent) -16715521 else -1906448)
                        label.textSize = 14.0f
                        label.setTypeface(label.typeface, Typeface.BOLD)
                        // Zero width with weight 1 lets the label take all the space left after
                        // the count and marker, which pushes them to the row's end.
                        label.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                        row.addView(label)
                        val count = TextView(host)
                        count.text = "$episodeCount EP"
                        count.setTextColor(-10193781)
                        count.textSize = 11.0f
                        count.typeface = Typeface.MONOSPACE
                        count.setPadding(0, 0, ui.dpToPx(8), 0)
                        row.addView(count)
                        val marker = TextView(host)
                        marker.text = if (isCurrent) "\u25cf" else ""
                        marker.setTextColor(-16715521)
                        marker.textSize = 11.0f
                        row.addView(marker)
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.topMargin = ui.dpToPx(2)
                        container.addView(row, params)
                    }
                    // The container is measured by hand at the popup's exact width because it has
                    // not been laid out yet, and its measuredHeight is needed for the offset
                    // below.
                    container.measure(
                        View.MeasureSpec.makeMeasureSpec(ui.dpToPx(178), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val anchor: View = ui.seasonButton
                    // The y offset lifts the popup from below the button to above it: with a 48 px
                    // button, a 300 px list and 4 dp = 8 px at density 2, the offset is -356,
                    // which leaves an 8 px gap above the button.
                    popup.showAsDropDown(
                        anchor,
                        0,
                        -anchor.height - container.measuredHeight - ui.dpToPx(4),
                        Gravity.BOTTOM or Gravity.START
                    )
                }
            }
            else -> {
                // With no selected episode the tap does nothing.
                val episode = activity.seriesSeasonUi.selectedEpisode as EpisodeItem?
                if (episode != null) {
                    val eid = episode.id
                    // In debrid mode an unfinished episode with saved progress
                    // tries the cached links first, then a fresh lookup.
                    if (activity.debridMode && eid !in (activity.seriesSeasonUi.finishedEpisodeIds as Set<*>)) {
                        if ((activity.seriesSeasonUi.episodeProgress as Map<*, *>).containsKey(eid)) {
                            val supplier = activity.seriesDebridPlayback
                            val c = supplier.links
                            val cached = c.cachedLinks[eid]
                            // An empty or absent cache entry, or a null result from
                            // pickCachedLink, moves on to a fresh lookup.
                            if (cached != null && cached.isNotEmpty()) {
                                c.pickCachedLink(episode, cached)?.let { url ->
                                    supplier.playLink(url, episode)
                                    return
                                }
                            }
                            val resolver = c.buildLookup(episode)
                            // With no lookup available, the source picker opens with an empty list
                            // and the tap ends here.
                            if (resolver == null) {
                                c.showSourcePicker(episode, emptyList())
                                return
                            }
                            // The loading state is switched on before the coroutine starts, and
                            // resolveAndPlay then runs in the playback helper's activity scope.
                            supplier.onLoadingChanged(true)
                            supplier.activity.lifecycleScope.launch {
                                supplier.resolveAndPlay(resolver, episode)
                            }
                            return
                        }
                    }
                    // Reached when not in debrid mode, when the episode is finished, or when it
                    // has no saved progress.
                    activity.seriesDebridPlayback.playEpisode(episode)
                }
            }
        }
    }
}
