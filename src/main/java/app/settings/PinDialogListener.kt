/*
 * Serves two dialogs, chosen by kind, which also fixes the types of target, owner and expected.
 * For PIN recovery the typed text must exactly equal the stored credential, with no trimming; a
 * match removes the PIN's salt and hash, disables the filter and ends the session. For the
 * playlist picker, which indexes the list, and a playlist on a different server is saved, applied
 * and the activity reloaded.
 */
package app.settings

import android.content.DialogInterface
import android.widget.EditText
import app.account.AccountPlaylist
import app.account.AccountPlaylistSync
import androidx.fragment.app.FragmentActivity
import app.settings2.CredentialsPrefs
import app.util.ActivityReloader
import app.utils.AppPrefs
import com.debridxtream.tv.R

internal class PinDialogListener(
    private val kind: Int,   // 0 = PIN recovery, otherwise = playlist picker
    private val target: Any,
    private val owner: Any,
    private val expected: String,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // A null text gives null, which never equals expected, so it counts as wrong.
                val typed = (target as EditText).text?.toString()
                val c = owner as ParentalPinController
                if (typed == expected) {
                    c.parental.prefs().edit()
                        .remove("salt")
                        .remove("hash")
                        .putBoolean("enabled", false)
                        .apply()
                    c.parental.session.deadline = 0L
                    c.showToast(R.string.s_pin_reset_done)
                } else {
                    c.showToast(R.string.s_pin_reset_wrong)
                }
                c.onDone()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val playlists = target as ArrayList<AccountPlaylist>
                val currentKey = expected
                val f = owner as FragmentActivity
                dialog.dismiss()
                val pl = playlists[which]
                // Picking the playlist already in use leaves prefs untouched and skips the reload.
                if (AppPrefs.serverKey(pl.url, pl.username) != currentKey) {
                    val appContext = f.applicationContext
                    CredentialsPrefs(appContext).prefs.edit().putString("chosen_playlist_id", pl.id).apply()
                    AccountPlaylistSync.applyAccountPlaylist(appContext)
                    ActivityReloader.reload(f)
                }
            }
        }
    }
}
