package app.account

import android.content.Context
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Watches device_auth/{uid} of an anonymously signed-in device: once an account owns the device (ownerUid),
 * that account's playlists are followed.
 */
class OwnerSnapshotListener(private val context: Context) : EventListener<DocumentSnapshot> {

    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        val owner = value?.getString("ownerUid")
        if (error != null || owner.isNullOrEmpty()) return
        AccountPlaylistSync.listenPlaylists(context, owner)
    }
}
