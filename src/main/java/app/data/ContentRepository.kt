package app.data

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import app.settings2.IptvSettings
import androidx.media3.ui.DefaultTrackNameProvider
import app.player.TrackDialogOption
import app.player.TrackSelectionAdapter
import app.player.TrackSelectionListener
import com.debridxtream.tv.R
import kotlin.jvm.internal.Ref

/**
 * The player's track menus: one track type's tracks of the current media in a dialog (with an
 * "Off" entry where the type may be switched off), the pick applied by [TrackSelectionListener].
 */
class ContentRepository(val context: Context) {
    /** Where the chosen tracks are remembered (per stream and per series) with the learned languages. */
    val settings = IptvSettings(context)

    /** The audio language last chosen. */
    var audioLanguage: String? = settings.prefs.getString("pref_audio_lang", null)

    /** The subtitle language last chosen. */
    var subtitleLanguage: String? = settings.prefs.getString("pref_subtitle_lang", null)

    companion object {
        /**
         * The selected track of [trackType] in [groups]: its index among that type's tracks of all
         * groups (-1 when none is selected) and its language.
         */
        fun selectedTrack(groups: List<Tracks.Group>, trackType: Int): Pair<Int, String?> {
            var index = 0
            for (group in groups) {
                if (group.type != trackType) continue
                for (i in 0 until group.length) {
                    if (group.isTrackSelected(i)) return index to group.getTrackFormat(i).language
                    index++
                }
            }
            return -1 to null
        }
    }

    fun showTrackSelection(
        player: Player,
        title: String,
        trackType: Int,
        withOff: Boolean,
        onDismiss: DialogInterface.OnDismissListener?,
    ): AlertDialog {
        val options = ArrayList<TrackDialogOption>()
        val typeDisabled = trackType in player.trackSelectionParameters.disabledTrackTypes
        var selected = -1
        if (withOff) {
            options += TrackDialogOption(context.getString(R.string.c_subs_off), disabled = true)
            if (typeDisabled) selected = 0
        }
        val names = DefaultTrackNameProvider(context.resources)
        for (group in player.currentTracks.groups) {
            if (group.type != trackType) continue
            for (i in 0 until group.length) {
                if (!group.isTrackSupported(i)) continue
                val format = group.getTrackFormat(i)
                if (!typeDisabled && group.isTrackSelected(i)) selected = options.size
                options += TrackDialogOption(names.getTrackName(format), override = TrackSelectionOverride(group.mediaTrackGroup, i))
            }
        }
        val dialogRef = Ref.ObjectRef<AlertDialog>()
        val apply = TrackSelectionListener(player, dialogRef, this, trackType, options)
        val adapter = TrackSelectionAdapter(ArrayList(options.map { it.label }), selected) { }
        dialogRef.element = AlertDialog.Builder(context)
            .setTitle(title)
            .setAdapter(adapter) { _, which -> apply(which) }
            .setOnDismissListener(onDismiss)
            .create()
        dialogRef.element.show()
        return dialogRef.element
    }
}
