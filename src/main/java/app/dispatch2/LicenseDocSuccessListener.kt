package app.dispatch2

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions

/**
 * Answer to the read of this install's licence document: an existing document gets lastSeenAt and the app
 * version merged in; a missing one is created pending (the job of SwitchDispatch case 0, which stays out of
 * the build).
 */
class LicenseDocSuccessListener(
    private val docRef: DocumentReference,
    private val manager: LicenseManager
) : OnSuccessListener<DocumentSnapshot?> {

    override fun onSuccess(doc: DocumentSnapshot?) {
        val appVersionCode = 140
        val now = FieldValue.serverTimestamp()
        if (doc != null && doc.exists()) {
            manager.loading = false
            docRef.set(
                mapOf(
                    "lastSeenAt" to now,
                    "appVersionCode" to appVersionCode,
                    "appVersionName" to "3.3.7",
                    "activationCode" to manager.activationCode
                ),
                SetOptions.merge()
            )
            manager.store.prefs.edit().putBoolean("doc_created", true).apply()
            manager.statusState.value = manager.resolveLicenseState()
        } else {
            docRef.set(
                mapOf(
                    "status" to "pending",
                    "tier" to "normal",
                    "activationCode" to manager.activationCode,
                    "appVersionCode" to appVersionCode,
                    "appVersionName" to "3.3.7",
                    "createdAt" to now,
                    "lastSeenAt" to now
                )
            ).addOnSuccessListener {
                manager.loading = false
                manager.store.prefs.edit().putBoolean("doc_created", true).apply()
                manager.statusState.value = manager.resolveLicenseState()
            }.addOnFailureListener(LicenseDocFailureListener(manager, 1))
        }
    }
}
