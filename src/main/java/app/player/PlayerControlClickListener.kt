/*
 * Routes each player control button to its behaviour by the integer action fixed at construction.
 * Actions 0 and 5 open the audio track menu, 1 and 2 move to the next or previous episode, 3 opens
 * the episode browser, 4 opens the movie sources sheet, 6 opens settings, 7 opens the aspect ratio
 * dialog, 8 and 9 play and pause, and 10 or any other value skips. Each branch reaches the
 * activity and its helpers through owner when the click happens, so the listener keeps no state
 * between clicks.
 */
package app.player

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import app.series.SourcesSheet
import app.settings2.CredentialsPrefs
import app.filter.SourceFilterState
import app.log.maskForLog
import kotlinx.coroutines.launch

/**
 * Per-button click listener for the player controls.
 *
 * Holds a reference to [UIController] and a stable button id, dispatching to
 * the matching action.
 */
internal class PlayerControlClickListener(
    private val owner: PlayerViews,
    private val action: Int,
) : View.OnClickListener {

    /**
     * The clicked view is not used; only action decides what runs.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> owner.owner.showAudioTrackMenu()
            1 -> owner.owner.activity.episodeNavigator().playNextEpisode()
            2 -> {
                val navigator = owner.owner.activity.episodeNavigator()
                val activity = navigator.activity
                activity.nextEpisodeController?.hide(false)
                activity.playerView().hideController()

                // Debrid series step back to the previous episode explicitly.
                if (navigator.content.contentType == ContentType.EPISODE && navigator.content.source == PlaybackSource.DEBRID) {
                    val session = navigator.content
                    // A missing season or episode number becomes -1, which the check below treats
                    // as unknown.
                    val sn = session.seasonNumber ?: -1
                    val en = session.episodeNumber ?: -1
                    val sid = activity.seriesId().takeIf { it.isNotBlank() }

                    // A Debrid step back needs a non-blank series id and both numbers; without
                    // them a message is shown and nothing is opened.
                    if (sid != null && sn != -1 && en != -1) {
                        val prevEp = activity.playerViewModel().previousEpisode()
                        // The view model's previous episode wins when it exists; otherwise the
                        // same season is kept and the episode number drops by one, but never below
                        // 1. With en = 5 the target is 4, and with en = 1 it stays 1, so episode 1
                        // is opened again.
                        val targetSn = prevEp?.seasonNumber ?: sn
                        val targetEn = prevEp?.episodeNumber ?: (if (en > 1) en - 1 else 1)
                        activity.coordinator().openEpisode(
                            sid,
                            targetSn,
                            targetEn,
                            session.seriesName,
                            session.episodeTitle ?: session.title,
                            activity.providerName()
                        )
                    } else {
                        activity.showMessage("Previous episode data missing")
                    }
                } else {
                    // For other sources the click does nothing when previousEpisode returns null.
                    activity.playerViewModel().previousEpisode()?.let { activity.controller().playEpisode(it) }
                }
            }
            3 -> {
                owner.playerView.hideController()
                val navigator = owner.owner.activity.episodeNavigator()
                val content = navigator.content.contentId
                val activity = navigator.activity

                activity.playerView().hideController()
                val browser = activity.findView(R.id.view_episode_browser)
                // Brings the browser to the top of its parent's drawing order so it shows above
                // the player.
                browser.bringToFront()

                val state = activity.playerViewModel().seriesPlaylistState.value
                // Used only in the log line below; it reads 0 when no playlist state exists yet.
                val episodesSize = state?.originalList?.size ?: 0
                android.util.Log.d("PlayerActivity", "showEpisodeBrowser: episodes=$episodesSize, contentId=${maskForLog(content)}")

                // Without a series name the title becomes "Season " plus the number, or just
                // "Season " when the number is null too.
                val seriesName = navigator.content.seriesName ?: ("Season " + (navigator.content.seasonNumber ?: ""))

                // A null state means no playlist load has started, so an empty list with a loading
                // indicator is shown first and then a load is triggered.
                if (state == null) {
                    activity.episodeBrowser.showEpisodes(navigator.content.contentId, seriesName, navigator.currentEpisode(), emptyList())
                    activity.episodeBrowser.setLoading(true)

                    // The series id comes from the launch intent first, then from the content's
                    // seriesId, then from fallbackSeriesId.
                    val seriesId = activity.launchIntent().getStringExtra("EXTRA_SERIES_ID")
                        ?: navigator.content.seriesId
                        ?: navigator.content.fallbackSeriesId
                    // A missing extra yields -1, and that blocks the load below.
                    val seasonNum = activity.launchIntent().getIntExtra("EXTRA_SEASON_NUM", -1)

                    android.util.Log.d("PlayerActivity", "showEpisodeBrowser: state is null, triggering load. seriesId=${maskForLog(seriesId)}, seasonNum=$seasonNum, contentId=${maskForLog(content)}")

                    if (seriesId != null && seasonNum != -1) {
                        if (navigator.content.source == PlaybackSource.DEBRID) {
                            activity.playerViewModel()
                                .loadDebridSeries(
                                    seasonNum,
                                    navigator.content.episodeNumber ?: 1,
                                    seriesId,
                                )
                        } else if (navigator.content.source != PlaybackSource.DEBRID) {
                            // The non-Debrid load goes ahead only when the activity reports a
                            // category name; otherwise the unavailable message is shown.
                            val cat = activity.categoryName()
                            if (cat != null) {
                                activity.playerViewModel()
                                    .startEpisodeLoad(
                                        seriesId,
                                        seasonNum,
                                        navigator.content.episodeId,
                                        navigator.content.seriesName,
                                        navigator.content.episodeNumber
                                    )
                            } else {
                                activity.episodeBrowser
                                    .showMessage(
                                        activity.getString(
                                            R.string.c_episodes_unavailable
                                        ), seriesName
                                    )
                            }
                        } else {
                            activity.episodeBrowser
                                .showMessage(
                                    activity.getString(
                                        R.string.c_episodes_unavailable
                                    ), seriesName
                                )
                        }
                    } else {
                        android.util.Log.e("PlayerActivity", "showEpisodeBrowser: CANNOT load playlist, missing IDs! seriesId=$seriesId, seasonNum=$seasonNum")
                        activity.episodeBrowser
                            .showMessage(
                                activity.getString(
                                    R.string.c_episodes_unavailable
                                ), seriesName
                            )
                    }
                } else {
                    // An existing state is shown as a loading list while it loads, as its error
                    // message if it has one, and otherwise as the full originalList.
                    when {
                        state.isLoading -> {
                            activity.episodeBrowser.showEpisodes(navigator.content.contentId, seriesName, navigator.currentEpisode(), emptyList())
                            activity.episodeBrowser.setLoading(true)
                        }
                        state.error != null -> activity.episodeBrowser.showMessage(state.error, seriesName)
                        else -> {
                            val episodeList = state.originalList
                            android.util.Log.e("IPTV_EP_LOAD_FIX", "SEND_TO_BROWSER count=${episodeList.size}")
                            activity.episodeBrowser.showEpisodes(navigator.content.contentId, seriesName, navigator.currentEpisode(), episodeList)
                        }
                    }
                }
            }
            4 -> {
                owner.playerView.hideController()
                val movieSources = owner.owner.activity.movieSourcesHelper
                val activity = movieSources.activity
                // Sources are offered only for movie content that is not live; in every other case
                // this click only hides the controller.
                if (!activity.isLive() && movieSources.content.contentType == ContentType.MOVIE) {
                    val tmdbId = movieSources.content.tmdbId
                    // The API key and the region are read through two separate CredentialsPrefs
                    // instances.
                    val apiKey = CredentialsPrefs(activity.requireContext()).apiKey()
                    val region = CredentialsPrefs(activity.requireContext()).region()
                    val sheet = SourcesSheet(
                        { source -> movieSources.playSource(source) },
                        null,
                        SourceFilterState(),
                        null,
                        emptyList(),
                        tmdbId,
                        apiKey,
                        region
                    )
                    sheet.show(activity.requireActivity().supportFragmentManager, "player_movie_sources")
                    // Sheet results are observed in the lifecycleScope, so this collection is
                    // cancelled when that lifecycle is destroyed.
                    activity.lifecycleScope.launch { movieSources.observeSourcesSheet(sheet) }
                }
            }
            5 -> owner.owner.showAudioTrackMenu()
            6 -> owner.owner.activity.openSettings()
            7 -> {
                // Aspect Ratio
                val aspect = owner.owner.activity.aspectRatioHelper
                val activity = aspect.host
                // While the player is locked the click returns before any dialog is built.
                if (activity.isLocked) return
                // Resize modes of the player view paired with their labels
                val modes = listOf(
                    0 to "Fit",
                    3 to "Stretch",
                    4 to "Zoom",
                    1 to "Fixed Width",
                    2 to "Fixed Height"
                )
                val labels = modes.map { it.second }

                // The current resize mode is preselected. For example resizeMode 4 selects index
                // 2, "Zoom", and an unknown mode falls back to index 0, "Fit".
                var selectedIndex = modes.indexOfFirst { it.first == activity.playerView().resizeMode }
                if (selectedIndex < 0) selectedIndex = 0

                // Declared before the adapter so its selection callback can dismiss the dialog,
                // which is assigned only after create() returns.
                var dialog: AlertDialog? = null
                val adapter = TrackSelectionAdapter(ArrayList(labels), selectedIndex) { position ->
                    if (position in modes.indices) {
                        aspect.host.playerView().resizeMode = modes[position].first
                    }
                    dialog?.dismiss()
                }

                val created = AlertDialog.Builder(activity.requireContext(), R.style.Theme_DebridXtream_CinematicDialog)
                    .setTitle(R.string.c_aspect_ratio)
                    .setAdapter(adapter, app.settings.DialogActionListener(adapter, 2))
                    .create()
                dialog = created

                // The dialog is handed to the helper together with the aspect ratio button's id
                // instead of being shown directly here.
                aspect.show(created, R.id.btn_aspect_ratio)
            }
            8 -> {
                // When player is null only the play/pause button state is updated.
                owner.owner.activity.player?.play()
                owner.owner.activity.updatePlayPause(true)
            }
            9 -> {
                owner.owner.activity.player?.pause()
                owner.owner.activity.updatePlayPause(false)
            }
            // Action 10 calls skip(false); every action number not matched above calls skip(true).
            10 -> owner.owner.activity.skip(false)
            else -> owner.owner.activity.skip(true)
        }
    }
}
