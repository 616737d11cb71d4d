/*
 * Removes the three listeners stored on AccountPlaylistSync and then starts a fresh sync for
 * whoever FirebaseAuth reports as the current user. A non-anonymous user's uid goes straight to
 * AccountPlaylistSync.listenPlaylists. An anonymous user instead gets a snapshot listener on its
 * own device_auth document, handled by OwnerSnapshotListener. With no current user, the method
 * stops right after the teardown, so all three listener slots are left null.
 */
package app.account

import android.content.Context
import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore


/**
 * Keeps the account listeners in line with the current Firebase user.
 */
class AccountPlaylistSync2(val context: Context) {

    /**
     * Removes the current listeners, then reads a signed-in account's playlists directly,
     * or listens to the device's `device_auth` document otherwise.
     */
    fun syncForUser(account: FirebaseAuth) {
        var signedInAccountId = account
        val currentListener = AccountPlaylistSync.accountListener
        // The user is captured before the teardown, and every later step uses this captured value.
        val activeUser = signedInAccountId.currentUser
        var oldSnapshotWatcher = AccountPlaylistSync.accountListener
        // Each registration is removed before its slot is nulled, so dropping the reference also
        // stops its events.
        if (oldSnapshotWatcher != null) {
            oldSnapshotWatcher.remove()
        }
        AccountPlaylistSync.accountListener = null
        var oldPlaylistWatcher = AccountPlaylistSync.playlistsListener
        if (oldPlaylistWatcher != null) {
            oldPlaylistWatcher.remove()
        }
        AccountPlaylistSync.playlistsListener = null
        var oldAddonWatcher = AccountPlaylistSync.addonsListener
        if (oldAddonWatcher != null) {
            oldAddonWatcher.remove()
        }
        AccountPlaylistSync.addonsListener = null
        val activeUser2 = activeUser
        if (activeUser2 == null) {
            return  // no user — nothing to sync
        }
        if (!activeUser2.isAnonymous()) {
            Log.i("AccountPlaylistSync", "signed-in account - reading its playlists directly")
            val accountId = activeUser2.uid
            AccountPlaylistSync.listenPlaylists(context, accountId)
            return
        }
        val key = activeUser2.uid
        val accountId2 = key
        val deviceContext = context
        val ownerID = accountId2
        val context2 = deviceContext
        val attributedOwner = ownerID
        // The anonymous uid is the document id. The registration is stored as accountListener so
        // that the next call can remove it.
        val ownerListener = FirebaseFirestore.getInstance().collection("device_auth").document(attributedOwner).addSnapshotListener(OwnerSnapshotListener(context2))
        AccountPlaylistSync.accountListener = ownerListener
    }
}
