package app.data

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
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
