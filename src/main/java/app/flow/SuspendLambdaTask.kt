package app.flow

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.account.AccountPlaylistSync
import app.settings.SettingsPresenter
import app.settings2.CredentialsPrefs
import app.settings2.IptvSettings
import app.util.ActivityReloader
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import repository.XtreamRepository

/**
 * Signing out from settings (the only [kind] its callers start, 8): the account and the stored
 * server account are dropped, the client's session is closed, and [activity] starts afresh on the
 * login screen. The cached catalogue stays (a later sign-in to the same server reuses it).
 */
class SuspendLambdaTask(
    private val appContext: Context,
    private val presenter: SettingsPresenter,
    private val activity: FragmentActivity,
    private val unused: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AccountPlaylistSync.playlistsListener?.remove()
        AccountPlaylistSync.addonsListener?.remove()
        FirebaseAuth.getInstance().signOut()
        CredentialsPrefs(appContext).prefs.edit()
            .remove("server_url").remove("username").remove("password").remove("server_label").remove("chosen_playlist_id")
            .apply()
        IptvSettings(appContext).clearLiveSelection()
        (presenter.repo as XtreamRepository).resetSession()
        ActivityReloader.reload(activity)
    }
}
