/*
 * Keeps an in-memory cache of the owner's playlist documents, refreshed by a Firestore snapshot
 * listener, and after each snapshot picks one playlist and writes its server, username and
 * password into credential preferences. listenPlaylists must be called first with a user id; it
 * replaces any earlier listeners, and each playlist snapshot rebuilds the cache and then calls
 * applyAccountPlaylist. That method reads the cache, the install id and the stored choice, saves
 * only when the result differs from what is stored, and then notifies onCredentialsApplied.
 */
package app.account

import android.content.Context
import android.util.Log
import app.dispatch2.LicenseManager
import app.settings2.CredentialsPrefs
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

/**
 * Listens to the signed-in user's playlists + addons from Firestore and
 * applies the chosen playlist to credentials.
 *
 * Selection rules:
 * 1. The user explicitly chose a playlist id → use that.
 * 2. No choice yet → use the first enabled Xtream playlist assigned to
 *    THIS device.
 * 3. No device-assigned playlist → use the first enabled Xtream playlist
 *    that is not assigned to any device.
 */
object AccountPlaylistSync {

    var accountListener: ListenerRegistration? = null
    var playlistsListener: ListenerRegistration? = null
    var addonsListener: ListenerRegistration? = null
    var started: Boolean = false

    /** Invoked after credentials from an account playlist were applied. */
    @Volatile var onCredentialsApplied: (() -> Unit)? = null

    /** Live-cached list of the account's playlists. */
    @Volatile private var playlists: List<AccountPlaylist> = emptyList()

    /**
     * Only enabled Xtream entries can be chosen; disabled or other-type documents stay in the
     * cache but are ignored here.
     */
    fun getSyncablePlaylists(): List<AccountPlaylist> =
        playlists.filter { it.enabled && it.isXtream }

    fun listenPlaylists(context: Context, uid: String) {
        // Removing the old registration before adding a new one keeps repeated calls, such as
        // after a user switch, from stacking listeners.
        playlistsListener?.remove()
        playlistsListener = FirebaseFirestore.getInstance()
            .collection("playlists")
            .whereEqualTo("ownerUid", uid)
            .addSnapshotListener { snap, err ->
                if (err != null) {
                    Log.w(TAG, "playlists listen failed", err); return@addSnapshotListener
                }
                val docs = snap?.documents ?: emptyList()
                // Documents with no data are dropped, and missing fields fall back to defaults, so
                // a document without type or enabled counts as an enabled Xtream playlist.
                playlists = docs.mapNotNull { doc ->
                    val d = doc.data ?: return@mapNotNull null
                    AccountPlaylist(
                        id         = doc.id,
                        createdAtMs = (d["createdAt"] as? Number)?.toLong() ?: 0L,
                        name       = d["name"]     as? String ?: "Playlist",
                        isXtream   = (d["type"]    as? String ?: "xtream") == "xtream",
                        url        = d["url"]      as? String ?: "",
                        username   = d["username"] as? String ?: "",
                        password   = d["password"] as? String ?: "",
                        enabled    = d["enabled"]  as? Boolean ?: true,
                        assignedTo = d["assignedTo"] as? String ?: ""
                    )
                }
                applyAccountPlaylist(context)
            }

        addonsListener?.remove()
        addonsListener = FirebaseFirestore.getInstance()
            .collection("addons")
            .whereEqualTo("ownerUid", uid)
            .addSnapshotListener { _, _ ->
            }
    }

    fun applyAccountPlaylist(context: Context) {
        val pool = getSyncablePlaylists()

        val state    = LicenseManager.getInstance(context)
        val iKey     = state.installId

        val prefs    = CredentialsPrefs(context).prefs
        val chosenId = prefs.getString("chosen_playlist_id", "").orEmpty()

        // The isNotEmpty check means an empty stored choice never matches; if no tier finds a
        // candidate, nothing changes.
        val target = pool.firstOrNull { it.id == chosenId && chosenId.isNotEmpty() }
            ?: pool.firstOrNull { it.assignedTo == iKey }
            ?: pool.firstOrNull { it.assignedTo.isEmpty() }
            ?: return

        // A URL that normalize rejects, or a blank username or password, leaves the existing
        // credentials untouched.
        val baseUrl = ServerUrl.normalize(target.url) ?: return
        if (target.username.isBlank()
            || target.password.isBlank()) return

        val current = CredentialsPrefs(context)
        // Comparing with the stored values skips the save and the callback when a snapshot yields
        // the same playlist again.
        if (current.getUrl()      == baseUrl
            && current.getUsername() == target.username
            && current.getPassword() == target.password) return

        current.save(baseUrl, target.username, target.password)
        current.prefs.edit().putString("server_label", target.name).apply()
        Log.i(TAG, "applied playlist from account")
        // An exception thrown by the callback is logged rather than propagated into the snapshot
        // listener.
        runCatching { onCredentialsApplied?.invoke() }
            .onFailure { Log.w(TAG, "credentials-applied callback failed", it) }
    }

    private const val TAG = "AccountPlaylistSync"
}
