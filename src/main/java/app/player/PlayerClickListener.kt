/*
 * Turns a tap on a player control into one of six behaviours chosen by the action code: opening
 * the channel panel, opening the zap guide, cycling subtitles, cycling audio, cycling the aspect
 * mode, or reloading the current stream. The guide path hides the on-screen chrome, sets up the
 * guide's three-hour window and selection, loads EPG data in the background and fades the overlay
 * in. The subtitle, audio and aspect paths change the player or view, update the matching label
 * and show a toast. They also restart auto-hide, except when no audio tracks exist.
 */
package app.player

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import com.debridxtream.tv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale

// Click handler for the player controls; `action` selects what the tapped control does.
class PlayerClickListener(
    val host: LiveOsdController,
    val action: Int,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View?) {
        when (action) {
            // The channels action does no work of its own and hands everything to the favorites
            // controller's open().
            PlayerClickListener.ACTION_CHANNELS -> host.favoritesController.open()
            PlayerClickListener.ACTION_ZAP_GUIDE -> {
                val guide = host.remoteController
                val overlay = guide.guideOverlay
                val owner = guide.playbackHost.controller
                // With no channels loaded the guide has nothing to show, so only a loading toast
                // appears and the overlay, chrome and selection stay untouched.
                if (owner.favoritesController.channels.isEmpty()) {
                    val text = guide.root.context.getString(R.string.player_zap_loading)
                    owner.showToast(text)
                } else {
                    guide.visible = true
                    val handler = owner.handler
                    val controls = owner.bottomOsd
                    val panel = owner.favoritesController
                    // The pending bottom-OSD hide is cancelled so that an earlier scheduled hide
                    // does not run while the guide is opening.
                    handler.removeCallbacks(owner.hideBottomOsdTask)
                    if (panel.state != ControlsMode.NONE) {
                        panel.close(false)
                    }
                    LiveOsdController.fadeChromeVisibility(owner, false)
                    owner.setHintsVisible(false)
                    // The fades run only if the controls are visible, so a hidden OSD is not
                    // animated again. Each of the three 180 ms fades ends with its own
                    // OverlayRunnable code.
                    if (controls.visibility == View.VISIBLE) {
                        controls.animate().alpha(0.0f).setDuration(180L).withEndAction(OverlayRunnable(owner, 11)).start()
                        owner.scrimTop.animate().alpha(0.0f).setDuration(180L).withEndAction(OverlayRunnable(owner, 12)).start()
                        owner.scrimBottom.animate().alpha(0.0f).setDuration(180L).withEndAction(OverlayRunnable(owner, 13)).start()
                    }
                    // The guide window starts one hour back and spans three hours.
                    guide.startTime = System.currentTimeMillis() - 3600000L
                    val channelPanel = owner.favoritesController
                    val current = channelPanel.selectedIndex
                    val last = channelPanel.channels.size - 1
                    // Clamps the panel's selection into the list, so an index of 7 with 5 channels
                    // becomes 4 and a negative index becomes 0. The last < 0 guard keeps the range
                    // from inverting, which would make coerceIn throw.
                    guide.selectedChannel = current.coerceIn(0, if (last < 0) 0 else last)
                    guide.selectedProgram = 0
                    guide.clockText.text = guide.sdf.format(Date())
                    val start = guide.startTime
                    // For example, if the button is pressed at 10:00, start is 09:00 and end is
                    // 12:00, which is 10,800,000 ms later.
                    val end = start + 10800000L
                    val epgLoader = owner.host.viewModel.epgLoader
                    // The channel source is called now, on the click thread. A null result skips
                    // loading, but the guide still opens.
                    val channels = epgLoader.channelSource.invoke() as List<*>?
                    if (channels != null) {
                        // loadRange runs on the IO dispatcher in the loader's own scope, so the
                        // click returns at once and the overlay appears before the EPG data
                        // arrives.
                        epgLoader.scope.launch(Dispatchers.IO) {
                            epgLoader.loadRange(channels, start, end)
                        }
                    }
                    // Alpha is reset to zero before the overlay becomes visible, so the 200 ms
                    // fade always starts from transparent.
                    overlay.alpha = 0.0f
                    overlay.visibility = View.VISIBLE
                    overlay.animate().alpha(1.0f).setDuration(200L).start()
                    // Posting the task defers it to a later turn of the UI thread, after the
                    // overlay has been made visible.
                    guide.channelList.post(ToolbarLayoutTask(guide, 1))
                }
            }
            PlayerClickListener.ACTION_SUBTITLES -> {
                val chooser = host.trackChooser
                val owner = chooser.liveScreen.controller
                val player = chooser.playerView.player
                if (player != null) {
                    // Only supported text groups count, and positions in this filtered list drive
                    // the cycle.
                    val groups = player.currentTracks.groups.filter {
                        it.mediaTrackGroup.type == C.TRACK_TYPE_TEXT && it.isSupported
                    }
                    val params = player.trackSelectionParameters
                    val current = params.overrides.values.firstOrNull {
                        it.mediaTrackGroup.type == C.TRACK_TYPE_TEXT
                    }
                    // The result is -1 when text is disabled, when no tracks exist, or when no
                    // override matches a group. The cycle therefore runs off → 0 → 1 → … → last →
                    // off. With two tracks, index 1 leads to off and off leads to 0.
                    val currentIndex = if (!params.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT) && groups.isNotEmpty()) {
                        groups.indexOfFirst { it.mediaTrackGroup == current?.mediaTrackGroup }
                    } else {
                        -1
                    }
                    // Past the last subtitle track the cycle turns subtitles off.
                    val next = if (groups.isEmpty() || currentIndex + 1 >= groups.size) -1 else currentIndex + 1
                    val builder = params.buildUpon()
                    // Existing text overrides are cleared first, so at most one text override
                    // remains after the update.
                    builder.clearOverridesOfType(C.TRACK_TYPE_TEXT)
                    val label: String
                    if (next < 0) {
                        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        label = chooser.context.getString(R.string.live_osd_off)
                    } else {
                        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        // The override always picks the first track (index 0) of the chosen group.
                        builder.addOverride(TrackSelectionOverride(groups[next].mediaTrackGroup, 0))
                        label = PlayerSettingsHelper.languageLabel(
                            groups[next].getTrackFormat(0).language,
                            next,
                            groups[next].getTrackFormat(0).label,
                        )
                    }
                    // Assigning the rebuilt parameters is what applies the new selection to the
                    // player.
                    player.trackSelectionParameters = builder.build()
                    (chooser.trackChooser.subtitleLabel as TextView).text = label
                    val context = chooser.context
                    val upper = label.uppercase(Locale.getDefault())
                    val text = context.getString(R.string.f_toast_subtitles, upper)
                    owner.showToast(text)
                    owner.resetAutoHide()
                }
            }
            PlayerClickListener.ACTION_AUDIO -> {
                val chooser = host.trackChooser
                val owner = chooser.liveScreen.controller
                val player = chooser.playerView.player
                if (player != null) {
                    // Audio cycles only through supported groups. Unlike subtitles, there is no
                    // off state.
                    val groups = player.currentTracks.groups.filter {
                        it.mediaTrackGroup.type == C.TRACK_TYPE_AUDIO && it.isSupported
                    }
                    if (groups.isNotEmpty()) {
                        val params = player.trackSelectionParameters
                        val current = params.overrides.values.firstOrNull {
                            it.mediaTrackGroup.type == C.TRACK_TYPE_AUDIO
                        }
                        // An explicit override is matched first. If none matches, the group the
                        // player currently has selected is used.
                        var currentIndex = groups.indexOfFirst { it.mediaTrackGroup == current?.mediaTrackGroup }
                        if (currentIndex < 0) {
                            currentIndex = groups.indexOfFirst { it.isSelected }
                        }
                        // The cycle wraps around, and an unknown current index is treated as 0.
                        // With three groups, index 2 leads to 0 and an unknown index leads to 1.
                        // With one group, the result is always 0.
                        val next = ((if (currentIndex < 0) 0 else currentIndex) + 1) % groups.size
                        val builder = params.buildUpon()
                        builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                        builder.addOverride(TrackSelectionOverride(groups[next].mediaTrackGroup, 0))
                        player.trackSelectionParameters = builder.build()
                        val format = groups[next].getTrackFormat(0)
                        // Formats with six or more channels get a fixed label instead of the
                        // language label.
                        val label = if (format.channelCount >= 6) {
                            "Dolby 5.1"
                        } else {
                            PlayerSettingsHelper.languageLabel(format.language, next, format.label)
                        }
                        (chooser.trackChooser.audioLabel as TextView).text = label
                        val context = chooser.context
                        val upper = label.uppercase(Locale.getDefault())
                        val text = context.getString(R.string.f_toast_audio, upper)
                        owner.showToast(text)
                        owner.resetAutoHide()
                        // Returning here ends onClick, so the fallback toast below runs only when
                        // no supported audio group exists.
                        return
                    }
                    // With no audio groups the selection is left unchanged and auto-hide is not
                    // restarted; only a toast naming the original track is shown.
                    val context = chooser.context
                    val original = chooser.context.getString(R.string.live_osd_original)
                    val upper = original.uppercase(Locale.getDefault())
                    val text = context.getString(R.string.f_toast_audio, upper)
                    owner.showToast(text)
                }
            }
            PlayerClickListener.ACTION_ASPECT -> {
                val chooser = host.trackChooser
                val labels = PlayerSettingsHelper.ASPECT_LABELS
                // Wraps modulo the label count. ASPECT_MODES is indexed with the same value, so it
                // must hold at least as many entries as ASPECT_LABELS.
                chooser.aspectIndex = (chooser.aspectIndex + 1) % labels.size
                chooser.playerView.resizeMode = PlayerSettingsHelper.ASPECT_MODES[chooser.aspectIndex]
                (chooser.trackChooser.aspectLabel as TextView).text = labels[chooser.aspectIndex]
                val link = chooser.liveScreen
                val context = chooser.context
                val label = labels[chooser.aspectIndex]
                val upper = label.uppercase(Locale.getDefault())
                val text = context.getString(R.string.f_toast_aspect, upper)
                val owner = link.controller
                owner.showToast(text)
                owner.resetAutoHide()
            }
            else -> {
                // Any action code outside 0–4 reloads the current stream.
                val session = host.host
                val item = session.session
                val streamId = item.streamId
                val streamName = item.channelName
                // The id and name are read before the launch. The reload then runs in the
                // session's lifecycleScope and is cancelled along with that lifecycle.
                session.lifecycleScope.launch {
                    session.reloadStream(streamId, streamName)
                }
            }
        }
    }

    private companion object {
        const val ACTION_CHANNELS = 0
        const val ACTION_ZAP_GUIDE = 1
        const val ACTION_SUBTITLES = 2
        const val ACTION_AUDIO = 3
        const val ACTION_ASPECT = 4
    }
}
