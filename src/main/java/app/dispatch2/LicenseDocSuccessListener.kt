package app.dispatch2

import android.content.SharedPreferences
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions

/**
 * Answer to the read of this install's licence document (SwitchDispatch case 0, moved here as
 * written): an existing document gets lastSeenAt and the app version merged in; a missing one is
 * created pending, and its creation is answered as ActionDispatcher kind 1 and
 * LicenseDocFailureListener kind 1 do.
 */
class LicenseDocSuccessListener(
    private val firstCapture: DocumentReference,
    private val secondCapture: LicenseManager
) : OnSuccessListener<DocumentSnapshot?> {

    override fun onSuccess(g: DocumentSnapshot?) {
        val appVersionCode = 140
        // serverTimestamp is a placeholder that Firestore fills in on the server at write
        // time, so createdAt and lastSeenAt use the server clock, not the device clock.
        val fieldVal = FieldValue.serverTimestamp()

        // A null snapshot is handled like a missing document and goes down the create
        // path.
        if (g != null && g.exists()) {
            // doc already exists → update lastSeenAt
            val updates = mapOf(
                Pair("lastSeenAt", fieldVal),
                Pair("appVersionCode", appVersionCode),
                Pair("appVersionName", "3.3.7"),
                Pair("activationCode", this.secondCapture.activationCode)
            )
            // With merge, only the listed fields are overwritten, so status, tier and
            // createdAt from the first write are kept. The flags below are set right away,
            // without waiting for this write to finish.
            firstCapture.set(updates, SetOptions.merge())
            this.secondCapture.loading = false
            (this.secondCapture.store.prefs as SharedPreferences).edit()
                .putBoolean("doc_created", true)
                .apply()
            this.secondCapture.statusState.value = this.secondCapture.resolveLicenseState()
        } else {
            // first time → create doc
            val data = mapOf(
                Pair("status", "pending"),
                Pair("tier", "normal"),
                Pair("activationCode", this.secondCapture.activationCode),
                Pair("appVersionCode", appVersionCode),
                Pair("appVersionName", "3.3.7"),
                Pair("createdAt", fieldVal),
                Pair("lastSeenAt", fieldVal)
            )
            // This write has no merge and replaces the whole document. loading and
            // doc_created are set only after it succeeds; a failure only clears loading.
            firstCapture.set(data).addOnSuccessListener { _ ->
                val self = this.secondCapture
                self.loading = false
                (self.store.prefs as SharedPreferences).edit().putBoolean("doc_created", true).apply()
                self.statusState.value = self.resolveLicenseState()
            }.addOnFailureListener(LicenseDocFailureListener(this.secondCapture, 1))
        }
    }
}
