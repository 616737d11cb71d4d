/*
 * Robolectric tests of the account playlist sync against Firestore. They check which playlists a
 * device takes, which one it applies to CredentialsPrefs, and how an anonymous device follows the
 * owner its device_auth document names. Each test clears LicenseManager.instance so getInstance
 * rebuilds from the test context. It then writes documents and idles the main looper so the
 * listeners' callbacks run before the assertions.
 */
package app.account

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.dispatch2.LicenseManager
import app.settings2.CredentialsPrefs
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountPlaylistSyncTest {

    @Test
    fun appliesTheChosenThenTheDeviceAssignedThenAnUnassignedPlaylist() {
        val context: Context = ApplicationProvider.getApplicationContext()
        LicenseManager.instance = null
        val installId = LicenseManager.getInstance(context).installId
        val playlists = FirebaseFirestore.getInstance().collection("playlists")
        // Writes one playlist owned by owner-1; extra's entries override or add fields, since map
        // + keeps the right-hand value for a repeated key.
        fun playlist(id: String, url: String, assignedTo: String, extra: Map<String, Any> = emptyMap()) =
            playlists.document(id).set(mapOf("ownerUid" to "owner-1", "name" to id, "type" to "xtream", "url" to url,
                "username" to "demo", "password" to "demo123", "assignedTo" to assignedTo) + extra)
        var applied = 0
        // Counts each time credentials are applied, so the test can show a later write applies
        // only when it changes the playlist in use.
        AccountPlaylistSync.onCredentialsApplied = { applied++ }

        playlist("free", "free.example:8080", "")
        playlist("mine", "mine.example", installId)
        // A disabled playlist and an m3u playlist, both assigned to this device, which the
        // assertion below expects to be left out of the syncable list.
        playlist("off", "off.example", installId, mapOf("enabled" to false))
        playlist("m3u", "m3u.example", installId, mapOf("type" to "m3u"))
        // Owned by another account, so it must be ignored even though it is assigned to this
        // device.
        playlists.document("other").set(mapOf("ownerUid" to "owner-2", "url" to "x.example", "username" to "a",
            "password" to "b", "assignedTo" to installId))
        AccountPlaylistSync.listenPlaylists(context, "owner-1")
        shadowOf(Looper.getMainLooper()).idle()

        val credentials = CredentialsPrefs(context)
        assertEquals(listOf("free", "mine"), AccountPlaylistSync.getSyncablePlaylists().map { it.id }.sorted())
        assertEquals("http://mine.example/", credentials.getUrl())
        assertEquals("mine", credentials.prefs.getString("server_label", null))

        // Choosing 'free' and then rewriting its document makes the listener apply it, so a chosen
        // playlist outranks the assigned one and applied reaches 2.
        credentials.prefs.edit().putString("chosen_playlist_id", "free").commit()
        playlist("free", "free.example:8080", "", mapOf("name" to "Free"))
        assertEquals("http://free.example:8080/", credentials.getUrl())
        assertEquals(2, applied)

        // Renaming a playlist that is not the chosen one does not apply credentials again.
        playlist("mine", "mine.example", installId, mapOf("name" to "renamed"))
        assertEquals(2, applied)
    }

    @Test
    fun anAnonymousDeviceFollowsThePlaylistsOfTheAccountThatOwnsIt() {
        val context: Context = ApplicationProvider.getApplicationContext()
        LicenseManager.instance = null
        val db = FirebaseFirestore.getInstance()
        db.collection("playlists").document("seven").set(mapOf("ownerUid" to "owner-7", "name" to "Seven",
            "url" to "seven.example", "username" to "demo", "password" to "demo123", "assignedTo" to ""))
        val auth = FirebaseAuth.getInstance()
        auth.signInAnonymously()
        // The anonymous user has no device_auth document yet, so no owner is known and no URL is
        // stored.
        AccountPlaylistSync2(context).syncForUser(auth)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(CredentialsPrefs(context).getUrl())

        // Once device_auth maps this uid to owner-7, that owner's playlist is applied.
        db.collection("device_auth").document(auth.currentUser!!.uid).set(mapOf("ownerUid" to "owner-7"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://seven.example/", CredentialsPrefs(context).getUrl())

        // Signing out and syncing again must remove both listeners.
        auth.signOut()
        AccountPlaylistSync2(context).syncForUser(auth)
        assertNull(AccountPlaylistSync.accountListener)
        assertNull(AccountPlaylistSync.playlistsListener)
    }
}
